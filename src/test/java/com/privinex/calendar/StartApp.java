/*
 * Walks the launch chain. Each step builds the activity named by the current intent, settles the
 * looper, saves a picture, and presses the positive button of any dialog that is showing. If that
 * activity was started for a result and is finishing, its result is handed back to the parent. The
 * first started activity in this package then becomes the next intent. The walk succeeds at
 * MainActivity and fails if a step starts nothing or if 20 steps pass. picture composes a PNG of
 * the window, or of a showing dialog, and drawSurfaces adds each DrawingSurfaceView renderer's
 * output on top.
 */
package com.privinex.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privinex.calendar.core.ViewPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.common.agreement.AgreementIds;
import localserver.LocalServer;

/**
 * Starts the app the way its host does: the launcher intent goes to BootActivity, and every
 * activity that it starts is started in turn, until MainActivity shows the month. A picture of
 * each screen passed is written to target/start/. The terms dialog, when it shows, is agreed to
 * as a user would. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File dir = new File("target/start");
    /**
     * Counts the pictures so that the file names sort in step order, for example
     * 01-BootActivity.png.
     */
    private int shots;
    /**
     * Set by nextActivity from the request code of the intent it returns, and read on the
     * following step to decide whether the finishing activity reports back.
     */
    private boolean forResult;

    @Test
    public void startFromLauncher() throws Exception {
        LocalServer.start();
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Gives screens that load the app icon from the package manager a real drawable.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(R.drawable.ic_launcher));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, BootActivity.class);
        Activity parent = null;
        for (int step = 0; step < 20; step++) {
            // nextActivity returns only intents whose component is in this package, so
            // getComponent is not null here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            Activity activity = controller.get();
            settle();
            picture(activity);
            if (activity instanceof MainActivity) {
                System.out.println("StartApp: reached MainActivity, pictures in " + dir.getAbsolutePath());
                return;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // The user agrees to the terms or confirms the notice.
                View ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        : dialog.findViewById(AgreementIds.ButtonPositive);
                if (ok != null) {
                    ok.performClick();
                    settle();
                }
            }
            // parent is the last activity that did not finish, so in a chain A to B where B is
            // started for a result, B's result reaches A.
            if (activity.isFinishing() && parent != null && forResult) {
                // A screen started for a result hands it back to the one that started it.
                shadowOf(parent).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                settle();
            }
            Intent next = nextActivity(app);
            if (next == null) {
                throw new AssertionError("no activity started after " + type.getSimpleName());
            }
            // A finishing activity never becomes the parent.
            if (!activity.isFinishing()) {
                parent = activity;
            }
            intent = next;
        }
        throw new AssertionError("MainActivity not reached");
    }

    private Intent nextActivity(Application app) {
        ShadowActivity.IntentForResult next;
        // Skips activities started in other packages, such as a browser intent, and returns the
        // first one in this package. A request code of -1 is a plain start, and any code of 0 or
        // more marks a start for result.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                forResult = next.requestCode >= 0;
                return next.intent;
            }
        }
        return null;
    }

    private static void settle() {
        // Five one-second idles move the clock 5 seconds in all, so work posted with delays inside
        // that window also runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    /** Composes the surfaces' layer as the device would: each surface page draws over its place. */
    static void drawSurfaces(View root, View view, Canvas canvas) throws Exception {
        // Only a shown surface is drawn, and nothing under it is searched. Any other view group is
        // searched recursively for surfaces.
        if (view instanceof DrawingSurfaceView && view.isShown()) {
            // The renderer is read from a private field by reflection. A null renderer means this
            // surface draws nothing.
            Field field = DrawingSurfaceView.class.getDeclaredField("renderer");
            field.setAccessible(true);
            ViewPart renderer = (ViewPart) field.get(view);
            if (renderer != null) {
                int[] at = new int[2];
                int[] origin = new int[2];
                view.getLocationInWindow(at);
                root.getLocationInWindow(origin);
                canvas.save();
                // Shifts by the view's window position minus the root's: a view at (0,120) under a
                // root at (0,0) draws at (0,120) in the root's bitmap. save and restore keep the
                // shift from reaching sibling views.
                canvas.translate(at[0] - origin[0], at[1] - origin[1]);
                renderer.update();
                renderer.draw2(canvas);
                canvas.restore();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(root, ((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    private void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is pictured instead of the activity behind it.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        // A root that was never laid out has width 0, so it is measured within 480 by 800 and laid
        // out. Math.max keeps both sizes at least 1, because createBitmap rejects zero sizes.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawSurfaces(root, root, canvas);
        // The name joins the two-digit step count with the activity's simple name, for example
        // 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("StartApp: " + file);
    }
}
