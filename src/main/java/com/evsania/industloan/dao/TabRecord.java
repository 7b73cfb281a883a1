/*
 * Sugar ORM entity for the Tabs table that describes one tab by its integer position, its icon
 * strings for the selected and unselected states, and its display name, all set by the
 * four-argument constructor.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Tabs")
public class TabRecord extends SugarRecord {
    @Column(name = "position")
    public int position;

    @Column(name = "icon_select")
    public String icon_select;

    @Column(name = "icon_unselect")
    public String icon_unselect;

    @Column(name = "name")
    public String name;

    public TabRecord() {
    }

    public TabRecord(int position, String icon_select, String icon_unselect, String name) {
        this.position = position;
        this.icon_select = icon_select;
        this.icon_unselect = icon_unselect;
        this.name = name;
    }
}
