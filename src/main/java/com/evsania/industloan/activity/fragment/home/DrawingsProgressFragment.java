/*
 * Shows the cash withdrawal page of the home screen in one of two states, chosen from
 * homeStatus.status. Status 9 fills the in-progress layout from withDrawalIng. Status 10 fills the
 * finished layout from repayment only when the stored flag "is_show_apply_drawings_fragment" is
 * true; otherwise it caches the status and broadcasts a home update instead. Both show methods
 * share showExpectTime and showBankAccount, and they tag the service charge icon with 1 or 2 so
 * onClick can tell which state is on screen. Tapping the acknowledge button clears the flag, so a
 * later visit in state 10 goes straight to the broadcast.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.TipDialog;

/**
 * 提现 -- 申请提现中
 */
public class DrawingsProgressFragment extends BaseHomeFragment implements View.OnClickListener{
	private View rootView;
	private Activity activity;
	private ImageView topStatusIcon;
	private TextView topStatusText;
	private TextView viewProgressButton;
	private TextView moneyTypeText;
	private TextView accountMoneyText;
	private TextView accountBankText;
	private TextView dueTimeText;
	private TextView serviceChargeText;
	private View serviceChargeLayout;
	private TextView freeAmountText;
	private ImageView serviceChargeIcon;//服务费图标

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and filled only on the first call; later calls return the same tree
		// without re-reading homeStatus.
		if(null == rootView){
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_progress, null);
			initViews();
			if(9 == homeStatus.status){
				showWithdrawing();
			}else if(10 == homeStatus.status){
				// This flag decides whether the finished result is shown; the acknowledge button
				// in onClick sets it back to false.
				boolean boo = PreferenceStore.getBoolean("is_show_apply_drawings_fragment", false);
				if(boo){
					showRepaymentResult();
				}else{
					//老顾客提现成功
					DataCache.getInstance().put("HOME_STATUS_INFO", homeStatus);
					// The status is put in DataCache before the broadcast, the same order the
					// acknowledge button uses.
					ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
				}
			}
		}else{
			// A view may have only one parent, so the cached tree is detached from its old
			// container before the framework attaches it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(null!= parent) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	private void initViews() {
		topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
		topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);
		
		viewProgressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
		viewProgressButton.setOnClickListener(this);
		
		accountMoneyText = (TextView) rootView.findViewById(R.id.tv_account_money);
		accountBankText = (TextView) rootView.findViewById(R.id.tv_account_bank);
		dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);
		moneyTypeText = (TextView) rootView.findViewById(R.id.tv_money_type);
		
		rootView.findViewById(R.id.tv_drawings_i_know).setOnClickListener(this);
		//服务费
		serviceChargeLayout = rootView.findViewById(R.id.service_charge_layout);
		serviceChargeText = (TextView) rootView.findViewById(R.id.tv_service_charge);
		// Hidden until a show method makes it visible, so with any other status it stays hidden.
		serviceChargeLayout.setVisibility(View.GONE);
		
		serviceChargeIcon = (ImageView) rootView.findViewById(R.id.iv_service_charge);
		serviceChargeIcon.setOnClickListener(this);
		
		freeAmountText = (TextView) rootView.findViewById(R.id.tv_freeamount_money);
		
	}
	
	//根据服务费是否抵扣成功更新服务费提示
	private void updateServiceCharge(boolean isdeduction){
		if(isdeduction){
			serviceChargeText.setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.GONE);
		}else{
			serviceChargeText.setText(getString(R.string.deduction_service_fail));
			rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.VISIBLE);
		}
	}
	
	//状态9页面：提现中
	void showWithdrawing()
	{
		// When withDrawalIng is null nothing is filled, and the layout keeps its inflated
		// defaults.
		if(homeStatus.withDrawalIng != null)
		{
			topStatusIcon.setImageResource(R.mipmap.ic_dur_mon);
			showExpectTime(homeStatus.withDrawalIng.expecttime,R.string.drawings_progress_account_time);
			
			moneyTypeText.setText(R.string.drawings_progress_account_money_lable);
			// In this state the amount shown is factamount, while the finished state shows
			// applyamount.
			accountMoneyText.setText(StringUtils.formatYuan(homeStatus.withDrawalIng.factamount));
			
			//服务费
			rootView.findViewById(R.id.rel_service_layout).setVisibility(View.VISIBLE);
			freeAmountText.setText(StringUtils.formatYuan(homeStatus.withDrawalIng.feeamount));
			serviceChargeLayout.setVisibility(View.VISIBLE);
			serviceChargeText.setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.GONE);
			// Tag 1 makes a tap on the icon open the rate calculation web page instead of the
			// dialog.
			serviceChargeIcon.setTag(Integer.valueOf(1));
			
			//最下面一行提示
			rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.GONE);
			
			showBankAccount(homeStatus.withDrawalIng.bankkNumber,homeStatus.withDrawalIng.bankName);
			
			final String dueTImeStrWithFullTime = DateUtil.formatDashDate(homeStatus.withDrawalIng.repaytime, 
					"yyyy-MM-dd HH:mm:ss");
			dueTimeText.setText(dueTImeStrWithFullTime);
		}
		
	}
	
	//状态10页面：提现成功
	void showRepaymentResult(){
		// showServiceChargeDialog reads repayment without a check; it is reached only through tag
		// 2, which is set here after this null check.
		if(homeStatus.repayment != null)
		{
			topStatusIcon.setImageResource(R.mipmap.ic_dur_happy);
			showExpectTime(homeStatus.repayment.expecttime,R.string.drawings_progress_account_time_finish);
			moneyTypeText.setText(R.string.drawings_progress_account_money_lable);
			accountMoneyText.setText(StringUtils.formatYuan(homeStatus.repayment.applyamount));
			rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.VISIBLE);
			
			freeAmountText.setText(StringUtils.formatYuan(homeStatus.repayment.feeamount));
			
			showBankAccount(homeStatus.repayment.bankkNumber,homeStatus.repayment.bankName);
			
			final String dueTImeStrWithFullTime = DateUtil.formatDashDate(homeStatus.repayment.repaytime,
					"yyyy-MM-dd HH:mm:ss");
			dueTimeText.setText(dueTImeStrWithFullTime);
			((TextView)rootView.findViewById(R.id.tv_content)).setText(R.string.drawings_progress_user_tips_3);
			//服务费
			rootView.findViewById(R.id.rel_service_layout).setVisibility(View.VISIBLE);
			serviceChargeLayout.setVisibility(View.VISIBLE);
			serviceChargeIcon.setTag(Integer.valueOf(2));
			// isSuccessFeeamount decides between hiding the charge hint and showing the failure
			// text with its right-side view.
			updateServiceCharge(homeStatus.repayment.isSuccessFeeamount);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 22);
			break;
		case R.id.tv_drawings_i_know:
			//老顾客提现成功
			DataCache.getInstance().put("HOME_STATUS_INFO", homeStatus);
			// Clearing the flag makes the next creation in state 10 take the broadcast branch
			// instead of showing this result again.
			PreferenceStore.put("is_show_apply_drawings_fragment", Boolean.valueOf(false));
			
			ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
			break;
		case R.id.iv_service_charge:
			Object tag = serviceChargeIcon.getTag();
			// A missing or non-Integer tag means no show method has run, and the tap does nothing.
			if(tag != null && tag instanceof Integer){
				int number = ((Integer)tag).intValue();//1 提现申请中    2提现成功
				if(number == 2){
					showServiceChargeDialog();
				}else{
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.h5_rate_calculate_title));
				// The page URL comes from preferences under "rate_calculate_url" and is passed
				// with the title to WebActivity.
				String rateUrl = PreferenceStore.getString("rate_calculate_url");
				bundle.putString("url", rateUrl);
				ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
				}
			}
			break;
		}
	}
	//老顾客提现成功页面点击服务费问号，显示弹框
	private void showServiceChargeDialog(){
		final TipDialog dialog = new TipDialog(activity);
		String message = null;
		if(homeStatus.repayment.isSuccessFeeamount){
			// Both amounts are cast to int before formatting, which drops any fraction: an
			// applyamount of 1500.8 is shown as 1500.
			message = String.format(getString(R.string.deduction_service_success_tip), (int)homeStatus.repayment.applyamount, (int)homeStatus.repayment.feeamount);
		}else{
			message = String.format(getString(R.string.deduction_service_fail_tip), (int)homeStatus.repayment.applyamount, (int)homeStatus.repayment.feeamount);
		}
		dialog.setMessage(message);
		dialog.setMessageAlign(Gravity.LEFT);
		dialog.setTitleVisible(false);
		dialog.setCancelable(true);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	//显示预计到账时间
	void showExpectTime(String dateTime,int rResId){
		// An empty time leaves the top status text unchanged.
		if(!StringUtils.isEmpty(dateTime)){
			// The last three characters are cut off before the value is wrapped in a red font tag:
			// a 19-character time string keeps its first 16 characters.
			String dateValue = "<font color='red'>"+ StringUtils.substringRange(dateTime, 0, dateTime.length()-3) + "</font>";
			String msgString = String.format(getString(
					rResId), dateValue);
			// Html.fromHtml turns the font tag into coloured text inside the formatted resource
			// string.
			topStatusText.setText(Html.fromHtml(msgString));
		}
	}
	
	//显示银行信息	
	void showBankAccount(String cardnum,String bankname){
		if(!StringUtils.isEmpty(cardnum)){
			// Only the last four characters of the card number are shown: bank name B with card
			// 123456789 gives "B (尾号:6789)".
			String value = bankname + " (尾号:"+StringUtils.substringFrom(cardnum, cardnum.length() - 4)+")";
			accountBankText.setText(value);
		}
	}

	
}
