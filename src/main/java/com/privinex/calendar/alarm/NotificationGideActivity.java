/*
 * Shows a how-to screen with an image and two buttons. The image is decoded from
 * howto/howto_10.jpg under the app's files directory when that succeeds, and comes from the
 * bundled howto_10 drawable otherwise. Tapping open writes notification type 0 and the enabled
 * flag through NotificationPrefUtil, then starts or stops StateCheckService depending on the flag
 * read back, and finishes. Tapping close just finishes. onStart and onStop bracket a FlurryWrapper
 * session, and one dummy-tap event is logged per process.
 */
package com.privinex.calendar.alarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.ThemeSettableActivity;

import java.io.File;
import java.io.FileInputStream;

public class NotificationGideActivity extends ThemeSettableActivity {
    
    TextView closeButton ;
    TextView openButton ;
    NotificationPrefUtil alarmPrefs = null;
    /**
     * Because this flag is static, the event is logged once per process rather than once per
     * screen shown.
     */
    private static boolean dummyTapLogged = false;

    protected void onStart(){
        super.onStart();
        FlurryWrapper.startSession(this) ;

        if(!dummyTapLogged){
            FlurryWrapper.logEvent("EVENT_WEATHER_DUMMY_TAP") ;
            dummyTapLogged = true ;
        }
    }
    
    protected void onStop(){
        super.onStop();
        FlurryWrapper.endSession(this) ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alarmPrefs = new NotificationPrefUtil(this);

        // Any failure while wiring the views, such as a missing view id, closes the screen instead
        // of leaving it half set up.
        try {
            ImageView img = (ImageView)findViewById(R.id.howto_img);
            img.setAdjustViewBounds(true);
            // ダウンロード済みの画像があれば使い、なければ組み込みの画像を使う。
            boolean isUseOuter = loadHowtoImage(img) ;
            if(!isUseOuter){
                ViewRecycler.loadBitmapInto(getResources(), img,
                        R.drawable.howto_10);
            }

            closeButton = (TextView)findViewById(R.id.close) ;
            closeButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    finish();
                }});

            openButton = (TextView)findViewById(R.id.open) ;
            openButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    alarmPrefs.setNotificationType(0);
                    alarmPrefs.setServiceEnabled(true);

                    // The flag is read back after being written just above, so which branch runs
                    // depends on what NotificationPrefUtil returns.
                    if(alarmPrefs.isServiceEnabled()){
                        // サービスを開始
                        Intent i = new Intent(getApplicationContext(), StateCheckService.class);
                        // This action string is the same one NotificationReceiver sends after boot
                        // and after a package replacement.
                        i.setAction("action_set_schedule");
                        startService(i);
                    }else{
                        // サービスを終了
                        Intent i = new Intent(getApplicationContext(), StateCheckService.class);
                        stopService(i);
                    }

                    finish();
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }
    
    protected void onDestroy() {
        // The howto view tree goes to ViewRecycler.recycleView before the superclass teardown.
        ViewRecycler.recycleView(findViewById(R.id.howto));
        super.onDestroy();
    }

    @Override
    protected int contentViewId() {
        return R.layout.notification_gide;
    }

    private boolean loadHowtoImage(ImageView imageView){
        final String targetFileName = "howto_10.jpg" ;
        if(targetFileName!=null){
            try {
                Bitmap bitmapGide = loadHowtoBitmap(targetFileName) ;
                if(bitmapGide!=null){
                    // Clearing the current drawable and the background first leaves only the
                    // loaded bitmap visible.
                    imageView.setImageDrawable(null) ;
                    imageView.setBackgroundDrawable(null);
                    imageView.setImageBitmap(bitmapGide);
                    return true ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false ;
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and closes the stream in every
     * case; the do-while(false) body runs exactly once.
     */
    private Bitmap loadHowtoBitmap(String file_name) {
        Bitmap ret = null ;
        FileInputStream fis = null ;
        do{
            try {
                File fd = new File(getFilesDir(), "howto") ;
                File f = new File(fd, file_name);
                fis = new FileInputStream(f) ;

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPurgeable = true;// リサイクル
                // With inScaled false, the image is decoded at the file's own pixel size instead
                // of being scaled for screen density, and ARGB_8888 keeps full colour depth.
                o.inScaled = false;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                ret = BitmapFactory.decodeStream(fis, null, o);
            } catch (Exception e) {
                e.printStackTrace();
                return ret ;
            } finally {
                if(fis!=null){
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }while(false) ;
        return ret ;
    }
}
