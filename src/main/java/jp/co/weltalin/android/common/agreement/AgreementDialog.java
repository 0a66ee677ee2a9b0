/*
 * Agreement dialog built from a fixed layout. The constructor looks up the title, permission,
 * privacy-policy and button views once, and the setters fill them in and make hidden rows visible.
 * Callers configure it before showing it, as AgreementDialogHelper does. Each button setter wraps
 * the caller's listener so that the listener runs first and the dialog then cancels itself. Both
 * setters rebalance the spacers around the button row through updateButtonSpacers, which reads the
 * visibility of both buttons.
 */
package jp.co.weltalin.android.common.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AgreementDialog extends Dialog {

    private LinearLayout    titleLayout      = null;
    private FrameLayout     customLayout     = null;
    private LinearLayout    bottomLayout     = null;
    private LinearLayout    permissionLayout = null;
    private TextView        privacyPolicyView = null;
    /**
     * Package-visible. updateButtonSpacers reads both buttons, so both must be found in the
     * constructor before either setter runs.
     */
    Button positiveButton = null;
    Button negativeButton = null;
    private LayoutInflater inflater = null;

    public AgreementDialog(Activity activity) {
        // The content view must be set before any findViewById call, which returns null for views
        // not yet in the dialog window.
        super(activity, AgreementStyles.YJCommonAgreementDialogTheme);
        setContentView(AgreementLayouts.yjcommon_agreement_dialog);
        titleLayout =
                (LinearLayout)findViewById(AgreementIds.LayoutTitle);
        customLayout =
                (FrameLayout)findViewById(AgreementIds.LayoutCustom);
        bottomLayout =
                (LinearLayout)findViewById(AgreementIds.LayoutBottom);
        permissionLayout =
                (LinearLayout)findViewById(AgreementIds.LayoutPermission);
        privacyPolicyView=
                (TextView)findViewById(AgreementIds.TextPrivacyPolicy);
        positiveButton =
                (Button)findViewById(AgreementIds.ButtonPositive);
        negativeButton =
                (Button)findViewById(AgreementIds.ButtonNegative);
        inflater = activity.getLayoutInflater();
        // Touches outside the dialog do not dismiss it. Together with setCancelable(false) in the
        // helper, only the buttons close it.
        setCanceledOnTouchOutside(false);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overrides Dialog.setTitle so the resource text goes into the custom title row instead of the
     * window's own title.
     */
    @Override public void setTitle(int resId) {
        setTitleText(getContext().getResources().getString(resId));
    }

    /**
     * Looks up the title view on each call instead of caching it, and forces the title row visible
     * so the text shows.
     */
    public void setTitleText(String text) {
        ((TextView)findViewById(AgreementIds.TextTitle)).setText(text);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon and also its title row, so the icon appears even if no title text was set.
     */
    public void setIconBitmap(Bitmap bitmap) {
        ImageView iconView = (ImageView)findViewById(AgreementIds.ImageIcon);
        iconView.setImageBitmap(bitmap);
        iconView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one row per call, in call order. No duplicate check happens here; the helper filters
     * entries before calling this.
     */
    public void addPermission(String label, String description) {
        // Inflated with a null parent, so the row root's layout_* attributes are dropped and
        // addView gives it LinearLayout's default parameters.
        View view = inflater.inflate(AgreementLayouts.yjcommon_agreement_permission_row, null);

        TextView labelView = (TextView)view.findViewById(AgreementIds.TextPermissionLabel);
        TextView descriptionView = (TextView)view.findViewById(AgreementIds.TextPermissionDescription);

        labelView.setText(label);
        descriptionView.setText(description);

        permissionLayout.addView(view);
    }

    public void setPrivacyPolicyText(String text) {
        privacyPolicyView.setText(text);
    }

    public void setPrivacyPolicyLongClickListener(View.OnLongClickListener listener) {
        privacyPolicyView.setOnLongClickListener(listener);
    }

    /**
     * Replaces any earlier click listener on this button. It also makes the button and the bottom
     * bar visible, so calling this is what shows the button.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton = (Button)findViewById(AgreementIds.ButtonPositive);
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        updateButtonSpacers();
        // The wrapper passes the button itself, not the clicked view, to the caller's listener. A
        // null listener still lets the button close the dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AgreementDialog.this.positiveButton);
                }
                // cancel() runs after the listener, so the listener still sees the dialog open.
                // cancel also fires any cancel listener before dismissing.
                AgreementDialog.this.cancel();
            }
        });
    }

    /**
     * Mirrors setPositiveButton for the negative button and shares the same spacer logic.
     */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton = (Button)findViewById(AgreementIds.ButtonNegative);
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        updateButtonSpacers();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AgreementDialog.this.negativeButton);
                }
                AgreementDialog.this.cancel();
            }
        });
    }

    /**
     * If both buttons are visible, both spacers are hidden. If only one is, the spacers stay
     * visible and flank it. Example: with only setPositiveButton called and the negative button
     * not VISIBLE in the layout, the spacers show.
     */
    private void updateButtonSpacers() {
        if (positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE) {
            findViewById(AgreementIds.LayoutLeftSpacer).setVisibility(View.GONE);
            findViewById(AgreementIds.LayoutRightSpacer).setVisibility(View.GONE);
        } else {
            findViewById(AgreementIds.LayoutLeftSpacer).setVisibility(View.VISIBLE);
            findViewById(AgreementIds.LayoutRightSpacer).setVisibility(View.VISIBLE);
        }
    }

}
