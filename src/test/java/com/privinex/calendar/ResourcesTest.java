/*
 * Checks, under Robolectric with a plain Application, that the agreement dialog layout inflates
 * and that the integer ids held by AgreementIds and AgreementLayouts match the layout and views in
 * the app's generated R class.
 */
package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.common.agreement.AgreementIds;
import jp.co.weltalin.android.common.agreement.AgreementLayouts;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /** The literal ids written in the code name the app's own layout and views. */
    @Test
    public void agreementLayoutInflatesUnderItsLiteralIds() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(AgreementLayouts.yjcommon_agreement_dialog, null);
        // The root must carry the root id, and the next two lookups also check each view's widget
        // type, so a layout whose element type changes fails here.
        assertEquals(AgreementIds.LayoutRoot, root.getId());
        assertTrue(root.findViewById(AgreementIds.LayoutPermission) instanceof LinearLayout);
        assertTrue(root.findViewById(AgreementIds.ButtonPositive) instanceof Button);
        // The literal layout constant must equal the generated R value, or the library would
        // inflate some other resource.
        assertEquals(R.layout.yjcommon_agreement_dialog, AgreementLayouts.yjcommon_agreement_dialog);
    }
}
