/*
 * Shows a passcode screen built in code and checks the entry against the password loaded through
 * Settings2. On a match it starts the main activity, passing on this intent's extras unchanged,
 * and finishes. A wrong entry clears the field and shows a toast. Back moves the task to the
 * background instead of closing the lock.
 */
package com.privinex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.core.IntentFactory;

/**
 * Passcode entry. The code set in the password settings opens MainActivity with the extras this
 * screen was started with; any other code is refused. Back leaves the lock in place and sends
 * the app to the background.
 */
public class BootLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 64, 32, 32);
        TextView title = new TextView(this);
        title.setText(R.string.settings_password_title);
        final EditText input = new EditText(this);
        // A numeric keypad with masked digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        root.addView(title);
        root.addView(input);
        root.addView(ok);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is loaded on each tap, so a change made elsewhere applies at
                // once. A null password matches nothing, so no entry unlocks.
                String password = Settings2.load(BootLockActivity.this).getPassword(BootLockActivity.this);
                if (password != null && password.equals(input.getText().toString())) {
                    Intent main = IntentFactory.mainIntent(BootLockActivity.this);
                    // Extras are copied only when present, since putExtras is given this intent's
                    // Bundle directly.
                    if (getIntent().getExtras() != null) {
                        main.putExtras(getIntent().getExtras());
                    }
                    startActivity(main);
                    finish();
                } else {
                    input.setText("");
                    Toast.makeText(BootLockActivity.this, R.string.settings_password_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) hides the whole task without finishing this activity, so the lock
        // is still on top when the app comes back.
        moveTaskToBack(true);
    }
}
