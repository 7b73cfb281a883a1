/*
 * One protocol entry, holding a type, a display name and a URL, stored by Sugar ORM in the
 * ProtocolInfo table.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "ProtocolInfo")
public class ProtocolRecord extends SugarRecord {

    @Column(name = "type")
    public String type;
    @Column(name = "name")
    public String name;
    @Column(name = "url")
    public String url;

    /**
     * Sugar ORM builds rows it reads back through this no-argument constructor.
     */
    public ProtocolRecord() {
    }

    public ProtocolRecord(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }
}
