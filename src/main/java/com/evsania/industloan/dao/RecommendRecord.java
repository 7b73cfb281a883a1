/*
 * Sugar ORM entity for the Recommend table that describes one recommended entry by its title,
 * description, icon and two link strings, link and linknew. The full constructor sets all five,
 * and the empty constructor lets Sugar ORM rebuild rows.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Recommend")
public class RecommendRecord extends SugarRecord {

    @Column(name = "title")
    public String title;

    @Column(name = "des")
    public String des;

    @Column(name = "icon")
    public String icon;

    @Column(name = "link")
    public String link;

    @Column(name = "linknew")
    public String linknew;

    public RecommendRecord() {

    }

    public RecommendRecord(String title, String des, String icon, String link, String linknew) {
        this.title = title;
        this.des = des;
        this.icon = icon;
        this.link = link;
        this.linknew = linknew;
    }
}
