/*
 * Opens UpdateDialogActivity with an oldVersion extra and checks the notice it shows. The message
 * must contain the version text 5.0.0, the centre button and its OK label must be laid out with
 * real sizes, and a click must finish the activity with RESULT_OK. The test reads the activity's
 * dialog field directly, so that field has to stay reachable from this package.
 */
package com.privinex.calendar.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privinex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    /** The notice that start-up opens after an update names the new version; OK closes it. */
    @Test
    public void updateNoticeShowsVersionAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .putExtra("oldVersion", 135);
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        TextView message = (TextView) activity.dialog.findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("5.0.0"));

        // OK is a button of its own size with its word on it
        View ok = activity.dialog.findViewById(R.id.dialog_center);
        TextView word = (TextView) activity.dialog.findViewById(R.id.dialog_word);
        // Widths and heights above zero exist only after layout, which setup has already run; a
        // label no wider than the button shows that the word sits inside it.
        assertTrue(ok.isShown() && ok.getWidth() > 0 && ok.getHeight() > 0);
        assertEquals("OK", word.getText().toString());
        assertTrue(word.isShown() && word.getWidth() > 0 && word.getWidth() <= ok.getWidth());
        ok.performClick();
        // The click's work can be posted to the main looper, so the looper is drained before the
        // test checks that the activity is finishing with its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
