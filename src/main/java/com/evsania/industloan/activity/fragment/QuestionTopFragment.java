/*
 * Builds a row of equal-width indicators, one per question in activity.questionInfos, each
 * coloured by whether activity.getAnswer holds an answer for it and highlighted for the current
 * index. Tapping an indicator asks the activity to slide out the page and show that question, then
 * recolours the row for the new index; refreshIndicators does the same recolouring for an index
 * chosen elsewhere.
 */
package com.evsania.industloan.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.AskActivity;

/**
 * 问卷调查顶部的问题进度指示栏
 */
public class QuestionTopFragment extends BasicFragment implements View.OnClickListener {

	/**
	 * buildIndicators assigns questionIds[i] to indicator i, so more than five questions would
	 * throw ArrayIndexOutOfBoundsException, and onClick recognises only these ids.
	 */
	private int[] questionIds = { R.id.question_1, R.id.question_2, R.id.question_3, R.id.question_4, R.id.question_5 };
	private AskActivity activity;
	private View rootView;
	private int currentIndex;
	private int questionTotal;
	private LinearLayout indicatorWrap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			activity = (AskActivity) getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_top, null);
			redirectToLogin();
			initViews();
			buildIndicators();
		} else {
			ViewGroup group = (ViewGroup) rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}

	void redirectToLogin() {
		currentIndex = getArguments().getInt("question_index", 0);
		questionTotal = activity.questionInfos.size();
	}

	void initViews() {
		indicatorWrap = (LinearLayout) rootView.findViewById(R.id.ll_question_id_wrap);
	}

	void buildIndicators() {
		for (int i = 0; i < questionTotal; i++) {
			// Weight 1 on every indicator splits the row's width equally among them, with a 2 px
			// gap on the left of each.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			layoutParams.setMargins(2, 0, 0, 0);
			TextView indicator = new TextView(activity);
			updateIndicator(indicator, i, currentIndex);
			indicator.setLayoutParams(layoutParams);
			indicator.setId(questionIds[i]);
			indicator.setTag(i);
			indicator.setOnClickListener(this);
			indicatorWrap.addView(indicator);
		}
	}

	public void refreshIndicators(int questionIndex) {
		for (int i = 0; i < indicatorWrap.getChildCount(); i++) {
			TextView child = (TextView) indicatorWrap.getChildAt(i);
			updateIndicator(child, i, questionIndex);
		}
	}

	/**
	 * The current-question colour is applied last and overrides the answered or unanswered colour;
	 * for example i = 2, answered, with current index 2 ends in the do_it colour.
	 */
	void updateIndicator(TextView view, int i, int currentIndex) {
		if (activity.getAnswer(i) != null) {
			view.setBackgroundColor(getResources().getColor(R.color.ask_color_finished));
		} else {
			view.setBackgroundColor(getResources().getColor(R.color.ask_color_unfinished));
		}
		if (i == currentIndex) {
			view.setBackgroundColor(getResources().getColor(R.color.ask_color_do_it));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_1:
		case R.id.question_2:
		case R.id.question_3:
		case R.id.question_4:
		case R.id.question_5:
			// The tag set in buildIndicators is the zero-based question index.
			int index = (Integer) v.getTag();
			activity.slideOutQuestion();
			activity.showQuestion(index);
			refreshIndicators(index);
			break;
		}
	}
}
