/*
 * Maps one row of the ForceMsg table through Sugar ORM, holding a title, its content and an int
 * promptrate.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "ForceMsg")
public class ForceMsg extends SugarRecord {

    @Column(name = "content")
    public String content;
    @Column(name = "promptrate")
    public int promptrate;
    @Column(name = "title")
    public String title;

    /**
     * Mind the order: content comes first and title last.
     */
    public ForceMsg(String content, int promptrate, String title) {
        this.content = content;
        this.promptrate = promptrate;
        this.title = title;
    }

    public ForceMsg() {
    }
}
