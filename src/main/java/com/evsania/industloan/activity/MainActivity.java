/*
 * Runs the main four-tab screen: a title fragment, a tab bar fragment, and a content frame that
 * shows one of four fragments kept in homeFragments, where slot 0 is a home page picked by status
 * code through FragmentFactory. Status comes in from the HomeView manager through handleMessage2,
 * from a permission-guarded broadcast, and from pushed NotifyInfo objects. In every case
 * applyHomeStatus rebuilds slot 0 and picks the tab from pendingStatusType, a one-shot hint set
 * before a status request and reset once it has been used. DataCache keys act as flags shared with
 * other screens, such as which tab to return to after login, whether an operations popup is
 * waiting or already shown, and whether the system update dialog is up. The status calls use
 * homeStatusManager and operationService, which initView fetches from ModuleRegistry.
 */
package com.evsania.industloan.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.activity.fragment.home.NewHomeFragment;
import com.evsania.industloan.activity.fragment.home.SupplementInformationFragment;
import com.evsania.industloan.activity.fragment.tab.LimitFragment;
import com.evsania.industloan.activity.fragment.tab.MeFragment;
import com.evsania.industloan.activity.fragment.tab.OpenBoxFragment;
import com.evsania.industloan.activity.fragment.tab.TabFragment;
import com.evsania.industloan.activity.fragment.tab.TitleFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AdvertRecord;
import com.evsania.industloan.dao.ForceMsg;
import com.evsania.industloan.dao.OperationsAdRecord;
import com.evsania.industloan.dao.OperationsAdTipsRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.loader.FileRequest;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.HomeStatusHolder;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.TipDialog;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.tracking.StatisCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BasicFragmentActivity implements TabFragment.TabSelectCallback, TitleFragment.TitleCallback {

    /**
     * Fixed four-slot list: index 0 holds the status-dependent home fragment, 1 OpenBoxFragment, 2
     * LimitFragment and 3 MeFragment. Tab numbers 1..4 map to indices 0..3, and many methods index
     * the list directly, so the order must not change.
     */
    private ArrayList<BaseHomeFragment> homeFragments;// 首页fragment

    /**
     * Simple class name of the fragment last picked for tab 1. onTabSelected compares it with the
     * fragment in frame_home so a repeated tap on tab 1 does not replace the page.
     */
    private String currentHomeName = "";// 当前首页名字
    private BaseHomeFragment currentHomeFragment;
    /**
     * Type code passed to FragmentFactory. It starts at 1, becomes 26 in initHomeFragments when an
     * initial home URL is cached and nobody is logged in, and logout and message handling later
     * set it back to 1 or to 41.
     */
    private int homeType = 1;
    private TitleFragment titleFragment;
    private TabFragment tabFragment;

    /**
     * Set when a SYSUPDATE push schedules a status query, and cleared when the version-check reply
     * or its error message arrives. Until then, further SYSUPDATE pushes queue no new query.
     */
    private boolean systemUpdating = false; // 系统更新查询中标记
    /**
     * Set only when checkVersionUpdate shows the dialog for promptRate 0. While it is true,
     * selecting tab 1 does not open the pending operations popup.
     */
    private boolean versionDialogShown = false;// 版本更新对话框显示标记

    private HomeStatusInfo homeStatusInfo;// 首页状态
    private TipDialog operatorDialog;// 下线提示对话框
    private TipDialog forceDialog;// 显示系统维护对话框
    /**
     * Shared by handleBackPress and the system update dialog's key listener: a second back press
     * within 2000 ms of this time closes the screen.
     */
    private long lastBackPressTime = 0L;// 上一次按下返回按钮的时间
    /**
     * Zero-based index (0..3) of the last chosen tab. It is passed to
     * TitleFragment.setHeaderState, and it must be 0 for an operations popup to follow a status
     * refresh.
     */
    private int currentTabIndex;// 当前tab索引，用于恢复标题
    private HomeView homeStatusManager;// 首页的状态管理器
    /**
     * One-shot hint read by applyHomeStatus. 8 rebuilds the limit fragment and goes to the tab
     * named by a login-origin flag, 5 and 7 go to tab 1, and 4, 2 and 3 pick tabs 4, 2 and 3. -1
     * means no hint.
     */
    private int pendingStatusType = -1;// 等待查询的状态类型，用于控制tab选择
    /**
     * Lets onWindowFocusChanged load the stored status only on the first focus gain.
     */
    private boolean firstWindowFocus = true;// 第一次窗口获取焦点
    /**
     * Updated on every showFullScreenAd call, even when nothing is launched. A call within 2500 ms
     * of the previous call is dropped and also pushes the window forward.
     */
    private long lastAdShowTime;// 上次广告显示的时间
    /**
     * Set by message 29 when the held status says the credit has expired. The next status reply
     * clears it and may open the loan intention page.
     */
    private boolean pendingLoginRedirect;// 刷新状态后需要跳转借款意向页
    /**
     * Source of loadStatus for the SYSUPDATE path; the version reply comes back as message
     * 268435467 or 268435468.
     */
    private LoanRequestApi operationService;// 系统更新查询
    /**
     * 处理广播
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored. A missing home_type extra gives -1,
            // which like any unlisted value reaches the final branch and only refreshes status.
            if (intent == null || !"com.evsania.industloan.HOME_UPDATE_STATUS".equals(intent.getAction())) return;
            int home_type = intent.getIntExtra("home_type", -1);
            // Type 8 sets hint 8 before the request, so applyHomeStatus rebuilds the limit
            // fragment and reads the login-origin flags once the reply arrives.
            if (home_type == 8) {
                pendingStatusType = 8;
                requestHomeStatus();
            } else if (home_type == 3) {
                // Type 3 shows tab 1 straight away while the status request is still pending; the
                // reply can switch tab again through applyHomeStatus.
                requestHomeStatus();
                tabFragment.selectTab(1);
                refreshNewHomeFragment();
                showTitle(1, "");
            } else if (home_type == 12) {
                tabFragment.selectTab(1);
                refreshNewHomeFragment();
                showTitle(1, "");
                // Type 12 also runs onTabSelected(1), which returns early when frame_home already
                // holds a fragment of the current home class.
                onTabSelected(1);
            } else if (home_type == 2) {
                // Types 2, 4, 5, 7 and 9 post message codes so the work runs later in
                // handleMessage2. For example, 2 posts 20000, which swaps slot 0 to home type 1
                // without showing it.
                postEmptyMessage(20000);
                resetNewHomeFragment();
            } else if (home_type == 4) {
                postEmptyMessage(10000);
            } else if (home_type == 5) {
                postEmptyMessage(30000);
            } else if (home_type == 7) {
                postEmptyMessage(4444444);
            } else if (home_type == 9) {
                postEmptyMessage(5555555);
            } else if (home_type == 10) {
                // Types 10 and 11 forward to slot 0's primary or secondary action, or send a
                // logged-out user to login.
                performHomePrimaryAction();
            } else if (home_type == 11) {
                performHomeSecondaryAction();
            } else if (home_type == 13) {
                tabFragment.selectTab(1);
                refreshNewHomeFragment();
                showTitle(1, "");
                // Type 13 shows tab 1 and a submit progress dialog, then asks the status manager
                // to load settings.
                createProgressDialogFromRes(R.string.base_dialog_text_submit);
                homeStatusManager.loadSettings();
            } else {
                requestHomeStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the receiver is registered and before any status call, because the
        // receiver and applyHomeStatus index homeFragments and use tabFragment, both built here.
        initHomeFragments();
        ActivityNavigator.checkNotificationPermission(this);
        registerStatusReceiver();
        NotifyInfo notifyInfo = DataCache.getInstance().get("NOTIFY_INFO", NotifyInfo.class);
        // A NotifyInfo cached under NOTIFY_INFO is handled with isLaunch true and then removed, so
        // it is processed once. Only starts without it request status, check the cached version
        // info and start the device service here.
        if (notifyInfo != null) {
            handleNotify(notifyInfo, true);
            DataCache.getInstance().remove("NOTIFY_INFO");
        } else {
            requestHomeStatus();
            checkVersionUpdate();
            startDeviceService();
        }
        Logger.info("MainActivity", " -->ScreenDensity：" + DisplayUtils.getScreenDensity(this) +
                "，-->ScreenWidth：" + AppConfig.screenWidth + "，-->ScreenHeight：" + AppConfig.screenHeight);
        // The welcome advert and forced message checks run on every create, whichever branch ran
        // above.
        checkWelcomeAdv();
        checkForceMsg();
        StatisCore.bindUploadService();
    }
    /**
     * 初始化fragment
     */
    void initHomeFragments() {
        homeFragments = new ArrayList<>();
        // A logged-out user with a cached initial home URL gets home type 26. chooseHomeFragment
        // repeats the same test when status arrives.
        if (StringUtils.isNotEmpty(DataCache.getInstance().getString("homeUrl_init")) && !UserContext.isLoggedIn()) {
            homeType = 26;
        }
        currentHomeFragment = FragmentFactory.createHomeFragment(homeType);
        currentHomeName = currentHomeFragment.getClass().getSimpleName();
        homeFragments.add(currentHomeFragment);
        homeFragments.add(new OpenBoxFragment());
        homeFragments.add(new LimitFragment());
        homeFragments.add(new MeFragment());
        // The first call only creates and attaches the TitleFragment; type and label take effect
        // on later calls.
        showTitle(1, "");
        showHomeFragment(homeFragments.get(0));
        showTabFragment();
    }

    /**
     * 首次获取焦点且无网络时，加载缓存的首页状态
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstWindowFocus) {// 如果获取了焦点并且当前是第一次
            firstWindowFocus = false;
            // Only when offline does it restore HomeStatusInfo.dat from storage, so the home tab
            // shows the last known state. Online starts wait for the reply to requestHomeStatus.
            if (!ActivityUtil.isNetworkConnected(this)) {
                Object obj = ActivityNavigator.loadObject(this, "HomeStatusInfo.dat");
                if (obj != null && obj instanceof HomeStatusInfo) {
                    applyHomeStatus((HomeStatusInfo) obj);
                }
            }
        }
    }

    void requestHomeStatus() {
        // Does nothing when logged out. Otherwise the status is loaded asynchronously and arrives
        // later through the handler.
        if (UserContext.isLoggedIn()) {
            homeStatusManager.loadHomeStatus(0, 1);
        }
    }

    private void refreshNewHomeFragment() {
        // Acts only when slot 0 is a NewHomeFragment, calling its redirectToLogin. The size and
        // null checks cover an unbuilt list.
        if (homeFragments.size() == 0) return;
        Fragment fragment = homeFragments.get(0);
        if (fragment == null) return;
        if (fragment instanceof NewHomeFragment) {
            NewHomeFragment newFragment = (NewHomeFragment) fragment;
            newFragment.redirectToLogin();
        }
    }

    private void resetNewHomeFragment() {
        // Same guard as refreshNewHomeFragment, but it hides the message dot on the
        // NewHomeFragment.
        if (homeFragments.size() == 0) return;
        Fragment fragment = homeFragments.get(0);
        if (fragment == null) return;
        if (fragment instanceof NewHomeFragment) {
            NewHomeFragment newFragment = (NewHomeFragment) fragment;
            newFragment.hideMessageDot();
        }
    }

    /**
     * 点击tab时，设置当前的选中的tab
     *
     * @param tabIndex 选择的tab索引，从1开始
     */
    @Override
    public void onTabSelected(int tabIndex) {
        // The header is made visible on every tab selection, including ones that return early
        // below.
        setTranslucentFlag(true);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        String title = "";
        int index = 0;
        int titleType = 2;
        // Reset first and set in each branch. A tabIndex outside 1..4 keeps index 0 and title type
        // 2 with an empty label, and shows slot 0.
        currentTabIndex = 0;
        if (tabIndex == 1) {
            // Tab 1 first refreshes status when a notification flag is pending.
            clearNotificationFlag();
            index = 0;
            currentTabIndex = index;
            if (fragment != null) {
                // Returns before the title, the tracking event and the fragment swap when the home
                // class is already showing.
                if (currentHomeName.equals(fragment.getClass().getSimpleName()))
                    return;
            }
            currentHomeName = homeFragments.get(index).getClass().getSimpleName();
            refreshNewHomeFragment();
            // A supplement information home gets title type 2 with a fixed label; any other home
            // gets type 1 with an empty label.
            if (homeFragments.get(0) instanceof SupplementInformationFragment) {
                title = getString(R.string.supplement_fragment_title);
            } else {
                titleType = 1;
            }
            // The pending operations popup opens on tab 1 only if the version dialog was not shown
            // during this run and IS_OPERATE_SHOW is set.
            if (!versionDialogShown && DataCache.getInstance().getBoolean("IS_OPERATE_SHOW")) {
                showPendingDialog();
            }
            trackEvent("LZ_click11_001");
        } else if (tabIndex == 2) {
            index = 1;
            currentTabIndex = index;
            if (fragment != null) {
                // Detects the visible fragment by comparing its simple class name with a literal
                // string.
                if (fragment.getClass().getSimpleName().equals("OpenBoxFragment"))
                    return;
            }
            // Tab titles prefer server-configured names from AppConfig and fall back to string
            // resources when those are empty.
            title = StringUtils.isNotEmpty(AppConfig.tab2Name) ? AppConfig.tab2Name : getString(R.string.tab_mh_head_lable);
            trackEvent("LZ_click11_002");
        } else if (tabIndex == 3) {
            index = 2;
            currentTabIndex = index;
            if (fragment != null) {
                if (fragment.getClass().getSimpleName().equals("LimitFragment"))
                    return;
            }
            title = StringUtils.isNotEmpty(AppConfig.tab3Name) ? AppConfig.tab3Name : getString(R.string.tab_limit_lable);
            trackEvent("LZ_click11_003");
        } else if (tabIndex == 4) {
            index = 3;
            currentTabIndex = index;
            if (fragment != null) {
                if (fragment.getClass().getSimpleName().equals("MeFragment"))
                    return;
            }
            title = StringUtils.isNotEmpty(AppConfig.tab4Name) ? AppConfig.tab4Name : getString(R.string.tab_me_label);
            trackEvent("LZ_click11_004");
        }
        showTitle(titleType, title);
        showHomeFragment(homeFragments.get(index));
    }

    /**
     * 设置标题栏是否显示
     *
     * @param show 是否显示
     */
    public void setTranslucentFlag(boolean show) {
        titleFragment.setHeaderVisible(show);
    }

    public void showHomeFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a replacement run after the state has been saved, for
        // example from a delayed runnable or a broadcast, without throwing. The transaction may
        // then be lost on restore.
        if (isFinishing()) return;
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_home, fragment).commitAllowingStateLoss();
    }

    public void showTitle(int type, String label) {
        // Creates and attaches the title fragment on the first call and ignores type and label.
        // Later calls forward both with currentTabIndex.
        if (titleFragment == null) {
            titleFragment = new TitleFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_title, titleFragment).commitAllowingStateLoss();
        } else {
            titleFragment.setHeaderState(type, label, currentTabIndex);
        }
    }

    public void showTabFragment() {
        // Reuses the existing instance but runs a fresh replace transaction on each call.
        if (tabFragment == null) {
            tabFragment = new TabFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tab, tabFragment).commitAllowingStateLoss();
    }

    /**
     * 首页状态回调
     *
     * @param homeStatusInfo 首页状态内容
     */
    public void applyHomeStatus(HomeStatusInfo homeStatusInfo) {
        // Persists subStauts under home_status and publishes the status to HomeStatusHolder before
        // a fragment is chosen.
        PreferenceStore.put("home_status", homeStatusInfo.subStauts);
        HomeStatusHolder.homeStatusInfo = homeStatusInfo;
        // chooseHomeFragment always builds a new currentHomeFragment. Slot 0 is overwritten with
        // it, but the new page appears only once switchHomeTab shows slot 0.
        chooseHomeFragment(homeStatusInfo);
        currentHomeFragment.setHomeStatus(homeStatusInfo);
        homeFragments.set(0, currentHomeFragment);
        // The limit fragment in slot 2 receives the same status.
        homeFragments.get(2).setHomeStatus(homeStatusInfo);
        // With hint 8, slot 2 becomes a fresh LimitFragment carrying the status. The login-origin
        // flags are checked in the order home, get-money, limit, and the first one set is removed
        // and decides the tab. When none is set, the Me tab (tab 4) is shown.
        if (pendingStatusType == 8) {
            pendingStatusType = -1;
            LimitFragment supplementFragment = new LimitFragment();
            supplementFragment.setHomeStatus(homeStatusInfo);
            homeFragments.set(2, supplementFragment);
            if (DataCache.getInstance().getBoolean("IS_HOME_LOGIN")){
                DataCache.getInstance().remove("IS_HOME_LOGIN");
                // Example: with IS_HOME_LOGIN true, the flag is removed, slot 0 is shown on tab 1
                // with title type 1, and the new home fragment is refreshed.
                switchHomeTab(0, 1, true);
                showTitle(1, "");
                refreshNewHomeFragment();
            }else if(DataCache.getInstance().getBoolean("IS_GET_MONEY_LOGIN")){
                DataCache.getInstance().remove("IS_GET_MONEY_LOGIN");
                switchHomeTab(1, 2, true);
                showTitle(2, getString(R.string.tab_mh_head_lable));
            }else if(DataCache.getInstance().getBoolean("IS_LIMIT_LOGIN")){
                DataCache.getInstance().remove("IS_LIMIT_LOGIN");
                switchHomeTab(2, 3, true);
                showTitle(2, getString(R.string.tab_limit_lable));
            }else {
                switchHomeTab(3, 4, true);
                showTitle(2, getString(R.string.tab_me_label));
            }
        } else if (pendingStatusType == 5) {
            // Hints 5 and 7 both land on tab 1 with slot 0.
            pendingStatusType = -1;
            switchHomeTab(0, 1, true);
        } else if (pendingStatusType == 7) {
            pendingStatusType = -1;
            switchHomeTab(0, 1, true);
        } else {
            // Hint 4 shows tab 4 (slot 3), 2 shows tab 2 (slot 1) and 3 shows tab 3 (slot 2). Any
            // other value, including -1, shows tab 1 and refreshes the supplement title. The hint
            // is then reset.
            if (pendingStatusType == 4) {
                switchHomeTab(3, 4, true);
            } else if (pendingStatusType == 2) {
                switchHomeTab(1, 2, false);
            } else if (pendingStatusType == 3) {
                switchHomeTab(2, 3, false);
            } else {
                switchHomeTab(0, 1, true);
                refreshSupplementTitle();
            }
            pendingStatusType = -1;
        }
    }

    /**
     * 根据状态选择首页
     *
     * @param homeStatusInfo 状态
     */
    void chooseHomeFragment(HomeStatusInfo homeStatusInfo) {
        // Branches are tested in order and the first match wins. For example, status 2 with a
        // non-null fefuse.errorList gives type 5, status 4 with askStatus EXPIRED gives type 20,
        // and statuses 10 and 13 map to their own codes.
        if (StringUtils.isNotEmpty(DataCache.getInstance().getString("homeUrl_init")) && !UserContext.isLoggedIn()) {
            currentHomeFragment = FragmentFactory.createHomeFragment(26);
        } else if (homeStatusInfo.status == 2 && homeStatusInfo.fefuse != null && homeStatusInfo.fefuse.errorList != null) {
            currentHomeFragment = FragmentFactory.createHomeFragment(5);
        } else if (homeStatusInfo.status == 4 && !StringUtils.isEmpty(homeStatusInfo.askStatus) && homeStatusInfo.askStatus.equals("EXPIRED")) {
            currentHomeFragment = FragmentFactory.createHomeFragment(20);
        } else if (homeStatusInfo.status == 10) {
            currentHomeFragment = FragmentFactory.createHomeFragment(10);
        } else if (homeStatusInfo.status == 13) {
            currentHomeFragment = FragmentFactory.createHomeFragment(13);
        } else if(homeStatusInfo.status == 26){
            // For status 26 with subStauts 4: askStatus ASKING gives type 4, EXPIRED gives 20, and
            // anything else gives 26.
            if(homeStatusInfo.subStauts == 4){
                if("ASKING".equals(homeStatusInfo.askStatus)){
                    currentHomeFragment = FragmentFactory.createHomeFragment(homeStatusInfo.subStauts);
                }else if("EXPIRED".equals(homeStatusInfo.askStatus)){
                    currentHomeFragment = FragmentFactory.createHomeFragment(20);
                }else {
                    currentHomeFragment = FragmentFactory.createHomeFragment(homeStatusInfo.status);
                }
            } else if(homeStatusInfo.isTempFull){//是否是满额模板
                // For the full-amount template, a Handler on the current thread's looper waits
                // 1000 ms and then opens WebActivity with the cached homeUrl and the isfull and
                // queryStatus flags. Meanwhile slot 0 gets the fragment for subStauts.
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        String url = DataCache.getInstance().getString("homeUrl");
                        Bundle bundle = new Bundle();
                        bundle.putString("url",url);
                        bundle.putBoolean("isfull",true);
                        bundle.putBoolean("queryStatus",true);
                        ActivityNavigator.startActivityThenFinish(MainActivity.this, WebActivity.class,bundle,false);
                        removeCallbacks(null);
                    }
                }.sendMessageDelayed(Message.obtain(),1000L);
                currentHomeFragment = FragmentFactory.createHomeFragment(homeStatusInfo.subStauts);
            }else{
                currentHomeFragment = FragmentFactory.createHomeFragment(homeStatusInfo.status);
            }
        } else {
            // Fallback: the status code itself is used as the fragment type.
            currentHomeFragment = FragmentFactory.createHomeFragment(homeStatusInfo.status);
        }
    }

    /**
     * 切换tab和fragment
     *
     * @param fragmentIndex 要显示的fragment索引
     * @param tabIndex      要选中的tab，从1开始
     * @param reload        未使用
     */
    private void switchHomeTab(int fragmentIndex, int tabIndex, boolean reload) {
        // Shows the fragment, highlights the tab and sets the title by the same rules as
        // onTabSelected, but always from string resources, never from the AppConfig tab names.
        Fragment fragment = homeFragments.get(fragmentIndex);
        showHomeFragment(fragment);
        tabFragment.selectTab(tabIndex);
        String title = "";
        int type = 2;
        if (tabIndex == 1) {
            if (homeFragments.get(0) instanceof SupplementInformationFragment) {
                title = getString(R.string.supplement_fragment_title);
            } else {
                type = 1;
            }
        } else if (tabIndex == 2) {
            title = getString(R.string.tab_mh_head_lable);
        } else if (tabIndex == 3) {
            title = getString(R.string.tab_limit_lable);
        } else if (tabIndex == 4) {
            title = getString(R.string.tab_me_label);
        }
        showTitle(type, title);
    }

    /**
     * 刷新标题
     */
    private void refreshSupplementTitle() {
        // Changes the title only when slot 0 is the supplement page, and then uses type 2.
        if (homeFragments.get(0) instanceof SupplementInformationFragment) {
            showTitle(2, getString(R.string.supplement_fragment_title));
        }
    }

    private void registerStatusReceiver() {
        // Registered in onCreate and unregistered in onDestroy. The null scheduler means onReceive
        // runs on the main thread.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evsania.industloan.HOME_UPDATE_STATUS");
        // Only senders holding the app's signature permission reach the receiver.
        registerReceiver(statusReceiver, intentFilter, "com.evsania.industloan.permission.HOME_UPDATE_STATUS", null);
    }

    private void checkVersionUpdate() {
        //判断是否需要进行版本更新
        Object object = DataCache.getInstance().getObject("UPDATE_VERSION_INFO");
        if (object != null && object instanceof VersionInfo) {
            VersionInfo versionInfo = (VersionInfo) object;
            // versionno is parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException, which is not caught here.
            int versionCode = Integer.parseInt(versionInfo.versionno);
            if (versionCode > ActivityUtil.getVersionCode(this)) {
                // promptRate 0 shows the dialog on every start, -1 never, and any positive n on at
                // most n starts counted in app_update_tip_count. Example: with promptRate 3 and
                // count 2, the dialog shows and count becomes 3, so the next start skips it.
                if (versionInfo.promptRate == 0) {//每次提示
                    showVersionDialog(versionInfo);
                    versionDialogShown = true;
                } else if (versionInfo.promptRate != -1) {
                    int count = PreferenceStore.getInt("app_update_tip_count", 0);
                    if (count < versionInfo.promptRate) {
                        showVersionDialog(versionInfo);
                        PreferenceStore.put("app_update_tip_count", count + 1);
                    }
                }
            }
        }
    }

    @Override
    public void onTitleAction() {
        // Logged-out users get no reaction. Otherwise the message screen opens with type 2.
        if (!UserContext.isLoggedIn()) return;
        FragmentFactory.startActivityWithType(this, MessageActivity.class, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only when frame_home currently shows MeFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        if (fragment != null && fragment.getClass().getSimpleName().equals("MeFragment")) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array is ignored. Any other result goes to slot 3 whatever the request
        // code.
        if (grantResults.length == 0) return;
        homeFragments.get(3).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IS_LIMIT_TO_TEMPLATE is consumed once and switches to tab 3, both the page and the tab
        // highlight.
        if (DataCache.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")){
            DataCache.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
            onTabSelected(3);
            tabFragment.selectTab(3);
        }
        clearNotificationFlag();
        // Shows an operations popup that a status reply flagged while another activity was on top.
        if (DataCache.getInstance().getBoolean("IS_NEW_OPERATE_MESSAGE")) {//有未显示的运营弹框则显示
            showPendingDialog();
        }
    }

    private void clearNotificationFlag() {
        // getCurrentTab appears zero-based here: 0 is the home tab, matching handleNotify, which
        // treats 3 as the Me fragment in slot 3. Status is refreshed and the flag cleared only
        // while home is the current tab.
        if (PreferenceStore.getBoolean("is_has_notification", false) && tabFragment.getCurrentTab() == 0) {
            requestHomeStatus();
            PreferenceStore.put("is_has_notification", false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        if (intent != null) {
            NotifyInfo notifyInfo = (NotifyInfo) intent.getSerializableExtra("notifyInfo");
            if (notifyInfo != null) {
                handleNotify(notifyInfo, false);
            }
        }
        // Runs after any notification handling, whether or not the intent carried one.
        refreshHomeOnNewIntent();
    }
    /**
     * 读取缓存的首页状态并刷新首页
     */
    void refreshHomeOnNewIntent() {
        // Consumes a cached HOME_STATUS_INFO with hint 8 and starts the device service. Message
        // 1610612767 does the same with a status passed in msg.obj.
        homeStatusInfo = DataCache.getInstance().get("HOME_STATUS_INFO", HomeStatusInfo.class);
        if (homeStatusInfo != null) {
            pendingStatusType = 8;
            applyHomeStatus(homeStatusInfo);
            DataCache.getInstance().remove("HOME_STATUS_INFO");
            startDeviceService();
        }
    }
    /**
     * 处理接受到的消息，根据消息的状态来展示具体内容
     *
     * @param notifyInfo 推送消息
     * @param isLaunch   是否在启动时处理
     */
    void handleNotify(NotifyInfo notifyInfo, boolean isLaunch) {
        // status must be non-null, since equals is called on it directly.
        if (notifyInfo.status.equals("OFFLINE")) {//下线
            showOfflineDialog(notifyInfo.desc);
        } else if (notifyInfo.status.equals("MAINTAIN")) {//后台维护
            showMaintainDialog(notifyInfo.desc);
        } else if (notifyInfo.status.equals("SYSUPDATE")) {//系统更新
            Logger.info("MainActivity", "--> update");
            // SYSUPDATE queues loadStatus(0) after 500 ms, once, until the version reply clears
            // systemUpdating.
            if (!systemUpdating) {
                systemUpdating = true;
                Logger.info("MainActivity", "--> search");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operationService.loadStatus(0);
                    }
                }, 500L);
            }
        } else if (notifyInfo.status.equals("CASHSUCCESS") || notifyInfo.status.equals("CASHFAIL")) {
            // For a cash result, the Me fragment is refreshed only when it is the current tab
            // (zero-based 3). At launch, hint 4 is set after the request; the reply arrives later
            // through the handler, so it still sees the hint.
            if(tabFragment.getCurrentTab() == 3){
                Logger.debug("MainActivity", "-->提款成功，刷新我的tab界面");
                MeFragment fragment = (MeFragment)homeFragments.get(3);
                fragment.redirectToLogin();
            }
            if(isLaunch){
                requestHomeStatus();
                pendingStatusType = 4;
            }
        } else if (notifyInfo.status.equals("GETGOOD") || notifyInfo.status.equals("GOODUSABLE")) {
            // Goods notices refresh OpenBoxFragment when tab index 1 is current and, at launch,
            // set hint 2 for tab 2.
            if(tabFragment.getCurrentTab() == 1){
                Logger.debug("MainActivity", "-->提款成功，刷新有钱拿界面");
                OpenBoxFragment fragment = (OpenBoxFragment)homeFragments.get(1);
                fragment.redirectToLogin();
            }
            if(isLaunch){
                requestHomeStatus();
                pendingStatusType = 2;
            }
        } else if (notifyInfo.status.equals("CREDITPASSED")) {//信用评估通过
            // CREDITPASSED posts 4444444, which sets hint 7 and requests status, so the reply
            // lands on tab 1. Stored user records are then cleared.
            postEmptyMessage(4444444);
            ActivityNavigator.clearUserRecords();
        } else if (notifyInfo.status.equals("OFFLINEALL")) {//内部退出
            // After logout, the same login redirect used by the offline dialog resets slot 0 half
            // a second later.
            UserContext.logout();
            redirectToLogin();
        } else if (notifyInfo.status.equals("PUSH_MASS") || notifyInfo.status.equals("OPT")) {//PUSH_MASS、OPT 打开链接
            if(StringUtils.isNotEmpty(notifyInfo.url)) {
                // jumpInner "0" opens the system browser; any other value, null included, opens
                // the link in WebActivity. An empty url does nothing.
                if ("0".equals(notifyInfo.jumpInner)) {//0 表示跳转到系统浏览器
                    ActivityNavigator.openUrl(this, notifyInfo.url);
                } else{
                    Bundle bundle = new Bundle();
                    bundle.putString("url", notifyInfo.url);
                    ActivityNavigator.startActivityThenFinish(this, WebActivity.class, bundle, false);
                }
            }
        } else{
            // Unrecognised statuses only refresh the home status.
            requestHomeStatus();
        }
    }

    private void checkWelcomeAdv() {
        String welcomeAdvUrl = PreferenceStore.getString("welcome_adv");
        // Only the first advert stored for appPlace 1 is used, and only adverttype 0 is
        // downloaded. A download happens when its URL differs from the saved one or the cached
        // file is missing.
        List<AdvertRecord> list = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", String.valueOf(1));
        if (list == null || list.size() <= 0) return;
        AdvertRecord record = list.get(0);
        if (record.adverttype != 0) return;
        if (!record.adverturl.equalsIgnoreCase(welcomeAdvUrl) || !new File(AppConstants.Paths.IMAGE_CACHE_DIR + "welcome_adv").exists()) {
            downloadWelcomeAdv(record.adverturl);
        }
    }
    /**
     * 下载广告图片
     */
    private void downloadWelcomeAdv(final String advertUrl) {
        File dir = new File(AppConstants.Paths.IMAGE_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File welcomeAdv = new File(dir, "welcome_adv");
        try {
            // An existing file is deleted and recreated empty before the download writes into it.
            if (welcomeAdv.exists()) {
                welcomeAdv.delete();
                welcomeAdv.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        new FileRequest(advertUrl, welcomeAdv.getPath(), new ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent event, DownloadResult result) {
                // The URL is saved only on SUCCESS, so a failed download is retried on the next
                // start. ERROR or CANCEL deletes the partial file.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        Logger.debug("MainActivity", "welcome广告下载成功");
                        PreferenceStore.put("welcome_adv", advertUrl);
                    } else if (ProtocolType.ResponseEvent.ERROR == event || ProtocolType.ResponseEvent.CANCEL == event) {
                        welcomeAdv.delete();
                    }
                }
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        // Clears the static holder so the status and refresh count do not outlive this activity.
        HomeStatusHolder.homeStatusInfo = null;
        HomeStatusHolder.refreshCount = 0;
    }

    /**
     * 显示更新对话框
     *
     * @param info 更新内容
     */
    private void showVersionDialog(VersionInfo info) {
        // Suppressed while the system update dialog flag is set. Otherwise IS_SHOW_VERSION_DIALOG
        // is recorded before the dialog opens.
        if (DataCache.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            return;
        }
        DataCache.getInstance().put("IS_SHOW_VERSION_DIALOG",true);
        // force 1 opens the forced dialog; any other value opens the optional one.
        if (info.force == 1) {//强制更新
            ActivityNavigator.showUpdateDialog(this, info, false);
        } else {
            ActivityNavigator.showOptionalUpdateDialog(this, info);
        }
    }

    void showOfflineDialog(String desc) {//被踢掉线下线
        // The dialog is built once and reused while it exists, and the logout happens only when it
        // is built. It cannot be cancelled, so the button is the only way out.
        if (operatorDialog == null) {
            UserContext.logout();
            operatorDialog = new TipDialog(this);
            operatorDialog.setCancelable(false);
            operatorDialog.setCanceledOnTouchOutside(false);
            operatorDialog.setMessage(desc);
            operatorDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the field so a later offline push builds a new dialog and logs out
                    // again. Login opens at once, and 500 ms later slot 0 is reset to type 1 on
                    // tab 1 with the held status dropped.
                    operatorDialog.dismiss();
                    operatorDialog = null;
                    MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeType = 1;
                            currentHomeFragment = FragmentFactory.createHomeFragment(homeType);
                            homeFragments.set(0, currentHomeFragment);
                            homeStatusInfo = null;
                            showHomeFragment(currentHomeFragment);
                            tabFragment.selectTab(1);
                        }
                    }, 500L);
                }
            });
        }
        if (!operatorDialog.isShowing()) {
            operatorDialog.show();
        }
    }

    void showMaintainDialog(String desc) {//后台维护弹框
        // Same build-once pattern as the offline dialog, but with no logout, and the button only
        // dismisses it.
        if (forceDialog == null) {
            forceDialog = new TipDialog(this);
            forceDialog.setCancelable(false);
            forceDialog.setCanceledOnTouchOutside(false);
            forceDialog.setMessage(desc);
            forceDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceDialog.dismiss();
                    forceDialog = null;
                }
            });
        }
        if (!forceDialog.isShowing()) {
            forceDialog.show();
        }
    }

    private void performHomeSecondaryAction() {
        // Logged-out users are sent to login with code 1. Otherwise slot 0 handles the action.
        if (!UserContext.isLoggedIn()) {
            ActivityNavigator.navigateToLogin(this, 1);
            return;
        }
        if (homeFragments != null) {
            homeFragments.get(0).onSecondaryAction(this);
        }
    }

    private void performHomePrimaryAction() {
        if (!UserContext.isLoggedIn()) {
            ActivityNavigator.navigateToLogin(this, 1);
            return;
        }
        if (homeFragments != null) {
            homeFragments.get(0).onPrimaryAction(this);
        }
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // 20000 swaps slot 0 to type 1 but does not show it. A null fragment from the factory
        // leaves slot 0 unchanged.
        if (msg.what == 20000) {
            homeType = 1;
            currentHomeFragment = FragmentFactory.createHomeFragment(homeType);
            if(currentHomeFragment != null) {
                homeFragments.set(0, currentHomeFragment);
            }
        } else if(msg.what == 10000){
            // 10000 stores home_status 4 and shows type 41 on tab 1 with title type 1.
            PreferenceStore.put("home_status", 4);
            homeType = 41;
            currentHomeFragment = FragmentFactory.createHomeFragment(homeType);
            if(currentHomeFragment != null) {
                homeFragments.set(0, currentHomeFragment);
                showHomeFragment(currentHomeFragment);
                showTitle(1, "");
                tabFragment.selectTab(1);
            }
        } else if(msg.what == 30000){
            // 30000 and 4444444 set hints 5 and 7, which both end on tab 1 once status arrives.
            pendingStatusType = 5;
            requestHomeStatus();
        } else if(msg.what == 4444444){//信用评估通过
            pendingStatusType = 7;
            requestHomeStatus();
        } else if (msg.what == 1610612739) {
            // The status reply is applied first. A pending credit dialog URL takes priority.
            // Otherwise, on the home tab, the operations popup shows now if this activity is on
            // top, or is flagged for onResume.
            HomeStatusInfo homeStatusInfo = (HomeStatusInfo) msg.obj;
            if (homeStatusInfo != null) {
                applyHomeStatus(homeStatusInfo);
                if(StringUtils.isNotEmpty(DataCache.getInstance().getString("home_cridit_dialog_url"))){
                    showCreditDialogWeb();
                } else {
                    if (currentTabIndex == 0){
                        if(isMainActivityTop()){
                            showPendingDialog();
                        }else {
                            DataCache.getInstance().put("IS_NEW_OPERATE_MESSAGE", true);
                        }
                    }
                }
            }
            // Cleared on every status reply, even a null one. The loan intention page opens only
            // when intentionStatus differs from AppConstants.appliedIntentionStatus.
            if (pendingLoginRedirect) {
                pendingLoginRedirect = false;
                if (homeStatusInfo != null) {
                    if (homeStatusInfo.intentionStatus != AppConstants.appliedIntentionStatus) {
                        Bundle args = new Bundle();
                        args.putString("url", PreferenceStore.getString("loan_intention_url"));
                        args.putString("title",getString(R.string.login_activity_code_remind5));
                        ActivityNavigator.startActivityThenFinish(this, WebActivity.class, args, false);
                    }
                }
            }
        } else if (msg.what == 1610612740) {//查询首页状态失败
            Logger.error("MainActivity", "--> 查询首页状态码错误");
            // On a failed status query, slot 0 is reset to type 14 and shown on tab 1.
            resetHomeFragment(14);
        } else if (msg.what == 268435467) {// 检查版本更新
            // Version reply: a 200 code with no parsed info shows the up-to-date toast. Any
            // promptRate except -1 shows the dialog without using the tip counter, and -1 shows
            // nothing. systemUpdating is cleared by both this reply and the error message.
            DynaCommonResult dynaResult = (DynaCommonResult) msg.obj;
            if (200 == dynaResult.retcode) {// 获取成功
                VersionInfo info = AppDataParser.parseVersionInfo((ResultItem) dynaResult.data.get("data"));
                if (info == null) {// 当前是最新版本
                    showToast("您已是最新版本，无需升级");
                } else {
                    if (info.promptRate == 0) {// 每次提示
                        showVersionDialog(info);
                    } else if (info.promptRate != -1) {
                        showVersionDialog(info);
                    }
                }
            } else {
                showToast(dynaResult.msg);
            }
            systemUpdating = false;
        } else if (msg.what == 268435468) {
            showToastRes(R.string.base_server_error_tip);
            systemUpdating = false;
        } else if (msg.what == 268435477) {
            Logger.info("MainActivity", "--> 个推更新成功");
        } else if (msg.what == 268435478) {
            Logger.info("MainActivity", "--> 个推更新失败");
        } else if (msg.what == 3333333 || msg.what == 1111111) {
            // Messages 3333333 and 1111111 carry a pushed NotifyInfo in msg.obj, handled as not at
            // launch.
            NotifyInfo notifyInfo = (NotifyInfo) msg.obj;// 消息推送消息
            if (notifyInfo != null) {
                handleNotify(notifyInfo, false);
            }
        } else if (msg.what == 6666666) {
            // Converts the zero-based current tab into a hint. Example: on the limit tab
            // getCurrentTab gives 2, the hint becomes 3, and applyHomeStatus returns to tab 3.
            pendingStatusType = tabFragment.getCurrentTab() + 1;
            requestHomeStatus();
        } else if (msg.what == 268435482) {
            Logger.info("MainActivity", "push 回掉服务器正常");
        } else if (msg.what == 268435483) {
            Logger.info("MainActivity", "push 回掉服务器错误");
        } else if (msg.what == 5555555) {
            // 5555555 shows a loading dialog and asks the status manager for the menu.
            createProgressDialogFromRes(R.string.base_dialog_text_loading);
            homeStatusManager.loadMenu();
        } else if (msg.what == 23) {
            DynaCommonResult dynaResult = (DynaCommonResult) msg.obj;
            // Status is refreshed only for a 200 reply whose data item has isFinish true. Other
            // replies are ignored.
            if (200 == dynaResult.retcode) {
                ResultItem resultItem = (ResultItem) dynaResult.data.get("data");
                if (resultItem == null) return;
                if (resultItem.getBoolean("isFinish")) {
                    requestHomeStatus();
                }
            }
        } else if (msg.what == 9999999) {
            if (msg.obj != null && msg.obj instanceof Integer) {
                // 9999999 carries the tab type 1..4 for clearTabBadge. Non-Integer objects are
                // ignored.
                clearTabBadge((int) msg.obj);
            }
        } else if (msg.what == 1610612767) {
            if (msg.obj != null && msg.obj instanceof HomeStatusInfo) {
                // Keeps the status in the field as well as applying it with hint 8, so message 29
                // can later read isCreditExpired.
                homeStatusInfo = (HomeStatusInfo) msg.obj;
                if (homeStatusInfo != null) {
                    pendingStatusType = 8;
                    applyHomeStatus(homeStatusInfo);
                    DataCache.getInstance().remove("HOME_STATUS_INFO");
                    startDeviceService();
                }
            }
        } else if(msg.what == 268435486){//运营弹框关闭回调
            // Acts only when the closed popup's id matches the cached credit dialog id. It then
            // drops the credit dialog keys and IS_SHOW_ALREADY and flags a pending operations
            // popup for onResume.
            if(msg.obj != null && msg.obj instanceof String && ((String) msg.obj).equals(DataCache.getInstance().getObject("home_cridit_dialog_id"))){
                DataCache.getInstance().remove("home_cridit_dialog_url");
                DataCache.getInstance().remove("home_cridit_dialog_id");
                DataCache.getInstance().remove("IS_SHOW_ALREADY");
                DataCache.getInstance().put("IS_NEW_OPERATE_MESSAGE", true);
            }
        } else if(msg.what == 268435473){
            DynaCommonResult dynaResult = (DynaCommonResult) msg.obj;
            // On success, while logged out with an initial home URL cached, slot 0 switches to
            // type 26 and is shown.
            if(dynaResult != null && 200 == dynaResult.retcode && StringUtils.isNotEmpty(DataCache.getInstance().getString("homeUrl_init")) && !UserContext.isLoggedIn()){
                currentHomeFragment = FragmentFactory.createHomeFragment(26);
                if(currentHomeFragment != null) {
                    homeFragments.set(0, currentHomeFragment);
                    showHomeFragment(homeFragments.get(0));
                }
            }
        } else if (msg.what == 29) {
            // Loads status directly, without requestHomeStatus's login check. The redirect flag is
            // raised only if the held status is non-null and marks the credit as expired.
            if (homeStatusInfo != null && homeStatusInfo.isCreditExpired) {
                pendingLoginRedirect = true;
            }
            homeStatusManager.loadHomeStatus(0, 1);
        }
    }

    @Override
    protected void initView() {
        // Both managers must be set before any status, menu, settings or version call in this
        // class.
        homeStatusManager = ModuleRegistry.get(HomeView.class);
        operationService = ModuleRegistry.get(LoanRequestApi.class);
    }

    public void resetHomeFragment(int tag) {
        // A null fragment from the factory leaves slot 0, the title and the tab unchanged.
        currentHomeFragment = FragmentFactory.createHomeFragment(tag);
        if(currentHomeFragment != null) {
            homeFragments.set(0, currentHomeFragment);
            showHomeFragment(currentHomeFragment);
            showTitle(1, "");
            tabFragment.selectTab(1);
        }
    }
    /**
     * 下线启动用户登录
     */
    void redirectToLogin() {
        // Same reset as the offline dialog's button, without a dialog or a logout of its own.
        startActivity(new Intent(this, LoginActivity.class));
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeType = 1;
                currentHomeFragment = FragmentFactory.createHomeFragment(homeType);
                homeFragments.set(0, currentHomeFragment);
                homeStatusInfo = null;
                showHomeFragment(currentHomeFragment);
                tabFragment.selectTab(1);
            }
        }, 500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press is consumed here, so the default back handling never runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键处理，做退出提示
     */
    private void handleBackPress() {
        // Example: a press at 10000 ms shows the exit toast and is stored. A press at 11500 ms
        // (1500 later) clears DataCache, ends the statistics session, empties the static
        // NewHomeFragment values and finishes.
        if (System.currentTimeMillis() - lastBackPressTime <= 2000L) {
            ToastUtils.clearToast();
            DataCache.getInstance().clear();
            StatisApi.exit();
            NewHomeFragment.savedCreditAmount = "";
            NewHomeFragment.savedPurposeCode = "";
            finish();
        } else {
            showToastRes(R.string.exit_app_tips);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * 启动设备服务
     */
    private void startDeviceService() {
        // Logged-out users get no service. Otherwise the service starts with action type 101.
        if (!UserContext.isLoggedIn()) return;
        Intent service = new Intent(this, DeviceService.class);
        service.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
        service.putExtra("do_type", 101);
        startService(service);
    }

    private void checkForceMsg() {
        List<ForceMsg> list = ForceMsg.listAll(ForceMsg.class);
        if (list == null || list.size() <= 0) return;
        ForceMsg msg = list.get(0);
        // Only the first stored ForceMsg is checked, and it is shown only for promptrate 0 with
        // non-empty content.
        if (msg.promptrate == 0 && StringUtils.isNotEmpty(msg.content)) {
            showSystemUpdateDialog(msg.content, msg.title);
        }
    }

    private void showSystemUpdateDialog(String content, String title) {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setMessage(content);
        tipDialog.setTitle(title);
        tipDialog.setMessageAlign(Gravity.CENTER);
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses reach this listener instead of onKeyDown while the dialog is open.
                // Two presses within 2000 ms finish the activity, and the time is reset to 0 after
                // that.
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
                    if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                        ToastUtils.showToast(MainActivity.this, getString(R.string.exit_app_tips));
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        lastBackPressTime = 0L;
                        MainActivity.this.finish();
                    }
                    return true;
                }
                return false;
            }
        });
        // The only button finishes the activity, so the screen cannot be used while this dialog is
        // up.
        tipDialog.setOkButton(getString(R.string.system_update_lable), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
        // Set before showing. The flag blocks the version dialog and operations adverts.
        DataCache.getInstance().put("IS_SYSTEM_UPDATE_SHOW", true);
        tipDialog.show();
    }

    /**
     * 运营弹窗处理
     */
    private void showPendingDialog(){
        // The credit dialog URL takes priority over the stored operations advert.
        if(StringUtils.isNotEmpty(DataCache.getInstance().getString("home_cridit_dialog_url"))){
            showCreditDialogWeb();
        } else {
            showOperationsAd();
        }
    }

    /**
     * 显示运营广告
     */
    private void showOperationsAd() {
        // The pending flag is removed first, so every early return below still uses up the
        // request.
        DataCache.getInstance().remove("IS_NEW_OPERATE_MESSAGE");
        //判断系统更新对话框是否显示  如果正在显示  不做任何操作
        if(DataCache.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) return;
        try {
            // A missing current user or any other failure below is caught and printed, so no popup
            // shows.
            String accountId = UserContext.getCurrentUser().getAccountId();
            OperationsAdRecord operationsAdRecord = null;
            List<OperationsAdRecord> operationsAdList = OperationsAdRecord.find(OperationsAdRecord.class, "userId = ?", accountId);
            if (operationsAdList != null && operationsAdList.size() > 0) {
                operationsAdRecord = operationsAdList.get(0);
            }
            if (operationsAdRecord == null) return;
            List<OperationsAdTipsRecord> operationsAdTipsRecords = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?", operationsAdRecord.operationsAdId, accountId);
            // Skips when an advert was already launched during this run and any tip record exists
            // for this advert and user.
            boolean isShowed = DataCache.getInstance().getBoolean("IS_SHOW_ALREADY");
            //暂不显示
            if (isShowed && operationsAdTipsRecords != null && operationsAdTipsRecords.size() > 0)
                return;

            String url = operationsAdRecord.url;
            if (operationsAdRecord.promptrate == -1) {//不提示
                return;
            }

            // promptrate 0 shows at most once per run, tracked only by IS_SHOW_ALREADY, with no
            // tip record written.
            if (operationsAdRecord.promptrate == 0) {//未显示过则提示
                if(!isShowed){
                    showFullScreenAd(url);
                }
                return;
            }

            // promptrate 1 allows up to `times` shows per user per day. Example with times 2: the
            // first call today saves count 1, the second raises it to 2, and the third shows
            // nothing.
            if (operationsAdRecord.promptrate == 1) {//根据设置提示次数
                String date = DateUtil.formatNow("yyyyMMdd");
                List<OperationsAdTipsRecord> operationsAdTipsRecords1 = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "date = ? and operationsAdId = ? and userId = ?", date, operationsAdRecord.operationsAdId, accountId);
                if(operationsAdTipsRecords1 == null || operationsAdTipsRecords1.size() == 0){
                    showFullScreenAd(url);
                    OperationsAdTipsRecord.save(new OperationsAdTipsRecord(accountId, operationsAdRecord.operationsAdId, date, 1));
                }else {
                    OperationsAdTipsRecord operationsAdTipsRecord = operationsAdTipsRecords1.get(0);
                    if(operationsAdTipsRecord.count < operationsAdRecord.times){
                        showFullScreenAd(url);
                        operationsAdTipsRecord.count++;
                        OperationsAdTipsRecord.save(operationsAdTipsRecord);
                    }
                }
                return;
            }

            // promptrate 2 shows once ever per user, marked by a record with an empty date and
            // count 0. Other promptrate values show nothing.
            if(operationsAdRecord.promptrate == 2){
                List<OperationsAdTipsRecord> operationsAdTipsRecords1 = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?", operationsAdRecord.operationsAdId, accountId);
                if(operationsAdTipsRecords1 == null || operationsAdTipsRecords1.size() == 0){
                    showFullScreenAd(url);
                    OperationsAdTipsRecord.save(new OperationsAdTipsRecord(accountId, operationsAdRecord.operationsAdId, "", 0));//表示只显示一次的弹窗
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void showFullScreenAd(final String url) {
        if (System.currentTimeMillis() - lastAdShowTime > 2500L) {//防止过于频繁
            // The Handler uses the current thread's looper. The launch happens 200 ms later, and
            // IS_SHOW_ALREADY is set only when it actually runs.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Intent intent = new Intent(MainActivity.this, FullScreenTransWebView.class);
                    intent.putExtra("url", url);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
                    DataCache.getInstance().put("IS_SHOW_ALREADY", true);
                    removeMessages(0x3E9);
                }
            };
            handler.removeMessages(0x3E9);
            handler.sendMessageDelayed(Message.obtain(handler, 0x3E9), 200L);
        }
        lastAdShowTime = System.currentTimeMillis();
    }
    void showCreditDialogWeb() {
        final String url = DataCache.getInstance().getString("home_cridit_dialog_url");
        // Skipped once IS_SHOW_ALREADY is set. The launched page gets tag goBack, and the flag is
        // set when it opens.
        if(StringUtils.isNotEmpty(url) && !DataCache.getInstance().getBoolean("IS_SHOW_ALREADY", false)){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, FullScreenTransWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("tag", "goBack");
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
                    DataCache.getInstance().put("IS_SHOW_ALREADY", true);
                }
            },200L);
        }
    }
    boolean isMainActivityTop() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of the top activity in the first task that getRunningTasks
        // returns with this class.
        ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
        return (componentName.getClassName().equals(MainActivity.class.getName()));
    }

    /**
     * 清空tab消息数
     */
    void clearTabBadge(int type) {
        int index = 0;
        String key = "";
        int itemNum = -1;
        // Types 1..4 map to fragment indices 0..3 and their cached badge keys.
        if (type == 1) {//首页的消息设置为0
            index = 0;
            key = "tabTopNum";
            itemNum = DataCache.getInstance().getInt(key);
        } else if (type == 2) {//有钱拿消息设置为0
            index = 1;
            key = "tabRichNum";
            itemNum = DataCache.getInstance().getInt(key);
        } else if (type == 3) {//账单消息设置为0
            index = 2;
            key = "tabAmountNum";
            itemNum = DataCache.getInstance().getInt(key);
        } else if (type == 4) {//我的消息设置为0
            index = 3;
            key = "tabMyNum";
            itemNum = DataCache.getInstance().getInt(key);
        }

        // Only a cached count of -1 is reset to 0 and followed by loadItem with the index string.
        // For a type outside 1..4, itemNum stays -1, so the key "" is set to 0 and loadItem("0")
        // runs.
        if (itemNum == -1) {
            DataCache.getInstance().put(key, 0);
            homeStatusManager.loadItem(String.valueOf(index));
        }
    }
}
