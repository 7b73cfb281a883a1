/*
 * Serializable question with a code, text, order number, int type and its list of Answer options,
 * which may be null.
 */
package com.evsania.industloan.model;

import java.io.Serializable;
import java.util.List;

public class QuestionInfo implements Serializable {

    public String bocquestioncode;

    public String questioncontent;

    public int orderno;

    public int questiontype;

    public List<Answer> answerList;

}
