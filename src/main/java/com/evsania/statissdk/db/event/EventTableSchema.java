/*
 * Builds the CREATE TABLE IF NOT EXISTS statement for t_suploan_event, the table that EventWriter
 * fills and EventQuery reads. The column names here must match the ContentValues keys in
 * EventWriter.insertRow and the getColumnIndex names in EventQuery.toEventInfo. Renaming a column
 * here alone breaks those calls.
 */
package com.evsania.statissdk.db.event;

/**
 * 事件 t_suploan_event表中字段定义
 */
public final class EventTableSchema {
    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE ");
        // IF NOT EXISTS lets repeated initTable calls leave an existing table and its rows
        // untouched. It also means that changes to the columns here never alter a table that
        // already exists.
        buffer.append(" IF NOT EXISTS ");
        // 表名
        buffer.append("t_suploan_event");
        buffer.append('(');

        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert that leaves it out gets a
        // new id automatically. These ids are the values deleteByIds later matches.
        buffer.append("_id");
        buffer.append(" INTEGER PRIMARY KEY, ");

        /**
         * 账号id
         */
        buffer.append("accountId");
        buffer.append(" TEXT,");

        /**
         * 来源
         */
        buffer.append("source");
        buffer.append(" TEXT,");

        /**
         * 当前页面
         */
        buffer.append("currPage");
        buffer.append(" INTEGER,");

        /**
         * 当前页面参数
         */
        buffer.append("currPageParams");
        buffer.append(" TEXT,");

        /**
         * 当前行为
         */
        buffer.append("currEvent");
        buffer.append(" TEXT,");

        /**
         * 当前行为参数
         */
        buffer.append("currEventParams");
        buffer.append(" TEXT,");

        /**
         * 动作
         */
        buffer.append("action");
        buffer.append(" TEXT,");

        /**
         * 来源
         */
        buffer.append("reference");
        buffer.append(" TEXT,");

        /**
         * IP地址（IPV4格式）
         */
        buffer.append("ipv4");
        buffer.append(" TEXT,");

        /**
         * GPS位置
         */
        buffer.append("gps");
        buffer.append(" TEXT,");

        /**
         * 访问开始时间
         */
        buffer.append("visitStartTime");
        buffer.append(" TEXT,");

        /**
         * 访问结束时间
         */
        buffer.append("visitEndTime");
        buffer.append(" TEXT,");

        /**
         * 访问时长
         */
        buffer.append("visitDuration");
        buffer.append(" TEXT,");

        /**
         * 用户代理
         */
        buffer.append("userAgent");
        buffer.append(" TEXT,");

        /**
         * 专用
         */
        buffer.append("dedicated");
        buffer.append(" TEXT,");

        /**
         * 扩展
         */
        buffer.append("ext");
        // The last column has no trailing comma because SQL does not allow one before the closing
        // parenthesis.
        buffer.append(" TEXT");

        buffer.append(");");
        return buffer.toString();
    }
}
