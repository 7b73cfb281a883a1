/*
 * Declares loading of questions and submitting all answers as one string.
 */
package com.evsania.industloan.user;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface QuestionView extends Presenter {
    void loadQuestions();

    void submitAnswers(String questions);
}
