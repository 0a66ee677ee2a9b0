/*
 * Base activity that loads Settings2, inflates the layout its subclass names through
 * contentViewId, and paints header, background, footer, stamp button and header text from the
 * theme in those settings. Settings are reloaded and the theme reapplied on every resume, and
 * header and background images are cleared on stop, so a theme changed elsewhere shows on return.
 * onStart and onStop open and close a tracking session, and a page view is sent when a subclass
 * returns a non-empty space id.
 */
package com.privinex.calendar.settings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.AutoLockActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.tracking.TrackingHelper;
import com.privinex.calendar.util.StringUtil;
import com.privinex.calendar.util.ViewUtil;

import java.util.HashMap;

public abstract class ThemeSettableActivity extends AutoLockActivity {

  public Settings2      settings;
  private jp.co.weltalin.android.analytics.SensBeaconer         mYSSensBeaconer = null;
  private jp.co.weltalin.android.analytics.PvRequest    mYSSensPvRequest = null;


  /**
   * Loads settings before inflating, because resetTheme at the end reads them to choose the theme.
   */
  public void reset(){
    settings = Settings2.load(getApplicationContext());
    // On failure, finalization and GC run and inflation is tried once more. If that also fails,
    // only the boot layout falls back to boot_blank; for other layouts the error is thrown.
    try{
      setContentView(contentViewId());
    }catch(Exception e){
      System.runFinalization();
      System.gc();
      try{
        setContentView(contentViewId());
      }catch(Exception e2){
        if(contentViewId() == R.layout.boot){
          setContentView(R.layout.boot_blank);
        }else{
          throw new RuntimeException(e2);
        }
      }
      // The first failure is printed only after the retry path completes, and not at all when the
      // retry throws.
      e.printStackTrace();
    }
    resetTheme();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requested before reset(), because a window feature has to be asked for before the content
    // view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    reset();
  }

  protected abstract int contentViewId();

  @Override
  protected void onDestroy() {
    settings = null;
    super.onDestroy();
  }

  /**
   * After onDestroy has cleared settings, this reloads them, which also reapplies the theme to the
   * current views.
   */
  public Settings2 getSettings() {
    if (settings == null) {
      reloadSettings();
    }
    return settings;
  }

  /**
   * Every change of settings reapplies the theme at once.
   */
  protected void setSettings(Settings2 settings){
    this.settings = settings;
    resetTheme();
  }

  protected void reloadSettings() {
    setSettings(Settings2.load(getApplicationContext()));
  }

  /**
   * Each optional view is checked for null and type, so a layout without a title, back button,
   * footer or stamp button still works; header and background go through ViewUtil.
   */
  protected void applyTheme(Theme theme) {
    ViewUtil.setViewBackground(this, R.id.header, theme.headerImage);
    ViewUtil.setViewBackground(this, R.id.background, theme.backgroundImage);

    View headerTitle = findViewById(R.id.header_title);
    ImageView headerBackButton = (ImageView) findViewById(R.id.header_back_button);
    View footer = findViewById(R.id.footer);
    View stampDownloadButton = findViewById(R.id.stamp_download_button);

    // The theme gives a color resource id; the resolved color is used for the title text and as a
    // SRC_IN tint on the back-button image.
    int color = getResources().getColor(theme.headerTextColor);

    if (headerTitle != null && headerTitle instanceof TextView) {
        ((TextView) headerTitle).setTextColor(color);
    }
    if (headerBackButton != null) {
        headerBackButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // The footer reuses the header image only when it is a FrameLayout.
    if (footer != null && footer instanceof FrameLayout) {
        ViewUtil.setViewBackground(this, R.id.footer, theme.headerImage);
    }

    if (stampDownloadButton != null && stampDownloadButton instanceof Button) {
        ViewUtil.setViewBackground(this, R.id.stamp_download_button, theme.stampDownloadButtonImage);
    }
  }

  public void resetTheme(){
    // Needs settings to be non-null; reset, setSettings and onResume all set them before getting
    // here.
    final Theme theme = Theme.getTheme(settings.getTheme());
    applyTheme(theme);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // 背景画像を外す
    ViewUtil.setViewBackground(this, R.id.header,0);
    ViewUtil.setViewBackground(this, R.id.background,0);
    /** YSS analytics **/
    TrackingHelper.endSession(getApplicationContext());
  }

  @Override
  protected void onStart() {
    super.onStart();
    /** YSS analytics **/
    TrackingHelper.startSession(getApplicationContext());
    // Runs after the session is started, so the page view is sent within it.
    initYSSensBeaconer();
  }

  @Override
  protected void onResume(){
    super.onResume();
    setSettings(Settings2.load(getApplicationContext()));
  }

  /** <b>initYSSensBeaconer</b>
   *
   * YS計測の初期化を行う。<br>
   * onStart()のタイミングで呼び出す。<br>
   * 取得した設定値から空文字の場合は
   * SensBeaconerの処理をスキップする。
   *
   */
  public void initYSSensBeaconer() {
    // Any exception while getting the id or sending is caught and dropped, so tracking cannot stop
    // onStart.
    try{
      String spaceID = getYSSensBeaconerSpaceID();
      
      if (!StringUtil.isEmpty(spaceID)) {
          Log.d(ThemeSettableActivity.class.getSimpleName(), "YSmartSensor pvRequest start spaceID=" + spaceID);      
          TrackingHelper.sendPageView(getApplicationContext(), spaceID);
      }
    }catch(Exception e){
    }
  }
  
  /** <b>getYSSensBeaconerSpaceID</b>
   *
   * YS計測のSpaceIDを返す<br>
   * 空文字を渡した場合は、YS計測を行ないません。
   * @return YS計測SpaceID
   *
   */
  protected String getYSSensBeaconerSpaceID() {
    return "";
  }
  
  /** <b>getYSSensBeaconerPageParam</b>
   * 
   * YS計測のページパラメータを返す<br>
   * 既定ではnullを返す
   * 
   * @return パラメータ一覧
   * 
   */
  protected HashMap<String, String> getYSSensBeaconerPageParam() {
    return null;
  }

}
