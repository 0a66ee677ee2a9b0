/*
 * Dialog-style activity that shows a recommendation about notification settings, then finishes as
 * soon as that dialog goes away. onCreate loads Settings2 so that the dialog's title bar can
 * follow the user's theme. The left button logs an analytics event and opens
 * NotificationSettingActivity. The right button stores the flag that turns the recommendation off.
 * The close button and Back only dismiss, and every dismissal finishes the activity. Analytics
 * sessions open in onStart and close in onStop.
 */
package com.privinex.calendar.alarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;
import com.privinex.calendar.settings.NotificationSettingActivity;

public class NotificationRecommendActivity extends BaseDialogActivity {

    @Override
    protected void onStart() {
        super.onStart();
        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded before the dialog, because the title background depends on the
        // theme.
        settings = Settings2.load(getApplicationContext());
        showRecommendDialog(settings.getTheme());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showRecommendDialog(final int theme) {
        dialog = new Dialog(this);
        // requestFeature has to come before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_function);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_title);
        titleLayout.setBackgroundResource(getThemeStyle(theme));

        // タイトル欄
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.function_dialog_title));
        // 本文
        TextView massage = (TextView) dialog.findViewById(R.id.dialog_message);
        massage.setText(getString(R.string.notification_recommend_dialog_msg));

        // 左のボタン
        TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
        left_word.setText(getString(R.string.settings_title));
        // 右のボタン
        TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
        right_word.setText(getString(R.string.widget_recommend_dialog_off));

        ImageView left = (ImageView) dialog.findViewById(R.id.dialog_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryWrapper.logEvent("EVENT_UPDATE_DIALOG_REVIEW_TAP");
                Intent intent = new Intent();
                intent.setClass(NotificationRecommendActivity.this, NotificationSettingActivity.class);
                // The settings screen starts before the dismiss, whose listener then finishes this
                // activity.
                startActivity(intent);
                // The isShowing check keeps a second tap from dismissing an already closed dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // 閉じるボタン
        ImageView closeBt = (ImageView) dialog.findViewById(R.id.close_button);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        ImageView right = (ImageView) dialog.findViewById(R.id.dialog_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationPrefUtil notificationPrefUtil = new NotificationPrefUtil(getApplicationContext());
                // おすすめ通知を今後表示しない設定
                notificationPrefUtil.setRecommendNotificationOff();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Ties the activity's lifetime to the dialog: any dismissal, from a button or Back, ends
        // it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Non-cancelable turns off the built-in Back and outside-touch cancel, so Back reaches
        // only the key listener below.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back arrives as both key down and key up; the first dismisses, and the second
                // finds the dialog no longer showing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
                return false;
            }
        });
        // When the activity is already finishing, the dialog is never shown, so the dismiss
        // listener never runs.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

}
