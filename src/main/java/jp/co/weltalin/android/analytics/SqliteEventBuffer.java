/*
 * Buffers beacon records in a SQLite table, EventLog. The constructor clamps the row cap, opens
 * the database with the context from the AppConfig instance and precompiles the insert and count
 * statements; whether the database is open, reported by isSending, then gates every operation.
 * requeue writes rows through appendToDB, sendBatch reads them oldest ID first along with their
 * IDs, removeSent deletes sent rows and flush trims the oldest beyond the cap. A failure while
 * deleting, reading, trimming or inserting runs init to close the database and stop to move
 * AppConfig to its in-memory buffer.
 */
package jp.co.weltalin.android.analytics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SqliteEventBuffer extends BeaconQueue {

    /**
     * Drops a leftover RowCount table and two triggers, then creates EventLog and a timestamp
     * index; the IF NOT EXISTS clauses leave existing rows untouched when the statements run
     * again.
     */
    static final String[] schemaStatements = {
        "DROP TABLE IF EXISTS RowCount;",

        "DROP TRIGGER IF EXISTS test_trigger_update;",
        "DROP TRIGGER IF EXISTS test_trigger_del;",

        // schema
        "CREATE TABLE IF NOT EXISTS EventLog (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "TIMESTAMP INTEGER, TIMESTAMP_MS INTEGER, ETYPE INTEGER, SPACEID INTEGER, " +
            "PAGEPARAMS TEXT, LINKDATA TEXT, CLICKINFO TEXT, LOGLEVEL INTEGER, RESERVED TEXT);",
        "CREATE INDEX IF NOT EXISTS eventlog_ts_idx ON EventLog (timestamp ASC);"
    };

    private SQLiteDatabase database = null;
    private EventDbHelper helper = null;
    /**
     * Maximum rows kept by flush; the constructor clamps the requested value into 5..256, so 3
     * becomes 5 and 1000 becomes 256.
     */
    private int maxSize = 256;
    private SQLiteStatement insertStatement = null;
    private SQLiteStatement countStatement = null;
    private boolean ready = false;

    public SqliteEventBuffer(int maxRows) {
        try {
            if (database == null) {
                maxSize = maxRows;
                if (maxSize < 5) { // 最低値を設定
                    maxSize = 5;
                } else if (maxSize > 256) { // キャップを設定
                    maxSize = 256;
                }
                synchronized(this) {
                    helper = new EventDbHelper(AppConfig.getInstance().context);
                    database = helper.getWritableDatabase();
                    insertStatement = database.compileStatement("INSERT INTO EventLog (ID, " +
                            "TIMESTAMP, TIMESTAMP_MS, ETYPE, SPACEID, PAGEPARAMS, LINKDATA, CLICKINFO, LOGLEVEL, RESERVED) " +
                            "VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    countStatement = database.compileStatement("SELECT COUNT(id) FROM EventLog");
                    ready = true;
                }
                // started, inherited from BeaconQueue, goes up only after the database and both
                // statements are ready.
                started = true;
                startThread();
            } else {
                SensorUtil.logDebug("dbpointer 作成済み");
            }
            // 以下のエラーは終了処理を呼ばずに、ログ出力のみに抑える
        } catch (Exception e) {
            // Nulling the database makes isSending false, so AppConfig.initQueue falls back to the
            // in-memory buffer.
            database = null;
            started = false;
            SensorUtil.logException("YSSensSQLiteEventBuffer.YSSensSQLiteEventBuffer", e);
        }
    }

    /**
     * Tears the buffer down: empties pending records, leaves only a DUMMY record in the inherited
     * queue, closes the database and drops the references, after which isSending returns false.
     */
    @Override
    public void init() {
        try {
            started = false;
            if (queue != null) {
                queue.clear();
            }
            // 空のダミーレコードを追加
            BeaconRecord dummyRec = new BeaconRecord();
            dummyRec.initialize(LogType.DUMMY, 0, null, null, null);
            enqueue(dummyRec);

            if (database != null && database.isOpen()) {
                database.close();
            }
            ready = false;
            database = null;
            helper = null;
        } catch (Exception e) {
            SensorUtil.logException("YSSensSQLiteEventBuffer.cleanup", e);
        }
    }

    /**
     * Produces the text of an empty JSON object, so every row this class inserts has {} in
     * RESERVED.
     */
    private static String buildExtraData(BeaconRecord bcon) {
        final JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * Deletes the rows whose IDs sendBatch collected; SQLite's rowid equals the INTEGER PRIMARY
     * KEY ID column, so the two match. Does nothing while the database is closed.
     */
    @Override
    public void removeSent(ArrayList<Integer> sentIndices) {
        try {
            if (isSending()) {
                String whereClause = "rowid IN ("+ SensorUtil.join(sentIndices, ',') + ")";
                database.delete("EventLog", whereClause, null);
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensSQLiteEventBuffer.delete", e);
        }
    }

    /**
     * Only offers the record to the inherited in-memory queue; no row is written here, and a null
     * record or queue is ignored.
     */
    @Override
    public void enqueue(BeaconRecord bcon) {
        if (queue != null && bcon != null) {
            queue.offer(bcon);
        }
    }

    /**
     * Reads rows in ascending ID order and converts at most 40 into JSON records appended to
     * result, adding each row's ID to passedRowIndices in the same order so removeSent deletes
     * exactly what was sent.
     */
    @Override
    public void sendBatch(JSONArray result, ArrayList<Integer> passedRowIndices, int limit) {
        try {
            if (isSending()) {
                Cursor cursor = database.rawQuery("SELECT ID, TIMESTAMP, TIMESTAMP_MS, ETYPE, SPACEID, PAGEPARAMS, " +
                        "LINKDATA, CLICKINFO, LOGLEVEL, RESERVED FROM EventLog ORDER BY ID ASC", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int rows = 0;
                    while (!cursor.isAfterLast() && rows < 40) {
                        long beaconId = cursor.getLong(0);
                        long beaconTime = cursor.getLong(1);
                        int beaconTimeMs = cursor.getInt(2);
                        long beaconType = cursor.getLong(3);
                        long beaconSpaceId = cursor.getLong(4);
                        long beaconLogLevel = cursor.getLong(8);
                        String pageParams = cursor.getString(5);
                        String links = cursor.getString(6);
                        String client = cursor.getString(7);
                        String extraData = cursor.getString(9);
                        JSONObject reserved = null;
                        if (extraData != null) {
                            try {
                                // A RESERVED value that isn't valid JSON is only logged; the row
                                // is still sent.
                                reserved = new JSONObject(extraData);
                            } catch (JSONException e) {
                                SensorUtil.logException("YSSensSQLiteEventBuffer.prepareToFlush(1st)", e);
                            }
                        }
                        final int typeValue = (int)beaconType;
                        // A stored type outside the LogType ordinals, such as -1 or one past the
                        // last, is sent as EVENT instead of failing the array lookup.
                        final int logTypeIndex = (typeValue >= 0 && typeValue <= (LogType.values().length - 1)) ? typeValue : LogType.EVENT.ordinal();
                        final JsonParams jsonParams = JsonParams.fromJson(pageParams);
                        final JsonRecordList jsonLinks = JsonRecordList.parseJsonArray(links);
                        final ClickParams clickParams = ClickParams.fromJson(client);
                        BeaconRecord bcon = new BeaconRecord();
                        bcon.initialize(LogType.values()[logTypeIndex], beaconSpaceId, jsonParams, jsonLinks, clickParams);
                        // The stored times replace any set by initialize, so the record keeps its
                        // original timestamp.
                        bcon.timeSec = String.valueOf(beaconTime);
                        bcon.timeMs = String.valueOf(beaconTimeMs);
                        result.put(bcon.toJson());

                        passedRowIndices.add((int)beaconId);
                        ++rows;

                        cursor.moveToNext();
                    }
                    cursor.close();
                    // An empty read clears started.
                    if (rows == 0) {
                        started = false;
                    }
                }
            }
        } catch (Exception e) {
            // Records already appended to result stay there when a later row fails.
            init();
            stop();
            SensorUtil.logException("YSSensSQLiteEventBuffer.prepareToFlush(2nd)", e);
        }
    }

    /**
     * Trims the table to maxSize by deleting the rows with the oldest timestamps, e.g. 300 rows
     * with maxSize 256 deletes 44. When the count can't be read it is 0, the difference is
     * negative and nothing is removed.
     */
    @Override
    public void flush() {
        try {
            if (isSending()) {
                final int removeCount = getRowCount() - maxSize;
                if ( removeCount > 0 ) {
                    String whereClause = "rowid IN (SELECT rowid FROM EventLog ORDER BY timestamp ASC LIMIT " + removeCount + ")";
                    database.delete("EventLog", whereClause, null);
                }
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensSQLiteEventBuffer.trim", e);
        }
    }

    @Override
    public void requeue(BeaconRecord bcon) {
        appendToDB(bcon);
    }

    /**
     * Synchronized on the buffer, as getRowCount is, so the two compiled statements are never used
     * by two threads at once. Skips the record without a message while the database is closed.
     */
    public synchronized void appendToDB(BeaconRecord bcon) {
        try {
            if (!isSending()) {
                return;
            }
            if (insertStatement == null) {
                return;
            }
            insertStatement.bindLong(1, Long.valueOf(bcon.timeSec));
            insertStatement.bindLong(2, Long.valueOf(bcon.timeMs));
            insertStatement.bindLong(3, bcon.logType.ordinal());
            // Parameter indexes follow the placeholder order, so position 4, filled from
            // sessionId, lands in the SPACEID column; missing params, links or click info are
            // stored as empty strings.
            insertStatement.bindLong(4, Long.valueOf(bcon.sessionId));
            String pageParams = (bcon.params != null ? bcon.params.toJsonString() : "");
            String links = (bcon.links != null ? bcon.links.toJsonArray().toString() : "");
            String client = (bcon.clientInfo != null ? bcon.clientInfo.toJsonString() : "");
            insertStatement.bindString(5, pageParams);
            insertStatement.bindString(6, links);
            insertStatement.bindString(7, client);
            insertStatement.bindString(9, buildExtraData(bcon));

            insertStatement.executeInsert();

            started = true;
            SensorUtil.logDebug("SQLite への INSERT 完了");
        } catch (SQLException e) {
            init();
            stop();
            SensorUtil.logException("YSSensSQLiteEventBuffer.appendToDB", e);
        }
    }

    /**
     * True once the table holds at least maxSize rows, e.g. 256 of 256; false while the database
     * is closed, because getRowCount then returns 0.
     */
    @Override
    public boolean isReady() {
        return (getRowCount() >= maxSize);
    }

    /**
     * True exactly when the database exists and is open; AppConfig.log and initQueue use it to
     * choose between buffering and direct sending.
     */
    @Override
    public boolean isSending() {
        if (database == null || !database.isOpen()) {
            SensorUtil.logErrorMessage("SQLite not open but attempt to access made.");
            return false;
        }
        return true;
    }

    /**
     * Makes AppConfig replace its queue with a fresh in-memory buffer through the inherited config
     * reference.
     */
    @Override
    public void stop() {
        config.initMemoryQueue();
    }

    /**
     * Returns 0 when the database is closed or the count query fails.
     */
    synchronized int getRowCount() {
        int rows = 0;
        if (isSending() && countStatement != null) {
            try {
                rows = (int) countStatement.simpleQueryForLong();
            } catch(SQLiteException e) {
                SensorUtil.logException("YSSensSQLiteEventBuffer.getRowCount", e);
            }
        }
        return rows;
    }
}
