/*
 * Keeps two lazily created SQLite helpers over the same event database file, one handed out for
 * reads and one for writes, and counts opens per helper so that helper's database is closed only
 * when its last open is matched by a close. Callers pair openReadable or openWritable with close
 * on the same helper, as executeSql does.
 */
package com.evsania.statissdk.db.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsania.industloan.platform.util.Logger;

/**
 * The event database, with one helper for reads and one for writes. Each open is paired with a
 * close carrying the caller's tag; the database is closed when the last open one is.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "StatisSdk";
    private static final String DB_NAME = "statis_event.db";
    private static DatabaseHelper readInstance;
    private static DatabaseHelper writeInstance;
    /**
     * Opens not yet matched by a close, kept separately by each helper and changed only under that
     * helper's monitor.
     */
    private int openCount;

    private DatabaseHelper(Context context) {
        // The application context is passed so the long-lived singleton does not keep the caller's
        // context; with version 1, onCreate runs only when the database file does not exist yet.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized DatabaseHelper getReadInstance(Context context) {
        if (readInstance == null) {
            readInstance = new DatabaseHelper(context);
        }
        return readInstance;
    }

    public static synchronized DatabaseHelper getWriteInstance(Context context) {
        if (writeInstance == null) {
            writeInstance = new DatabaseHelper(context);
        }
        return writeInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventTableSchema.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openReadable(String callerTag) {
        openCount++;
        Logger.verbose(TAG, "open readable by " + callerTag);
        return getReadableDatabase();
    }

    public synchronized SQLiteDatabase openWritable(String callerTag) {
        openCount++;
        Logger.verbose(TAG, "open writable by " + callerTag);
        return getWritableDatabase();
    }

    public synchronized void close(SQLiteDatabase db, String callerTag) {
        Logger.verbose(TAG, "close by " + callerTag);
        // Two opens and one close leave the count at 1 and the database open; the second close
        // brings it to 0 and closes it. A close without a matching open is clamped back to 0.
        if (--openCount <= 0) {
            openCount = 0;
            db.close();
        }
    }

    public boolean executeSql(String sql) {
        try {
            SQLiteDatabase db = openWritable("executeSql");
            try {
                db.execSQL(sql);
            } finally {
                close(db, "executeSql");
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
