/*
 * Feeds a ViewPager a fixed number of photo pages for one calendar date. Each page is a new
 * ImageView whose bitmap is decoded off the calling thread. loadThumbnail runs decodeThumbnail on
 * a worker and posts the result through a Handler back to the caller's looper, where it is set on
 * the view. decodeThumbnail picks a path from the date's image list by position, where -1 means
 * the day's favorite, and scales the image to the screen.
 */
package com.privinex.calendar.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.database.CalendarDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoPagerAdapter extends PagerAdapter {
	/**
	 * Shared by every executor built in loadThumbnail; it holds at most one waiting task.
	 */
	private final static BlockingQueue<Runnable> decodeQueue = new LinkedBlockingQueue<Runnable>(1);
	private int count = 0;
	private int currentPosition;
	private Context context;
	private Calendar date;
	private MainActivity activity = null;
	/**
     * Create page view adapter.
     * @param count
     * @param activity
     * @param date
     */
    public PhotoPagerAdapter(int count, MainActivity activity, Calendar date) {
    	super();
    	this.count = count;
        this.date = date;
        this.activity = activity;
        this.context = activity;
	}

	/**
	 * Removes the view of the destroyed page, since instantiateItem always creates a new view.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		// 破棄されたページのビューを取り除く
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		ViewPager pager = (ViewPager) container;
		// Records the most recently built page, which may be a neighbor of the visible one because
		// ViewPager builds off-screen pages ahead of time.
		currentPosition = position;
		final ImageView imageView = new ImageView(context);
		loadThumbnail(position, imageView);
		pager.addView(imageView, 0);
		return imageView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity test works because instantiateItem returns the page view itself as its key
		// object.
		return (view == (View)object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * A null bitmap leaves the view without an image. new
	 * Handler() binds to the calling thread's looper, so this must be called from a looper thread.
	 */
	final void loadThumbnail(final int position, final ImageView imageView) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				Bitmap bitmap = (Bitmap)message.obj;
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		// Each call gets its own one-thread pool with no running worker, so the task starts on a
		// fresh thread. CallerRunsPolicy would run a rejected task on the calling thread rather
		// than drop it.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 500, TimeUnit.MILLISECONDS, decodeQueue,
				new ThreadPoolExecutor.CallerRunsPolicy());
		executor.execute(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = decodeThumbnail(position);
						Message message = new Message();
						message.obj = bitmap;
						handler.sendMessage(message);
					};
				});
		// shutdown lets the submitted decode finish and then lets the worker end, so no pool
		// outlives one page load.
		executor.shutdown();
	}

	private static boolean containsPath(List<FoundImage> list, String path) {
		for (FoundImage image : list) {
			// A null path never matches, so a day with no favorite falls through to the list's
			// first image.
			if (path != null && path.equals(image.getPath())) {
				return true;
			}
		}
		return false;
	}

	final Bitmap decodeThumbnail(final int position) {
		//画像のリストを取得
		List<FoundImage> list =
				FoundImageCache.findUncachedImages(context, date.getTime());
		Bitmap result = null;
		String path = "";
		//指定ポジションの画像のパスを取得(画像がない場合は指定日のデフォルト画像)
		if (position == -1) {
            CalendarDatabase database =
            		CalendarDatabase.getInstance(context);
            String albumPath = database.getFavoritePath(new SimpleDateFormat("yyyyMMdd").format(date.getTime()));
            path = albumPath;
            if (containsPath(list, albumPath)) {
                int defaultImgPos = list.lastIndexOf(albumPath);
            }else{
            	try{
            		path = list.get(0).getPath();
            	}catch(Exception e){}
            }
        } else {
        	try{
        		// An out-of-range position or an empty list is swallowed, and path keeps its
        		// earlier value, which the loader then receives.
        		path = list.get(position).getPath();
        	}catch(Exception e){}
        }
		if (result == null) {
			Display display =
					((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			Rect rect = new Rect();
			Window window = activity.getWindow();
			// rect.top is where the visible frame begins below the status bar; it is passed to the
			// loader together with the display size.
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			ThumbnailLoader loader =
					new ThumbnailLoader(ThumbnailSource.THUMB_FS_IMG, context, display.getWidth(), display.getHeight(), rect.top);
			result = loader.createThumbnail(path, ThumbnailShape.THUMB_SHAPE_ORIGINAL_RATIO);
		}
		return result;
	}
}
