/*
 * Drives the home screen shown while an application is not yet approved, showing one of several
 * panels depending on the flags in homeStatus.fefuse. onCreateView inflates the layout once and
 * then runs initViews and applyFefuseStatus. The status pass can show supplement items, a modify
 * panel or a close-account panel, or it can load a URL into the embedded WebView. The item panels
 * open ArchivesActivity pages that share statusList. The WebViewClient callbacks, onResume and the
 * reload click share pageError and currentUrl to switch between the loading, error and page views.
 * Close-account clicks are limited per account per day through CloseAccountRecord rows and a
 * two-minute CloseCountdownTimer.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.CloseAccountRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.ErrorInfoCache;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.AdvertisementRelativeLayoutAlone;
import com.evsania.industloan.view.NoNetRefreshView;
import com.evsania.industloan.view.NoticeMarqueeView;
import com.evsania.industloan.view.TemplateItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//首页---未进件
public class UnapprovedFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so initViews and
     * applyFefuseStatus run once per fragment instance and later calls reuse the same view tree.
     */
    private View rootView;
    private Activity activity;


    /**
     * Filled in initView from ModuleRegistry. The close-account click calls loadRecord(0) on it,
     * and handleMessage4 handles the reply messages.
     */
    private HomeView loanService;
    /**
     * Holds every panel that showOnlyLayout switches between, added in initViews as supplement,
     * modify, no-chance, close, close-success and close-failure. A panel missing from this list
     * would not be hidden when another one is shown.
     */
    private ArrayList<LinearLayout> statusLayouts;

    private ImageView topStatusIcon;//顶部图标
    private TextView topStatusText;//顶部文案
    //查看进度按钮
    private TextView viewProgressText;
    //补件信息
    private LinearLayout supplementItem;
    private TemplateItemView idCardItem;
    private TemplateItemView bankItem;
    private TemplateItemView basicItem;
    private TemplateItemView contactItem;
    private TemplateItemView videoItem;
    //申请开户 、初审不通过
    private TextView modifyTipText;
    private TextView applyOpenAccountText;
    //修改信息
    private LinearLayout modifyItem;
    //无机会提醒
    private LinearLayout noChanceItem;
    //web
    private View loadRefreshView;
    private NoNetRefreshView noNetView;
    private WebView webView;
    /**
     * Set by showError, onReceivedError and an offline onPageStarted. Cleared by loadCurrentUrl
     * and showWebView. onPageFinished reads it to choose between the error view and the page, and
     * onResume and handleMessage4 read it to decide whether to retry the load.
     */
    private boolean pageError;
    //关闭账户
    private LinearLayout closeItem;
    private LinearLayout closeSuccessItem;
    private LinearLayout closeFailureItem;
    private TextView closeAccountText;
    /**
     * Keeps closeAccountText disabled while the two-minute wait after a close request runs. It is
     * replaced on each saveCloseTime and cancelled in onDestroy, because its callbacks touch the
     * view.
     */
    private CloseCountdownTimer closeCountdown;
    //动画
    private ImageView loadAnimView;
    private AnimationDrawable loadAnimation;
    //通知公告
    private NoticeMarqueeView noticeView;
    // 标记初次修改原因（false：补件信息，true：初审不通过）
    private boolean noReasonModify = true;
    // 标记初次是否显示提醒弹窗
    private boolean showTipFlag = true;

    /**
     * The address the WebView shows. applyFefuseStatus and handleTwoPiece assemble it with query
     * parameters, loadCurrentUrl replaces it with the UrlBuilder result, and the reload click
     * loads it again as stored.
     */
    private String currentUrl;
    /**
     * Extras for jumpToModify, filled only by the modify-info click with from=3 and the current
     * statusList.
     */
    private Bundle navBundle = new Bundle();
    /**
     * Five item codes in the order ID card, bank, basic info, contact, video, taken from
     * createStatusMap keys 1, 2, 3, 4, 6. jumpToModify treats 2 as needing no page; 3 marks an
     * item to revisit. onResume may replace the list with the one from ArchiveStatusManager.
     */
    private ArrayList<Integer> statusList = new ArrayList<>();

    //ad
    private AdvertisementRelativeLayoutAlone adView;
    private View adContainer;
    /**
     * Guards the ad calls in redirectToLogin, showError, showWebView, onResume, onDestroyView and
     * handleMessage4. showOnlyLayout changes the ad container without checking it.
     */
    private boolean adEnabled = true;

    /**
     * Returns the cached rootView on later calls, so every status panel and WebView page survives
     * the fragment's view being destroyed and recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(
                    R.layout.fragment_unapproved, null);

            initViews();

            // Must follow initViews, because the status pass writes to the views and to
            // statusLayouts that initViews fills.
            applyFefuseStatus();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，  如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, and returning a cached view that is still attached
            // would make the container's addView throw an IllegalStateException.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up every view, registers this fragment as click listener and fills statusLayouts. The
     * supplement items start GONE, and updateItemStatus shows only those the status data calls
     * for.
     */
    private void initViews() {
        statusLayouts = new ArrayList<>();
        topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);

        //查看进度部分
        viewProgressText = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressText.setOnClickListener(this);

        //补件信息项item
        supplementItem = (LinearLayout) rootView.findViewById(R.id.ll_supplement_item);
        // The supplement panel is added without being hidden, so it stays visible until
        // showOnlyLayout picks another one.
        statusLayouts.add(supplementItem);

        idCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        idCardItem.setOnClickListener(this);
        idCardItem.setVisibility(View.GONE);

        bankItem = (TemplateItemView) rootView.findViewById(R.id.rl_bank_item);
        bankItem.setOnClickListener(this);
        bankItem.setVisibility(View.GONE);

        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        basicItem.setOnClickListener(this);
        basicItem.setVisibility(View.GONE);

        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        contactItem.setOnClickListener(this);
        contactItem.setVisibility(View.GONE);

        videoItem = (TemplateItemView) rootView.findViewById(R.id.rl_video_item);
        videoItem.setOnClickListener(this);
        videoItem.setVisibility(View.GONE);

        modifyTipText = (TextView) rootView.findViewById(R.id.tv_modify_tip);
        applyOpenAccountText = (TextView) rootView.findViewById(R.id.tv_apply_open_account);
        applyOpenAccountText.setOnClickListener(this);
        applyOpenAccountText.setVisibility(View.GONE);

        //修改信息部分
        modifyItem = (LinearLayout) rootView.findViewById(R.id.ll_modify_item);
        statusLayouts.add(modifyItem);
        //不进件部分
        noChanceItem = (LinearLayout) rootView.findViewById(R.id.ll_no_chance_item);
        noChanceItem.setVisibility(View.GONE);
        statusLayouts.add(noChanceItem);
        loadRefreshView = rootView.findViewById(R.id.rl_load_refresh);
        // The web area starts in the loading state: the refresh overlay covers an invisible
        // WebView until showWebView or showError runs.
        loadRefreshView.setVisibility(View.VISIBLE);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);
        //关闭账户部分
        closeItem = (LinearLayout) rootView.findViewById(R.id.ll_close_item);
        closeItem.setVisibility(View.GONE);
        statusLayouts.add(closeItem);

        // The close-account tip is a format template. The service line comes from preferences and
        // falls back to a string resource when empty, and Html.fromHtml renders any markup in the
        // formatted result.
        String accountTipsTemp = activity.getString(R.string.unapproved_user_tips_2);
        String customerServiceLine = PreferenceStore.getString("boc_customer_service_line");
        customerServiceLine = StringUtils.isEmpty(customerServiceLine) ? activity.getString(R.string.modify_mobile_boc_customer_service_line) : customerServiceLine;
        String accountTips = String.format(accountTipsTemp, customerServiceLine);
        TextView tips = (TextView) rootView.findViewById(R.id.tv_close_account_tips);
        tips.setText(Html.fromHtml(accountTips));

        closeSuccessItem = (LinearLayout) rootView.findViewById(R.id.ll_close_success_item);
        closeSuccessItem.setVisibility(View.GONE);
        statusLayouts.add(closeSuccessItem);
        closeFailureItem = (LinearLayout) rootView.findViewById(R.id.ll_close_failure_item);
        closeFailureItem.setVisibility(View.GONE);
        statusLayouts.add(closeFailureItem);

        rootView.findViewById(R.id.tv_modify_baisc_info).setOnClickListener(this);
        closeAccountText = (TextView) rootView.findViewById(R.id.tv_close_account);
        closeAccountText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_i_know).setOnClickListener(this);

        noticeView = (NoticeMarqueeView) rootView.findViewById(R.id.notice_view);
        noNetView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        noNetView.setVisibility(View.GONE);
        // The reload button sits inside noNetView and is routed to onClick; onResume and
        // handleMessage4 also fire it through performClick to retry a failed page.
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        loadAnimView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimView.setVisibility(View.VISIBLE);
        // Must run after loadAnimView is assigned, because initWebView reads that view's drawable.
        initWebView();

        adView = (AdvertisementRelativeLayoutAlone) rootView.findViewById(R.id.ad_rl_home);
        adView.setSmall(true);
        adContainer = rootView.findViewById(R.id.ll_ad_home);
    }

    /**
     * Casts the loading image's drawable to AnimationDrawable, which throws ClassCastException if
     * the layout gives it another drawable type. It builds the urlHandler that
     * shouldOverrideUrlLoading uses and attaches the download, page and chrome clients.
     */
    private void initWebView() {
        loadAnimation = (AnimationDrawable) loadAnimView.getDrawable();
        urlHandler = new WebUtils2(activity, this, webView, null) ;
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setSupportZoom(false);
        set.setBuiltInZoomControls(false);
        set.setSaveFormData(false);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setSupportMultipleWindows(true);
        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP sub-resources instead of blocking all of them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new FileDownloadListener());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
    }

    /**
     * Puts the web area back into the loading state: the overlay and animation view are shown, the
     * WebView is hidden and ads are hidden. The reload click calls it before the delayed loadUrl.
     */
    public void redirectToLogin() {
        noNetView.stopLoading();
        loadRefreshView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadAnimView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        if (adEnabled) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-network view inside the overlay and stops the animation. Setting pageError lets
     * onPageFinished keep the error view and lets onResume or a 6666666 message retry later.
     */
    public void showError() {
        pageError = true;
        loadRefreshView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimView.setVisibility(View.GONE);
        if (adEnabled) {
            adContainer.setVisibility(View.GONE);
        }
        if (null != loadAnimation) {
            loadAnimation.stop();
        }
    }

    /**
     * Same view changes as redirectToLogin, except that the ad container and pageError are left as
     * they are.
     */
    public void showLoading() {
        noNetView.stopLoading();
        loadRefreshView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadAnimView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals the loaded page and clears pageError. It is called from onPageFinished only when no
     * error was flagged and currentUrl does not start with the API base URL.
     */
    public void showWebView() {
        pageError = false;
        if (null != loadAnimation) {
            loadAnimation.stop();
        }
        loadRefreshView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        if (adEnabled) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decision tree over homeStatus.fefuse: destroyflag leads to the close panel; isModify with no
     * error items leads to handleTwoPiece or the modify panel; isModify with items leads to the
     * supplement or modify panel; otherwise a web page loads. When homeStatus or fefuse is null it
     * returns early, and the web area stays in its initial loading state.
     */
    private void applyFefuseStatus() {
        if (null == homeStatus || null == homeStatus.fefuse) {
            return;
        }
        if (homeStatus.fefuse.destroyflag) {
            //关闭账户
            topStatusText.setText(R.string.unapproved_top_status_msg_2);
            showOnlyLayout(closeItem);
            // Resumes a wait still running from close_account_time, so reopening the screen within
            // two minutes of a request keeps the button disabled.
            closeCountdown = createCloseCountdown();
        } else if (homeStatus.fefuse.isModify) {
            // A null list and an empty list are handled alike.
            if (homeStatus.fefuse.errorList == null || homeStatus.fefuse.errorList.size() <= 0) {//二接口场景
                if (homeStatus.fefuse.twopiece) {//1.二接口倒计时结束/活体审核不通过
                    handleTwoPiece();
                } else {//补件结束修改资料
                    showOnlyLayout(modifyItem);
                    applyOpenAccountText.setVisibility(View.GONE);
                }
            } else {//补件项
                List<ErrorInfo> itemList = homeStatus.fefuse.errorList;
                // Every key starts at 2, and each item whose status is not 1 is raised to 3. For
                // example, only the bank entry failing gives {1:2, 2:3, 3:2, 4:2, 6:2}.
                Map<Integer, Integer> statusMap = createStatusMap();
                //处理每一项显示和隐藏
                boolean idCardItemGreen = true; // 控制活体状态显示
                for (ErrorInfo ei : itemList) {
                    if (ei.type == 1) {//身份证
                        updateItemStatus(idCardItem, ei.errorMsg, ei.status);
                        if (ei.status != 1) {
                            idCardItemGreen = false;
                            statusMap.put(1, 3);
                        }
                        //身份证正反面（和活体在一个补件项中）
                        if (!StringUtils.isEmpty(ei.errorMsg)) {
                            idCardItemGreen = false;
                            DataCache.getInstance().remove("IS_ID_CARD_FINISH");
                        }
                        // ErrorInfoCache slots run one below the entry type: types 1 to 6 go to
                        // slots 0 to 5.
                        ErrorInfoCache.getInstance().putErrorInfo(0, ei);
                    } else if (ei.type == 2) {//银行卡
                        updateItemStatus(bankItem, ei.errorMsg, ei.status);
                        if (ei.status != 1) {
                            statusMap.put(2, 3);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(1, ei);
                    } else if (ei.type == 3) {//基本信息
                        updateItemStatus(basicItem, ei.errorMsg, ei.status);
                        if (ei.status != 1) {
                            statusMap.put(3, 3);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(2, ei);
                    } else if (ei.type == 4) {//紧急联系人
                        updateItemStatus(contactItem, ei.errorMsg, ei.status);
                        if (ei.status != 1) {
                            statusMap.put(4, 3);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(3, ei);
                    } else if (ei.type == 5) {//视频
                        updateItemStatus(videoItem, ei.errorMsg, ei.status);
                        if (ei.status != 1) {
                            // The video entry is type 5 but is recorded under map key 6, which
                            // collectStatusList reads as the fifth list position.
                            statusMap.put(6, 3);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(4, ei);
                    } else if (ei.type == 6) {//活体
                        // A passing type 6 entry, with an empty message and status 1, changes
                        // nothing here. Any other entry clears IS_LIVE_BODY_FINISH and writes onto
                        // idCardItem only if that item is still hidden, so a message already shown
                        // for the ID card is not overwritten.
                        if (StringUtils.isEmpty(ei.errorMsg) && ei.status == 1) {
                        } else {
                            DataCache.getInstance().remove("IS_LIVE_BODY_FINISH");
                            if (idCardItem.getVisibility() == View.GONE) {
                                updateItemStatus(idCardItem, ei.errorMsg, ei.status);
                            }
                        }

                        if (idCardItemGreen) {
                            updateItemStatus(idCardItem, ei.errorMsg, ei.status);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(5, ei);
                    }
                }

                // Still true here only if no updateItemStatus call cleared it. That happens when
                // isDataing is false and every entry either had status 1 or an empty message, so
                // no item is visible.
                if (noReasonModify) {
                    DataCache.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);
                    showOnlyLayout(modifyItem);
                    applyOpenAccountText.setVisibility(View.GONE);
                    if (homeStatus.fefuse.twopiece) {//1.二接口倒计时结束/活体审核不通过
                        handleTwoPiece();
                    } else {
                        // A URL that already contains "?" gets "&messtext=" plus the URL-encoded
                        // maintip; any other URL gets "?messtext=".
                        if (StringUtils.isNotEmpty(homeStatus.fefuse.reapplyh5url)) {
                            noticeView.setVisibility(View.GONE);
                            showOnlyLayout(noChanceItem);
                            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                            currentUrl = homeStatus.fefuse.reapplyh5url;
                            String after = "?";
                            if (currentUrl.contains("?")) {
                                after = "&";
                            }
                            String maintip = StringUtils.urlEncode(homeStatus.fefuse.maintip);
                            currentUrl += after + "messtext=" + maintip;

                            loadCurrentUrl();
                        } else {
                            //顶部文案
                            topStatusText.setText(R.string.unapproved_top_status_msg_5);
                        }
                    }
                } else {
                    DataCache.getInstance().remove("IS_MODIFY_FOR_NO_REASON");
                    // This list is what openArchives passes on, so the archive pages receive the
                    // per-item codes gathered above.
                    statusList = collectStatusList(statusMap);
                    showOnlyLayout(supplementItem);
                    applyOpenAccountText.setVisibility(View.VISIBLE);
                    //修改信息---申请开户
                    topStatusText.setText(R.string.unapproved_top_status_msg_1);
                    rootView.findViewById(R.id.tv_supplement_item_top_tips).setVisibility(View.VISIBLE);
                    noticeView.setVisibility(View.GONE);
                }
            }
        } else {
            // The question URL is loaded as given, without appended parameters.
            if (homeStatus.fefuse.needAskInLoan) {//问答中
                currentUrl = homeStatus.fefuse.askIndexUrl;
                applyOpenAccountText.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                showOnlyLayout(noChanceItem);
            } else {
                DataCache.getInstance().put("IS_NOT_MODIFY", true);
                showOnlyLayout(noChanceItem);
                noticeView.setVisibility(View.GONE);
                applyOpenAccountText.setVisibility(View.GONE);
                if (homeStatus.fefuse.twopiece) {//待申请机会一（初审通过且二接口倒计时没结束）
                    rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                    // applytime is appended with the same "?" or "&" choice used for messtext.
                    currentUrl = homeStatus.fefuse.applyurl;
                    String after = "?";
                    if (currentUrl.contains("?")) {
                        after = "&";
                    }
                    currentUrl += after + "applytime=" + homeStatus.fefuse.applytime;
                } else {//待申请机会二（初审不通过）
                    rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                    // The cast assumes noChanceItem sits in a LinearLayout. The null check skips
                    // the margin reset when no layout params are present.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noChanceItem.getLayoutParams();
                    if (params != null) {
                        params.setMargins(0, 0, 0, 0);
                        noChanceItem.setLayoutParams(params);
                    }
                    currentUrl = homeStatus.fefuse.diversionUrl;
                }
            }
            // Reached by all three paths of this branch. loadCurrentUrl shows the error view when
            // the chosen URL is empty or the device is offline.
            loadCurrentUrl();
        }
    }

    /**
     * 二接口场景：根据是否在倒计时中加载对应的页面
     */
    void handleTwoPiece() {
        // While the countdown runs, applyurl is used, falling back to reapplyh5url when empty, and
        // is passed through buildCountdownUrl with true. The other path passes reapplyh5url with
        // false. Each path stores 1 or 0 under unapproved_again_load_type.
        if (homeStatus.fefuse.iscountdown) {//1.二接口倒计时没结束
            topStatusIcon.setImageResource(R.mipmap.ic_dur_bli);
            topStatusText.setText(homeStatus.fefuse.maintip);

            modifyTipText.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
            showOnlyLayout(noChanceItem);

            currentUrl = homeStatus.fefuse.applyurl;
            if (StringUtils.isEmpty(currentUrl)) {
                currentUrl = homeStatus.fefuse.reapplyh5url;
            }
            currentUrl = UrlBuilder.buildCountdownUrl(currentUrl,true, homeStatus.fefuse.maintip);
            loadCurrentUrl();
            PreferenceStore.put("unapproved_again_load_type", 1);
        } else {//活体检测不通过
            noticeView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
            showOnlyLayout(noChanceItem);

            currentUrl = UrlBuilder.buildCountdownUrl(homeStatus.fefuse.reapplyh5url,false, homeStatus.fefuse.maintip);
            loadCurrentUrl();
            PreferenceStore.put("unapproved_again_load_type", 0);
        }
    }

    /**
     * Loads only a non-empty URL and only while the network is up; every other case ends in
     * showError.
     */
    private void loadCurrentUrl() {
        if (StringUtils.isNotEmpty(currentUrl)) {
            boolean isNetAvailable = ActivityUtil.isNetworkConnected(activity);
            if (isNetAvailable) {
                // The built URL is written back into currentUrl, so the reload click loads the
                // same address without passing it through UrlBuilder again.
                currentUrl = UrlBuilder.buildUrl(currentUrl);
                Logger.debug(tag,"-->URL：" + currentUrl);
                webView.loadUrl(currentUrl);
                // Cleared before the WebView callbacks arrive, so onPageFinished shows the page
                // unless onReceivedError flags this load.
                pageError = false;
                Logger.debug(tag, currentUrl);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * With isDataing set, the item is shown with its real status and message and noReasonModify is
     * cleared. Otherwise status 1 or an empty message hides the item, and anything else shows it
     * as status 3. Example: status 2 with message "X" and isDataing false gives a visible item
     * with setStatus(3, "X").
     */
    void updateItemStatus(TemplateItemView view, String msg, int status){
        if (homeStatus.fefuse.isDataing) {// 第一次进来就是补件信息（被审核中），之后无论如何都不算初审未通过
            noReasonModify = false;
            if (status != 1 && showTipFlag) {
                showTipFlag = false;
            }
            view.setVisibility(View.VISIBLE);
            view.setStatus(status, msg);
        } else {// 审核未通过
            if (status == 1) {
                view.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    view.setVisibility(View.GONE);
                } else {
                    showTipFlag = false;
                    noReasonModify = false;
                    view.setVisibility(View.VISIBLE);
                    view.setStatus(3, msg);
                }
            }
        }
    }
    /**
     * 补件项状态
     * 1=补件结束修改资料(实名认证)，2=补件结束修改资料（银行卡认证），
     * 3=补件结束修改资料（基本信息），4=补件结束修改资料（紧急联系人），6=补件结束修改资料（视频见面）
     */
    Map<Integer, Integer> createStatusMap() {
        // There is no key 5; the video item uses key 6, matching the doc comment's list.
        Map<Integer, Integer> tempList = new HashMap<>();
        tempList.put(1, 2);
        tempList.put(2, 2);
        tempList.put(3, 2);
        tempList.put(4, 2);
        tempList.put(6, 2);
        return tempList;
    }

    /**
     * Restores the ad scroll, takes any status list ArchiveStatusManager holds, disables the close
     * button once today's record reaches five clicks, and retries a failed page when the network
     * is back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adEnabled) {
            adView.startAutoScroll();
        }
        ArrayList<Integer> newStatusList = ArchiveStatusManager.getInstance().getSelectedStatuses();
        if (newStatusList != null) {
            statusList = newStatusList;
        }
        if (null != homeStatus && null != homeStatus.fefuse && homeStatus.fefuse.destroyflag) {
            List<CloseAccountRecord> records = CloseAccountRecord.find(CloseAccountRecord.class, "accountId = ? and day = ?",
                    UserContext.getCurrentUser().getAccountId(), DateUtil.formatNow("yyyyMMdd"));
            if (null != records && records.size() > 0) {
                // Same five-per-day limit that canCloseAccount enforces, applied on return so the
                // button is not offered again.
                if (records.get(0).clickCount >= 5) {
                    closeAccountText.setEnabled(false);
                }
            }
        }
        if (StringUtils.isNotEmpty(currentUrl) && pageError &&
                ActivityUtil.isNetworkConnected(activity)) {
            noNetView.findViewById(R.id.click_to_reload).performClick();
        }
    }

    @Override
    public void onDestroyView() {
        // Only the ad scroll stops here; rootView and its WebView are kept for the next
        // onCreateView.
        if (adEnabled) {
            if (adView != null) {
                adView.stopAutoScroll();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Offline, it shows a toast and the error view. Online, it resets to the loading view
            // and loads currentUrl after 500 ms through the WebView's message queue.
            case R.id.click_to_reload://重新加载
                if (!ActivityUtil.isNetworkConnected(activity)) {
                    showToastRes(R.string.base_no_network);
                    showError();
                } else {
                    noNetView.startLoading();
                    redirectToLogin();
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(currentUrl);
                        }
                    }, 500);
                }
                break;
            case R.id.rl_id_card_item://身份证正反照片
                // Page flags 12, 9, 13 and 15 are the same ones jumpToModify uses for the first
                // four statusList positions.
                openArchives(12);
                break;
            case R.id.rl_bank_item://银行卡
                openArchives(9);
                break;
            case R.id.rl_basic_item://基本信息
                openArchives(13);
                break;
            case R.id.rl_contact_item://联系人
                openArchives(15);
                break;
            case R.id.rl_video_item://视频
                ActivityNavigator.startFaceVerification(activity, false,false);
                break;
            case R.id.tv_modify_baisc_info://修改信息
                // Setting all five positions to 3 makes jumpToModify open the first page (flag 12)
                // and carry a full list of 3s in navBundle.
                resetStatusList();
                DataCache.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);
                navBundle.putInt("from", 3);
                navBundle.putIntegerArrayList("statusList", statusList);
                jumpToModify();
                break;
            case R.id.tv_submit://提交
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                break;
            case R.id.tv_apply_open_account://申请开户
                trackEvent("LZ_click10_002");
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                break;
            case R.id.tv_close_account://关闭账户
                // canCloseAccount both checks the daily limit and records this click, so the
                // request is sent only when it returns true. The button stays disabled until the
                // countdown's onFinish.
                if (canCloseAccount()) {
                    showProgress(R.string.base_dialog_text_request);
                    loanService.loadRecord(0);
                    closeAccountText.setEnabled(false);
                }
                break;
            case R.id.tv_i_know://关闭账户成功，我知道了
                // After a successful close, the user is returned to the close panel with its top
                // text.
                topStatusText.setText(R.string.unapproved_top_status_msg_2);
                showOnlyLayout(closeItem);
                break;
            case R.id.tv_view_progress:
                trackEvent("LZ_click10_001");//进度
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 22);
                break;
        }
    }

    @Override
    protected void initView() {
        loanService = ModuleRegistry.get(HomeView.class);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Success reads a ResultItem under "data". Its destroyflag selects the success panel (and
        // passes homeStatus and the item to AppDataParser.saveDataingInfo) or the failure panel; a
        // retcode other than 200 shows result.msg.
        if (msg.what == 1610612757) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem item = (ResultItem) result.data.get("data");
                //更新本地标识
                if (item.getBoolean("destroyflag")) {//关闭成功
                    showOnlyLayout(closeSuccessItem);
                    topStatusText.setText(R.string.unapproved_top_status_msg_3);
                    topStatusIcon.setImageResource(R.mipmap.ic_dur_bli);
                    AppDataParser.saveDataingInfo(homeStatus, item);
                } else {//关闭失败
                    showOnlyLayout(closeFailureItem);
                    topStatusText.setText(R.string.unapproved_top_status_msg_4);
                    topStatusIcon.setImageResource(R.mipmap.ic_dur_poor);
                }
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 1610612758) {
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 6666666) {
            if (StringUtils.isNotEmpty(currentUrl) && pageError) {
                noNetView.findViewById(R.id.click_to_reload).performClick();
            }
        }
        // Checked separately, so the ad retry runs for this message whether or not the page was
        // retried.
        if (msg.what == 6666666 && adEnabled) {
            adView.reloadIfFailed();
        }
    }

    /**
     * 按 1、2、3、4、6 的顺序取出补件项状态
     */
    ArrayList<Integer> collectStatusList(Map<Integer, Integer> map) {
        // Flattens the map into list positions 0 to 4 for keys 1, 2, 3, 4, 6. The map from
        // createStatusMap holds all five keys, so every position is filled. Example: {1:2, 2:3,
        // 3:2, 4:2, 6:2} becomes [2, 3, 2, 2, 2].
        ArrayList<Integer> temp = new ArrayList<>();
        temp.add(map.get(1));
        temp.add(map.get(2));
        temp.add(map.get(3));
        temp.add(map.get(4));
        temp.add(map.get(6));
        return temp;
    }

    void openArchives(int pageFlag) {
        // A new Bundle per call sends the page flag together with from=3 and the current
        // statusList.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putIntegerArrayList("statusList", statusList);
        FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class, pageFlag, bundle);
    }

    /**
     * Leaves exactly five entries, all 3, whatever the list held before.
     */
    void resetStatusList() {
        statusList.clear();
        for (int i =0; i < 5; i++) {
            statusList.add(i, 3);
        }
    }

    /**
     * 根据已经修改的项，跳转到相应的修改页面
     */
    public void jumpToModify() {
        // Opens the page for the first position that is not 2 and falls through to flag 14 when
        // all five are 2. Example: [2, 3, 2, 2, 2] opens flag 9. statusList must hold at least
        // five entries.
        if (statusList.get(0) != 2) {
            FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class, 12, navBundle);
        } else if (statusList.get(1) != 2) {
            FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class, 9, navBundle);
        } else if (statusList.get(2) != 2) {
            FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class, 13, navBundle);
        } else if (statusList.get(3) != 2) {
            FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class, 15, navBundle);
        } else if (statusList.get(4) != 2) {
            ActivityNavigator.startFaceVerification(activity, false,false);
        } else {
            FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled so that no later onTick or onFinish touches closeAccountText after the
        // fragment is destroyed.
        if (closeCountdown != null) {
            closeCountdown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Uses reference equality, so an item not in statusLayouts leaves every panel hidden. The ad
     * container is hidden only for the no-chance panel, which holds the WebView, and shown for
     * every other panel.
     */
    void showOnlyLayout(LinearLayout item) {
        for (LinearLayout layout : statusLayouts) {
            if (item == layout) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
        if (item.equals(noChanceItem)) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first click of the day creates a record with count 1 and a deadline two minutes ahead.
     * Later clicks are refused at count 5 or before the deadline; otherwise the count rises and
     * the deadline moves. That allows five requests per account per day, at least two minutes
     * apart.
     */
    boolean canCloseAccount() {
        String accountId = UserContext.getCurrentUser().getAccountId();
        String day = DateUtil.formatNow("yyyyMMdd");
        List<CloseAccountRecord> records = CloseAccountRecord.find(CloseAccountRecord.class,
                "accountId = ? and day = ?", accountId, day);
        if (null == records || records.size() <= 0) {
            long endTime = System.currentTimeMillis() + 2 * 60 * 1000;
            new CloseAccountRecord(accountId, day, 1, endTime).save();
            saveCloseTime(endTime);
            return true;
        } else {
            CloseAccountRecord record = records.get(0);
            if (record.clickCount >= 5) {
                return false;
            }
            if (System.currentTimeMillis() < record.endTime) {
                return false;
            }
            record.clickCount++;
            record.endTime = System.currentTimeMillis() + 2 * 60 * 1000;
            record.update();
            saveCloseTime(record.endTime);
            return true;
        }
    }

    void saveCloseTime(long time) {
        // Stores the deadline, then builds a new countdown, which reads it back through
        // CountdownUtils.getExpireTime with the same key.
        PreferenceStore.put("close_account_time", time);
        closeCountdown = createCloseCountdown();
    }

    private CloseCountdownTimer createCloseCountdown() {
        // With time left, the timer runs for the remainder and ticks every second. Otherwise a
        // two-minute timer is built but not started, so the button state is left unchanged.
        // Example: a deadline 90 s away gives a 90000 ms timer.
        long left = CountdownUtils.getExpireTime("close_account_time") - System.currentTimeMillis();
        CloseCountdownTimer cct;
        if (left > 0) {
            cct = new CloseCountdownTimer(left, 1000);
            cct.start();
        } else {
            cct = new CloseCountdownTimer(2 * 60 * 1000, 1000);
        }
        return cct;
    }

    private class CloseCountdownTimer extends CountDownTimer {

        public CloseCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.debug("UPP","还剩：" + (int) (millisUntilFinished/1000) + "秒");
            // Disabling on every tick keeps the button off for the whole wait, even if something
            // else enables it.
            closeAccountText.setEnabled(false);
        }
        @Override
        public void onFinish() {
            // Enabling here ends the wait; onResume may disable the button again once the daily
            // limit is reached.
            closeAccountText.setEnabled(true);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Tests currentUrl rather than the finished url. For a URL under the API base address
            // the page stays behind the loading overlay.
            if (pageError) {
                showError();
            } else {
                if (!currentUrl.startsWith(ApiConfig.getInstance().getApiBaseUrl())) {
                    showWebView();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Offline at page start, the load is treated as failed, so the finish callback keeps
            // the error view.
            if (!ActivityUtil.isNetworkConnected(activity)) {
                showError();
                pageError = true;
                return;
            }
            // The animation starts on every page start and is stopped by showWebView or showError.
            loadAnimation.start();
            Logger.debug(tag, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            pageError = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with this scheme go to urlHandler, and returning true keeps the WebView from
            // loading them.
            if (url.startsWith("hsinaif://")){
                urlHandler.handleUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebUtils2 urlHandler;

    /**
     * Both overrides only defer to the base class.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };
    /**
     * Hands each download URL to an ACTION_VIEW intent. Any exception, such as no activity able to
     * open the URI, is logged and the download is dropped.
     */
    private class FileDownloadListener implements DownloadListener {


        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("download","下载失败");
            }
        }
    }
}
