/*
 * Downloads an ad image on a worker thread, then on the UI thread shows it in the given image view
 * and layout with a slide-in, logs a show event and sends a category tracking event for the ad id.
 * The background step leaves its result in the bitmap field, which the UI step reads. Nothing is
 * shown when the download yields null. When it shows the image, it also records the current day
 * count as the last slide-ad day once the configured interval has passed.
 */
package com.privinex.calendar.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.tracking.TrackingHelper;
import com.privinex.calendar.util.AnimationHelper;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.ImageLoader;

import jp.co.weltalin.android.analytics.LinkModuleBuilder;
import jp.co.weltalin.android.analytics.TypedList;

public class AdImageLoadTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ImageView imageView;
    RelativeLayout layout;
    String imagePath;
    String adId;
    /**
     * Written by downloadImage on the worker thread and read by showImage on the UI thread; stays
     * null when the download fails.
     */
    Bitmap bitmap;

    @Override
    protected Void doInBackground(Void... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showImage(aVoid);

    }

    public AdImageLoadTask(Context context, ImageView imageView, RelativeLayout layout, String imagePath, String adId) {
        this.context = context;
        this.imageView = imageView;
        this.layout = layout;
        this.imagePath = imagePath;
        this.adId = adId;
    }

    protected Void downloadImage(Void... params) {
        // 画像ダウンロード
        bitmap = ImageLoader.downloadBitmap(ImageLoader.AD_IMAGE_BASE_URL + imagePath);
        return null;
    }

    protected void showImage(Void aVoid) {
        // UIスレッドでViewに反映
        if (bitmap != null) {
            AppPrefs appPrefs = new AppPrefs(context);
            int lastShowDayInCalSlide = appPrefs.getCalSlideAdShowLastday();
            int yokopetaInteval = appPrefs.getYokopetaInterval();
            int dateCount = appPrefs.getNewDateCount();
            // Zero means no day was recorded yet; otherwise the day is refreshed only once the
            // interval has elapsed, e.g. last 10 and interval 3 store 13 at count 13 but keep 10
            // at count 12. The image is shown in both cases.
            if (lastShowDayInCalSlide == 0 || (lastShowDayInCalSlide + yokopetaInteval) <= dateCount) {
                appPrefs.setCalSlideAdShowLastday(dateCount);
            }
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
            layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            AnimationHelper.slideIn(context, layout);
            FlurryWrapper.logEventIfEnabled(context, "EVENT_PETANYAN_DOWNLOAD_SHOW");

            reportAdCategory();
        }
    }

    private void reportAdCategory() {
        TypedList url_maps = new TypedList();
        LinkModuleBuilder lm_ad = new LinkModuleBuilder("ad_cat");
        lm_ad.addLink("cat_img");
        lm_ad.addLink("cls");
        url_maps.add(lm_ad.build());
        TrackingHelper.sendEventWithParams(context, url_maps, adId, null);
    }
}
