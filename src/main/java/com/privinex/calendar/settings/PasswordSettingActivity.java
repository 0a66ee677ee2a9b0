/*
 * Screen for turning the password lock on or off and setting its password. The checkbox starts
 * from the stored flag, and a click passes its new state to setPasswordEnabled. Both password
 * fields share one TextWatcher that restyles the save button on every edit. Saving stores the
 * password only when both fields match and are not empty, then asks whether to mail it; every
 * answer ends in setPasswordEnabled(true). On each pause, three start requests go to
 * CalendarWidgetService.
 */
package com.privinex.calendar.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cf.common.android.MailIntentBuilder;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.widget.CalendarWidgetService;

/**
 *
 *
 * ログイン（パスワード）のオンオフおよびパスワードの設定を変更します。
 *
 */
public class PasswordSettingActivity extends BaseSettingsActivity {

    /**
     * Bound in onCreate; a click on it switches the lock with the box's new checked state.
     */
    private CheckBox checkBox;
    /**
     * Confirmation field; passwordsMatch compares its text with passwordField.
     */
    private EditText passwordCheckField;
    private EditText passwordField;
    private Button saveButton;

    /**
     * Starts the FlurryWrapper session here and ends it in onStop, so each visible period is one
     * session.
     */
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
    protected int contentViewId() {
        return R.layout.settings_password;
    }

    /**
     * Recycles the drawables under the settings_password_root view before the screen finishes.
     */
    @Override
    protected void onBeforeFinish() {
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_password_root));
    }

    /**
     * Overrides the base-class hook with a fixed ID string.
     */
    @Override
    protected String getYSSensBeaconerSpaceID() {
        return "2080000100";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkBox = (CheckBox) findViewById(R.id.password_checkbox);
        // Shows the stored on/off state before the user touches anything.
        checkBox.setChecked(this.getSettings().isUsePassword(this));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CheckBox checkBox = (CheckBox) view;
                setPasswordEnabled(checkBox.isChecked());
            }
        });

        passwordField = (EditText) findViewById(R.id.password_field);
        passwordCheckField = (EditText) findViewById(R.id.password_field_check);

        // All three callbacks do the same thing, so the button style follows the fields on each
        // keystroke and also when text is set from code.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSaveButton();
            }
        };
        passwordField.addTextChangedListener(textWatcher);
        passwordCheckField.addTextChangedListener(textWatcher);

        this.saveButton = (Button) findViewById(R.id.password_save_button);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePassword();
            }
        });
        // Sets the first button style before any typing, because the watcher only fires on
        // changes.
        updateSaveButton();
    }

    @Override
    protected void onDestroy() {
        // The null checks let this run even when onCreate never assigned the fields; both texts
        // are cleared and the references dropped before super.onDestroy.
        if (passwordCheckField != null) {
            passwordCheckField.removeCallbacks(null);
            passwordCheckField.setText(null);
        }
        if (passwordField != null) {
            passwordField.removeCallbacks(null);
            passwordField.setText(null);
        }
        passwordCheckField = null;
        passwordField = null;
        super.onDestroy();
    }

    /**
     * True only for equal, non-empty text: "abc" and "abc" give true, "" and "" give false, and
     * "abc" and "abd" give false.
     */
    private boolean passwordsMatch() {
        final String password = passwordField.getText().toString();
        return !password.equals("")
                &&  password.equals(passwordCheckField.getText().toString());
    }

    /**
     * The button is never disabled, so this repeats the match check; when the fields differ, a tap
     * does nothing.
     */
    final void savePassword() {
        if (passwordsMatch()) {
            final String password = passwordField.getText().toString();
            // The password is stored before the dialog opens, so it is kept whichever answer
            // follows.
            this.getSettings().setPassword(this, password);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.settings_password_mail_confirm);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The mail subject wraps the app name in 【】 brackets, and the body holds the
                    // new password in plain text.
                    final String title = "【" + getString(R.string.app_name) + "】保存用パスワード";
                    final String body = "パスワード:" + password;
                    Intent intent = null;
                    // Without a mail app, startActivity throws ActivityNotFoundException; it is
                    // only printed, so the lock is still switched on below. This path leaves the
                    // screen open.
                    try {
                        intent = MailIntentBuilder.build(null, title, body);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    setPasswordEnabled(true);
                }
            });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining, or cancelling below, switches the lock on and then closes the
                    // screen through finishWithResult.
                    setPasswordEnabled(true);
                    finishWithResult();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    setPasswordEnabled(true);
                    finishWithResult();
                }
            });
            dialog.show();
        }
    }

    /**
     * Style only: a matching pair gets the active background with black text, otherwise the
     * default background with opaque light-grey text.
     */
    final void updateSaveButton() {
        if (passwordsMatch()) {
            this.saveButton.setBackgroundResource(R.drawable.settings_password_button);
            this.saveButton.setTextColor(Color.BLACK);
        } else {
            this.saveButton.setBackgroundResource(R.drawable.settings_password_button_default);
            this.saveButton.setTextColor(0xFFD3D3D3);
        }
    }

    /**
     * Turning on works only if both fields are non-empty and equal; it then stores "on" and shows
     * a centred toast, otherwise nothing changes. Turning off always stores "off", clears the
     * first field and finishes the screen.
     */
    final void setPasswordEnabled(boolean isON) {
        if (isON) {
            // Same test as passwordsMatch, with an extra check that the second field is not empty.
            if (!passwordField.getText().toString().equals("")
            &&  !passwordCheckField.getText().toString().equals("")
            &&  passwordField.getText().toString().equals(passwordCheckField.getText().toString())) {
                this.getSettings().setUsePassword(this, "on");
                final Toast toast = Toast.makeText(this, getString(R.string.settings_password_check_on), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            this.getSettings().setUsePassword(this, "off");
            final Toast toast = Toast.makeText(this, getString(R.string.settings_password_check_off), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.passwordField.setText("");
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause sends three start requests to CalendarWidgetService that differ only in the
        // widget_service_type extra: 0, 1 and 2.
        Intent intent = new Intent();
        intent.setClass(this, CalendarWidgetService.class);
        intent.putExtra("widget_service_type", 0);
        startService(intent);
        Intent intent2 = new Intent();
        intent2.setClass(this, CalendarWidgetService.class);
        intent2.putExtra("widget_service_type", 1);
        startService(intent2);
        Intent intent3 = new Intent();
        intent3.setClass(this, CalendarWidgetService.class);
        intent3.putExtra("widget_service_type", 2);
        startService(intent3);
    }
}
