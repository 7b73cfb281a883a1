/*
 * Counts down on a TextView: each tick shows the whole seconds left and disables the view; at the
 * end it restores a label, enables the view and calls an optional callback. An optional hint view
 * switches text between the counting and finished states. setCountdownView must be called before
 * the timer starts, since onTick and onFinish use that view without a null check.
 */
package com.evsania.industloan.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

/**
 * 在 TextView 上显示短信验证码的倒计时
 */
public class ViewCountdownTimer extends CountDownTimer {
	private String tickSuffix;
	private FinishCallback finishCallback;
	private String finishText;
	private TextView countdownView;
	private TextView hintView;
	
	
	/**
	 * Leaves suffix, finish text and callback null, so the default texts are shown and no callback
	 * runs.
	 */
	public ViewCountdownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public ViewCountdownTimer(long millisInFuture, long countDownInterval, String tickSuffix, String finishText, FinishCallback finishCallback) {
		super(millisInFuture, countDownInterval);
		this.tickSuffix = tickSuffix;
		this.finishText = finishText;
		this.finishCallback = finishCallback;
		
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the fraction: 59,800 ms shows as 59.
		int time = (int) (millisUntilFinished/1000);
		countdownView.setText(time + "秒后重试");
		if(StringUtils.isNotEmpty(tickSuffix)){
			// A given suffix replaces the default text, so 59 with "s" shows "59s".
			countdownView.setText(time + this.tickSuffix);
		}
		countdownView.setEnabled(false);
		if(hintView!=null)hintView.setText("已发送短信至");
	}

	@Override
	public void onFinish() {
		// The resource label is set first and replaced by finishText when one is given.
		countdownView.setText(R.string.base_dynamic_code_get);
		countdownView.setEnabled(true);
		if(StringUtils.isNotEmpty(finishText)){
			countdownView.setText(finishText);
		}
		if(hintView!=null)hintView.setText("银行预留手机号码");
		// The callback runs after every view has been updated.
		if(finishCallback != null) finishCallback.onFinish2();
	}
	
	public void setCountdownView(TextView countdownView) {
		this.countdownView = countdownView;
	}
	
	public void setHintView(TextView hintView) {
		this.hintView = hintView;
	}
	
	public interface FinishCallback{
		public void onFinish2();
	}
}
