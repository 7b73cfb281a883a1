/*
 * Plain holder of one event's fields, all public and unchecked; id is the row id, and the ids of
 * uploaded rows are what UploadCallback receives, comma-separated.
 */
package com.evsania.statissdk.model;

/**
 * One statistics event, a row of t_suploan_event (columns in EventTableSchema).
 */
public class EventInfo {
    public int id;
    public String accountId;
    public String source;
    public String currPage;
    public String currPageParams;
    public String currEvent;
    public String currEventParams;
    public String action;
    public String reference;
    public String visitStartTime;
    public String visitEndTime;
    public String visitDuration;
    public String userAgent;
    public String dedicated;
    public String ext;
    public String ipv4;
    public String gps;
}
