/*
 * Loads the user's Facebook friends, keeps those with a valid birthday, fetches each one's picture
 * and then shows a checkbox list dialog for choosing whose birthdays to import. fetchFriends
 * filters the list into friends and calls OnFriendsReadyListener.onFinished once picture loading
 * reaches the last kept friend. onCreate's listener then builds the dialog on the UI thread, and
 * the dialogBuilt flag stops a second build. The OK button replaces the "new_birthday" rows with
 * the listed friends. The buttons and a failed load report an int under
 * "result_facebook_import_dialog": 1 for OK, 0 for cancel, 2 for a failed load; closeDialog ends
 * the activity, so pausing also finishes it.
 */
package com.privinex.calendar.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.AutoLockActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BirthdaySettingActivity;
import com.privinex.calendar.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BirthdaySettingFacebookFriendDialogActivity extends AutoLockActivity {

    /**
     * Shared across instances; onCreate clears allFriends and zeroes friendCount, and fetchFriends
     * sets friendCount to the number of friends returned, including those later dropped for
     * lacking a birthday.
     */
    public static List<FacebookUser> allFriends = new ArrayList<FacebookUser>();
    public static int friendCount = 0;

    AlertDialog friendDialog = null;
    DialogHelper loadingDialog = new DialogHelper();
    /**
     * Friends with a valid birthday, in their returned order; it is the adapter's backing list,
     * and the offsetIndex values in fetchFriends index into it.
     */
    List<FacebookUser> friends = new ArrayList<FacebookUser>();
    /**
     * Set on the first onFinished so that later calls, from more picture callbacks or from the end
     * of the filter loop, do not build a second dialog.
     */
    boolean dialogBuilt = false;
    /**
     * Index in friends of the last kept friend; a picture callback at or past this index triggers
     * onFinished.
     */
    int selectedOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before any content view is set, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a network the activity ends at once and sets no result, so the caller gets the
        // default cancelled result.
        if (BirthdaySettingActivity.isNetworkConnected(this) == false) {
            Toast.makeText(this, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Stays up until the friend dialog is built or loading fails; each of those paths
            // cancels it.
            loadingDialog.startTask(this, getString(R.string.loading), false);

            allFriends.clear();
            friendCount = 0;

            fetchFriends(new OnFriendsReadyListener() {
                @Override
                public void onFinished() {
                    // Dialog views must be built on the UI thread, whatever thread calls
                    // onFinished.
                    BirthdaySettingFacebookFriendDialogActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogBuilt == false) {
                                dialogBuilt = true;

                                AlertDialog.Builder builder = new AlertDialog.Builder(BirthdaySettingFacebookFriendDialogActivity.this);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View dialogView = inflater.inflate(R.layout.settings_birthday_facebook_friend_list, null);

                                final ListView listView = (ListView) dialogView.findViewById(R.id.birthday_list);
                                final FriendListAdapter adapter = new FriendListAdapter(BirthdaySettingFacebookFriendDialogActivity.this, 0, friends, dialogView);

                                listView.setAdapter(adapter);
                                listView.setItemsCanFocus(true);

                                // The initial selected count comes from the stored active state
                                // read in fetchFriends.
                                int maxCount = adapter.getCount();
                                int selectedCoiunt = adapter.countChecked(true);

                                TextView maxCountTextView = (TextView) dialogView.findViewById(R.id.birthday_list_max_count);
                                maxCountTextView.setText(String.valueOf(maxCount));

                                TextView selectedCountTextView = (TextView) dialogView.findViewById(R.id.birthday_list_select_count);
                                selectedCountTextView.setText(String.valueOf(selectedCoiunt));

                                // All rows checked means select-all starts checked, and with zero
                                // friends 0 equals 0, so it is checked too. It is set before its
                                // listener is attached, so this does not trigger a mass change.
                                if (maxCount == selectedCoiunt) {
                                    ((CheckBox) dialogView.findViewById(R.id.birthday_list_select_all)).setChecked(true);
                                } else {
                                    ((CheckBox) dialogView.findViewById(R.id.birthday_list_select_all)).setChecked(false);
                                }

                                ((CheckBox) dialogView.findViewById(R.id.birthday_list_select_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // getChildAt returns null for an index with no child view,
                                        // and setItemChecked then changes only that user's active
                                        // flag.
                                        for (int i = 0; i < adapter.getCount(); i++) {
                                            adapter.setItemChecked(i, listView.getChildAt(i), isChecked);
                                            TextView selectedCountTextView = (TextView) dialogView.findViewById(R.id.birthday_list_select_count);
                                            selectedCountTextView.setText(String.valueOf(adapter.countChecked(true)));
                                        }

                                        dialogView.invalidate();
                                    }
                                });

                                builder.setView(dialogView);
                                // Back cannot dismiss the dialog, so it ends only through its two
                                // buttons or through closeDialog from the lifecycle methods.
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.settings_sync_dialog_google_calendar_on_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result_facebook_import_dialog", 1);
                                        BirthdaySettingFacebookFriendDialogActivity.this.setResult(RESULT_OK, intent);

                                        // Existing "new_birthday" rows are cleared first so the
                                        // saved set matches this list.
                                        FacebookBirthdayQuery.deleteAllBirthdays(BirthdaySettingFacebookFriendDialogActivity.this, "new_birthday");

                                        // Every listed friend is saved, checked or not; the choice
                                        // is held in each user's active flag.
                                        List<FacebookUser> selected = adapter.getAllFriends();
                                        if (selected != null && selected.size() > 0) {
                                            for (int i = 0; i < selected.size(); i++) {
                                                FacebookBirthdayQuery.saveBirthday(BirthdaySettingFacebookFriendDialogActivity.this, "new_birthday", selected.get(i));
                                            }
                                        }

                                        try {
                                            // closeDialog dismisses the dialog and finishes the
                                            // activity, returning the result just set.
                                            closeDialog();
                                        } catch (Exception e) {
                                            FlurryWrapper.logError("BirthdaySettingFacebookFriendDialogActivity", "onCreate", e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        // RESULT_OK is used for cancel too, so the extra alone
                                        // carries the outcome.
                                        intent.putExtra("result_facebook_import_dialog", 0);
                                        BirthdaySettingFacebookFriendDialogActivity.this.setResult(RESULT_OK, intent);

                                        try {
                                            closeDialog();
                                        } catch (Exception e) {
                                            FlurryWrapper.logError("BirthdaySettingFacebookFriendDialogActivity", "onCreate", e);
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                friendDialog = builder.create();

                                loadingDialog.cancelTask();
                                showDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    private void fetchFriends(final OnFriendsReadyListener callback) {
        FacebookHelper.loadFriends(this, new FriendsCallback() {
            @Override
            public void onFriendsLoaded(List<FacebookUser> result) {
                // A null list and an empty list end the same way: a toast, the loading dialog
                // cancelled and result 2.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();

                    loadingDialog.cancelTask();

                    Intent intent = new Intent();
                    intent.putExtra("result_facebook_import_dialog", 2);
                    BirthdaySettingFacebookFriendDialogActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else if (result.size() <= 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.friend_nothing_error_msg), Toast.LENGTH_SHORT).show();

                    loadingDialog.cancelTask();

                    Intent intent = new Intent();
                    intent.putExtra("result_facebook_import_dialog", 2);
                    BirthdaySettingFacebookFriendDialogActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    friends.clear();
                    friendCount = result.size();
                    selectedOffset = 0;

                    // The offset of the last kept friend is known before any picture load starts,
                    // and the picture callbacks compare against it.
                    int validCount = 0;
                    for (int j = 0; j < result.size(); j++) {
                        if (result.get(j).hasValidBirthday()) {
                            validCount++;
                        }
                    }
                    // Example: five friends with three valid birthdays give validCount 3 and
                    // selectedOffset 2, the index of the third kept friend; with none valid it
                    // stays 0.
                    selectedOffset = Math.max(validCount - 1, 0);

                    int removedUserCount = 0;
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).hasValidBirthday()) {
                            // Position this user takes in friends: with result entries 0 and 2
                            // kept and 1 dropped, entry 2 gets offsetIndex 2 - 1 = 1.
                            final int offsetIndex = i - removedUserCount;

                            // Read from the stored "birthday" entries by user id; 0 leaves the row
                            // unchecked and any other value checks it.
                            int isActive = FacebookBirthdayQuery.getActiveState(BirthdaySettingFacebookFriendDialogActivity.this, "birthday", result.get(i).getId());
                            if (isActive == 0) {
                                result.get(i).setActive(false);
                            } else {
                                result.get(i).setActive(true);
                            }

                            // Added before loadPicture starts, so friends.get(offsetIndex) in the
                            // callbacks finds this user even if the picture arrives at once.
                            friends.add(result.get(i));
                            result.get(i).loadPicture(new FacebookPictureListener() {
                                @Override
                                public void onPictureLoaded(Bitmap result) {
                                    friends.get(offsetIndex).setPicture(result);

                                    // only the last listed friend's picture triggers the dialog
                                    if (selectedOffset <= offsetIndex) {
                                        callback.onFinished();
                                    }
                                }

                                @Override
                                public void onPictureError(String errorMessage) {
                                    // A failed picture still counts as reaching the last friend,
                                    // so one error does not leave the loading dialog up; no
                                    // picture is set.
                                    if (selectedOffset <= offsetIndex) {
                                        callback.onFinished();
                                    }
                                }
                            });
                        } else {
                            removedUserCount++;
                            // When the final result entry is dropped, onFinished runs as the loop
                            // ends, without waiting for pictures already requested; dialogBuilt
                            // then makes the later picture callbacks do nothing.
                            if (i == result.size() - 1) {
                                callback.onFinished();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Helper errors such as "result_null" or "param_empty" are shown as the network
                // error message and end with result 2.
                Toast.makeText(getApplicationContext(), getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();

                loadingDialog.cancelTask();

                Intent intent = new Intent();
                intent.putExtra("result_facebook_import_dialog", 2);
                BirthdaySettingFacebookFriendDialogActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the dialog is built friendDialog is null and nothing is shown.
        showDialog();
        loadingDialog.finishTask();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // closeDialog also calls finish, so leaving this screen even briefly ends the activity.
        closeDialog();
        loadingDialog.pauseTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        loadingDialog.cancelTask();
        closeDialog();

        FlurryWrapper.endSession(this);
    }

    /**
     * Dismisses a showing dialog and clears the reference, then finishes the activity in every
     * case, even with no dialog; a dismiss failure is logged and does not stop finish.
     */
    final void closeDialog() {
        if (friendDialog != null && friendDialog.isShowing()) {
            try {
                friendDialog.dismiss();
                friendDialog = null;
            } catch (Exception e) {
                FlurryWrapper.logError("BirthdaySettingFacebookFriendDialogActivity", "closeDialog", e);
                e.printStackTrace();
            }
        }

        finish();
    }

    final void showDialog() {
        // Only a built dialog that is not already visible is shown; a failure from show is logged
        // instead of thrown.
        if (friendDialog != null && friendDialog.isShowing() == false) {
            try {
                friendDialog.show();
            } catch (Exception e) {
                FlurryWrapper.logError("BirthdaySettingFacebookFriendDialogActivity", "showDialog", e);
                e.printStackTrace();
            }
        }
    }
}
