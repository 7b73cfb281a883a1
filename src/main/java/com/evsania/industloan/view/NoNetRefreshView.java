/*
 * Shows no_net_layout as its content and spins that layout's load_iv image as a loading indicator.
 * startLoading starts an endless rotation and stopLoading clears it; both work on the ImageView
 * looked up once in initView.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.industloan.R;

/**
 * 无网络加载View
 */
public class NoNetRefreshView extends RelativeLayout {

	private ImageView loadImageView;

	public NoNetRefreshView(Context context) {
		this(context, null);
	}

	public NoNetRefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoNetRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// Passing this as the root attaches the inflated layout, so the returned view is this
		// layout and load_iv is found among its children.
		View view = LayoutInflater.from(context).inflate(R.layout.no_net_layout, this);
		loadImageView = (ImageView) view.findViewById(R.id.load_iv);
	}

	/**
	 * 开始加载动画.
	 */
	public void startLoading() {
		// Turning from 360 to 0 spins counterclockwise about the image's centre, one full turn per
		// 300 ms at constant speed, repeating until stopLoading; a second call replaces the
		// running animation.
		RotateAnimation anima = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anima.setInterpolator(new LinearInterpolator());
		anima.setDuration(300);
		anima.setRepeatCount(Animation.INFINITE);
		loadImageView.startAnimation(anima);
	}

	/**
	 * 停止加载动画，清除动画.
	 */
	public void stopLoading() {
		loadImageView.clearAnimation();
	}

}
