/*
 * Builds the recommendation dialog in code from two intent extras and ties the activity's life to
 * it. Every way the dialog closes, including a failed store launch, ends in dismiss and then
 * finish.
 */
package com.privinex.calendar.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;

/**
 * Recommends another app from a widget tap: shows the image given as "dialog_image" and opens the
 * store page of "dialog_package_name" when the image or the button is tapped.
 */
public class CalendarWidgetRecommendDialogActivity extends BaseDialogActivity {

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
        // Final so the store listener below can capture it.
        final String packageName = getIntent().getStringExtra("dialog_package_name");
        dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_install_chatee);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.widget_recommend_app_dialog_msg);
        ((TextView) dialog.findViewById(R.id.dialog_word)).setText(R.string.selene_dialog_btn);
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
        // Without a "dialog_image" extra, the launcher icon is shown.
        image.setImageResource(getIntent().getIntExtra("dialog_image", R.drawable.ic_launcher));

        View.OnClickListener goMarket = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        };
        // The image and the centre button share one listener, so both lead to the same store page.
        image.setOnClickListener(goMarket);
        dialog.findViewById(R.id.dialog_center).setOnClickListener(goMarket);
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // In the shown code finish is called only from here, which covers the close
                // button, back and the store taps.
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
