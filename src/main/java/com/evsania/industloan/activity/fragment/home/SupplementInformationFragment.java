/*
 * Shows the supplementary-information screen: four entry rows (the Tencent and operator rows
 * hidden), a countdown, and submit and quit buttons. On first creation it wires the views, starts
 * a once-per-second countdown on the fragment handler and asks the HomeView presenter for config.
 * Replies arrive in handleMessage4, which refreshes each row's status or ends the countdown. Each
 * row's view tag holds a Boolean meaning "authorized", and the operator and credit-card rows open
 * SecurityActivity only while it is false; their results come back through onActivityResult. When
 * the countdown runs out, or a submission reply with retcode 200 or 1260000 arrives, a home-update
 * broadcast with code 4 is sent.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.ItemEnterView;
import com.evsania.industloan.view.SuppInforLoadingView;
import com.evsania.industloan.view.TipDialog;

import java.util.List;

/**
 * 补充资料界面
 */
public class SupplementInformationFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Built once and reused, so views and listeners are wired only on the first onCreateView.
     */
    private View rootView;
    private Activity activity;

    /**
     * 互联网征信授权
     */
    private ItemEnterView tencentItem;
    /**
     * 芝麻信用认证
     */
    private ItemEnterView creditSesameItem;
    /**
     * 手机运营商
     */
    private ItemEnterView operatorItem;
    /**
     * 信用卡账单信息
     */
    private ItemEnterView creditCardItem;

    private TextView countDownText;
    private SuppInforLoadingView loadingView;
    private StringBuilder textBuilder;

    // 提交协议 1:同意 2:拒绝
    private String submitType = "1";

    /**
     * Assigned in initView from ModuleRegistry; initData and onResume call it, so it must be set
     * before onCreateView.
     */
    private HomeView presenter;

    // 倒计时
    private long countdownMillis = 1800000;

    // 更新倒计时
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reaching zero or below ends the countdown: the home screen is told to update, no
            // further tick is scheduled and the loading animation stops.
            if (countdownMillis <= 0) {
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 4);
                getHandler().removeCallbacks(this);
                Logger.debug(tag, "倒计时结束通知首页刷新数据");
                loadingView.stopAnimation();
            } else {
                // Subtracts before displaying, so the first tick already shows one second less;
                // from 1800000 it shows 剩余29分59秒.
                countdownMillis -= 1000;
                // Splits the remaining time into minutes and seconds, e.g. 1799000 ms gives 1799
                // s, then 29 minutes and 59 seconds.
                int second = (int) countdownMillis / 1000;
                int minute = second / 60;
                second = second % 60;
                String text = "剩余" + formatTwoDigits(minute) + "分" + formatTwoDigits(second) + "秒";
                countDownText.setText(text);
                Logger.info(tag, text);
                loadingView.updateProgress(countdownMillis);
                // Reposts itself, so the countdown keeps running until it hits zero or
                // handleMessage4 removes the callbacks.
                getHandler().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation the layout is inflated, then views are bound, and then initData starts
        // the countdown and the config load.
        if (rootView == null) {
            activity = getActivity();
            LayoutInflater inflater1 = activity.getLayoutInflater();
            rootView = inflater1.inflate(R.layout.fragment_supplement_infomation, null);
            redirectToLogin();
            initData();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Finds the rows, the countdown text, the buttons and the loading view; each row starts with
     * tag false (not yet authorized).
     */
    private void redirectToLogin() {
        tencentItem = (ItemEnterView) rootView.findViewById(R.id.item_tencent);
        tencentItem.setOnClickListener(this);
        tencentItem.setTag(false);
        tencentItem.setVisibility(View.GONE);

        creditSesameItem = (ItemEnterView) rootView.findViewById(R.id.item_credit_sesame);
        creditSesameItem.setOnClickListener(this);
        creditSesameItem.setTag(false);

        operatorItem = (ItemEnterView) rootView.findViewById(R.id.item_operator);
        operatorItem.setOnClickListener(this);
        operatorItem.setTag(false);
        operatorItem.setVisibility(View.GONE);

        creditCardItem = (ItemEnterView) rootView.findViewById(R.id.item_credit_card);
        creditCardItem.setOnClickListener(this);
        creditCardItem.setTag(false);

        countDownText = (TextView) rootView.findViewById(R.id.tv_count_down_time);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_quit).setOnClickListener(this);
        loadingView = (SuppInforLoadingView) rootView.findViewById(R.id.supplement_loading_view);
    }


    /**
     * 绑定数据
     */
    private void initData() {
        // Without homeStatus.prep the 30-minute default is kept; countdowntime is in seconds, e.g.
        // 600 becomes 600000 ms and is first shown as 剩余09分59秒.
        if (homeStatus != null && homeStatus.prep != null) {
            countdownMillis = homeStatus.prep.countdowntime * 1000L;
        }
        // The first tick runs as soon as the handler reaches it, then repeats every second.
        getHandler().post(runnable);
        textBuilder = new StringBuilder();
        showProgress(R.string.base_dialog_text_loading);
        presenter.loadConfig();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_tencent) {
            showToast("未实现");
        } else if (id == R.id.item_credit_sesame) {
            // The Zhima auth URL comes from the current user; an empty one shows a tip instead of
            // opening WebActivity.
            String url = UserContext.getCurrentUser().zmxyAuthUrl;
            if (StringUtils.isNotEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", getString(R.string.limit_zmxx_web_title));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
            } else {
                showToastRes(R.string.zmxx_url_null_tips);
            }
        } else if (id == R.id.item_operator) {
            // Tag false means not yet authorized; once a row is marked done, clicks on it do
            // nothing. Request code 100 lets onActivityResult route the result to this row.
            boolean status = (boolean) v.getTag();
            if (!status) {
                Bundle bundle = new Bundle();
                bundle.putInt("authstatus", 0);
                startSecurityActivity(25, bundle, 100);
            }
        } else if (id == R.id.item_credit_card) {
            boolean status = (boolean) v.getTag();
            if (!status) {
                // SecurityActivity type 11 with request code 200, which onActivityResult maps to
                // the credit-card row.
                startSecurityActivity(11, null, 200);
            }
        } else if (id == R.id.tv_submit) {
            // Both buttons send the same request and differ only in submitType.
            submitType = "1";
            showProgress(R.string.base_dialog_text_submit);
            presenter.submitAgreement(submitType, "");
        } else if (id == R.id.tv_quit) {
            submitType = "2";
            showProgress(R.string.base_dialog_text_submit);
            presenter.submitAgreement(submitType, "");
        }
    }

    /**
     * 跳转安全认证详情页面
     */
    void startSecurityActivity(int fragmentType, Bundle bundle, int requestCode) {
        // The fragment type is passed under the FRAGMNET_TYPE key and any bundle extras are merged
        // in; starting from the fragment delivers the result to this fragment's onActivityResult.
        Intent i = new Intent(activity, SecurityActivity.class);
        i.putExtra("FRAGMNET_TYPE", fragmentType);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads statuses on every resume, such as returning from SecurityActivity; on first
        // display this follows the load already started in initData.
        presenter.loadConfig();
    }

    /**
     * 更新条目状态
     *
     * @param authStatus 认证状态 0未认证 1已认证
     * @param enterView  待更新状态的条目
     */
    void updateItemStatus(int authStatus, ItemEnterView enterView) {
        // Status 1 clears the description, shows the right icon and marks the row done; 0 only
        // resets the tag, so a row already drawn as done keeps its icon; any other value changes
        // nothing.
        if (authStatus == 1) {
            enterView.setDescText(null);
            enterView.setRightView(R.mipmap.ic_t_right);
            enterView.setTag(true);
        } else if (authStatus == 0) {
            enterView.setTag(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent AuthData) {
        super.onActivityResult(requestCode, resultCode, AuthData);
        // Code 100 is the operator row and 200 the credit-card row; only RESULT_OK with isSuccess
        // true shows the matching tip and marks the row done.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isSuccess = AuthData.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    showTipDialog(getString(R.string.limit_au_tip));
                    updateItemStatus(1, operatorItem);
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && AuthData != null) {
                boolean isSuccess = AuthData.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    showTipDialog(getString(R.string.limit_cc_tip));
                    updateItemStatus(1, creditCardItem);
                }
            }
        }
    }

    @Override
    protected void initView() {
        presenter = ModuleRegistry.get(HomeView.class);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what == 1610612741) {
            DynaCommonResult ret = (DynaCommonResult) msg.obj;
            // A retcode of 200 or 1260000 ends the countdown just as reaching zero does, the
            // latter with an extra toast; any other retcode shows its message and leaves the
            // countdown running.
            if (ret.retcode == 200) {

            } else if (ret.retcode == 1260000) {
                showToast("您的申请已经提交，请耐心等待");
            } else {
                showToast(ret.msg);
                return;
            }
            // 删除倒计时
            getHandler().removeCallbacks(runnable);

            // 停止动画
            loadingView.stopAnimation();

            // 更新首页信息
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 4);

        } else if (msg.what == 1610612742) {
            // Both failure codes show the same generic server-error toast.
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 1610612743) {
            // Result carrying the per-item authorization list.
            updateAuthStatus((DynaCommonResult) msg.obj);
        } else if (msg.what == 1610612744) {
            showToastRes(R.string.base_server_error_tip);
        }
    }

    /**
     * 更新补充资料状态
     *
     * @param result 请求结果
     */
    void updateAuthStatus(DynaCommonResult result) {
        // Each data item has a type and an authstatus; e.g. type 2 with authstatus 1 marks the
        // operator row done. Unknown types are skipped, and an empty or missing list changes
        // nothing.
        if (result.retcode == 200) {
            List<ResultItem> dataList = result.data.getItems("data");
            if (dataList != null && dataList.size() > 0) {
                int type;
                int authStatus;
                for (ResultItem datum : dataList) {
                    authStatus = datum.getInt("authstatus");
                    type = datum.getInt("type");
                    switch (type) {
                        // 0:芝麻信用 1:腾讯征信 2:运营商授权 3:信用卡账单授权
                        case 0:
                            updateItemStatus(authStatus, creditSesameItem);
                            break;
                        case 1:
                            updateItemStatus(authStatus, tencentItem);
                            break;
                        case 2:
                            updateItemStatus(authStatus, operatorItem);
                            break;
                        case 3:
                            updateItemStatus(authStatus, creditCardItem);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // A non-200 retcode shows the server message and leaves the rows as they are.
            showToast(result.msg);
        }
    }

    /**
     * 格式化倒计时时间
     */
    private String formatTwoDigits(int time) {
        // Pads 0 to 9 to two digits, e.g. 7 becomes 07; 10 and above, and negative values, come
        // back unchanged.
        if (time >= 0 && time < 10) {
            return "0" + Integer.toString(time);
        }
        return time + "";
    }

    private void showTipDialog(String tip) {
        // One OK button that only dismisses the dialog; it is cancelable, so back also closes it.
        final TipDialog dialog = new TipDialog(activity);
        dialog.setMessage(tip);
        dialog.setMessageAlign(3);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
