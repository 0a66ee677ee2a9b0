package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the event buffer database and runs SqliteEventBuffer's schema statements, which drop the
 * old tables and create EventLog if it is missing.
 */
class EventDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yssens_eventlog.db";
    private static final int DATABASE_VERSION = 1;

    EventDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SqliteEventBuffer.schemaStatements) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
