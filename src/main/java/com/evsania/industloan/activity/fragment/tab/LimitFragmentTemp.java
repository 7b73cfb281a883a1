/*
 * Shows a loan-limit screen that switches among four status panels and a list of task items with
 * finished markers. onResume calls loadStatus. When the user is logged in, loadStatus asks the
 * HomeView manager for data. The reply comes back through handleMessage4 to handleResult, which
 * marks each task item and then calls redirectToLogin. redirectToLogin maps the cached home
 * sub-status through mapStatus into limitStatus and shows the matching panel. limitStatus and
 * unfinishedCount are shared across these calls and also decide the tip texts, click handling and
 * activity results.
 */
package com.evsania.industloan.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.utils.HomeStatusHolder;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.LimitProgressView;
import com.evsania.industloan.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：提升中心界面
 */
public class LimitFragmentTemp extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Cached after the first inflation so later onCreateView calls reuse the same view tree and
     * its listeners instead of inflating again.
     */
    private View rootView;
    private Activity activity;
    private HomeView limitManager;
    /**
     * Holds a value from mapStatus: 10, 20, 21, 30, 31 or 100. The initial 0 matches no branch in
     * redirectToLogin, so the panels keep their current visibility until a status has been mapped.
     */
    private int limitStatus;//信息提升整体状态
    /**
     * handleResult resets this to 4 and setItemFinished subtracts one per finished item. Only two
     * item types are applied, so both finished gives 4 → 3 → 2, which is the value redirectToLogin
     * tests for the all-done texts.
     */
    private int unfinishedCount = 4; //默认4个未完成项

    private View frameNotLogin; //未登录或未开通
    private View frameApproval; //审批中
    private View frameNotPass;  //未通过
    private View framePass;     //已通过

    private TextView tvNotLoginOrNotOpen; //登录或是开通的文本
    private ImageView ivNotLoginOrNotOpen; //登录或是开通的图片
    private TextView tvNotLoginTips; //未登录的描述
    private TextView tvTaskTips; //任务描述

    private TextView tvNotPassTips; //未通过的描述
    private TextView tvNotPassCanModify; //终审未通过可修改资料
    private ImageView ivNotPass; //终审未通过

    /**
     * Every panel that showOnlyFrame may hide must be in this list; a panel left out would stay
     * visible alongside the chosen one.
     */
    private ArrayList<View> frames;
    /**
     * Mirrored into the tag of the login/open button. onClick reads that tag: 1 goes to login, 2
     * or 3 takes the open/modify path.
     */
    private int currentType = 1; //1:未登录 2：未开通

    private TextView tvPassTips; //终审已通过的描述
    private LimitProgressView progressView;

    private View crItem;
    private View tencentItem; //腾讯运营商
    private View auItem;
    private View ccItem;

    private Animation loadingAnim;
    private ImageView ivLoading; //转圈旋转的控件
    private TextView tvLimitLoading; //文本

    /**
     * Limits the loading dialog to the first loadStatus call, so later resumes refresh silently.
     */
    private boolean firstLoad = true;
    /**
     * Reused across clicks; each putInt or putIntegerArrayList overwrites the previous value under
     * the same key.
     */
    private Bundle extras = new Bundle();

    /**
     * Five entries in the same order as fillStatusList. onResume replaces it with the
     * ArchiveStatusManager selection when that is non-null.
     */
    private ArrayList<Integer> statusList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // On a repeated call the cached view may still be attached to its old container; a View
        // can have only one parent, so it is detached before being returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_limit, null);
            initViews();
            // Must follow initViews, because progressView is only found there.
            initProgressMax();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up every panel and item once and sets the initial state: each item gets tag 0 and a
     * hidden finished marker.
     */
    private void initViews() {
        //headerview
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.base_limit_title);

        frameNotLogin = rootView.findViewById(R.id.frame_not_login_or_not_open);
        tvNotLoginOrNotOpen = (TextView) frameNotLogin.findViewById(R.id.tv_not_login_or_not_open);
        tvNotLoginOrNotOpen.setOnClickListener(this);
        ivNotLoginOrNotOpen = (ImageView) frameNotLogin.findViewById(R.id._iv_not_login_or_not_open);
        tvNotLoginTips = (TextView) frameNotLogin.findViewById(R.id.tv_not_login_or_not_open_tips);
        tvTaskTips = (TextView) rootView.findViewById(R.id.tv_task_tips);

        frameApproval = rootView.findViewById(R.id.frame_approval);
        ivLoading = (ImageView) frameApproval.findViewById(R.id.iv_limit_loading);
        tvLimitLoading = (TextView) frameApproval.findViewById(R.id.tv_limit_loading);

        frameNotPass = rootView.findViewById(R.id.frame_not_pass);
        tvNotPassTips = (TextView) frameNotPass.findViewById(R.id.tv_not_pass_tips);
        ivNotPass = (ImageView) rootView.findViewById(R.id.iv_frame_not_pass);
        tvNotPassCanModify = (TextView) rootView.findViewById(R.id.tv_not_pass_can_modify);
        tvNotPassCanModify.setOnClickListener(this);

        framePass = rootView.findViewById(R.id.frame_pass);
        tvPassTips = (TextView) framePass.findViewById(R.id.tv_pass_tips);

        // Order matters only for iteration; showOnlyFrame compares by identity.
        frames = new ArrayList<>();
        frames.add(frameNotLogin);
        frames.add(frameApproval);
        frames.add(frameNotPass);
        frames.add(framePass);

        //个人认证中心
        crItem = rootView.findViewById(R.id.ll_cr_item);
        crItem.setOnClickListener(this);
        // onClick casts item tags straight to int, so each clickable item needs an Integer tag
        // before its first click; 0 means not finished.
        crItem.setTag(0); //未完成
        crItem.findViewById(R.id.iv_cr_finish).setVisibility(View.GONE);

        //腾讯
        tencentItem = rootView.findViewById(R.id.ll_tencent_item);
        tencentItem.setOnClickListener(this);
        tencentItem.setTag(0);
        tencentItem.findViewById(R.id.iv_tc_finish).setVisibility(View.GONE);

        //认证中心
        auItem = rootView.findViewById(R.id.ll_au_item);
        auItem.setOnClickListener(this);
        auItem.setTag(0);
        auItem.findViewById(R.id.iv_au_finish).setVisibility(View.GONE);

        //联系人
        ccItem = rootView.findViewById(R.id.ll_cc_item);
        ccItem.setOnClickListener(this);
        ccItem.setTag(0);
        ccItem.findViewById(R.id.iv_cc_finish).setVisibility(View.GONE);

        progressView = (LimitProgressView) rootView.findViewById(R.id.limit_progress_view);
        // Hidden until redirectToLogin reaches the passed status with home data available.
        progressView.setVisibility(View.GONE);

    }

    /**
     * 判断页面显示内容
     */
    void redirectToLogin() {
        //未登录时，直接显示  未登录标签
        if (!UserContext.isLoggedIn()) {
            // This logged-out path returns before reading homeStatus, so stale status from an
            // earlier session is never shown. Tip resource 0 hides the tip text.
            showOnlyFrame(frameNotLogin);
            setNotLoginHint(1, R.mipmap.bg_limit_dial, R.string.enhance_not_login_btn, 0);
            ivNotLoginOrNotOpen.setAlpha(0.05F);
            return;
        }

        // Re-read from the shared holder on every call, so a status updated elsewhere is picked up
        // here.
        homeStatus = HomeStatusHolder.homeStatusInfo;

        // With no cached home data, limitStatus keeps its previous value and the same panel is
        // chosen again.
        if (homeStatus != null) {
            limitStatus = mapStatus(homeStatus.subStauts);
        }

        if (limitStatus == 10) { //未开通
            showOnlyFrame(frameNotLogin);
            ivNotLoginOrNotOpen.setAlpha(0.5F);
            setNotLoginHint(2, R.mipmap.bg_limit_wh, R.string.enhance_not_open_btn, 0);


        } else if (limitStatus == 21) { //终审审批中
            showOnlyFrame(frameApproval);
            tvLimitLoading.setText(R.string.enhance_approval_tips);
            // A fresh animation is loaded each time; onResume restarts it for statuses 20 and 21
            // after the fragment returns.
            loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
            ivLoading.startAnimation(loadingAnim);



        } else if (limitStatus == 20) {
            showOnlyFrame(frameApproval);
            tvLimitLoading.setText(R.string.enhance_approval_tips);
            loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
            ivLoading.startAnimation(loadingAnim);

        } else if (limitStatus == 30) { //未通过 可修改
            showOnlyFrame(frameNotPass);
            tvNotPassCanModify.setVisibility(View.VISIBLE);
            ivNotPass.setAlpha(0.5F);

        } else if (limitStatus == 31) { //未通过 不可修改
            showOnlyFrame(frameNotPass);
            tvNotPassCanModify.setVisibility(View.GONE);

            // 2 means both tracked items (types 0 and 3) reported finished in the last result.
            if (unfinishedCount == 2) {
                tvNotPassTips.setText(R.string.enhance_not_pass_can_not_tips);
            } else {
                tvNotPassTips.setText(R.string.enhance_not_pass_can_modify_tips);
            }

        } else if (limitStatus == 100) {
            showOnlyFrame(framePass);

            if (unfinishedCount == 2) {

                tvPassTips.setText(R.string.enhance_pass_finish_tips);
                tvTaskTips.setText(R.string.enhance_task_finish_all);
            } else {
                tvPassTips.setText(R.string.enhance_pass_unfinish_tips);
            }

            if (homeStatus != null) {
                progressView.setVisibility(View.VISIBLE);
                // The cast drops any fraction; against the maximum of 25000, a money value of
                // 12500.9 draws as 12500, half the bar.
                progressView.setExtractiveValueWithAnim((int) homeStatus.money);
            }
        }

    }

    /**
     * 设置状态为 1或2  时， 登录与开通的提示文本
     */
    void setNotLoginHint(int type, int iv_resId, int tv_resId, int tip_resId) {
        // The type is kept both in the field and as the button tag, because onClick reads it from
        // the clicked view.
        currentType = type;
        ivNotLoginOrNotOpen.setImageResource(iv_resId); //图片
        tvNotLoginOrNotOpen.setTag(currentType); //给控件加标志
        tvNotLoginOrNotOpen.setText(tv_resId);  //文本
        if (tip_resId == 0) {
            // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift
            // between the two callers.
            tvNotLoginTips.setVisibility(View.INVISIBLE);
        } else {
            tvNotLoginTips.setVisibility(View.VISIBLE);
            tvNotLoginTips.setText(tip_resId);
        }
    }

    private void initProgressMax() {
        progressView.setmMax(25000);
    }

    /**
     * 进入界面成功，则执行请求插叙状态
     */
    private void loadStatus() {
        // The flag is cleared at once, so a later resume shows no dialog even if this first
        // request is still pending.
        if (firstLoad) {
            showProgress(R.string.base_dialog_text_loading);
            firstLoad = false;
        }
        if (UserContext.isLoggedIn()) {
            // The reply arrives asynchronously through handleMessage4; panels are chosen only
            // after it is handled.
            limitManager.loadConfig();
        } else {
            //没有登录，不请求
            showOnlyFrame(frameNotLogin);
            setNotLoginHint(1, R.mipmap.bg_limit_dial, R.string.enhance_not_login_btn, R.string.enhance_not_login_tips);
            ivNotLoginOrNotOpen.setAlpha(0.05F);
            //恢复初始状态
            resetItemStates();
            //关闭对话框
            dismissProgress();
        }
    }

    /**
     * 只显示一个View，其余隐藏
     */
    void showOnlyFrame(View frame) {
        // A view that is not in frames matches nothing, so every panel would be hidden.
        for (View view : frames) {
            if (view == frame) {
                frame.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化item状态
     */
    void resetItemStates() {
        // Only the two items that handleResult updates are reset; the other two keep their current
        // tags.
        setItemFinished(0, crItem, R.id.iv_cr_finish);
        setItemFinished(0, ccItem, R.id.iv_cc_finish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: //返回键
                goBack();
                break;
            case R.id.tv_not_login_or_not_open: //去登录或是立即开通
                // The tag is absent until setNotLoginHint has run once.
                if (v.getTag() == null) {
                    return;
                }

                int status = (int) v.getTag();
                if (status == 1) {
                    gotoLogin();
                } else if (status == 3 || status == 2) { // 立即开通 and 去修改
                    // The DataCache flag picks the path. When it is true, the code sets another
                    // cache flag, fills statusList with 3s and stores it in extras with from=3.
                    // When it is false, onModifyClick runs.
                    if(DataCache.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")){
                        DataCache.getInstance().put("IS_LIMIT_TO_TEMPLATE", true);
                        setStatusListModified();
                        extras.putInt("from", 3);
                        extras.putIntegerArrayList("statusList", statusList);
                        doNothing();
                    }else {
                        onModifyClick();
                    }
                }

                break;
            case R.id.tv_not_pass_can_modify: //终审未通过，查看资料按钮
                onModifyClick();
                break;
            case R.id.ll_cr_item: //个人认证中心
                if (UserContext.isLoggedIn()) {
                    // Tag 1 was set by setItemFinished for a finished item; a finished item shows
                    // a tip instead of navigating.
                    int tag = (int) v.getTag();
                    if (tag == 1) { //完成个人认证中心的跳转
                        showZmxyTip();
                        return;
                    } else {
                        String url = UserContext.getCurrentUser().zmxyAuthUrl;
                        // An empty authorization URL gives a toast instead of opening a blank web
                        // page.
                        if (StringUtils.isNotEmpty(url)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("title", getString(R.string.limit_zmxx_web_title));
                            ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                        } else {
                            showToastRes(R.string.zmxx_url_null_tips);
                        }
                    }
                } else {
                    gotoLogin();
                }
                break;

            case R.id.ll_au_item:
                if (UserContext.isLoggedIn()) {
                    int tag = (int) v.getTag();
                    if (tag == 1) {
                        showAuTip();
                        return;
                    }

                    //虚拟手机号，提示用户修改
                    String userMobile = UserContext.getCurrentUser().getMobile();
                    // The security screen opens only when isValidMobile returns false for the
                    // stored mobile; when it returns true, the virtual-number tip is shown
                    // instead.
                    if (!ActivityNavigator.isValidMobile(userMobile)) {
                        Bundle authBundle = new Bundle();
                        authBundle.putInt("authstatus", tag);
                        authBundle.putInt("limitstatu", limitStatus);
                        // Request code 100 is matched in onActivityResult, which shows the tip for
                        // this item when the screen reports success.
                        startSecurity(25, authBundle, 100);
                    } else {
                        showTipDialog(getString(R.string.limit_au_virtual_tip));
                    }
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_cc_item:
                if (UserContext.isLoggedIn()) {
                    if ((int) v.getTag() == 1) {
                        showCcTip();
                        return;
                    } else {

                        Bundle ccBundle = new Bundle();
                        ccBundle.putInt("limitstatu", limitStatus);
                        // Request code 200 ties the result back to the contact branch of
                        // onActivityResult.
                        startSecurity(11, ccBundle, 200);
                    }
                } else {
                    gotoLogin();
                }
                break;
        }
    }

    /**
     * 跳转到登录界面
     */
    private void gotoLogin() {
        Bundle bundle = new Bundle();
        // The jumpFrom value tells LoginActivity where the user came from.
        bundle.putInt("jumpFrom", 7);
        ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, bundle, false);

    }

    /**
     * 弹出个人认证中心底部提示
     */
    private void showZmxyTip() {
        // Status 100 selects the passed wording; every other status, including 0 before any
        // mapping, gets the default tip.
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_zm_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_zm_tip));
        }
    }

    /**
     * 弹出认证中心底部提示
     */
    private void showAuTip() {
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_au_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_au_tip));
        }
    }

    /**
     * 弹出联系人底部提示
     */
    private void showCcTip() {
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_cc_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_cc_tip));
        }
    }

    /**
     * 描述：弹出底部提示
     */
    private void showTipDialog(String message) {
        // A new dialog is built per call; its only button dismisses it, and it can also be
        // cancelled by back or an outside touch.
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setMessage(message);
        tipDialog.setMessageAlign(Gravity.LEFT);
        tipDialog.setCancelable(true);
        tipDialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { //邮箱及个人认证是否完成
            if (resultCode == Activity.RESULT_OK) {
                // A missing isSuccess extra reads as false, so no tip is shown.
                boolean altered = data.getBooleanExtra("isSuccess", false);
                if (altered) {
                    showAuTip();
                }
            }
        } else if (requestCode == 200) { //返回联系人是否完成
            if (resultCode == Activity.RESULT_OK) {
                // The contact branch returns early when the result carries no intent.
                if (data == null) {
                    return;
                }
                boolean altered = data.getBooleanExtra("isSuccess", false);
                if (altered) {
                    showCcTip();
                }
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login, web or security screens re-fetches the
        // status.
        loadStatus();
        // Animations can stop while the fragment is not shown; they are restarted only for the two
        // in-review statuses that display the spinner.
        if ((limitStatus == 20 || limitStatus == 21) && loadingAnim != null) {
            ivLoading.startAnimation(loadingAnim);
        }

        ArrayList<Integer> arrayList = ArchiveStatusManager.getInstance().getSelectedStatuses();
        // A null selection keeps the current list.
        if (arrayList != null) {
            statusList = arrayList;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (limitStatus == 20 && loadingAnim != null) {
            ivLoading.clearAnimation();
        }
    }

    /**
     * 设置每条的点击状态
     */
    void setItemFinished(int status, View v, int res_id) {
        // The tag is stored for any status, but only 0 and 1 change the marker. Each call with 1
        // decrements unfinishedCount, so the count is only meaningful after handleResult has reset
        // it to 4.
        v.setTag(status);
        if (status == 1) {
            v.findViewById(res_id).setVisibility(View.VISIBLE);
            unfinishedCount--;
        } else if (status == 0) {
            v.findViewById(res_id).setVisibility(View.GONE);
        }
    }

    /**
     * 处理信息提升需要的信息
     */
    void handleResult(DynaCommonResult result) {
        // On a failing retcode the method returns before redirectToLogin, so the panels stay as
        // they were.
        if (result.retcode != 200) {
            showToast(result.msg); //请求错误，展示错误情况
            return;
        }

        List<ResultItem> list = result.data.getItems("data");
        // A null or empty list leaves the items and count untouched, but the panel is still
        // re-chosen below.
        if (list != null && list.size() > 0) {
            unfinishedCount = 4;
            for (ResultItem item : list) {
                int status = item.getInt("authstatus");
                int type = item.getInt("type");
                // Only types 0 and 3 update items; other types in the reply are ignored.
                switch (type) {
                    case 0://个人认证中心
                        setItemFinished(status, crItem, R.id.iv_cr_finish);
                        break;
                    case 3://联系人
                        setItemFinished(status, ccItem, R.id.iv_cc_finish);
                        break;
                }
            }
        }

        //判断要显示哪一个Frame
        redirectToLogin();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // A success message is expected to carry a DynaCommonResult in obj. A network error still
        // re-runs redirectToLogin, so the cached status decides the panel.
        if (msg.what == 1610612743) { //请求成功
            handleResult((DynaCommonResult) msg.obj);
        } else if (msg.what == 1610612744) { //网络错误
            showToastRes(R.string.base_server_error_tip);
            redirectToLogin();
        } else if (msg.what == 1000007) {
            redirectToLogin();
        }
    }

    @Override
    protected void initView() {
        // Supplies the manager that loadStatus calls loadConfig on, so this must run before the
        // first logged-in loadStatus.
        limitManager = ModuleRegistry.get(HomeView.class);
    }

    /**
     * 状态映射
     */
    private int mapStatus(int orgiStatus) {
        // Worked example: sub-status 5 with a modifiable refusal maps to 30, without one to 31; 1
        // or 2 map to 10; 3 maps to 21; 4 maps to 20; any other value, such as 0 or 6, maps to
        // 100, the passed panel.
        int status;
        switch (orgiStatus) {
            case 4: //初审审批中
                status = 20;
                break;
            case 5:
                // Each link is null-checked, so missing refusal data falls through to 31.
                if (homeStatus != null && homeStatus.fefuse != null && homeStatus.fefuse.isModify) {
                    status = 30;
                } else {
                    status = 31;
                }
                break;
            case 3:
                status = 21;
                break;
            case 1: //未登录
            case 2: //未开通
                status = 10;
                break;
            default:
                status = 100;
                break;
        }
        return status;
    }

    /**
     * The third argument is passed on as the request code, matching the values 100 and 200 that
     * onActivityResult checks.
     */
    void startSecurity(int fragment, Bundle bundle, int resultCode) {
        Intent jumpIntent = new Intent(activity, SecurityActivity.class);
        jumpIntent.putExtra("FRAGMNET_TYPE", fragment);
        if (bundle != null) {
            jumpIntent.putExtras(bundle);
        }
        startActivityForResult(jumpIntent, resultCode);
    }

    void initStatusList() {
        statusList.clear();
        // add(i, v) on the just-cleared list appends in order, giving five zeros.
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 0);
        }
    }

    void setStatusListModified() {
        statusList.clear();
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 3);
        }
    }

    /**
     * Maps the five flags, in a fixed order, to 2 for finished and 0 for not finished. add(i, v)
     * inserts at index i, so an empty list ends up exactly five long. For example, ID card,
     * address and contact finished gives [2, 0, 2, 2, 0]; entries already in the list are shifted
     * right.
     */
    void fillStatusList(HomeStatusInfo.Dataing data, ArrayList<Integer> statuses) {
        ArrayList<Boolean> result = new ArrayList<>();
        result.add(data.isIdCardFinish);
        result.add(data.isBankFinish);
        result.add(data.isAddressFinish);
        result.add(data.isContactFinish);
        result.add(data.isVivoFaceFinish);
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i)) {
                statuses.add(i, 2);
            } else {
                statuses.add(i, 0);
            }
        }
    }

    /**
     * Checks the same five flags in the same order and returns false at the first unfinished one.
     */
    boolean isAllFinished(HomeStatusInfo.Dataing data) {
        ArrayList<Boolean> result = new ArrayList<>();
        result.add(data.isIdCardFinish);
        result.add(data.isBankFinish);
        result.add(data.isAddressFinish);
        result.add(data.isContactFinish);
        result.add(data.isVivoFaceFinish);
        for (Boolean bool : result) {
            if (!bool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from the not-passed modify button, and from the open button when the DataCache flag
     * is false.
     */
    void onModifyClick() {
    }

    @Override
    public void goBack() {
        // Finishes the whole host activity rather than popping only this fragment.
        activity.finish();
    }

    /**
     * Called at the end of the DataCache branch in onClick.
     */
    private void doNothing() {

    }

}
