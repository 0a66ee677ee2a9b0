/*
 * Downloads a comma-separated list of stamp URLs in the background, stores each new image through
 * DecoStampDao, and reports the outcome to the activity through its handler. downloadStamps
 * returns -1 when the batch would exceed the stamp limit, and otherwise the number of stamps added
 * or restored. The activity's pageLoaded flag is reset at the start and set when a URL is already
 * present and visible, and postDownload reads both to choose the result dialog.
 */
package com.privinex.calendar.stamp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cf.common.android.HttpFetcher;
import com.cf.common.android.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * スタンプのダウンロードを別タスクで行う。<br>
 * 完了時に進捗ダイアログを閉じ、結果のダイアログを表示する。
 */
class StampDownloadTask extends AsyncTask {
    final StampDownloadActivity activity;
    private String urls = "";

    @Override
    protected Object doInBackground(Object[] strings) {
        return downloadStamps();
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns the Integer from downloadStamps, so this cast holds.
        postDownload((Integer)result);
    }

    public StampDownloadTask(StampDownloadActivity parent, String urls) {
        this.activity = parent;
        this.urls = urls;
    }

    @Override
    protected void onPreExecute() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showNetworkDialog();
            }
        });
    }

    protected Integer downloadStamps(String... params) {
        Integer result = 0;

        //現在ロードするスタンプのURLを取得
        String[] StampUrls = this.urls.split(",");
        //登録済みスタンプがあったかどうかのフラグを初期化する
        activity.pageLoaded = false;

        // The check counts every URL, including ones already stored. Example: 50 cached stamps
        // plus 9 URLs gives 59, over 58, so nothing is fetched and -1 is returned.
        if (StampManager.getStampCount() + StampUrls.length > 58) {
            return -1;
        }

        for (int i = 0; i < StampUrls.length; i++) {
            String stampUrl = StampUrls[i];

            //未登録のURLならダウンロードして登録する
            if (!DecoStampDao.hasStampUrl(activity,stampUrl)) {
                try {
                    // Any exception for one URL, such as a network error or a read error wrapped
                    // by readStream, is printed and the loop moves on to the next URL.
                    HttpResponse2 resp = HttpFetcher.getInstance().fetch("GET", stampUrl, false);
                    if (resp != null) {
                        final InputStream is = resp.getStream();
                        if (is != null) {
                            byte[] buffer = readStream(is);
                            Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            // Every image is stretched to 72 by 72 pixels whatever its aspect
                            // ratio, then stored as PNG bytes.
                            Bitmap scaledimg = Bitmap.createScaledBitmap(bmp, 72, 72, true);
                            ByteArrayOutputStream fos = new ByteArrayOutputStream();
                            scaledimg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            byte[] resultBuffer = fos.toByteArray();

                            // The new row's order is one past the largest _id at this moment.
                            int maxStampId = DecoStampDao.getMaxStampId(activity);
                            int newStampId = maxStampId + 1;
                            DecoStampDao.insertStamp(activity, newStampId, stampUrl, resultBuffer);
                            ++result;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {    //すでに登録済みのURLの場合
                //削除済みのスタンプであれば復帰させる
                int stampId = DecoStampDao.findDeletedStampId(activity, stampUrl);
                // -1 means the URL is stored and still visible, so nothing changes and pageLoaded
                // records it.
                if (stampId != -1) {
                    int maxStampId = DecoStampDao.getMaxStampId(activity);
                    int newStampId = maxStampId + 1;

                    DecoStampDao.restoreStamp(activity, stampId, newStampId);
                    ++result;
                } else {
                    activity.pageLoaded = true;
                }
            }
        }

        return result;
    }

    /**
     * Copies the stream in 1 KB reads until read returns a negative length.
     */
    public byte[] readStream(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while (true) {
                // An IOException stops the loop and is rethrown, so no partial bytes are returned.
                len = is.read(buffer);
                if (len < 0) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    @Override
    protected void onCancelled() {
    }

    protected void postDownload(Integer downLoadCnt){
        final int result = (int)downLoadCnt;
        //結果の件数に応じたダイアログを表示する
        activity.hideProgressDialog();
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // A positive count wins even if some URLs were already stored; pageLoaded picks
                // the already-registered dialog only when nothing was added.
                if (result > 0) {
                    activity.showContinueDialog(result);
                    // Reloading refreshes StampManager's cached ids, which the next limit check
                    // counts.
                    StampManager.reloadStamps(activity);
                } else if (result < 0) {
                    activity.showFullDialog();
                } else if (activity.pageLoaded) {
                    activity.showAlreadyDialog();
                } else {
                    activity.showFailedDialog();
                }
            }
        });
    }
}
