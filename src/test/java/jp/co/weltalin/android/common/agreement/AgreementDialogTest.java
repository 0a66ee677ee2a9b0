package jp.co.weltalin.android.common.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementDialogTest {

    private final List<String> answers = new ArrayList<String>();

    private Dialog show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package manager keeps no launcher icon: give it the one the manifest names.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                activity.getResources().getDrawable(R.drawable.ic_launcher));
        AgreementDialogHelper.show(activity, new AgreementCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeButtonAgreesAndShowsOneRowPerRequestedPermission() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        // Ten permissions requested in the manifest have a row in raw/permissions.
        assertEquals(10, ((LinearLayout) dialog.findViewById(AgreementIds.LayoutPermission)).getChildCount());
        TextView positive = (TextView) dialog.findViewById(AgreementIds.ButtonPositive);
        assertEquals("同意する", positive.getText().toString());
        positive.performClick();
        assertEquals("[agree]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disagreeButtonDisagrees() {
        Dialog dialog = show();
        TextView negative = (TextView) dialog.findViewById(AgreementIds.ButtonNegative);
        assertEquals("同意しない", negative.getText().toString());
        negative.performClick();
        assertEquals("[disagree]", answers.toString());
        assertFalse(dialog.isShowing());
    }
}
