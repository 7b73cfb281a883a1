/*
 * Maps one row of the GpsInfo table through Sugar ORM; every column, coordinates and location time
 * included, is kept as a String.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * No constructor is declared, so only Java's implicit no-argument one exists and fields are
 * assigned directly.
 */
@Table(name = "GpsInfo")
public class GpsRecord extends SugarRecord {

    @Column(name = "type")
    public String type;
    @Column(name = "areacode")
    public String areacode;
    @Column(name = "content")
    public String content;
    @Column(name = "city")
    public String city;
    @Column(name = "longitude")
    public String longitude;
    @Column(name = "latitude")
    public String latitude;
    @Column(name = "locationtime")
    public String locationtime;
}
