/*
 * Shows one survey question from the host activity's questionInfos list, chosen by the
 * "question_index" argument, and builds a divider plus a tappable answer row for each answer.
 * Tapping an answer highlights it, saves its code through activity.saveAnswer at once, and posts a
 * delayed move to the next question through the activity's slideOutQuestion, showQuestion and
 * selectTopQuestion calls. Previous, next and submit visibility depend on the position in the list
 * and on whether activity.getAnswer already holds an answer for this question. Submit walks every
 * question and calls activity.submitAnswers only when none is unanswered. The inflated root view
 * is cached and reused on later onCreateView calls.
 */
package com.evsania.industloan.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.AskActivity;
import com.evsania.industloan.model.Answer;
import com.evsania.industloan.model.QuestionInfo;
import com.evsania.industloan.model.StringPair;

import java.util.List;

/**
 * 问卷调查的问题内容页面
 */
public class QuestionAnswerFragment extends BasicFragment implements View.OnClickListener {

	private AskActivity activity;
	private View rootView;
	private TextView questionText;
	private LinearLayout answerWrap;

	private TextView nextButton;
	private List<Answer> answers;
	private QuestionInfo questionInfo;
	private int currentIndex; // 问题的索引
	private int questionCount; // 问题的总数量
	private TextView previousButton;
	/**
	 * Held so a second tap on this question can cancel the advance the first tap scheduled; reset
	 * to null once it has run.
	 */
	private Runnable pendingAdvance; // 尚未执行的延迟跳转

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			activity = (AskActivity) getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_answer, null);
			// A false result means the activity has no questions, so the page closes and
			// initViews/populateAnswers are skipped.
			if (!redirectToLogin()) {
				showToast("未找到数据");
				activity.finish();
				return rootView;
			}
			initViews();
			populateAnswers();
		} else {
			// A View can have only one parent, so the cached root is detached from its old
			// container before the fragment manager attaches it again; adding it while still
			// attached would throw IllegalStateException.
			ViewGroup group = (ViewGroup) rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * 读取当前问题，没有问卷数据时返回false
	 */
	boolean redirectToLogin() {
		if (activity.questionInfos == null || activity.questionInfos.size() == 0) {
			return false;
		} else {
			// The index must lie in 0..size-1, since questionInfos.get throws
			// IndexOutOfBoundsException otherwise; a missing argument means the first question.
			currentIndex = getArguments().getInt("question_index", 0);
			questionCount = activity.questionInfos.size();
			questionInfo = activity.questionInfos.get(currentIndex);
			return true;
		}
	}

	void initViews() {
		questionText = (TextView) rootView.findViewById(R.id.tv_question_content);
		answerWrap = (LinearLayout) rootView.findViewById(R.id.ll_answer_wrap);
		// Hidden at first; populateAnswers and nextQuestion show it only on the last question.
		rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
		rootView.findViewById(R.id.tv_answer_submit).setOnClickListener(this);

		previousButton = (TextView) rootView.findViewById(R.id.question_previous);
		nextButton = (TextView) rootView.findViewById(R.id.question_next);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Both start invisible; next appears only through updateNavButtons once this question has
		// a saved answer, and previous is shown below for any question after the first.
		previousButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);

		rootView.findViewById(R.id.question__view_divider).setVisibility(View.VISIBLE);
		if (currentIndex != 0) {
			previousButton.setVisibility(View.VISIBLE);
		}
	}

	void populateAnswers() {
		// Numbering is 1-based, so index 2 shows as "3." followed by the question text.
		questionText.setText((currentIndex + 1) + "." + questionInfo.questioncontent);
		// Null when the question has not been answered yet; otherwise its value holds the saved
		// answer code.
		StringPair pair = activity.getAnswer(currentIndex);
		answers = questionInfo.answerList;
		TextView answerText;
		View itemDivider;
		int margin = 15;
		int topMargin = 30;
		// Each answer adds two children, a divider and then the answer TextView, so n answers give
		// answerWrap 2n children; the TextView's tag i maps it back to answers.get(i).
		for (int i = 0; i < answers.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, topMargin, 0, 0);
			answerText = new TextView(activity);
			answerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			answerText.setTextColor(getResources().getColor(R.color.black_general_label));
			answerText.setTextSize(14);
			answerText.setText(answers.get(i).itemcontent);
			// saveAnswer reads this tag to find which answer was picked.
			answerText.setTag(i);
			answerText.setLayoutParams(layoutParams);
			answerText.setOnClickListener(this);

			itemDivider = new View(activity);
			itemDivider.setBackgroundColor(getResources().getColor(R.color.question_color_divider));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(R.dimen.divider_header_height));
            dividerParams.setMargins(0,margin,0,0);

			itemDivider.setLayoutParams(dividerParams);

			String bocanswercode = answers.get(i).bocanswercode;
			// 判断当前问题是否已经有答案（表示用户回退过，即之前用户答过的问题会有相应的答案）
			if (pair != null && pair.value.equals(bocanswercode)) {
				answerText.setSelected(true);
				updateNavButtons();
			}
			// Only the last question shows submit; with an empty answer list the loop never runs
			// and submit stays as initViews left it.
			if (currentIndex == questionCount - 1) {
				rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
			}
			Drawable drawable = getResources().getDrawable(R.drawable.ic_question_answer_selector);
			// setCompoundDrawables draws with the drawable's own bounds, so without these bounds
			// the selector icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			answerText.setCompoundDrawables(drawable, null, null, null);
			answerText.setCompoundDrawablePadding(20);
			answerWrap.addView(itemDivider);
			answerWrap.addView(answerText);
		}
	}

	@Override
	public void onClick(View view) {
		// Answer rows are created without an id, so they match no case and reach onAnswerSelected.
		switch (view.getId()) {
		case R.id.question_previous:
			previousQuestion();
			break;
		case R.id.question_next:
			nextQuestion();
			break;
		case R.id.tv_answer_submit:
			submit();
			break;
		default :
			onAnswerSelected(view);
			break;
		}
	}

	/**
	 * 当所有问题都做完的时候点击，此方法会进行校验
	 */
	void submit() {
		// Stays -1 only if every question index has an answer; otherwise it holds the first
		// unanswered index and submission is refused.
		int firstFalseIndex = -1;
		for (int i = 0; i < activity.questionInfos.size(); i++) {
			if (activity.getAnswer(i) == null) {
				firstFalseIndex = i;
				break;
			}
		}
		if (firstFalseIndex == -1) {
			activity.submitAnswers();
		} else {
			showToastRes(R.string.question_submit_user_tips);
		}
	}

	/**
	 * 答案被选中状态下，所执行的一系列操作，如选中、UI改变
	 */
	void onAnswerSelected(View view) {
		// Dividers are plain Views, so the instanceof checks limit the colour and selection
		// changes to the answer rows.
		for (int i = 0; i < answerWrap.getChildCount(); i++) {
			View child = answerWrap.getChildAt(i);
			if (view == child) {
				if (child instanceof TextView) {
					view.setSelected(true);
					((TextView) child).setTextColor(getResources().getColor(R.color.yellow_general_lable));
				}
			} else {
				if (child instanceof TextView) {
					answerWrap.getChildAt(i).setSelected(false);
					// getResources fails on a fragment that is not attached, so the colour reset
					// runs only while the fragment is added.
					if (isAdded()) {
						((TextView) child).setTextColor(getResources().getColor(R.color.black_general_label));
					}
				}
			}
		}
		// Disabling the tapped row keeps a repeat tap on it from saving and scheduling again;
		// other rows stay tappable and replace the pending advance.
		view.setEnabled(false);
		// The advance waits 500 ms so the selection can be seen. saveAnswer below runs
		// immediately, before the delayed advance.
		// An advance still pending from another answer of this question is replaced, not added.
		if (pendingAdvance != null) {
			getHandler().removeCallbacks(pendingAdvance);
		}
		pendingAdvance = new Runnable() {
			@Override
			public void run() {
				// Cleared before advancing so a later tap does not try to remove a callback that
				// has already run.
				pendingAdvance = null;
				nextQuestion();
			}
		};
		getHandler().postDelayed(pendingAdvance, 500);
		saveAnswer(view);
	}

	/**
	 * 保存用户选中的答案
	 */
	private void saveAnswer(View view) {
		int i = (Integer) view.getTag();
		String answerCode = answers.get(i).bocanswercode;
		String questionCode = questionInfo.bocquestioncode;
		// Saved under currentIndex, which is still this question because the advance runs later;
		// getAnswer(currentIndex) and the top indicators read it back by this position.
		activity.saveAnswer(currentIndex, questionCode, answerCode);
	}

	/**
	 * 显示下一张问卷，如果当前是最后一张，则显示提交按钮，否则更新各个view的状态
	 */
	private void nextQuestion() {
		// With questionCount 5, index 4 is the last, so instead of moving on the submit button is
		// shown.
		if (currentIndex < questionCount - 1) {
			// The index moves first so that showQuestion and selectTopQuestion get the new
			// position.
			currentIndex++;
			activity.slideOutQuestion();
			activity.showQuestion(currentIndex);
			activity.selectTopQuestion(currentIndex);
			previousButton.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示前一张问题
	 */
	private void previousQuestion() {
		if (currentIndex < questionCount) {
			// Reached only from a visible previous button, which initViews and updateNavButtons
			// hide on the first question, so the index does not drop below 0 through it.
			currentIndex--;
			activity.slideOutQuestion();
			activity.showQuestion(currentIndex);
			activity.selectTopQuestion(currentIndex);
		}
	}

	/**
	 * 更新上一步、下一步两个按钮的状态
	 */
	private void updateNavButtons() {
		// Next is offered only after this question has a saved answer.
		if (activity.getAnswer(currentIndex) != null) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}

		if (currentIndex == 0) {
			previousButton.setVisibility(View.INVISIBLE);
		} else if (currentIndex == questionCount - 1) {
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
		} else {
			previousButton.setVisibility(View.VISIBLE);
		}
	}
}
