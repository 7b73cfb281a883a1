/*
 * Joins EventWriter (inserts and deletes), EventQuery (reads) and table creation from
 * EventTableSchema behind one object for the event table. getInstance must run before any instance
 * method because it fills the static helper, writer and query. initTable should run before the
 * first insert or read so that the table exists.
 */
package com.evsania.statissdk.db.event;

import android.content.Context;

import com.evsania.statissdk.model.EventInfo;

import java.util.ArrayList;

/**
 * 事件存储操作管理
 */
public class EventStore {
    private static Context context = null;
    private static DatabaseHelper databaseHelper = null;
    private static EventWriter writer = null;

    private static EventQuery query = null;

    private static EventStore instance = null;

    /**
     * context and query are replaced on every call, while the helper and the writer are set only
     * on the first call.
     */
    public static synchronized EventStore getInstance(Context ctx) {
        context = ctx;
        query = EventQuery.getInstance(context);
        if (null == instance) {
            instance = new EventStore();
            databaseHelper = DatabaseHelper.getWriteInstance(context);
            writer = EventWriter.getInstance(context);
        }
        return instance;
    }

    public void initTable() {
        createTableIfAbsent();
    }

    /**
     * 当表格不存在时创建之
     */
    private void createTableIfAbsent() {
        boolean isSuc =
                databaseHelper.executeSql(EventTableSchema.createTableSql());
        if (!isSuc) {
            System.out.println("create table T_Note failure!");
        }
    }

    public boolean insert(Object object) {
        return writer.insert(object);
    }

    /**
     * ids goes straight into the IN clause, for example "3,8,12".
     */
    public boolean delete(String ids) {
        return writer.deleteByIds(ids);
    }

    public ArrayList<EventInfo> queryEvents(int limit) {
        return query.queryEvents(limit);
    }

    public long count() {
        return query.count2();
    }
}
