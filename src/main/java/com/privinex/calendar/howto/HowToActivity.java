/*
 * Shows a sequence of how-to pages as full-screen images, turning one page per touch and closing
 * itself after the last page, on a top-right tap, or when the screen is left. onResume reads the
 * start page, an optional page limit and an optional follow-up screen from the intent extras, then
 * installs the touch listener that drives the rest. In a Japanese locale every page comes from the
 * app's drawables. Otherwise showHowToImage first tries a JPEG of the same name under the app's
 * private files folder and falls back to the drawable. When a page limit runs out,
 * startNextActivity opens the chosen settings screen before this one finishes.
 */
package com.privinex.calendar.howto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.settings.AlarmSettingActivity;
import com.privinex.calendar.settings.NotificationSettingActivity;
import com.privinex.calendar.settings.ReminderSettingActivity;
import com.privinex.calendar.settings.SettingsActivity;
import com.privinex.calendar.settings.ThemeSettableActivity;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class HowToActivity extends ThemeSettableActivity {
	
	/**
	 * Default display, read once in onCreate; its width and height define the top-right close area
	 * in the touch listener.
	 */
	public Display display;
	/**
	 * True only when the default locale equals ja_JP or ja; it picks the Japanese page order and
	 * skips the external image folder.
	 */
	boolean japanese;
	
	/**
	 * Page now shown; it starts at 1 unless the type extra names another page, and the touch
	 * listener moves it to the next page before loading that image.
	 */
	int pageType = 1;			//ページタイプ
	/**
	 * Filled from page_count; each touch decrements a non-negative count, so page_count 2 leaves
	 * the second touch to open the next screen.
	 */
	int remainingPages = Integer.MIN_VALUE; //残りページ数。Integer.MIN_VALUEは有効ではない。
	
	/**
	 * Selects the settings screen startNextActivity opens; 0, the default when next_class is
	 * absent, opens none.
	 */
	private int nextClass = 0;
	
	/**
	 * Set once the last page is loaded; the touch after that finishes the activity instead of
	 * starting again at page 1.
	 */
	boolean finishedCycle=false;//サイクルを終えたかどうか。


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		display = getWindowManager().getDefaultDisplay();
		// Uses exact equality, so ja_JP and ja match, but a Japanese locale with any other region
		// does not.
		if(Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())){
			japanese=true;
		}else{
			japanese=false;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		
	    Log.d("HowToActivity", "onStart()");
		// Paired with the endSession call in onStop.
		FlurryWrapper.startSession(this);
	}



	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen by any route ends it, so the guide never resumes midway, and the view
		// is recycled only after finish has been requested.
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
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no start page or follow-up to read, so the screen closes at
		// once.
		if (extras == null) {
			finish();
		}else{
			// A missing next_class gives 0, meaning no follow-up screen, and a missing page_count
			// gives Integer.MIN_VALUE, which turns the page limit off.
			nextClass = extras.getInt("next_class", 0);
			remainingPages = extras.getInt("page_count",Integer.MIN_VALUE); 
			
			int resId;
			// Maps the type extra to the starting page: each listed type sets pageType and its
			// drawable, and any other value shows howto_1 without changing pageType.
			if(japanese){
				if (extras.getInt("type") == 2) {
					pageType = 2;
					resId = R.drawable.howto_2;
				} else if (extras.getInt("type") == 3) {
					pageType = 3;
					resId = R.drawable.howto_3;
				} else if (extras.getInt("type") == 4) {
					pageType = 4;
					resId = R.drawable.howto_4;			
				} else if (extras.getInt("type") == 5) {
					pageType = 5;
					resId = R.drawable.howto_5;
				} else if (extras.getInt("type") == 6) {
					pageType = 6;
					resId = R.drawable.howto_6;
				} else if (extras.getInt("type") == 7) {
					pageType = 7;
					resId = R.drawable.howto_7;
				} else if (extras.getInt("type") == 8) {
					pageType = 8;
					resId = R.drawable.howto_8;
				} else if (extras.getInt("type") == 9) {
					pageType = 9;
					resId = R.drawable.howto_9;
				} else if (extras.getInt("type") == 10) {
					pageType = 10;
					resId = R.drawable.widget_howto1;
				} else if (extras.getInt("type") == 11) {
					pageType = 11;
					resId = R.drawable.widget_howto2;
				} else if (extras.getInt("type") == 12) {
					pageType = 12;
					resId = R.drawable.widget_howto3;
				} else if (extras.getInt("type") == 13) {
					pageType = 13;
					resId = R.drawable.howto_10;
				}else {
					resId = R.drawable.howto_1;
				}

			}else{
				// Unlike the Japanese table, types 8 and 9 are not listed here, so they open on
				// howto_1.
				if (extras.getInt("type") == 2) {
					pageType = 2;
					resId = R.drawable.howto_2;
				} else if (extras.getInt("type") == 3) {
					pageType = 3;
					resId = R.drawable.howto_3;
				} else if (extras.getInt("type") == 4) {
					pageType = 4;
					resId = R.drawable.howto_4;			
				} else if (extras.getInt("type") == 5) {
					pageType = 5;
					resId = R.drawable.howto_5;
				} else if (extras.getInt("type") == 6) {
					pageType = 6;
					resId = R.drawable.howto_6;
				} else if (extras.getInt("type") == 7) {
					pageType = 7;
					resId = R.drawable.howto_7;
				} else if (extras.getInt("type") == 10) {
					pageType = 10;
					resId = R.drawable.widget_howto1;
				} else if (extras.getInt("type") == 11) {
					pageType = 11;
					resId = R.drawable.widget_howto2;
				} else if (extras.getInt("type") == 12) {
					pageType = 12;
					resId = R.drawable.widget_howto3;
				} else if (extras.getInt("type") == 13) {
					pageType = 13;
					resId = R.drawable.howto_10;
				} else {
					resId = R.drawable.howto_1;
				}
			}
			
			ImageView imageView = (ImageView) findViewById(R.id.howto_img);
			if(japanese){
				ViewRecycler.loadBitmapInto(getResources(), imageView, resId);
			}else{
				// Outside Japan an image in the files folder takes precedence over the bundled
				// drawable for the same page.
				if(!showHowToImage(resId, imageView)){
					//外部画像取得に失敗したらApkの画像を表示する.
					ViewRecycler.loadBitmapInto(getResources(), imageView, resId);
				}
			}
			imageView.setAdjustViewBounds(true);			
			// Example with page_count 2: the first touch drops the count to 1 and turns the page,
			// and the second drops it to 0, opens the next screen and finishes. With page_count 0
			// the first touch already does this, and with no page_count the countdown is skipped.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//有限数のページ数指定をされた場合
					if( remainingPages>=0 ){
						//ディクリメントする.
						--remainingPages;
						//残りページ数を更新したので、次の画面を表示してもいいかどうかを判定する.
						if (remainingPages <= 0 && remainingPages>Integer.MIN_VALUE) {
							//次の画面を起動して、終了する.
							startNextActivity();
							finish();
							
							//汚い書き方に見えるが、これで合っている。
							//onTouchにtrueを返すと、それ以上イベントを処理しないことになってしまう。
							return false;
						}
					}

					// The cast holds because this listener is attached only to howto_img, an
					// ImageView.
					ImageView view = (ImageView) v;
					// Top-right corner closes the guide: on a 1080x1920 display a touch at x 800,
					// y 150 is past 756 and under 192, so the screen finishes without turning a
					// page.
					if (event.getX() >= display.getWidth() * 0.7
							&& event.getY() <= display.getHeight() * 0.1f) {
						finish();
					} else {
						if(japanese){
							// After the final page, any touch outside the corner closes the
							// screen.
							if(finishedCycle){
								finish();
							}else{
								// Japanese order runs 1 to 9, then 10 to 12, and from 12 or any
								// other value it shows howto_10, resets pageType to 1 and marks
								// the cycle done.
								if (pageType == 1) {
									pageType = 2;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_2);
								} else if (pageType == 2) {
									pageType = 3;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_3);
								} else if (pageType == 3) {
									pageType = 4;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_4);
								} else if (pageType == 4) {
									pageType = 5;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_5);
								} else if (pageType == 5) {
									pageType = 6;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_6);
								} else if (pageType == 6) {
									pageType = 7;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_7);
								} else if (pageType == 7) {
									pageType = 8;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_8);
								} else if (pageType == 8) {
									pageType = 9;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_9);
								} else if (pageType == 9) {
								pageType = 10;
								ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.widget_howto1);
								} else if (pageType == 10) {
									pageType = 11;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.widget_howto2);
								} else if (pageType == 11) {
									pageType = 12;
									ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.widget_howto3);
								} else{
									// A start with type 13 lands here on its first touch, so
									// howto_10 is loaded again and the touch after that closes the
									// screen.
									pageType = 1;
									ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.howto_10);
									finishedCycle=true;
								} 
							}
						}else{
							if(finishedCycle){
								finish();
							}else{
								// Non-Japanese order skips pages 8 and 9: 1 to 7, then 10 to 12,
								// then howto_10, each page trying the external file before the
								// drawable.
								if (pageType == 1) {
									pageType = 2;
									if(!showHowToImage(R.drawable.howto_2,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_2);
									}
								} else if (pageType == 2) {
									pageType = 3;
									if(!showHowToImage(R.drawable.howto_3,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_3);
									}
								} else if (pageType == 3) {
									pageType = 4;
									if(!showHowToImage(R.drawable.howto_4,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_4);
									}
								} else if (pageType == 4) {
									pageType = 5;
									if(!showHowToImage(R.drawable.howto_5,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_5);
									}
								} else if (pageType == 5) {
									pageType = 6;
									if(!showHowToImage(R.drawable.howto_6,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_6);
									}
								} else if (pageType == 6) {
									pageType = 7;
									if(!showHowToImage(R.drawable.howto_7,view)){
										ViewRecycler.loadBitmapInto(getResources(), view, R.drawable.howto_7);
									}

								} else if (pageType == 7) {
									pageType = 10;
									if(!showHowToImage(R.drawable.widget_howto1,view)){
										ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.widget_howto1);
									}
								} else if (pageType == 10) {
									pageType = 11;
									if(!showHowToImage(R.drawable.widget_howto2,view)){
										ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.widget_howto2);
									}
								} else if (pageType == 11) {
									pageType = 12;
									if(!showHowToImage(R.drawable.widget_howto3,view)){
										ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.widget_howto3);
									}
								} else{
									pageType = 1;
									if(!showHowToImage(R.drawable.howto_10,view)){
										ViewRecycler.loadBitmapInto(getResources(), view,R.drawable.howto_10);
									}
									finishedCycle=true;
								}
							}
						}
					}
					
					// Every path through this listener returns false, so the event is never
					// reported as consumed here.
					return false;
				}
			});
			
		}
	}
	
	/**
	 * 次のActivityを開く
	 */
	final void startNextActivity() {
		// Only values 1 to 6 open a screen; anything else, including the default 0, starts
		// nothing, and the caller finishes either way. The intent carries only the target class,
		// no extras.
		if (nextClass > 0) {
			Intent intent = new Intent();
			
			switch ( this.nextClass ) {
			case 1:
				intent.setClass(this, SettingsActivity.class);
				this.startActivity(intent);
				break;
			case 2:
				intent.setClass(this, PhotoSettingActivity.class);
				this.startActivity(intent);
				break;
			case 3:
				intent.setClass(this, WeatherSettingActivity.class);
				this.startActivity(intent);
				break;
			case 4:
				intent.setClass(this, AlarmSettingActivity.class);
				this.startActivity(intent);
				break;
			case 5:
				intent.setClass(this, ReminderSettingActivity.class);
				this.startActivity(intent);
				break;
			case 6:
				intent.setClass(this, NotificationSettingActivity.class);
				this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}


	@Override
	protected int contentViewId() {
		return R.layout.howto;
	}

	
	/**
	 * Maps a page drawable to a JPEG file name and, when that file loads, shows it in place of the
	 * drawable. Returns false when the id has no file name or the file cannot be read or decoded,
	 * and the caller then loads the drawable itself. Example: R.drawable.howto_3 becomes
	 * howto_3.jpg, read from the howto folder under getFilesDir().
	 */
	final boolean showHowToImage(int resId, ImageView imageView){
		boolean result=false;
		
		String resName=null;
		if(resId == R.drawable.howto_1 ){
			resName="howto_1.jpg";
		}
		if(resId == R.drawable.howto_2 ){
			resName="howto_2.jpg";
		}
		if( resId == R.drawable.howto_3 ){
			resName="howto_3.jpg";
		}
		if (resId == R.drawable.howto_4) {
			resName="howto_4.jpg";
		}
		if (resId == R.drawable.howto_5) {
			resName="howto_5.jpg";
		}
		if (resId == R.drawable.howto_6) {
			resName="howto_6.jpg";
		}
		if (resId == R.drawable.howto_7) {
			resName="howto_7.jpg";
		}
		if (resId == R.drawable.howto_8) {
			resName="howto_8.jpg";
		}
		if (resId == R.drawable.howto_9) {
			resName="howto_9.jpg";
		}
		if(resId==R.drawable.widget_howto1){
			resName="widget_howto1.jpg";
		}
		if(resId==R.drawable.widget_howto2){
			resName="widget_howto2.jpg";
		}
		if(resId==R.drawable.widget_howto3){
			resName="widget_howto3.jpg";
		}
		
		if(resId==R.drawable.howto_10){
			resName="howto_10.jpg";
		}
		
		// Ids not in the table leave resName null and return false without touching the file
		// system.
		if(resName!=null){
			try{
				//外部フォルダから取得する.
				Bitmap howtoBitmap=loadBitmap(resName);
				if(howtoBitmap!=null){
					// Clears the previous drawable and background before setting the decoded
					// bitmap, so only the file's image is shown.
					imageView.setImageDrawable(null);
					imageView.setBackgroundDrawable(null);
					imageView.setImageBitmap(howtoBitmap);
					result=true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the named file from the howto subfolder of the app's private files directory and
	 * decodes it. A missing file, a read error or undecodable data gives null rather than an
	 * exception, and the stream is closed in finally whether or not decoding worked.
	 */
	private Bitmap loadBitmap(String resName){
		Bitmap bitmap=null;
		FileInputStream ins = null;
		try{
			//外部フォルダから取得する.
			File fileDir = new File(getFilesDir(), "howto");
			ins = new FileInputStream( new File( fileDir , resName ) );
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// Asks for the bitmap at the file's own pixel size in full 32-bit colour.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream( ins , null , options );
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(ins!=null){
				try{
					ins.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
