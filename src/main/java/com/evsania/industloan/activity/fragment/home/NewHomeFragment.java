/*
 * Renders the home screen of a loan flow as one of eight mutually exclusive step layouts, chosen
 * from the server status held in the inherited homeStatus. onCreateView inflates the view once,
 * wires the listeners, then loadHomeData runs computeActionStatus, which maps homeStatus onto the
 * actionStatus field, and updateStatusView, which shows the matching layout and fills its texts
 * from cached strings. Button taps, proceedByStatus and the three tracking-code lookups all branch
 * on that same actionStatus, so it has to be recomputed before the view is refreshed. The typed
 * credit amount and chosen purpose are also kept in static fields, so they outlive this instance
 * and initListeners can restore them.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.MessageActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.IntentionListRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.PeriodInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.LocalRecordStore;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AdvertisementRelativeLayoutAlone;
import com.evsania.industloan.view.NoticeMarqueeView;
import com.evsania.industloan.view.RollingRelativeLayout;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.WheelPickerPopup;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.AppStateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so every tappable view shares the one switch in onClick,
 * keyed by view id.
 */
public class NewHomeFragment extends BaseHomeFragment implements View.OnClickListener {

    private TextView borrowAmountText, interestTips, topTip, notWithdrawRemark;
    private TextView goBorrow1, goBorrow2, goBorrow3;
    /**
     * Bounds for the requested credit amount, inclusive at both ends. These defaults stay in force
     * unless initCreditLimits finds a HomeConfigInfo in DataCache.
     */
    private int maxCredit = 50000;
    private int minCredit = 2000;
    private EditText creditMoneyInput;
    private RollingRelativeLayout rollingView;
    private AdvertisementRelativeLayoutAlone adView;
    private TextView purposeLabel;
    private WheelPickerPopup purposePicker;
    private View layoutRoot;
    private Activity hostActivity;
    private View interestTipsLayout;
    /**
     * Code of the chosen loan purpose. While it is null or empty, submitCreditAmount stops with a
     * toast.
     */
    private String selectedPurposeCode;
    /**
     * Amount shown in state 3. It is replaced only when the withdrawal credit line is 1000 or
     * less; otherwise it keeps its previous value, 0 on a fresh instance.
     */
    private int displayCredit = 0;
    /**
     * Credit line read in state 3, or 0 when there is no withdrawal data. loadHomeData shows it
     * through setCreditText after updateStatusView has set it.
     */
    private int withdrawCredit = 0;
    private ImageView backgroundImage, titleRightIcon, messageRedDot;
    private TextView creditErrorLabel;
    private TextView creditStateLabel, creditStateRemind;
    private NoticeMarqueeView noticeMarquee;
    private View step1Layout, step2Layout, step3Layout, step4Layout, step5Layout, step6Layout, step7Layout, step8Layout;
    /**
     * Static, so the typed amount and the purpose code survive across instances of this fragment
     * within the process. afterTextChanged and the purpose picker write them, and initListeners
     * reads them back.
     */
    public static String savedCreditAmount;
    public static String savedPurposeCode;
    /**
     * Index into the stored IntentionListRecord list, used to preselect the wheel picker.
     */
    private int selectedPurposeIndex;
    private TextView topTip1;// 授信成功的顶部提示
    private TextView borrowAmount1;// 申请金额
    private TextView creditTips1;// 授信成功未提现
    private TextView goBorrow4;
    private TextView creditTips2;// 授信失败
    private TextView creditTipsBottom2;// 授信失败 底部提示
    private TextView creditTips3;// 放款中提示 待还款
    private TextView goBorrow6;
    private TextView refuseTitleLabel;// 审核被拒
    private TextView refuseContentLabel;
    private TextView goBorrow7;
    private TextView prepareTitleLabel;// 人脸识别待开户
    private TextView prepareContentLabel;
    private TextView goBorrow8;
    /**
     * Period options from the home config, with isSelected already set on the entry that matches
     * defaultPeriod.
     */
    private List<PeriodInfo> periodInfoList;
    private HomeConfigInfo homeConfigInfo;

    /**
     * 首页的状态记录在这里
     */
    private int actionStatus = 1;
    /**
     * Created lazily by showCreditRemind and reused for every validation message.
     */
    private TipDialog errorDialog;
    private LoanRequestApi homeManager;// 首页相关的请求在此
    /**
     * Resolved in initView. submitCreditAmount sends the credit application through it.
     */
    private AccountView creditApplyManager;
    /**
     * Resolved in initView. Used to load settings and to reload the home status after a credit
     * application.
     */
    private HomeView loanManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so the views are inflated, bound and filled
        // only once.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView = hostActivity.getLayoutInflater().inflate(R.layout.fragment_new_home, null);
            initViews();
            initListeners();
            loadHomeData();
        } else {
            // A cached view may still be attached to the container from an earlier pass. It is
            // detached first, because adding a view that already has a parent throws
            // IllegalStateException.
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Only looks up views and sets no listeners or data, so initListeners and loadHomeData must
     * run after it.
     */
    private void initViews() {
        layoutRoot = rootView.findViewById(R.id.layout_root);
        borrowAmountText = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
        interestTips = (TextView) rootView.findViewById(R.id.tv_interest_tips);
        goBorrow1 = (TextView) rootView.findViewById(R.id.tv_go_borrow1);
        goBorrow2 = (TextView) rootView.findViewById(R.id.tv_go_borrow2);
        goBorrow3 = (TextView) rootView.findViewById(R.id.tv_go_borrow3);
        topTip = (TextView) rootView.findViewById(R.id.tv_top_tip);
        notWithdrawRemark = (TextView) rootView.findViewById(R.id.tv_not_withdraw_remark);
        interestTipsLayout = rootView.findViewById(R.id.ll_interest_tips);
        adView = (AdvertisementRelativeLayoutAlone) rootView.findViewById(R.id.ad_rl_home);
        rollingView = (RollingRelativeLayout) rootView.findViewById(R.id.rolling_view);
        step1Layout = rootView.findViewById(R.id.layout_step1);
        step2Layout = rootView.findViewById(R.id.layout_step2);
        step3Layout = rootView.findViewById(R.id.layout_step3);
        step4Layout = rootView.findViewById(R.id.layout_step4);
        step5Layout = findViewInRoot(R.id.layout_step5);
        step6Layout = findViewInRoot(R.id.layout_step6);
        creditMoneyInput = (EditText) rootView.findViewById(R.id.txt_credit_money);
        purposeLabel = (TextView) rootView.findViewById(R.id.lbl_use_check);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imv_background);
        creditStateLabel = (TextView) rootView.findViewById(R.id.lbl_credit_state);
        creditStateRemind = (TextView) rootView.findViewById(R.id.lbl_credit_state_remind);
        titleRightIcon = (ImageView) rootView.findViewById(R.id.tv_title_right);
        messageRedDot = (ImageView) rootView.findViewById(R.id.iv_msg_red_dot);
        creditErrorLabel = (TextView) rootView.findViewById(R.id.lbl_creadit_error);
        noticeMarquee = (NoticeMarqueeView) rootView.findViewById(R.id.view_notifly);
        topTip1 = (TextView) findViewInRoot(R.id.tv_top_tip_1);
        borrowAmount1 = (TextView) findViewInRoot(R.id.tv_borrow_amount_1);
        creditTips1 = (TextView) findViewInRoot(R.id.tv_credit_tips_1);
        goBorrow4 = (TextView) findViewInRoot(R.id.tv_go_borrow4);
        creditTips2 = (TextView) findViewInRoot(R.id.tv_credit_tips_2);
        creditTipsBottom2 = (TextView) findViewInRoot(R.id.tv_credit_tips_bottom_2);
        creditTips3 = (TextView) findViewInRoot(R.id.tv_credit_tips_3);
        goBorrow6 = (TextView) findViewInRoot(R.id.tv_go_borrow6);
        step7Layout = findViewInRoot(R.id.layout_step7);
        refuseTitleLabel = (TextView) findViewInRoot(R.id.lbl_title_apply_refuse);
        refuseContentLabel = (TextView) findViewInRoot(R.id.lbl_content_apply_refuse);
        goBorrow7 = (TextView) findViewInRoot(R.id.tv_go_borrow7);
        step8Layout = findViewInRoot(R.id.layout_step8);
        prepareTitleLabel = (TextView) findViewInRoot(R.id.lbl_title_prepare_applay);
        prepareContentLabel = (TextView) findViewInRoot(R.id.lbl_content_prepare_applay);
        goBorrow8 = (TextView) findViewInRoot(R.id.tv_go_borrow8);
    }

    private void initListeners() {
        rollingView.updateMargin();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        // Background height is 5/9 of the screen width. For example, a 1080 px wide screen gives
        // 1080 * 5 / 9 = 600 px, and integer division drops any remainder.
        params.height = DisplayUtils.getScreenWidth(hostActivity) * 5 / 9;
        backgroundImage.setLayoutParams(params);
        // The purpose is restored only when an amount was saved, because the whole restore sits
        // inside this check.
        if (StringUtils.isNotEmpty(savedCreditAmount)) {
            creditMoneyInput.setText(savedCreditAmount);
            List<IntentionListRecord> list = IntentionListRecord.listAll(IntentionListRecord.class);
            // Needs at least one stored record and a non-empty saved code. selectedPurposeCode is
            // set even when no record matches; in that case the label and the index stay
            // unchanged.
            if (list != null && list.size() > 0 && StringUtils.isNotEmpty(savedPurposeCode)) {
                selectedPurposeCode = savedPurposeCode;
                for (int i = 0; i < list.size(); i++) {
                    IntentionListRecord record = list.get(i);
                    if (savedPurposeCode.equals(record.purposecode)) {
                        selectedPurposeIndex = i;
                        purposeLabel.setText(record.purposename);
                        break;
                    }
                }
            }
        }
        creditMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied to the static field, so the amount survives even if the
                // user leaves without submitting.
                savedCreditAmount = s.toString();
            }
        });

        // All these clicks go to this fragment's onClick, which dispatches on the view id.
        titleRightIcon.setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        goBorrow1.setOnClickListener(this);
        goBorrow2.setOnClickListener(this);
        goBorrow3.setOnClickListener(this);
        goBorrow4.setOnClickListener(this);
        purposeLabel.setOnClickListener(this);
        goBorrow6.setOnClickListener(this);
        goBorrow7.setOnClickListener(this);
        goBorrow8.setOnClickListener(this);
    }

    /**
     * Order matters here. computeActionStatus must set actionStatus before updateStatusView
     * switches on it, and updateStatusView must run before setCreditText because state 3 assigns
     * withdrawCredit.
     */
    private void loadHomeData() {
        computeActionStatus();
        notWithdrawRemark.setVisibility(View.GONE);
        goBorrow2.setText(R.string.home_fragment_without_login_get_money);
        // The config lookup falls back from the in-memory cache to the local record store and then
        // to the bundled assets. If all three return null, the status view, the credit text and
        // the period list are left untouched.
        homeConfigInfo = DataCache.getInstance().get("home_config_info", HomeConfigInfo.class);
        if (homeConfigInfo == null) {
            Logger.warn("NewHomeFragment", "load homeConfigInfo from database.");
            homeConfigInfo = LocalRecordStore.loadHomeConfig();
            if (homeConfigInfo == null) {
                Logger.warn("NewHomeFragment", "load homeConfigInfo from assets.");
                homeConfigInfo = AppDataParser.loadHomeConfigFromAssets();
            }
        }
        Logger.info("NewHomeFragment", "mHomeConfigInfo = " + homeConfigInfo);
        if (homeConfigInfo != null) {
            List<PeriodInfo> periodsList = homeConfigInfo.periodInfoList;
            if (SignUtil.isNotNullOrEmpty(periodsList)) {
                // Sets isSelected true on each period whose number equals defaultPeriod and false
                // on every other. For example, with periods 3, 6 and 12 and defaultPeriod 6, only
                // the 6 entry is selected.
                for (PeriodInfo periodInfo : periodsList) {
                    periodInfo.isSelected = periodInfo.number == homeConfigInfo.defaultPeriod;
                }
            }
            updateStatusView();
            setCreditText(withdrawCredit);
            this.periodInfoList = homeConfigInfo.periodInfoList;
            checkFirstStart();
        }
        // Runs even when no config was found. It reads the config from DataCache rather than from
        // the local homeConfigInfo, so the limits come from the cached entry only.
        initCreditLimits();
        // The exposure code depends on actionStatus, so this call must follow computeActionStatus.
        adView.setEventMessage(getExposureCode());
    }

    @Override
    protected void handleMessage4(Message msg) {
        // The progress dialog is dismissed for every message before the code check, including the
        // ones raised by submitLoanRequest and submitCreditAmount.
        super.handleMessage4(msg);
        dismissProgress();
        if (msg.what == 6666666) {// 重新加载广告页
            adView.reloadIfFailed();
        } else if (msg.what == 536870943) {// 申请授信
            // Removes the amount and purpose that goToLogin stashed before sending the user to log
            // in.
            DataCache.getInstance().remove("key_intention_monye");
            DataCache.getInstance().remove("key_intention_use");
            proceedByStatus();
            // Switches straight to the step-2 layout without waiting for the reloaded status.
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            // Setting intentionStatus to AppConstants.appliedIntentionStatus makes
            // computeActionStatus read the server status instead of falling back to state 1.
            // proceedByStatus above still sees the old actionStatus, because computeActionStatus
            // is not rerun here.
            if (homeStatus != null) {
                homeStatus.intentionStatus = AppConstants.appliedIntentionStatus;
            }
            loanManager.loadHomeStatus(0, 0);
        }
    }


    @Override
    public void onClick(View view) {
        // Every branch except the calculator sends a tracking event first. The code is chosen from
        // actionStatus, except for the purpose label, which uses a fixed code.
        switch (view.getId()) {
            case R.id.tv_go_calculator: {// 计算器
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.new_home_fragment_rate_label));
                bundle.putString("url", PreferenceStore.getString("rate_calculate_url"));
                ActivityNavigator.startActivityThenFinish(hostActivity, WebActivity.class, bundle, false);
            }
            break;
            case R.id.tv_go_borrow1:// 申请借款
            trackEvent(getButtonClickCode());
                submitCreditAmount();
                break;
            case R.id.tv_go_borrow2: // 开户
                trackEvent(getButtonClickCode());
                // The open-account and recharge buttons share proceedByStatus, which picks the
                // action from actionStatus.
                proceedByStatus();
                break;
            case R.id.tv_go_borrow3:// 去充值
                trackEvent(getButtonClickCode());
                proceedByStatus();
                break;
            case R.id.tv_go_borrow4:// 授信成功去还款
            {
                trackEvent(getButtonClickCode());
                // Nothing happens when no H5 link is cached.
                String creadit_h5 = DataCache.getInstance().getString("home_cridit_h5");
                if (StringUtils.isNotEmpty(creadit_h5)) {
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("url", creadit_h5);
                    ActivityNavigator.startActivityThenFinish(hostActivity, WebActivity.class, bundle4, false);
                }
            }
            break;
            case R.id.lbl_use_check:
                trackEvent("LZ_click9_001");
                ActivityUtil.hideSoftInput(hostActivity);
                // The picker opens only when at least one purpose record is stored locally.
                List<IntentionListRecord> records = IntentionListRecord.listAll(IntentionListRecord.class);
                if (records != null && records.size() > 0) {
                    showPurposePicker(records);
                }
                break;
            case R.id.tv_go_borrow6:// 立即申请
            trackEvent(getButtonClickCode());
                submitLoanRequest();
                break;
            case R.id.tv_go_borrow7:// 立即修改
            trackEvent(getButtonClickCode());
                checkErrors(hostActivity);
                break;
            case R.id.tv_go_borrow8:// 立即申请，刷脸
                trackEvent(getButtonClickCode());
                ActivityNavigator.startFaceVerification(hostActivity, false, false);
                break;
            case R.id.tv_title_right:
            trackEvent(getStatusClickCode());
                if (UserContext.isLoggedIn()) {
                    FragmentFactory.startActivityWithType(hostActivity, MessageActivity.class, 2);
                } else {
                    goToLogin();
                }
                break;
        }
    }

    /**
     * Shows the progress dialog that handleMessage4 later dismisses, then asks loanManager to load
     * settings.
     */
    private void submitLoanRequest() {
        showProgress(R.string.base_dialog_text_submit);
        loanManager.loadSettings();// 请求授信噢
    }

    /**
     * Each branch makes exactly one of the eight step layouts visible and fills its texts. An
     * actionStatus outside 1 to 8 changes nothing.
     */
    private void updateStatusView() {
        // 设置申请授信按钮文字
        String applyCreditTrial = PreferenceStore.getString("home_button_txt");//申请授信按钮文字
        String notInApplicationCriTrial = PreferenceStore.getString("home_not_login_button_txt");//未登录申请授信按钮文字
        // When logged out, the logged-out label is applied first. In state 1 a non-empty
        // home_button_txt then overrides it, so the logged-out text remains only when that
        // preference is empty or the state is not 1.
        if (StringUtils.isNotEmpty(notInApplicationCriTrial) && !UserContext.isLoggedIn()){//未登录未申请授信
            goBorrow1.setText(notInApplicationCriTrial);
        }
        // The three page texts come from DataCache with an empty-string default. States 2, 3, 7
        // and 8 substitute built-in text when a value is empty.
        String info_page_main_title = DataCache.getInstance().getString("info_page_main_title", "");//首页主标题
        String info_page_sub_title = DataCache.getInstance().getString("info_page_sub_title", "");// 首页副标题
        String info_page_btn_title = DataCache.getInstance().getString("info_page_btn_title", "");//首页按钮文字
        int creditLine = 0;
        switch (actionStatus) {
            case 1:// 没有登录或者没有授信的状态
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(applyCreditTrial))//设置申请授信按钮文字
                    goBorrow1.setText(applyCreditTrial);
                break;
            case 2:// 授信成功，但未开户
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);
                creditStateLabel.setText(!StringUtils.isNotEmpty(info_page_main_title) ? "还剩4步,最高可获5万元" : info_page_main_title);
                creditStateRemind.setText(!StringUtils.isNotEmpty(info_page_sub_title) ? "赶快完善剩余信息，加快放款进度哦~" : info_page_sub_title);
                goBorrow2.setText(!StringUtils.isNotEmpty(info_page_btn_title) ? getString(R.string.home_fragment_opne_account_remind_1) : info_page_btn_title);
                break;
            case 3://未提现，未开户
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.VISIBLE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);
                topTip.setText(!StringUtils.isNotEmpty(info_page_main_title) ? getString(R.string.new_home_fragment_no_high_lable_1) : info_page_main_title);//主标题
                goBorrow3.setText(!StringUtils.isNotEmpty(info_page_btn_title) ? getString(R.string.home_fragment_opne_account_remind_1) : info_page_btn_title);// 按钮文字
                creditErrorLabel.setText(info_page_sub_title);//副标题
                if (StringUtils.isEmpty(info_page_sub_title))//副标题
                    creditErrorLabel.setVisibility(View.GONE);
                else
                    creditErrorLabel.setVisibility(View.VISIBLE);
                interestTipsLayout.setVisibility(View.GONE);
                showOpenAccountSuccess();
                // When withdrawal data is absent, creditLine stays 0, so withdrawCredit becomes 0
                // and displayCredit keeps its previous value.
                if (homeStatus != null && homeStatus.withDrawal != null) {
                    // An isWithraw of "0" disables the button and shows the server's remark when
                    // there is one.
                    if ("0".equals(homeStatus.withDrawal.isWithraw)) {
                        goBorrow3.setEnabled(false);
                        String notWithrawRamark = homeStatus.withDrawal.notWithrawRamark;
                        if (StringUtils.isNotEmpty(notWithrawRamark)) {
                            notWithdrawRemark.setVisibility(View.VISIBLE);
                            notWithdrawRemark.setText(notWithrawRamark);
                        }
                    }
                    // The credit line is truncated to int, and only values up to 1000 replace
                    // displayCredit. A line of 800 shows 800, while 5000 leaves displayCredit at
                    // its earlier value, which is 0 on a fresh instance.
                    creditLine = (int) homeStatus.withDrawal.creditline;
                    if (creditLine <= 1000) {
                        displayCredit = creditLine;
                    }
                }
                withdrawCredit = creditLine;
                borrowAmountText.setText(displayCredit + "");
                ActivityNavigator.setApplyAmount(displayCredit);
                break;
            case 4:// 授信成功 未全部提现
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.VISIBLE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);

                if (StringUtils.isNotEmpty(info_page_main_title)) {
                    topTip1.setText(info_page_main_title);//主标题
                }
                if (StringUtils.isNotEmpty(info_page_sub_title)) {
                    creditTips1.setVisibility(View.VISIBLE);
                    // When the subtitle contains a highlight string, its first occurrence is
                    // coloured. For example, subtitle "You can borrow 5000 now" with highlight
                    // "5000" spans indexes 15 to 19.
                    String highlight = AppStateUtils.findHighlight(info_page_sub_title);
                    if (StringUtils.isNotEmpty(highlight)){//标红逻辑
                        SpannableString spannableString = new SpannableString(info_page_sub_title);
                        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ff4151)), info_page_sub_title.indexOf(highlight), info_page_sub_title.indexOf(highlight)+highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        creditTips1.setText(spannableString);
                    }else{
                        creditTips1.setText(info_page_sub_title);// 副标题
                    }

                } else {
                    creditTips1.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(info_page_btn_title))//按钮文字
                    goBorrow4.setText(info_page_btn_title);
                // State 4 is assigned only when homeStatus was non-null, and this branch relies on
                // that. A negative repay amount leaves the previous text in place.
                if (homeStatus.repayment != null && homeStatus.repayment.nowrepayamount >= 0)//申请金额
                    borrowAmount1.setText("" + homeStatus.repayment.nowrepayamount);
                break;
            case 5:
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.VISIBLE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);
                // There is no fallback text here, so an empty cached title or subtitle shows as
                // empty.
                creditTips2.setText(info_page_main_title);
                creditTipsBottom2.setText(info_page_sub_title);
                break;
            case 6:// 放款中 或待还款
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.VISIBLE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.GONE);
                // As in state 5, empty cached texts are shown as they are, with no fallback.
                creditTips3.setText(info_page_sub_title);//副标题
                goBorrow6.setText(info_page_btn_title); //按钮文字
                break;
            case 7:
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.VISIBLE);
                step8Layout.setVisibility(View.GONE);
                refuseTitleLabel.setText(!StringUtils.isNotEmpty(info_page_main_title) ? "审核未通过" : info_page_main_title);//主标题
                refuseContentLabel.setText(!StringUtils.isNotEmpty(info_page_sub_title) ? "非常抱歉，您的资料未通过审核。请确保您填写的资料真实有效后重试。" : info_page_sub_title);//副标题
                goBorrow7.setText(!StringUtils.isNotEmpty(info_page_btn_title) ? "立即修改" : info_page_btn_title);//按钮文字
                break;
            case 8:
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                step5Layout.setVisibility(View.GONE);
                step6Layout.setVisibility(View.GONE);
                step7Layout.setVisibility(View.GONE);
                step8Layout.setVisibility(View.VISIBLE);
                prepareTitleLabel.setText(!StringUtils.isNotEmpty(info_page_main_title) ? "人脸未识别" : info_page_main_title);//主标题
                prepareContentLabel.setText(!StringUtils.isNotEmpty(info_page_sub_title) ? "刷脸新科技，账户安全更有力" : info_page_sub_title);//副标题
                goBorrow8.setText(!StringUtils.isNotEmpty(info_page_btn_title) ? "立即申请" : info_page_btn_title);//按钮文字
                //根据后台的标志置灰按钮
                if (homeStatus.facelimt) {
                    goBorrow8.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 从本地获取最大额度，最小额度，以更新当前页面输入信息
     */
    private void initCreditLimits() {
        // Reads the cached object directly, so the limits change only when a HomeConfigInfo is
        // cached. Otherwise maxCredit and minCredit keep their current values.
        Object homeObject = DataCache.getInstance().getObject("home_config_info");
        if (homeObject != null && homeObject instanceof HomeConfigInfo) {
            HomeConfigInfo info = (HomeConfigInfo) homeObject;
            maxCredit = info.maxCreditline;
            minCredit = info.minCreditline;
            // The hint formats maxCredit into a resource string, for example the default 50000.
            creditMoneyInput.setHint(String.format(getString(R.string.new_home_fragment_high_lable_50000_1), maxCredit));
        }
    }


    /**
     * Updates only the message icon and the red dot. When logged in, it shows the icon and shows
     * the dot if messagecount is above zero. When logged out, it hides the dot and leaves the
     * icon's visibility as it was. It returns early before the views are bound.
     */
    public void redirectToLogin() {
        if (titleRightIcon == null)
            return;
        if (UserContext.isLoggedIn()) {
            titleRightIcon.setVisibility(View.VISIBLE);
            if (UserContext.getCurrentUser().messagecount > 0) {
                messageRedDot.setVisibility(View.VISIBLE);
            } else {
                messageRedDot.setVisibility(View.GONE);
            }
        } else {
            messageRedDot.setVisibility(View.GONE);
        }
    }

    public void hideMessageDot() {
        // The null check guards calls made before onCreateView has bound the views.
        if (titleRightIcon == null)
            return;
        messageRedDot.setVisibility(View.GONE);
    }

    /**
     * 校验授信金额和借款用途
     */
    private void submitCreditAmount() {
        String amount = creditMoneyInput.getText().toString();
        // 校验申请授信
        if (StringUtils.isEmpty(amount)) {
            showCreditRemind(getString(R.string.new_home_fragment_credit_remind1));
            return;
        }
        // Accepts only amounts with no leading zero, inside minCredit to maxCredit inclusive, and
        // divisible by 100. With the defaults, "2500" passes, "2550" fails on the remainder 50,
        // and "0500" fails on the leading zero. Integer.parseInt throws NumberFormatException for
        // non-digit text or values beyond int range, and nothing here catches it.
        if (!amount.startsWith("0") && Integer.parseInt(amount) <= maxCredit && Integer.parseInt(amount) >= minCredit && (Integer.parseInt(amount) % 100) <= 0) {
            // 继续校验借款用途
            if (StringUtils.isEmpty(selectedPurposeCode))
                showToastRes(R.string.new_home_fragment_credit_remind5);
            else {
                // A logged-out user goes to login through goToLogin, which stashes the current
                // amount and purpose first.
                if (!UserContext.isLoggedIn())
                    goToLogin();
                else {
                    showProgress(R.string.base_dialog_text_submit);
                    creditApplyManager.submitLoanApply(Integer.parseInt(amount), selectedPurposeCode);
                }
            }
        } else {
            showCreditRemind(String.format(getString(R.string.new_home_fragment_credit_remind2), minCredit, maxCredit));
        }
    }

    private void computeActionStatus() {
        if (homeStatus != null) {
            // Only an intentionStatus equal to AppConstants.appliedIntentionStatus counts as "has applied".
            // Any other value, or a null homeStatus, puts the page in state 1 whatever the server
            // status is.
            if (homeStatus.intentionStatus != AppConstants.appliedIntentionStatus) {//是否申请授信
                actionStatus = 1;//未申请授信
            } else {
                // Maps the server status to a layout state. Statuses 1 and 2 give 2, 3 gives 8, 5
                // gives 7, 6 and 91 give 3, 10, 13 and 30 give 4, 11 gives 5, and 31 gives 6.
                // Anything else, such as 4, falls back to 1.
                switch (homeStatus.status) {
                    case 1:
                    case 2:
                        actionStatus = 2;
                        break;
                    case 3:
                        actionStatus = 8;
                        break;
                    case 5:
                        actionStatus = 7;
                        break;
                    case 6:
                    case 91:
                        actionStatus = 3;
                        break;
                    case 10:
                    case 13:
                    case 30:
                        actionStatus = 4;
                        break;
                    case 11:
                        actionStatus = 5;
                        break;
                    case 31:
                        actionStatus = 6;
                        break;
                    default:
                        actionStatus = 1;
                        break;
                }
            }
        } else
            actionStatus = 1;
        Logger.debug("NewHomeFragment", "mActionStatus = " + actionStatus);
    }

    @Override
    protected void initView() {
        // Resolves the three managers from the module registry. submitCreditAmount,
        // submitLoanRequest and handleMessage4 call them, so those methods need this to have run
        // first.
        homeManager = ModuleRegistry.get(LoanRequestApi.class);
        creditApplyManager = ModuleRegistry.get(AccountView.class);
        loanManager = ModuleRegistry.get(HomeView.class);
    }

    /**
     * 设置授信金额
     *
     * @param money 授信金额
     */
    private void setCreditText(int money) {
        borrowAmountText.setText(money + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ad auto-scroll that onDestroy stops and refreshes the rolling tips on each
        // return. The host must be a MainActivity, or the following cast throws
        // ClassCastException.
        adView.startAutoScroll();
        rollingView.refreshTips();
        ((MainActivity) hostActivity).setTranslucentFlag(false);
        // Refreshes the message icon and dot, since the login state or the message count may have
        // changed meanwhile.
        redirectToLogin();
    }


    /**
     * 根据不同的申请状态选择下一步
     */
    private void proceedByStatus() {
        // Only states 1 to 3 lead anywhere. States 1 and 2 require login and then call
        // showByStatus, state 3 runs the withdrawal checks, and states 4 to 8 do nothing here.
        switch (actionStatus) {
            case 1://未申请授信
            case 2://授信成功
                if (!UserContext.isLoggedIn()) {
                    goToLogin();
                } else {
                    showByStatus(hostActivity);
                }
                break;
            case 3://可提现
                handleWithdrawal();
                break;
        }
    }

    private void goToLogin() {
        // Stashes the typed amount and purpose under the keys that handleMessage4 removes after a
        // credit application.
        DataCache.getInstance().put("key_intention_monye", creditMoneyInput.getText().toString());
        DataCache.getInstance().put("key_intention_use", selectedPurposeCode);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        // loginType 2 is added only when the key_register_success preference reads false.
        if (!PreferenceStore.getBoolean("key_register_success")) {
            bundle.putInt("loginType", 2);// 可以自行申请授信
        }
        ActivityNavigator.startActivityThenFinish(hostActivity, LoginActivity.class, bundle, false);
    }

    /**
     * 处理提现相关的逻辑
     */

    public void handleWithdrawal() {
        // Returns quietly when there is no status or withdrawal data. The checks run in order: a
        // day with no withdrawal allowed shows the server's text, an expired credit shows the
        // expiry dialog, and then the bank-card flag picks between handleHomeStatus and the
        // archives screen with type 9.
        if (homeStatus == null || homeStatus.withDrawal == null) return;
        if (!homeStatus.withDrawal.isDayWithdraw) {//不能提现
            showTipDialog(homeStatus.withDrawal.content);
        } else if (homeStatus.isCreditExpired) {//授信过期
            ActivityNavigator.showCreditExpiredDialog(hostActivity, false);
        } else {
            if (homeStatus.isUserAddBankCardBeforeVersion1_1)
                openHomeStatus(homeStatus); // 可提现
            else {
                Bundle bundle1 = new Bundle();
                FragmentFactory.startActivityWithTypeAndBundle(hostActivity, ArchivesActivity.class, 9, bundle1);
            }
        }
    }

    void showTipDialog(String desc) {
        final TipDialog dialog = new TipDialog(hostActivity);
        // An empty server message falls back to the default frequent-withdrawal text.
        if (StringUtils.isNotEmpty(desc))
            dialog.setMessage(desc);
        else
            dialog.setMessage(getString(R.string.drawings_frequently_tips));
        dialog.setMessageAlign(Gravity.LEFT);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void openHomeStatus(HomeStatusInfo homeStatus) {
        ActivityNavigator.handleHomeStatus(hostActivity, homeStatus);
    }

    /**
     * 显示开户成功页面
     */
    private void showOpenAccountSuccess() {
        // Opens the success page only when the user is logged in and the server set showSuccess.
        // The URL is the stored base followed by "?applyamount=" and the formatted
        // homeStatus.money. It is checked each time state 3 is rendered.
        if (UserContext.isLoggedIn() && homeStatus != null && homeStatus.withDrawal != null) {
            boolean showSuccess = homeStatus.withDrawal.showSuccess;
            Logger.info("NewHomeFragment", "显示开户成功H5页面" + showSuccess);
            if (showSuccess) {
                Bundle bundle = new Bundle();
                String url = PreferenceStore.getString("apply_success_url");
                String amount = StringUtils.formatAmount(homeStatus.money);
                bundle.putString("url", url.concat("?applyamount=").concat(amount));
                bundle.putBoolean("isfull", true);
                ActivityNavigator.startActivityThenFinish(getContext(), WebActivity.class, bundle, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment destroyed before onCreateView built its views.
        if (adView != null)
            adView.stopAutoScroll();
        if (noticeMarquee != null)
            noticeMarquee.dismissDialog();
    }

    /**
     * 检查是否第一次启动首页，若是则清除首次启动标识
     */
    void checkFirstStart() {
        // Skips when a version dialog or a system update is flagged in the cache. Otherwise it
        // clears the persisted first-start flag, which defaults to true, but only in state 1.
        if (DataCache.getInstance().getBoolean("IS_SHOW_VERSION_DIALOG")) {
            return;
        }
        if (DataCache.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            return;
        }
        boolean isFirstStart = PreferenceStore.getBoolean("is_first_start_home", true);
        if (actionStatus == 1 && isFirstStart) {
            PreferenceStore.put("is_first_start_home", Boolean.valueOf(false));
        }
    }

    void showCreditRemind(String message) {
        // Built once and then reused, with only the message changing. It cannot be cancelled by
        // back or by an outside touch, so OK is the only exit; OK refocuses the amount field and
        // forces the keyboard up.
        if (errorDialog == null) {
            errorDialog = new TipDialog(hostActivity);
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setTitleVisible(false);
            errorDialog.setOkButton(getString(R.string.base_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    creditMoneyInput.requestFocus();
                    ActivityUtil.forceShowSoftInput(creditMoneyInput, hostActivity);
                }
            });
        }
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    private void showPurposePicker(final List<IntentionListRecord> records) {
        // Labels and records are captured when the picker is first built. Later calls reuse that
        // picker even if the list passed in differs.
        if (purposePicker == null) {
            final List<String> labels = new ArrayList<>();
            for (IntentionListRecord record : records) {
                labels.add(record.purposename);
            }
            purposePicker = new WheelPickerPopup(hostActivity, labels);
            purposePicker.setTitleText(hostActivity.getString(R.string.new_home_fragment_credit_remind6));
            purposePicker.setOnPickListener(new WheelPickerPopup.OnPickListener() {

                @Override
                public void onPick(int position) {
                    // A pick updates the label, the instance code and the static savedPurposeCode
                    // together, so initListeners can restore the purpose in a new instance.
                    selectedPurposeIndex = position;
                    purposeLabel.setText(labels.get(position));
                    selectedPurposeCode = records.get(position).purposecode;
                    savedPurposeCode = selectedPurposeCode;
                }
            });
        }
        // Preselects the last chosen index, which is 0 on a fresh instance.
        purposePicker.selectItem(selectedPurposeIndex);
        purposePicker.showAtLocation(layoutRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String getStatusClickCode() {
        // Maps actionStatus to the tracking code for the title-bar icon. State 1 and any unmapped
        // value use the default return.
        switch (actionStatus) {
            case 2:
                return "LZ_click9_005";
            case 3:
                return "LZ_click9_008";
            case 4:
                return "LZ_click9_010";
            case 5:
                return "LZ_click9_013";
            case 6:
                return "LZ_click9_015";
            case 7:
                return "LZ_click9_018";
            case 8:
                return "LZ_click9_021";
        }
        return "LZ_click9_002";
    }

    private String getButtonClickCode() {
        // Same kind of mapping for the main buttons. State 5 has no case and falls to the default,
        // as state 1 does.
        switch (actionStatus) {
            case 2:
                return "LZ_click9_006";
            case 3:
                return "LZ_click9_009";
            case 4:
                return "LZ_click9_011";
            case 6:
                return "LZ_click9_016";
            case 7:
                return "LZ_click9_019";
            case 8:
                return "LZ_click9_022";
        }
        return "LZ_click9_003";

    }

    private String getExposureCode() {
        // Exposure code handed to the ad view, chosen from actionStatus at load time.
        switch (actionStatus) {
            case 2:
                return "LZ_click9_007";
            case 3:
                return "LZ_click9_010";
            case 4:
                return "LZ_click9_012";
            case 5:
                return "LZ_click9_014";
            case 6:
                return "LZ_click9_017";
            case 7:
                return "LZ_click9_020";
            case 8:
                return "LZ_click9_023";
        }
        return "LZ_click9_004";
    }

    @Override
    public void trackPageResume() {
        Map<String, String> argsMap = new HashMap<>();
        // The page name is the class name with actionStatus appended, for example ending in
        // NewHomeFragment3 for state 3, so each state is reported as a separate page.
        argsMap.put("currPage", this.getClass().getName() + actionStatus);
        StatisApi.pageShow(this,argsMap);
    }
}
