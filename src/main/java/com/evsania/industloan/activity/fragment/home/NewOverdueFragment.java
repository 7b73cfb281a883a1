/*
 * Shows the overdue repayment page for a returning customer. bindData fills the overdue days,
 * remaining amount, period count, bank card and any failure message from homeStatus.repayment.
 * When the base class supplied no status, it falls back to a status object left in DataCache, and
 * it closes the activity when there is none. The user can repay now or in full through links from
 * homeStatus.showNextMap, view progress, or change the bank card in ArchivesActivity; a successful
 * change comes back through onActivityResult and rebinds the page. Replies from the LoanApplyView
 * module arrive in handleMessage4, where success broadcasts a home update.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.BankCardUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;

/**
 * 老顾客逾期页面
 */
public class NewOverdueFragment extends BaseHomeFragment implements View.OnClickListener {
	
	private View rootView;
	private Activity activity;
	private LoanApplyView repaymentRequest;
	private TextView topStatusText;//逾期状态
	private TextView overdueErrorText;//逾期错误提示
	private TextView accountMoneyText;//应还款总额
	private TextView overdueStagesText;//分期数
	private ImageView bankIcon;//银行卡logo
	private TextView bankInfoText;//银行卡信息
	private AffirmCancelDialog loadingDialog;
	private TextView modifyText;//修改文字
	/**
	 * Copied from homeStatus.repayment on each bindData run.
	 */
	private String bankNumber;
	private String bankName;
	private String statusTitle;//逾期状态标题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(null == rootView){
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_new_overdue, null);
			initViews();
			bindData();
		}else{

			// A view may have only one parent, so the reused tree is detached from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(null!= parent) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	//初始化控件
	private void initViews()
	{
		topStatusText = (TextView)rootView.findViewById(R.id.tv_top_status);
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
		
		overdueErrorText = (TextView)rootView.findViewById(R.id.tv_overdue_error_tips);
		accountMoneyText = (TextView)rootView.findViewById(R.id.tv_account_money);
		overdueStagesText = (TextView)rootView.findViewById(R.id.tv_overdue_by_stages);
		bankIcon = (ImageView)rootView.findViewById(R.id.iv_bank_icon);
		bankInfoText = (TextView)rootView.findViewById(R.id.tv_bank_info);
		modifyText = (TextView)rootView.findViewById(R.id.tv_modify);
		modifyText.setOnClickListener(this);
		
		rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);
		rootView.findViewById(R.id.tv_repaynent_all_money).setOnClickListener(this);
	}
	
	private void bindData() {
		// When the base class supplied no homeStatus, it is taken from DataCache and then removed
		// there, so the cached object is read only once.
		if(null==homeStatus){
			homeStatus = DataCache.getInstance().get("HOME_STATUS_INFO", HomeStatusInfo.class);
			DataCache.getInstance().remove("HOME_STATUS_INFO");
		}
		if(null == homeStatus) {
			// Without status data there is nothing to bind, so showProgress is called with a short
			// text and the hosting activity is finished.
			showProgress("参数丢失");
			activity.finish();
			return;
		}
		// diffcount is used as an absolute value: -8 and 8 both give 8 days.
		int day = homeStatus.repayment.diffcount;
		if(day<0) {
			day = -day;
		}
		String statusString = null;
		// Up to five days uses a fixed label; beyond that the day count goes in red into the
		// second label, so 8 days shows a red 8.
		if(day<=5) {
			statusString = getString(R.string.new_overdue_status_lable_1);
		}else {
			String value = "<font color='red'>"+day+"</font>";
			statusString = String.format(getString(R.string.new_overdue_status_lable_2), value);
		}
		topStatusText.setText(Html.fromHtml(statusString));
		accountMoneyText.setText(StringUtils.formatYuan(homeStatus.repayment.surplusAmount));
		overdueStagesText.setText("共"+homeStatus.repayment.periodnum+"期");
		
		//银行卡信息
		bankNumber = homeStatus.repayment.bankkNumber;
		bankName = homeStatus.repayment.bankName;
		// The label is the bank name plus the last four card characters in full-width brackets:
		// bank B with card 123456789 gives "B（尾号6789）".
		if (!StringUtils.isEmpty(bankNumber)) {
			String number  = StringUtils.substringFrom(bankNumber, bankNumber.length()-4);
			String value = bankName.concat("（尾号").concat(number).concat("）");
			bankInfoText.setText(value);
		}

		if (StringUtils.isNotEmpty(homeStatus.repayment.bankLogo)) {
			// The same placeholder drawable is passed for both image arguments.
			ImageLoader.getInstance().loadImage(activity,homeStatus.repayment.bankLogo,bankIcon,
					R.drawable.bg_img_loadig,R.drawable.bg_img_loadig);
		}
		
		// The failure block is shown only when errormsgAll is non-empty; parts A, B and C are then
		// added in that order, each only when it is non-empty.
		if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgAll)) {
			statusTitle = "逾期还款失败";
			// Five non-breaking spaces indent the start of the HTML message.
			StringBuilder builder = new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgA)) {
				builder.append("<font color='#ababab'>");
				builder.append(homeStatus.repayment.errormsgA);
				builder.append("</font>");
			}
			
			if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgB)) {
				builder.append("<font color='#f04141'>");
				builder.append(homeStatus.repayment.errormsgB);
				// When C follows, a full-width comma goes inside the red span: with A, B and C all
				// set, the text is grey A, red "B，", grey C.
				if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
					builder.append("，");
					builder.append("</font>");
				}else {
					builder.append("</font>");
				}
			}
			if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
				builder.append("<font color='#ababab'>");
				builder.append(homeStatus.repayment.errormsgC);
				builder.append("</font>");
			}
			overdueErrorText.setText(Html.fromHtml(builder.toString()));
			rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.VISIBLE);
			overdueErrorText.setVisibility(View.VISIBLE);
		}else {
			statusTitle = "逾期";
			overdueErrorText.setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1000 is the request code openArchives uses, so this case handles the return from
		// ArchivesActivity.
		case 1000://修改银行信息返回
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean ischange = data.getBooleanExtra("isSuccess",
							false);
					// The page is refreshed only when the result carries isSuccess as true.
					if (ischange) {
						refreshBankInfo();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 刷新银行信息
	private void refreshBankInfo() {
		// The new card is read from BankCardUtils and written into homeStatus.repayment, then
		// bindData redraws the whole page; with no card info nothing changes.
		BankUserRrecord info = BankCardUtils.getBankCardInfo();
		if (null != info) {
			homeStatus.repayment.bankName = info.bankName;
			homeStatus.repayment.bankkNumber = info.bankNumber;
			homeStatus.repayment.bankLogo = info.bankLogo;
			bindData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_repayment://立即还款
			// Repay now is allowed only when isDayRepayment is set; otherwise repayment.content is
			// shown as a toast if it is non-empty.
			if(homeStatus.repayment.isDayRepayment){
				if(null != homeStatus.showNextMap){
					// With no showNextMap, or no entry under this key, the tap does nothing.
					HomeStatusInfo.ShowNext showNext = homeStatus.showNextMap.get("home_overdue_url");
					if(null == showNext){
						return;
					}		
					
					// Type 1 opens the URL inside WebActivity after putting the repayment id in
					// DataCache; any other type goes to ActivityNavigator.openUrl.
					if(showNext.type ==1 ){
						DataCache.getInstance().put("repaymentId", homeStatus.repayment.repaymentID);
						Bundle bundle = new Bundle();
						bundle.putString("url", showNext.url);
						// An empty title falls back to a string resource.
						String title = StringUtils.isEmpty(showNext.title) ? activity.getString(R.string.overdue_repayment_web_title):showNext.title;
						bundle.putString("title", title);
						ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle,false);
					}else{
						ActivityNavigator.openUrl(activity, showNext.url);
					}
				 	
				}
			}else{
				if(StringUtils.isNotEmpty(homeStatus.repayment.content)){
					showToast(homeStatus.repayment.content);
				}		
			}
			break;			
		case R.id.tv_view_progress:
			Bundle bundle = new Bundle();
			// The current status is passed along with type 22, so the progress screen receives it.
			bundle.putInt("homeStatus", homeStatus.status);
			FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22,bundle);
			break;           
		case R.id.tv_repaynent_all_money://全额还款
			// Full repayment follows the same link rules as repay now under the key
			// "homeoneclear2url", but without the isDayRepayment check.
			if(null!=homeStatus.showNextMap){
				HomeStatusInfo.ShowNext showNext = homeStatus.showNextMap.get("homeoneclear2url");
				if(null == showNext){
					return;
				}
				if(showNext.type ==1 ){
					DataCache.getInstance().put("repaymentId", homeStatus.repayment.repaymentID);
					Bundle bundle2 = new Bundle();
					bundle2.putString("url", showNext.url);
					String title = StringUtils.isEmpty(showNext.title) ? activity.getString(R.string.base_repayment_all_money):showNext.title;
					bundle2.putString("title",title);
					ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle2, false);
				}else{
					ActivityNavigator.openUrl(activity, showNext.url);
				}
			}
			break;
		case R.id.tv_modify://修改银行信息
			openArchives();
			break;
		}
	}
	
	private void openArchives() {

		// Request code 1000 ties this launch to the case handled in onActivityResult; 101 is the
		// type passed for ArchivesActivity.
		FragmentFactory.startActivityForResultWithType(activity,
				ArchivesActivity.class, 101,
				1000);

	}
	
	@Override
	protected void handleMessage4(Message msg) {
		super.handleMessage4(msg);
		if(msg.what == 1048579){
			DynaCommonResult info = (DynaCommonResult)msg.obj;
			// Any retcode other than 200 shows the reply's msg and stops; 200 sends the home
			// update broadcast.
			if(info.retcode != 200){
				showToast(info.msg);
				return;
			}else{
				ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
			}
		} else if (msg.what == 1048580) {
			showToastRes(R.string.base_server_error_tip);
	
		} 
	}

	@Override
	protected void initView() {
		// Fetched from ModuleRegistry here for the repayment requests.
		repaymentRequest = ModuleRegistry.get(LoanApplyView.class);
	}
	
    @Override
    public void trackPageResume() {
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(loadingDialog!=null)
    	{
    		// A dialog still showing when the fragment is destroyed is dismissed, so its window is
    		// not left attached to a finishing activity.
    		if(loadingDialog.isShowing())
    		{
    			loadingDialog.dismiss();
    		}
    	}
    }
}
