/*
 * Shows the current loan's progress: the amount, date and period count in a header, and a list of
 * progress steps fetched with loanApi.sendCaptcha(captype) when the view is first built. initData
 * reads homeStatus and captype from the launching intent, and updateHeader picks the title and
 * header visibility from the HOME_STATUS value cached in DataCache. handleMessage4 turns a good
 * progress response into list rows through showProgress(ResultItem). A good result of the other
 * message kind starts a silent reload and sets reloadState to 1, and the next good progress
 * response moves it to 2. The error view's reload control repeats the fetch with a dialog.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.ProgressAdapter;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.ProgressItem;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度查询 activity fragment
 *
 */
public class ProgressFragment extends BasicFragment implements OnClickListener {

	private View rootView15;
	private Activity activity;

	private HomeView loanApi;

	private RecyclerView progressList;
	private ProgressAdapter adapter;

	private TextView titleView;
	private TextView loanAmountView;
	private TextView loanTimeView;
	private TextView periodView;

	private String headTitle;
	private String homeStatus;
	/**
	 * Starts at -1, then takes the intent's homeStatus extra, and is set to 11 once a reload
	 * started by the 1048579 branch succeeds.
	 */
	private int homeStatusCode = -1;
	private String captype;

	private NoNetRefreshView errorView;

	/**
	 * reloadState =1  重新加载HOME数据
	 * reloadState =2  HOME数据加载成功
	 */
	private int reloadState = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated once; later calls detach the cached view from its old parent before returning
		// it.
		if (rootView15 == null) {
			activity = getActivity();

			rootView15 = activity.getLayoutInflater().inflate(
					R.layout.fragment_progress, null);

			// Views are bound before initData, whose updateHeader writes titleView, and before
			// loadProgress, whose answer fills the adapter.
			redirectToLogin();

			initData();

			loadProgress(true);

		} else {
			ViewGroup p = (ViewGroup) rootView15.getParent();
			if (p != null) {
				p.removeView(rootView15);
			}
		}

		return rootView15;
	}

	void redirectToLogin() {
		errorView = (NoNetRefreshView) rootView15.findViewById(R.id.load_error_view);
		errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
		rootView15.findViewById(R.id.header_back).setOnClickListener(this);
		titleView = (TextView) rootView15.findViewById(R.id.header_title);

		loanAmountView = (TextView) rootView15.findViewById(R.id.tv_progress_borrow_money);
		loanTimeView = (TextView) rootView15.findViewById(R.id.tv_progress_borrow_time);
		periodView = (TextView) rootView15.findViewById(R.id.tv_progress_borrow_period);

		progressList = (RecyclerView) rootView15.findViewById(R.id.rv_progress);
		progressList.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new ProgressAdapter(activity);
		progressList.setAdapter(adapter);
		adapter.setOnOperationClickListener(new ProgressAdapter.OnOperationClickListener() {
			@Override
			public void onOperationClick(View view, int position) {
			}
		});

	}


	void initData() {

		// Without an intent, homeStatusCode stays -1 and captype stays null, and that null is what
		// sendCaptcha receives.
		if (activity.getIntent() != null) {
			homeStatusCode = activity.getIntent().getIntExtra("homeStatus", -1);
			captype = activity.getIntent().getStringExtra("captype");
		}
		updateHeader();

	}

	void loadProgress(boolean isShowDialog) {
		if (isShowDialog) {
			showProgress(R.string.base_dialog_text_request);
		}
		loanApi.sendCaptcha(captype);
	}

	/**
	 * Overload of showProgress that takes the response body rather than a string resource. It
	 * expects the payload under data; loaninfo is optional and, when present, fills the three
	 * header fields.
	 */
	void showProgress(ResultItem data) {

		ResultItem resultItem = (ResultItem) data.get("data");

		ResultItem loanInfo = (ResultItem) resultItem.get("loaninfo");
		if (loanInfo != null) {
			// For example a totalperiod of 12 shows as 共12期; the loan time is reformatted to
			// yyyy-MM-dd and the amount formatted as yuan.
			periodView.setText("共" + loanInfo.getString("totalperiod") + "期");
			loanTimeView.setText(DateUtil.formatDashDate(loanInfo.getString("loantime"), "yyyy-MM-dd"));
			loanAmountView.setText(StringUtils.formatYuan(loanInfo.getDouble("loanamount")));
		}

		List<ResultItem> progressList = resultItem.getItems("progress");
		// A missing or empty progress list returns before setItems, so rows from an earlier
		// response stay on screen.
		if (progressList == null || progressList.size() == 0) {
			return;
		}

		List<ProgressItem> items = new ArrayList<>();
		ProgressItem item;
		ResultItem progress;
		ResultItem bankInfo;
		for (int i = 0; i < progressList.size(); i++) {
			item = new ProgressItem();
			progress = progressList.get(i);
			// Keys land in differently named fields: desc goes to amount, progressTime to code,
			// period to sortOrder, isRepayment to type, isModify to remark and bankname to note.
			// Both booleans default to false.
			item.title = progress.getString("status");
			item.amount = progress.getString("desc");
			item.code = progress.getString("progressTime");
			item.sortOrder = progress.getString("period");
			item.type = progress.getBoolean("isRepayment", false);
			item.remark = progress.getBoolean("isModify", false);
			// Bank name and number are set only when the step carries a bankinfo object.
			bankInfo = (ResultItem) progress.get("bankinfo");
			if (bankInfo != null) {
				item.note = bankInfo.getString("bankname");
				item.bankNumber = bankInfo.getString("banknumber");
			}
			items.add(item);
		}
		adapter.setItems(items);
	}

	@Override
	protected void initView() {
		loanApi = ModuleRegistry.get(HomeView.class);
	}

	@Override
	protected void handleMessage4(Message msg) {
		super.handleMessage4(msg);
		if (msg.what == 1610612751) {
			DynaCommonResult data = (DynaCommonResult) msg.obj;
			if (200 != data.retcode) {
				showToast(data.msg);
				errorView.stopLoading();
				return;
			}

			//如果更新成功 以及 再次刷新
			if (reloadState == 1) {
				// The move to 2 happens once; later good responses leave reloadState at 2.
				reloadState = 2;
				homeStatusCode = 11;
			}

			// updateHeader rereads HOME_STATUS after every good response, so the title and header
			// follow the cached value.
			showProgress(data.data);
			rootView15.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
			updateHeader();
			errorView.setVisibility(View.GONE);
		} else if (msg.what == 1610612752) {
			showToastRes(R.string.base_server_error_tip);

		} else if (msg.what == 1048579) {
			DynaCommonResult data = (DynaCommonResult) msg.obj;
			if (200 != data.retcode) {
				showToast(data.msg);
				return;
			}

			// Marks the reload so the next good progress response sets reloadState to 2, then
			// refetches without a dialog.
			reloadState = 1;
			loadProgress(false);
			rootView15.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
			updateHeader();
			errorView.setVisibility(View.GONE);
		} else if (msg.what == 1048580) {
			showToastRes(R.string.base_server_error_tip);
			// In the shown code, this is the only branch that dismisses the progress dialog
			// itself.
			dismissProgress();
		} else if (msg.what == 1000007) {
			rootView15.findViewById(R.id.fragment_progress_content).setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		// Skipped when a non-200 result returns early; the progress branch stops the spinner
		// before returning.
		errorView.stopLoading();
	}


	/**
	 * go back
	 */
	@Override
	public void goBack() {
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back: {
			goBack();
			break;
		}
		case R.id.click_to_reload: {
			errorView.startLoading();
			loadProgress(true);
			break;
		}
		default: {
			break;
		}
		}
	}

	private void updateHeader() {
		// Each of the five listed statuses hides the loan header and uses the detail title; any
		// other value shows the header with the open-account title.
		homeStatus = DataCache.getInstance().getString("HOME_STATUS");
		// 以下首页状态隐藏头部
		if (homeStatus.equals("DATA")
				|| homeStatus.equals("DATAING")
				|| homeStatus.equals("PREP")
				|| homeStatus.equals("APPROVALING")
				|| homeStatus.equals("REFUSE")) {
			rootView15.findViewById(R.id.headcontent).setVisibility(View.GONE);
			headTitle = getString(R.string.progress_borrow_detail_title);
		} else {
			rootView15.findViewById(R.id.headcontent).setVisibility(View.VISIBLE);
			headTitle = getString(R.string.progress_open_account_title);
		}
		titleView.setText(headTitle);
	}


	/**
	 * Left empty, so this fragment does nothing in the base class's resume tracking hook.
	 */
	@Override
	public void trackPageResume() {
	}


}
