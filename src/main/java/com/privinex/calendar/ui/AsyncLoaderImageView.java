/*
 * An ImageView that downloads its image through a BitmapLoader, shows it, and saves a PNG copy to
 * app-private storage. Callers pass the activity, URL and file name through setup, then call
 * startLoad with a loader id. onCreateLoader builds and starts the loader, and onLoadFinished
 * hands the bitmap to onImageLoaded, which tears the loader down, displays and saves the image,
 * then applies the header color setting.
 */
package com.privinex.calendar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.ads.TopAdTask;

import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncLoaderImageView extends ImageView implements LoaderManager.LoaderCallbacks<Bitmap> {
	private int loaderId;

	private String imageUrl;

	private String fileName;

	FragmentActivity activity;

	public AsyncLoaderImageView(Context context) {
		super(context);
	}

	public AsyncLoaderImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Leaves activity unset, so onImageLoaded skips writing the file.
	 */
	public AsyncLoaderImageView(Context context, String imageUrl, String fileName) {
		super(context);
		this.imageUrl = imageUrl;
		this.fileName = fileName;
	}

	public void setup(FragmentActivity activity, String url, String name) {
		this.activity = activity;
		this.imageUrl = url;
		this.fileName = name;
	}

	public void startLoad(int id) {
		// initLoader reuses any live loader with the same id on the shared MainActivity manager,
		// so views loading at the same time need distinct ids.
		MainActivity.loaderManager.initLoader(id, null, this);
	}

	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
		// With no URL set, no loader is created and nothing is loaded.
		if (this.imageUrl == null) {
			return null;
		}
		this.loaderId = id;
		BitmapLoader loader = new BitmapLoader(getContext(), this.imageUrl);
		// forceLoad starts the download right away, because an AsyncTaskLoader does not begin
		// loading by itself.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
		this.onImageLoaded(loader, data);
	}

	public void onImageLoaded(Loader<Bitmap> loader, Bitmap bitmap) {

		// Destroying the loader first lets the same id start a fresh load later.
		MainActivity.loaderManager.destroyLoader(this.loaderId);
		setScaleType(ScaleType.FIT_XY);
		this.setImageBitmap(bitmap);
		FileOutputStream fos = null;
		try {
			if (activity == null) {
				return;
			}
			// The saved file name is TopAdTask.IMAGE_PREFIX followed by fileName.
			fos = activity.openFileOutput(TopAdTask.IMAGE_PREFIX + this.fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e("petacal", "AsyncLoaderImageView IOException");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		Settings2.load(activity.getApplicationContext()).applyHeaderImageColor(this);
	}

	@Override
	public void onLoaderReset(Loader<Bitmap> loader) {
	}
}
