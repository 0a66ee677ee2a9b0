/*
 * Reads and writes downloaded decoration stamps in the deco_stamp table of the CalendarDatabase
 * singleton, and mirrors their image bytes into StampPreferences. Rows are soft-deleted:
 * delete_status 0 marks a visible stamp, 1 a removed one, and order_id holds the display order.
 * The download task calls hasStampUrl, then either insertStamp for a new URL or findDeletedStampId
 * and restoreStamp to bring a removed one back, while StampManager lists visible ids with
 * getStampIds. loadStampDrawable serves an image from the preferences copy first and queries the
 * blob column only when that copy is missing.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privinex.calendar.database.CalendarDatabase;

import java.util.ArrayList;

public class DecoStampDao {

    /**
     * The preferences copy and the database blob are decoded with the same options, so a thumbnail
     * is reduced the same way whichever source answers.
     */
    public static Drawable loadStampDrawable(Context context, int id, boolean isThumb) {
        Drawable result = null;
        StampPreferences pref = new StampPreferences(context);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Thumbnails decode with 16-bit color and subsampling to save memory, while full-size
        // images use the default options.
        if (isThumb) {
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            option.inSampleSize = 3;
        }
        // The preferences key is the row id, so a stamp saved through insertStamp is found here
        // without a query.
        Bitmap bitmap = pref.loadStampBitmap(id, option);
        if (bitmap != null) {
            result = new BitmapDrawable(bitmap);
        } else {
            CalendarDatabase db = CalendarDatabase.getInstance(context);
            SQLiteDatabase mDatabase = db.getDatabase();
            // Reached only when no preferences copy decodes; result stays null when the row is
            // missing or its blob is not a readable image.
            Cursor cursor = mDatabase.rawQuery("select " + "blob " + "from deco_stamp where _id = ?",
                    new String[]{String.valueOf(id)});
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length,
                                option);
                        if (bitmap != null) {
                            result = new BitmapDrawable(bitmap);
                        }
                    }
                } catch (Exception e) {

                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * triggerDate is stored as order_id, the display order, and the download task passes one past
     * the current largest _id. A null buffer writes nothing.
     */
    public static void insertStamp(Context context, int triggerDate, String stampUrl, byte[] resultBuffer) {
        if (resultBuffer != null) {
            CalendarDatabase db = CalendarDatabase.getInstance(context);
            SQLiteDatabase mDatabase = db.getDatabase();
            // On an SQLite error the method returns before anything is saved to preferences.
            try {
                //データベース登録
                mDatabase.execSQL(
                        "insert or replace into deco_stamp(" +
                                "order_id, url, blob,delete_status) " +
                                "values(?, ?, ?, ?)",
                        new Object[]{
                                triggerDate,    //表示順付け
                                stampUrl,       //url
                                resultBuffer,   //blobデータ
                                0               //削除ステータス
                        }
                );
            } catch (SQLiteException e) {
                return;
            }

            // SharedPreferenceにも保存
            StampPreferences prefsHelper = new StampPreferences(context);
            // The preferences key is the largest _id after the insert, which is the new row's id
            // when the new row was given the highest id.
            int maxId = getMaxStampIdAlt(context);
            prefsHelper.saveStampData(maxId, resultBuffer);
        }
    }

    /**
     * Returns the ids of visible rows in ascending order_id, an empty list for an empty table, and
     * null when the query returns no cursor.
     */
    public static ArrayList<Integer> getStampIds(Context context) {
        ArrayList<Integer> stampIds = new ArrayList<Integer>();
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();
        Cursor cursor = mDatabase.rawQuery(
                "select " +
                        "_id " +
                        "from deco_stamp " +
                        "where delete_status = 0  " +
                        "order by order_id asc",
                null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    boolean next = cursor.moveToFirst();
                    while (next) {
                        // The id is read as text and parsed, so each _id must hold an integer
                        // value.
                        stampIds.add(Integer.valueOf(cursor.getString(0)));
                        next = cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            stampIds = null;
        }

        return stampIds;
    }

    /**
     * 指定URLのスタンプが登録済みかどうかを返す。
     *
     * @return boolean 登録済みの場合 true
     */
    public static boolean hasStampUrl(Context context, String stampUrl) {
        // Rows of any delete_status count, so a removed stamp still reports true; the download
        // task relies on this to send such URLs to findDeletedStampId.
        boolean result = false;
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();

        Cursor cursor = mDatabase.rawQuery("select delete_status from deco_stamp where url = ?",
                new String[]{stampUrl});

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    // 指定URLのスタンプが削除済みならそのIDを返す。該当しない場合は -1
    public static int findDeletedStampId(Context context, String stampUrl) {
        int result = -1;
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();

        Cursor cursor = mDatabase.rawQuery("select _id,delete_status from deco_stamp where url = ?",
                new String[]{stampUrl});
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    int isDeleted = 0;

                    // Only the first matching row is checked, and the finally block still closes
                    // the cursor when the early return fires.
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                    isDeleted = cursor.getInt(1);
                    if (isDeleted == 1) {
                        return result;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Visible stamps and unknown URLs both end here with -1.
        return -1;
    }

    /**
     * スタンプの削除フラグを設定する。
     *
     * @param context
     * @param _Id     スタンプのID
     * @param flg     削除フラグ (1:削除 0:戻す）
     */
    public static void setDeleteStatus(Context context, int _Id, int flg) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();
        try {
            // A missing _id updates no row and raises no error.
            mDatabase.execSQL("UPDATE deco_stamp SET delete_status = ? where _id = ?", new String[]{
                    String.valueOf(flg), String.valueOf(_Id)
            });
        } catch (SQLiteException e) {
            Log.e("deleteDecoStampflg", e.getMessage());
        }
    }

    /**
     * スタンプの削除フラグを戻し、表示順を設定する。
     *
     * @param context
     * @param stampId スタンプのID
     * @param orderId 表示順
     */
    public static void restoreStamp(Context context, int stampId, int orderId) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();

        try {
            // The download task passes one past the largest _id as orderId, so a restored stamp
            // gets a new order value instead of its old one.
            mDatabase.execSQL("UPDATE deco_stamp SET delete_status = 0 , order_id= ? where _id = ?",
                    new String[]{String.valueOf(orderId), String.valueOf(stampId)});
        } catch (SQLiteException e) {
        }
    }

    public static int getMaxStampId(Context context) {
        int result = 0;
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();

        // max(_id) yields one row even on an empty table, holding NULL there, so the value comes
        // from getInt on that row.
        Cursor cursor = mDatabase.rawQuery("select max(_id) from deco_stamp", new String[]{});

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Runs the same query as getMaxStampId; insertStamp uses it to key the preferences copy.
     */
    public static int getMaxStampIdAlt(Context context) {
        int result = 0;
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        SQLiteDatabase mDatabase = db.getDatabase();

        Cursor cursor = mDatabase.rawQuery("select max(_id) from deco_stamp", new String[]{});

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

}
