/*
 * Reads stored analytics event rows from the t_suploan_event table through a read-only handle
 * obtained from DatabaseHelper. count2 returns the number of rows, and queryEvents loads rows up
 * to a limit, turning each one into an EventInfo through toEventInfo. Each read opens the
 * database, closes its cursor and then hands the database back to the helper through close. Both
 * the open and the close call pass along a method name taken from the current thread's stack
 * trace.
 */
package com.evsania.statissdk.db.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsania.statissdk.model.EventInfo;

import java.util.ArrayList;

/**
 * 事件数据库表的读操作
 */
public class EventQuery {
    private DatabaseHelper databaseHelper = null;

    /**
     * Overwritten on every getInstance call, so it only ever holds the most recently built object.
     */
    private static EventQuery instance = null;

    protected EventQuery(Context context) {
        databaseHelper = DatabaseHelper.getReadInstance(context);
    }

    /**
     * Builds a new EventQuery on every call instead of reusing instance; each object gets its
     * helper from DatabaseHelper.getReadInstance.
     */
    public static synchronized EventQuery getInstance(Context context) {
        instance = new EventQuery(context);
        return instance;
    }


    /**
     * 总数
     */
    public long count2() {
        SQLiteDatabase db = databaseHelper
                .openReadable(Thread.currentThread().getStackTrace()[2].getMethodName());
        StringBuffer query = new StringBuffer();
        query.append("SELECT count(*) FROM ");
        query.append("t_suploan_event");
        Cursor cursor = db.rawQuery(query.toString(), null);
        long size = 0;
        // count(*) returns exactly one row, so size stays 0 only if the cursor comes back empty.
        if (cursor.moveToNext()) {
            size = cursor.getLong(0);
        }
        // The cursor is closed before the database is released, so the helper never receives a
        // database with an open cursor from this method.
        cursor.close();
        databaseHelper.close(db, Thread.currentThread().getStackTrace()[2]
                .getMethodName());
        return size;
    }

    public ArrayList<EventInfo> queryEvents(int limit) {
        SQLiteDatabase db = databaseHelper.openReadable(Thread.currentThread().getStackTrace()[2].getMethodName());

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("t_suploan_event");
        // A limit of zero or less leaves out the LIMIT clause and returns every row; 50 gives
        // "SELECT * FROM t_suploan_event limit 50". With no ORDER BY, the rows come in whatever
        // order SQLite returns them.
        if (limit > 0) {
            query.append(" limit ");
            query.append(limit);
        }
        Cursor cursor = db.rawQuery(query.toString(), null);
        ArrayList<EventInfo> events = new ArrayList<EventInfo>();
        while (cursor.moveToNext()) {
            events.add(toEventInfo(cursor));
        }

        cursor.close();
        databaseHelper.close(db, Thread.currentThread().getStackTrace()[2].getMethodName());
        return events;
    }

    /**
     * Maps the cursor's current row by column name without moving the cursor. currPage is declared
     * INTEGER in the schema but is read with getString, which hands the stored number back as
     * text.
     */
    private EventInfo toEventInfo(Cursor cursor) {
        EventInfo event = new EventInfo();

        event.id = cursor.getInt(cursor.getColumnIndex("_id"));
        event.accountId = cursor.getString(cursor.getColumnIndex("accountId"));

        event.source = cursor.getString(cursor.getColumnIndex("source"));

        event.currPage = cursor.getString(cursor.getColumnIndex("currPage"));

        event.currPageParams = cursor.getString(cursor.getColumnIndex("currPageParams"));

        event.currEvent = cursor.getString(cursor.getColumnIndex("currEvent"));

        event.currEventParams = cursor.getString(cursor.getColumnIndex("currEventParams"));

        event.action = cursor.getString(cursor.getColumnIndex("action"));

        event.reference = cursor.getString(cursor.getColumnIndex("reference"));

        event.ipv4 = cursor.getString(cursor.getColumnIndex("ipv4"));

        event.gps = cursor.getString(cursor.getColumnIndex("gps"));

        event.visitStartTime = cursor.getString(cursor.getColumnIndex("visitStartTime"));

        event.visitEndTime = cursor.getString(cursor.getColumnIndex("visitEndTime"));

        event.visitDuration = cursor.getString(cursor.getColumnIndex("visitDuration"));

        event.userAgent = cursor.getString(cursor.getColumnIndex("userAgent"));

        event.dedicated = cursor.getString(cursor.getColumnIndex("dedicated"));

        event.ext = cursor.getString(cursor.getColumnIndex("ext"));

        return event;
    }

}
