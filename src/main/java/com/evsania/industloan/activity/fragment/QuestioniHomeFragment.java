/*
 * Intro page of the survey. It shows a countdown in hours, minutes and seconds from the
 * "countDown" argument in milliseconds and closes the activity when time runs out. The go button
 * replaces this page in frame_question with a QuestionAnswerFragment opened at the first question
 * and reveals the top indicator frame. The timer belongs to this fragment and is cancelled in
 * onDestroy; the root view is cached and detached from any old parent before reuse.
 */
package com.evsania.industloan.activity.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.AskActivity;

/**
 * 问卷题首页（介绍页面）
 */
public class QuestioniHomeFragment extends BasicFragment implements View.OnClickListener {

	private AskActivity activity;
	private View rootView;
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;

	private CountDown timer;
	private long countDownMillis;
	private String expectTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			activity = (AskActivity) getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_home, null);
			redirectToLogin();
			readArguments();
		} else {
			ViewGroup group = (ViewGroup) rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}

	void redirectToLogin() {
		rootView.findViewById(R.id.tv_question_go).setOnClickListener(this);
		hourText = (TextView) rootView.findViewById(R.id.tv_question_hour);
		minuteText = (TextView) rootView.findViewById(R.id.tv_question_minute);
		secondText = (TextView) rootView.findViewById(R.id.tv_question_second);
	}

	void readArguments() {
		Bundle bundle = getArguments();
		expectTime = bundle.getString("expectTime");
		countDownMillis = bundle.getLong("countDown", 0L);
		// Zero, including a missing argument, starts no timer, and the time fields keep whatever
		// the layout gives them.
		if (countDownMillis != 0l) {
			startCountDown();
		}
	}

	/**
	 * 开始问卷倒计时
	 */
	void startCountDown() {
		// Ticks every second until countDownMillis has elapsed, then onFinish runs.
		timer = new CountDown(countDownMillis, 1000);
		timer.start();
	}

	/**
	 * 更新倒计时的时间
	 * 
	 * @param millis
	 *            倒计时剩余的毫秒数
	 */
	private synchronized void updateCountDownText(long millis) {
		long hourMillis = 1000 * 60 * 60;
		long minuteMillis = 1000 * 60;
		long secondMillis = 1000;

		// Example: 3,725,000 ms gives hour 1, leaving 125,000 ms; minute 2, leaving 5,000 ms;
		// second 5. Values are shown unpadded, so five seconds reads "5", not "05".
		long hour = millis / hourMillis;
		long minuteRemain = millis - hour * hourMillis;
		long minute = minuteRemain / minuteMillis;
		long secondRemain = minuteRemain - minuteMillis * minute;
		long second = secondRemain / secondMillis;

		hourText.setText(String.valueOf(hour));
		minuteText.setText(String.valueOf(minute));
		secondText.setText(String.valueOf(second));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_question_go) {
			QuestionAnswerFragment fragment = new QuestionAnswerFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("question_index", 0);
			fragment.setArguments(bundle);
			// commitAllowingStateLoss avoids the exception a plain commit throws after the
			// activity has saved its state, at the cost that the change can be lost if that state
			// is restored.
			getFragmentManager().beginTransaction().replace(R.id.frame_question, fragment).commitAllowingStateLoss();
			activity.findViewById(R.id.frame_question_top).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 计时器
	 */
	private class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateCountDownText(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			// When the countdown expires the whole survey activity closes, whatever page is
			// showing.
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from writing to views of a destroyed fragment and keeps onFinish
		// from closing the activity later.
		if (timer != null) {
			timer.cancel();
		}
	}

}
