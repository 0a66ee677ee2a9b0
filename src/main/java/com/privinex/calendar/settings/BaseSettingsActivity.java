/*
 * Base for settings screens that sends both the header back button and the hardware Back key
 * through one exit path, and swaps the back-button image for the one the active theme names.
 */
package com.privinex.calendar.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.privinex.calendar.R;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.ViewUtil;

public abstract class BaseSettingsActivity extends ThemeSettableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent onCreate calls reset(), which sets the content view, so the header button can
        // only be looked up after it.
        super.onCreate(savedInstanceState);

        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    protected void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ViewUtil.setImageViewResource(this, R.id.header_back_button, theme.headerBackButton);
    }

    protected void onBeforeFinish() {
    }

    protected void finishWithResult() {
        // The result is set before finish() so the caller receives it, and the hook runs in
        // between so a subclass can still act first.
        setResult(RESULT_OK);
        onBeforeFinish();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            consumed = true;
        }

        return consumed;
    }
}
