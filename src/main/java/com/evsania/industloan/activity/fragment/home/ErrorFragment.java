/*
 * Shows a server error page on the home screen with a reload control. A reload tap starts a
 * spinning icon and, 1.5 seconds later, asks the HomeView module obtained in initView to load the
 * home status; the reply comes back as a Message in handleMessage4. Every handled reply stops the
 * spinner through showError. A HomeStatusInfo reply is cached, and unless its status is 14 the app
 * moves on to MainActivity.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.utils.ActivityNavigator;

public class ErrorFragment extends BaseHomeFragment implements View.OnClickListener{
	
	private View rootView;
	private Activity activity;
	/**
	 * Fetched from ModuleRegistry in initView; the delayed reload callback needs it to be set by
	 * then.
	 */
	private HomeView homeRequest;
	private TextView titleText;
	private View reloadView;
	private ImageView loadingIcon;//加载时圆圈

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(null == rootView){
			activity = getActivity();

			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_home_error, null);
			initViews();
			
		}
		else{
			// Same reuse as the other home fragments: the tree is built once, then detached from
			// its old parent on later calls.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(null!= parent) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	private void initViews() {
		titleText = (TextView) rootView.findViewById(R.id.title);
		reloadView = rootView.findViewById(R.id.click_to_reload);
		reloadView.setOnClickListener(this);
		loadingIcon = (ImageView) rootView.findViewById(R.id.load_iv);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.click_to_reload:
				showLoading();
				// The request is posted 1500 ms later through the base class handler, so the
				// loading text and animation appear before it is sent.
				getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						homeRequest.loadHomeStatus(0, 0);
					}
				}, 1500);
			break;
		}
	}
	
	

	@Override
	protected void handleMessage4(Message msg) {
		super.handleMessage4(msg);
		// This branch expects msg.obj to be a HomeStatusInfo; a failing cast lands in the catch,
		// which shows the error and a toast.
		if(msg.what == 1610612767)
		{
			try
			{
				// The spinner is stopped first, so it ends whichever way the reply is handled.
				showError();
				HomeStatusInfo info = (HomeStatusInfo)msg.obj;
				if(null != info){
					DataCache.getInstance().put("HOME_STATUS_INFO", info);
				}
				// Status 14 keeps the user on this page with the info cached; any other status
				// marks the home login in DataCache and replaces this screen with MainActivity.
				if(14 == info.status)
				{
					return;
				}
				DataCache.getInstance().put("IS_HOME_LOGIN", Boolean.valueOf(true));
				ActivityNavigator.startActivityThenFinish(activity, MainActivity.class, null, false);
			}
			catch(Exception ex)
			{
				showError();
				showToastRes(R.string.base_server_error_tip);
			}
		}
		else if(msg.what == 1610612777)
		{
			// Every reply with this code is handled as a failure.
			showError();
			showToastRes(R.string.base_server_error_tip);
		}
	}

	@Override
	protected void initView() {
		homeRequest = ModuleRegistry.get(HomeView.class);
	}
	
	public void showLoading()
	{
		titleText.setText(R.string.base_dialog_text_loading);
		// Rotates from 360 to 0 degrees around the icon centre, one turn every 300 ms, repeating
		// until showError clears it; the linear interpolator keeps the speed even across repeats.
		RotateAnimation rotAnim = new RotateAnimation(360,0, Animation.RELATIVE_TO_SELF,   
		        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotAnim.setInterpolator(new LinearInterpolator());
		rotAnim.setDuration(300);
		rotAnim.setRepeatCount(Animation.INFINITE);
		loadingIcon.startAnimation(rotAnim);
	}
	
	public void showError()
	{
		titleText.setText(R.string.base_server_error_tip);
		loadingIcon.clearAnimation();
	}

}
