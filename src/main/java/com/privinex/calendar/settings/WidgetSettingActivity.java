/*
 * Walks the user through three how-to images for adding the widget, one image per tap. onResume
 * shows the first image, and each tap on it advances step; a tap after the third image, or in the
 * top-right corner, closes the screen. In a Japanese locale the bundled drawables are used;
 * otherwise a JPEG from the app's files/howto directory is tried first, with the drawable as
 * fallback. The screen also finishes whenever it is paused.
 */
package com.privinex.calendar.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class WidgetSettingActivity extends ThemeSettableActivity {
    
    // set once the last howto step is shown; the next tap closes the screen
    boolean lastStepShown = false;
    /**
     * True only when the default locale equals ja_JP or plain ja; set once in onCreate.
     */
    boolean japaneseLocale;
    /**
     * Its width and height set the close-corner zone in the touch handler.
     */
    public Display display;
    /**
     * The how-to image now shown, from 1 to 3.
     */
    int step;
    
    @Override
    protected int contentViewId() {
        return R.layout.settings_widget;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        display = getWindowManager().getDefaultDisplay();  
        
        step = 1;
        if (!Locale.JAPAN.equals(Locale.getDefault()) &&
            !Locale.JAPANESE.equals(Locale.getDefault())) {
            japaneseLocale = false;
        } else {
            japaneseLocale = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryWrapper.startSession(this);
        FlurryWrapper.logLaunchSource(getApplicationContext(), getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends it, so opening it again starts from the first step.
        finish();
        ViewRecycler.recycleView(findViewById(R.id.howto));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        final ImageView view = (ImageView)findViewById(R.id.settings_widget_img);
        if (japaneseLocale) {
            ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.widget_howto1);    
        } else {
            // Falls back to the bundled drawable when the file in files/howto is missing or fails
            // to decode.
            if (!loadHowtoImage(R.drawable.widget_howto1, view)) {
                ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.widget_howto1);
            }
        }
        
        view.setAdjustViewBounds(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final ImageView imgV = (ImageView)v;
                // The close zone is the right 30% and the top 10% of the display: on a 1080x1920
                // display, a tap with x of at least 756 and y of at most 192 closes the screen.
                if(event.getX() >= display.getWidth() * 0.7 && event.getY() <= display.getHeight() * 0.1f) {
                    // 閉じるボタン確認
                    finish();
                } else if (japaneseLocale) {
                    // Once step 3 has been shown, the next tap anywhere finishes.
                    if (lastStepShown) {
                        finish();
                    } else if (step == 1) {
                        step = 2;
                        ViewRecycler.loadBitmapInto(getResources(), imgV, R.drawable.widget_howto2);
                    } else {
                        step = 3;
                        ViewRecycler.loadBitmapInto(getResources(), imgV, R.drawable.widget_howto3);
                        lastStepShown = true;
                    }
                } else {
                    if (lastStepShown) {
                        finish();
                    } else if (step == 1) {
                        step = 2;
                        if (!loadHowtoImage(R.drawable.widget_howto2, imgV)) {
                            ViewRecycler.loadBitmapInto(getResources(), imgV, R.drawable.widget_howto2);
                        }
                    } else {
                        step = 3;
                        if (!loadHowtoImage(R.drawable.widget_howto3, imgV)) {
                            ViewRecycler.loadBitmapInto(getResources(), imgV, R.drawable.widget_howto3);
                        }
                        lastStepShown = true;
                    }
                    
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    /**
     * Maps the three how-to drawable ids to file names. Any other id, or a file that fails to
     * decode, returns false so the caller shows the drawable instead.
     */
    final boolean loadHowtoImage(int resourceId, final ImageView view) {
        String locale = null;
        if (resourceId == R.drawable.widget_howto1) {
            locale = "widget_howto1.jpg";
        }
        if (resourceId == R.drawable.widget_howto2) {
            locale = "widget_howto2.jpg";
        }
        if (resourceId == R.drawable.widget_howto3) {
            locale = "widget_howto3.jpg";
        }
        
        if (locale != null) {
            try {
                final Bitmap bitmap = decodeHowtoFile(locale);
                if (bitmap != null) {
                    
                    // remove drawable first
                    view.setImageDrawable(null);
                    view.setBackgroundDrawable(null);
                    view.setImageBitmap(bitmap);
                    return true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads files/howto/<filename> from the app's internal storage. A missing file or a decode
     * failure is logged and gives null, and the stream is closed in every case.
     */
    private Bitmap decodeHowtoFile(String filename) {
        Bitmap bitmap = null;
        FileInputStream is = null;
        String howto = "howto";
        
        try {
            File dir = new File(getFilesDir(), howto);
            File file = new File(dir, filename);
            is = new FileInputStream(file);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            // inScaled set to false keeps the file's pixel size instead of scaling it by screen
            // density, and ARGB_8888 asks for full colour.
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
