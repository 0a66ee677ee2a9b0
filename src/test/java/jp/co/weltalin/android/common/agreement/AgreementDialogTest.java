/*
 * Robolectric tests that open AgreementDialogActivity, find the dialog it shows and press one of
 * its two buttons. Each test then checks the activity's result code, that it is finishing, and
 * whether Settings2 records the agreement.
 */
package jp.co.weltalin.android.common.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.dialog.AgreementDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    /**
     * Set by show() and read by the tests for the result code and finishing state.
     */
    private AgreementDialogActivity activity;

    private Dialog show() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package manager keeps no launcher icon: give it the one the manifest names.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
                context.getResources().getDrawable(R.drawable.ic_launcher));
        // setup runs create, start and resume, which is where the dialog is shown; the controller
        // is not kept.
        activity = Robolectric.buildActivity(AgreementDialogActivity.class).setup().get();
        // The most recent dialog Robolectric saw shown, which the test takes to be the agreement
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static boolean agreed() {
        Context context = RuntimeEnvironment.getApplication();
        // Loads Settings2 anew so it reflects what the button click stored, not a copy read before
        // it.
        return Settings2.load(context).isAgreementDialogShown(context);
    }

    @Test
    public void agreeGivesOkAndStoresTheAgreement() {
        Dialog dialog = show();
        // Ten permissions requested in the manifest have a row in raw/permissions.
        assertEquals(10, ((LinearLayout) dialog.findViewById(AgreementIds.LayoutPermission)).getChildCount());
        // Buttons are found through AgreementIds rather than R ids; the label check ties the id to
        // the "Agree" button.
        TextView positive = (TextView) dialog.findViewById(AgreementIds.ButtonPositive);
        assertEquals("Agree", positive.getText().toString());
        positive.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(agreed());
        // Agreeing also dismisses the dialog, not only the activity.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disagreeFinishesWithoutOkAndStoresNothing() {
        Dialog dialog = show();
        TextView negative = (TextView) dialog.findViewById(AgreementIds.ButtonNegative);
        assertEquals("Disagree", negative.getText().toString());
        negative.performClick();
        // RESULT_CANCELED is what an activity returns unless it sets another result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // No agreement stored means the next start would show the dialog again.
        assertFalse(agreed());
    }
}
