/*
 * Shows one app-install ad in a dialog and reports the user's choice to the caller through the
 * activity result. onCreate reads the extras and calls loadAd, whose config listener posts to a
 * main-looper handler. The posted task picks the first ad whose package is absent and whose API
 * level fits, scales its banner to the screen and shows it in an AlertDialog. Results are
 * RESULT_OK for missing extras, -2 for load or image failure, RESULT_FIRST_USER for close or back,
 * +1 for cancel, +2 when the market page opened and +3 when no ad qualifies. onDestroy nulls the
 * shared fields so late callbacks do nothing.
 */
package com.cf.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CpiAdActivity extends Activity {
    
    /**
     * Analytics parameter key under which every logged event carries the chosen ad's package name;
     * the five names below are the events logged for the dialog showing and for each of the four
     * taps.
     */
    private final String paramPkgNameKey = "FLURRY_EVENT_PARAM_PKGNAME";
    private final String dialogShowEvent = "EVENT_CPI_DIALOG_SHOW";
    private final String installButtonEvent = "EVENT_CPI_INST_BUTTON";
    private final String imageTapEvent = "EVENT_CPI_IMAGE_TAP";
    private final String closeButtonEvent = "EVENT_CPI_CLOSE_BUTTON";
    private final String cancelButtonEvent = "EVENT_CPI_CANCEL_BUTTON";
    
    /**
     * Analytics id from the appid extra; every analytics call is skipped while it is null, which
     * Bundle.getString yields when that extra is absent.
     */
    String appId = "";
    /**
     * Set to this in onCreate and cleared in onDestroy; the config listener and the posted task
     * check it for null, so work arriving after onDestroy is dropped.
     */
    Activity hostActivity = null;
    /**
     * Created on the main looper in onCreate and nulled in onDestroy.
     */
    Handler handler = null;
    /**
     * The ad dialog, created only after an ad qualifies; while it is null, the pause, resume and
     * back-key logic treat it as not showing.
     */
    AlertDialog dialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before any content is attached to the window, so it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        
        hostActivity = this;
        Bundle extras = getIntent().getExtras();
        
        // A missing extras bundle, or a missing servicename or hostname extra, ends the activity
        // at once with RESULT_OK, before any config load starts.
        if( extras == null ) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
            return;
        }
        
        String serviceName = extras.getString("servicename");
        if( serviceName == null ) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
            return;
        }
        
        String hostName = extras.getString("hostname");
        if( hostName == null ) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
            return;
        }
        
        // xmlupdate defaults to true when the extra is absent and is passed on to the config
        // loader unchanged.
        boolean checkXml = true;
        if( extras.containsKey("xmlupdate") ) {
            checkXml = extras.getBoolean("xmlupdate");
        }
        
        this.appId = extras.getString("appid");
        
        loadAd(serviceName, hostName, checkXml);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reshows the dialog that onPause dismissed; before the ad is built dialog is null and
        // nothing happens.
        if( dialog != null ) {
            if( !dialog.isShowing() ) {
                dialog.show();
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are opened here and closed in onStop under the same appId check, so
        // the two calls stay paired.
        if( appId != null ) {
            FlurryAgent.onStartSession(this, appId);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here fires the dismiss listener set up in the posted task, which finishes the
        // activity unless it is already finishing.
        if( dialog != null ) {
            if( dialog.isShowing() ) {
                dialog.dismiss();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if( appId != null ) {
            FlurryAgent.onEndSession(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Detaches the inflated ad view before the dialog reference is dropped; the nulled
        // hostActivity and handler are what the listener and posted task check, so anything
        // arriving later is ignored.
        if(dialog != null ) {
            dialog.setView(null);
        }
        hostActivity = null;
        dialog = null;
        handler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back sets RESULT_FIRST_USER, the same code as the close button, only while no ad dialog
        // is on screen; the key then goes to the default handling in every case.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if( hostActivity != null && !hostActivity.isFinishing() ) {
                if( dialog == null || !dialog.isShowing() ) {
                    hostActivity.setResult(Activity.RESULT_FIRST_USER);
                }
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the ClientConfigLoader singleton's file name and host override from the extras, then
     * starts the load with the listener below and the xmlupdate flag.
     */
    private void loadAd(String _serviceName, String _hostName, boolean _checkXml) {
        
        ClientConfigLoader configLoader = ClientConfigLoader.getInstance();
        configLoader.setFileName(_serviceName);
        configLoader.setHostOverride(_hostName);
        
        final boolean checkXml = _checkXml;
        
        // onFailure, onProgress and onStart each end the activity with -2; only onSuccess leads to
        // an ad being shown.
        ClientConfigListener listener = new ClientConfigListener() {

            public void onFailure() {
                if( hostActivity != null ) {
                    hostActivity.setResult(-2);
                    hostActivity.finish();
                }
            }

            public void onProgress(int progress) {
                if( hostActivity!= null ) {
                    hostActivity.setResult(-2);
                    hostActivity.finish();
                }
            }

            public void onStart() {
                if( hostActivity!= null ) {
                    hostActivity.setResult(-2);
                    hostActivity.finish();
                }
            }

            // The dialog setup is posted to the main-looper handler so inflation and dialog work
            // run on the main thread whichever thread delivers onSuccess; a null handler means
            // onDestroy already ran, so the result is -2.
            public void onSuccess(final ClientConfig config) {
                if( hostActivity != null ) {
                    
                    if( handler == null ) {
                        hostActivity.setResult(-2);
                        hostActivity.finish();
                        return;
                    }
                    
                    handler.post(new Runnable() {

                        public void run() {
                            // Rechecked because onDestroy may run between the post and the task;
                            // if it did, the task does nothing.
                            if( hostActivity != null ) {
                                
                                // The rotator supplies the ad orders built from the loaded config;
                                // its order and client counts bound the selection loop below.
                                ClientRotator rotator = new ClientRotator(hostActivity, config);
                
                                //setup ad layout
                                
                                if( rotator.getOrderCount() == 0 ) {
                                    // The same result as below, so an empty order list and "nothing
                                    // loadable" look the same to the caller.
                                    hostActivity.setResult(Activity.RESULT_FIRST_USER + 3);
                                    hostActivity.finish();
                                    return;
                                }
                                
                                // Inflated without a parent because it becomes the dialog's
                                // content view further down.
                                LayoutInflater factory = LayoutInflater.from(hostActivity);
                                View appsAdView = factory.inflate(CpiDialogIds.cpi_dialog_01, null);
                                    
                                // Used only to test whether each candidate package is already
                                // installed.
                                PackageManager packMan = hostActivity.getPackageManager();
                                
                                // pick the first ad whose app is not installed and whose API level is supported
                                ArrayList<String> skipList = new ArrayList<String>();
                                // loopCnt counts rejected orders and caps the search at the
                                // smaller of the order count and loopMax (20); skipList holds
                                // distinct rejected packages, so once every client has been
                                // rejected the loop stops even if orders remain.
                                int loopCnt = 0;
                                int loopMax = 20;
                                HashMap<String, String> order = null;
                                boolean isLoad = false;
                                
                                // Example: with two clients and three orders, if nextClient yields
                                // package A, which is installed, then package B, whose apilevel is
                                // 99 on a lower SDK, skipList reaches size 2 and the loop ends
                                // with isLoad false; had B needed no higher level, the loop would
                                // break with order holding B.
                                while(skipList.size() < rotator.getClientCount() && loopCnt < rotator.getOrderCount() && loopCnt < loopMax ) {
                                    order = rotator.nextClient();
                                    
                                    String pkgName = order.get("pkgname");
                                    
                                    try{
                                        // getApplicationInfo succeeds only when the package is
                                        // installed, so an installed app is rejected, and a
                                        // NameNotFoundException marks the app as a candidate.
                                        packMan.getApplicationInfo(pkgName, 0);
                                        if( !skipList.contains(pkgName) ) {
                                            skipList.add(pkgName);
                                        }
                                        loopCnt++;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        
                                        // A candidate whose required API level exceeds this device
                                        // is rejected like an installed app; otherwise order is
                                        // the ad to show.
                                        if( !isApiLevelSupported(order.get("apilevel")) ) {
                                            if( !skipList.contains(pkgName) ) {
                                                skipList.add(pkgName);
                                            }
                                            loopCnt++;
                                        } else {
                                            isLoad = true;
                                            break;
                                        }
                                    }
                                }
                                
                                
                                // isLoad stays false when the loop ran out of clients, orders or
                                // the 20-try cap without finding a candidate.
                                if( !isLoad ) {
                                    hostActivity.setResult(Activity.RESULT_FIRST_USER + 3);
                                    hostActivity.finish();
                                    return;
                                }
                                
                                // The order's service value picks the banner drawable, and an
                                // unknown or missing value keeps the decopic default; pkgName is
                                // final because the click handlers capture it.
                                String type = order.get("service");
                                final String pkgName = order.get("pkgname");
                                
                                int resId = Drawables.decopic;
                                if( "decopic".equals(type) ) {
                                    resId = Drawables.decopic;
                                } else if( "kokoro".equals(type) ) {
                                    resId = Drawables.kokoro;
                                } else if( "piqup".equals(type) ) {
                                    resId = Drawables.piqup;
                                } else if( "kentei".equals(type) ) {
                                    resId = Drawables.keitei;
                                } else if( "petacal".equals(type) ) {
                                    resId = Drawables.petacal;
                                } else if( "petapic".equals(type) ) {
                                    resId = Drawables.petapic;
                                } else if( "kakeibo".equals(type) ) {
                                    resId = Drawables.kakeibo;
                                } else if( "widgely".equals(type) ) {
                                    resId = Drawables.widgely;
                                } else if( "nyancoin".equals(type) ) {
                                    resId = Drawables.nyancoin;
                                } else if( "mirror".equals(type) ) {
                                    resId = Drawables.mirror;
                                } else if( "kasegunyan".equals(type) ) {
                                    resId = Drawables.kasegunyan;
                                } else if( "memora".equals(type) ) {
                                    resId = Drawables.memora;
                                } else if( "coletto".equals(type) ) {
                                    resId = Drawables.coletto;
                                } else if( "pochireco".equals(type) ) {
                                    resId = Drawables.pochireco;
                                } else if( "cunpic".equals(type) ) {
                                    resId = Drawables.cunpic;
                                } else if( "selene".equals(type) ) {
                                    resId = Drawables.selene;
                                } else if( "slider".equals(type) ) {
                                    resId = Drawables.slider;
                                } else if( "chatee".equals(type) ) {
                                    resId = Drawables.chatee;
                                } else if( "ysmarttool".equals(type) ) {
                                    resId = Drawables.ysmarttool;
                                } else if( "ybrowser".equals(type) ) {
                                    resId = Drawables.ybrowser;
                                } else if( "clooshe".equals(type) ) {
                                    resId = Drawables.clooshe;
                                } else if( "keypalet".equals(type) ) {
                                    resId = Drawables.keypalet;
                                } else if( "ycalendar".equals(type) ) {
                                    resId = Drawables.ycalendar;
                                }
                                
                                
                                Bitmap bitmap = null;
                                
                                // Decoding the banner can throw OutOfMemoryError; that and a null
                                // bitmap both set -2 and finish.
                                try {
                                    bitmap = BitmapFactory.decodeResource(hostActivity.getResources(), resId);
                                } catch (OutOfMemoryError e) {
                                    hostActivity.setResult(-2);
                                    hostActivity.finish();
                                }
                                
                                if( bitmap == null ) {
                                    hostActivity.setResult(-2);
                                    hostActivity.finish();
                                }
                                
                                try {
                                    // 端末の横幅を取得する
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    
                                    // The layout assumes portrait; a landscape screen ends the
                                    // activity with -2 instead of showing the ad.
                                    if( metrics.widthPixels > metrics.heightPixels ) {
                                        hostActivity.setResult(-2);
                                        hostActivity.finish();
                                        return;
                                    }
                                    
                                    // padding is 20dp and minbtn 200dp in pixels, e.g. 40 and 400
                                    // at density 2.0; height is the padded width scaled by the
                                    // screen aspect ratio, so 720x1280 gives width 680 and height
                                    // floor(680 * 1.778) = 1208.
                                    int padding = (int)Math.floor(20 * Float.valueOf(metrics.density));
                                    int minbtn = (int)Math.floor(200 * Float.valueOf(metrics.density));
                                    
                                    float per = (float)metrics.heightPixels / (float)metrics.widthPixels;
                                    int width =  metrics.widthPixels - padding;
                                    int height = (int)Math.floor((float)width * per);
                                    
                                    // narrow the banner until there is room left for the buttons
                                    while( height < (width + minbtn) ) {
                                        // height stays fixed, so width drops in 10px steps until
                                        // width + minbtn <= height. At 720x1280 and density 2,
                                        // 1208 < 1080 is false and width stays 680; at 1080x1200
                                        // and density 3, width falls from 1020 to 530 because 530
                                        // + 600 <= 1133.
                                        width -= 10;
                                    }
                                    
                                    // Scales uniformly so the banner width equals the computed
                                    // width, keeping its aspect ratio with filtering; e.g. a 600px
                                    // banner and width 530 give scale 0.883.
                                    float scale = (float) width / (float) bitmap.getWidth();
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    
                                } catch (OutOfMemoryError e) {
                                    // Scaling can also run out of memory; a null bitmap from the
                                    // decode step reaches bitmap.getWidth() and lands in the
                                    // NullPointerException branch. Both set -2 and finish.
                                    hostActivity.setResult(-2);
                                    hostActivity.finish();
                                    
                                } catch(NullPointerException npe) {
                            
                                    hostActivity.setResult(-2);
                                    hostActivity.finish();
                                } 
                
                                // Last guard before the bitmap goes into the view; returning here
                                // means no dialog is built.
                                if( bitmap == null ) {
                                    hostActivity.setResult(-2);
                                    hostActivity.finish();
                                    return;
                                }
                                
                                // The referrer comes from the config's order data, not from the
                                // chosen ad, so every ad in this config carries the same referrer.
                                final String referrer = (String) config.getOrder().get("referrer");
                                
                                ImageView banner = (ImageView) appsAdView.findViewById(CpiAdIds.cpiad_main_banner);
                                banner.setImageBitmap(bitmap);
                                // Tapping the banner behaves like the install button: log the tap,
                                // open the market details page for pkgName and finish.
                                banner.setOnClickListener(new View.OnClickListener(){

                                    public void onClick(View v) {
                                        
                                        if( appId != null ) {
                                            HashMap<String,String> params = new HashMap<String,String>();
                                            params.put(paramPkgNameKey, pkgName);
                                            FlurryAgent.logEvent(imageTapEvent, params);
                                        }
                                        
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        if( referrer != null && !referrer.equals("") ) {
                                            intent.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=" + referrer));
                                        } else {
                                            intent.setData(Uri.parse("market://details?id=" + pkgName));
                                        }
                                        
                                        try {
                                            // RESULT_FIRST_USER + 2 is set only when startActivity
                                            // did not throw; with no activity to handle the market
                                            // URI, the result remains whatever was set earlier
                                            // (RESULT_CANCELED if nothing was), and the activity
                                            // still finishes.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            hostActivity.startActivity(intent);
                                            hostActivity.setResult(Activity.RESULT_FIRST_USER + 2);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        
                                        hostActivity.finish();
                                        
                                    }
                                    
                                });
                                
                                // Same flow as the banner tap, logged under the install event
                                // name.
                                appsAdView.findViewById(CpiAdIds.cpiad_install_btn).setOnClickListener(new View.OnClickListener(){

                                    public void onClick(View v) {
                                        
                                        if( appId != null ) {
                                            HashMap<String,String> params = new HashMap<String,String>();
                                            params.put(paramPkgNameKey, pkgName);
                                            FlurryAgent.logEvent(installButtonEvent, params);
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        if( referrer != null && !referrer.equals("") ) {
                                            intent.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=" + referrer));
                                        } else {
                                            intent.setData(Uri.parse("market://details?id=" + pkgName));
                                        }
                                        
                                        try {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            hostActivity.startActivity(intent);
                                            hostActivity.setResult(Activity.RESULT_FIRST_USER + 2);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        
                                        hostActivity.finish();
                                        
                                    }
                                    
                                });
                                
                                // Cancel reports RESULT_FIRST_USER + 1 and close reports
                                // RESULT_FIRST_USER, so the caller can tell the two buttons apart;
                                // a back-key exit shares the close code.
                                appsAdView.findViewById(CpiAdIds.cpiad_cancell_btn).setOnClickListener(new View.OnClickListener(){

                                    public void onClick(View v) {
                                        
                                        if( appId != null ) {
                                            HashMap<String,String> params = new HashMap<String,String>();
                                            params.put(paramPkgNameKey, pkgName);
                                            FlurryAgent.logEvent(cancelButtonEvent, params);
                                        }
                                        
                                        hostActivity.setResult(Activity.RESULT_FIRST_USER + 1);
                                        hostActivity.finish();
                                    }
                                    
                                });
                                
                                appsAdView.findViewById(CpiAdIds.cpiad_close_btn).setOnClickListener(new View.OnClickListener(){

                                    public void onClick(View v) {
                                        
                                        if( appId != null ) {
                                            HashMap<String,String> params = new HashMap<String,String>();
                                            params.put(paramPkgNameKey, pkgName);
                                            FlurryAgent.logEvent(closeButtonEvent, params);
                                        }
                                        
                                        hostActivity.setResult(Activity.RESULT_FIRST_USER);
                                        hostActivity.finish();
                                    }
                                    
                                });
                                
                                // Any dismissal, including the one in onPause, finishes the
                                // activity unless it is already finishing.
                                dialog = new AlertDialog.Builder(hostActivity).create();
                                dialog.setView(appsAdView);
                                
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                                    public void onDismiss(DialogInterface arg0) {
                                        if( hostActivity != null && !hostActivity.isFinishing() ) {
                                            hostActivity.finish();
                                        }
                                    }
                                    
                                });
                                
                                // Not shown if a failure branch above already called finish, so no
                                // dialog attaches to a finishing activity.
                                if( !hostActivity.isFinishing() && dialog != null ) {
                                    dialog.show();
                                }

                                // The show event is logged with the chosen package once the dialog
                                // setup is complete.
                                if( appId != null ) {
                                    HashMap<String,String> params = new HashMap<String,String>();
                                    params.put(paramPkgNameKey, pkgName);
                                    FlurryAgent.logEvent(dialogShowEvent, params);
                                }
                                
                                return;
                            }
                        }
                        
                    });
                }
            }
            
        };
        configLoader.load(hostActivity, listener, checkXml);
    }
    
    /**
     * Returns true when the device SDK_INT is at least the ad's apilevel; null, empty or
     * unparsable values count as 0 and so always pass. Example: "14" on SDK 10 gives false, and
     * "abc" on any level gives true.
     */
    final boolean isApiLevelSupported(String _apilevel ) {
        
        int nowLevel = Build.VERSION.SDK_INT;
        int necessaryLevel = 0;
        
        if( _apilevel == null || _apilevel.equals("") ) {
            _apilevel = "0";
        }
        
        try{
            necessaryLevel = Integer.valueOf(_apilevel);
        } catch(Exception e) {
            necessaryLevel = 0;
        }
        
        if( nowLevel >= necessaryLevel ) {
            return true;
        }
            
        return false;
    }
}
