/*
 * Hosts a themed dialog and ties the activity's life to it, so the activity lasts exactly as long
 * as the dialog. Each button does its own work first and then dismisses, and the dismiss listener
 * is the one place that calls finish.
 */
package com.privinex.calendar.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;

/**
 * Recommends placing a home-screen widget, shown at start while no widget is placed. The left
 * button opens the widget how-to, the right one turns the recommendation off for good.
 */
public class CalendarWidgetRecommendActivity extends BaseDialogActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop so every start has a matching end.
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
        // Loaded before the dialog is built because the title bar background comes from the saved
        // theme.
        this.settings = Settings2.load(getApplicationContext());
        dialog = new Dialog(this);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function);
        // Clears the default dialog frame so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.dialog_title).setBackgroundResource(getThemeStyle(settings.getTheme()));
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.function_dialog_title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.widget_recommend_dialog_msg);
        ((TextView) dialog.findViewById(R.id.dialog_left_word)).setText(R.string.widget_recommend_dialog_howto);
        ((TextView) dialog.findViewById(R.id.dialog_right_word)).setText(R.string.widget_recommend_dialog_off);

        dialog.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The how-to activity is started before the dismiss, which finishes this activity.
                startActivity(WidgetIntents.getHowToIntent(CalendarWidgetRecommendActivity.this, 8, 2, 0));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is written before the dismiss so it is stored even as the activity
                // finishes.
                new WidgetPrefs(getApplicationContext()).setRecommendOff();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs for both buttons, the close button and back alike, so no path leaves an
                // empty activity on screen.
                finish();
            }
        });
        dialog.setCancelable(true);
        // Skips showing when the activity is already finishing, so the dialog is never attached to
        // a window that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
