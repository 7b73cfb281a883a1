/*
 * Writes to the event table through a writable handle from DatabaseHelper. insert stores one
 * EventInfo as a new row, and deleteByIds removes rows by a comma-separated list of _id values.
 * After each statement the database is handed back to the helper only when no transaction is open,
 * so a caller inside a transaction keeps the handle open for further statements.
 */
package com.evsania.statissdk.db.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evsania.statissdk.model.EventInfo;

public class EventWriter {
    private DatabaseHelper databaseHelper = null;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static EventWriter instance = null;

    public EventWriter(Context context) {
        databaseHelper = DatabaseHelper.getWriteInstance(context);
    }

    public static EventWriter getInstance(Context context) {
        if (null == instance) {
            instance = new EventWriter(context);
        }
        return instance;
    }


    /**
     * Anything other than an EventInfo, null included, returns false and writes nothing.
     */
    public boolean insert(Object object) {
        if (object instanceof EventInfo) {
            return this.insertRow((EventInfo) object);
        }
        return false;
    }

    /**
     * _id is not put into the values, so SQLite assigns the next id to the new row.
     */
    private boolean insertRow(EventInfo event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("accountId", event.accountId);

        contentValues.put("source", event.source);

        contentValues.put("currPage", event.currPage);

        contentValues.put("currPageParams", event.currPageParams);

        contentValues.put("currEvent", event.currEvent);

        contentValues.put("currEventParams", event.currEventParams);

        contentValues.put("action", event.action);

        contentValues.put("reference", event.reference);

        contentValues.put("ipv4", event.ipv4);

        contentValues.put("gps", event.gps);

        contentValues.put("visitStartTime", event.visitStartTime);

        contentValues.put("visitEndTime", event.visitEndTime);

        contentValues.put("visitDuration", event.visitDuration);

        contentValues.put("userAgent", event.userAgent);

        contentValues.put("dedicated", event.dedicated);

        contentValues.put("ext", event.ext);


        SQLiteDatabase db = databaseHelper.openWritable(Thread.currentThread()
                .getStackTrace()[2].getMethodName());
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, and the return value
        // below tests for exactly that.
        long inserid = db.insert("t_suploan_event", null, contentValues);
        if (!db.inTransaction()) {
            databaseHelper.close(db, Thread.currentThread().getStackTrace()[2]
                    .getMethodName());
        }
        return inserid != -1;
    }

    public boolean deleteByIds(String ids) {
        SQLiteDatabase db = databaseHelper.openWritable(Thread.currentThread()
                .getStackTrace()[2].getMethodName());
        // ids is pasted into the WHERE text, so "3,8,12" becomes _id in (3,8,12).
        int resultId = db.delete("t_suploan_event", "_id in (" + ids + ")", null);
        if (!db.inTransaction()) {
            databaseHelper.close(db, Thread.currentThread().getStackTrace()[2]
                    .getMethodName());
        }
        return resultId != -1;
    }
}
