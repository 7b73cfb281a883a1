/*
 * Runs the launch screen. On create it notes the start time, shows either the three-page guide or
 * the cached welcome image, and starts the config sync and the system-message load. Their replies
 * arrive in handleMessage3, which saves the system messages and counts down pendingReplies. When
 * the count reaches zero and no guide is shown, openMain is posted so the splash lasts at least
 * SPLASH_MILLIS, unless a notification is waiting. openMain hands any waiting NotifyInfo on to
 * MainActivity.
 */
package com.evsania.industloan.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.GuideAdapter;
import com.evsania.industloan.api.system.data.SystemMsgResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.dao.SystemMsgRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.sysmsg.SysMsgView;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.DotGroup;

import java.io.File;
import java.util.List;

/**
 * 启动页：同步应用配置，首次安装显示引导页，否则显示欢迎广告后进入首页。
 * Also reopened with "show"=true after 15 idle minutes, and by a notification click while the app
 * is in the background (the NotifyInfo waits in DataCache under "NOTIFY_INFO").
 */
public class InitActivity extends BasicActivity {

    /**
     * 欢迎页最短显示时间
     */
    private static final long SPLASH_MILLIS = 2000L;
    /**
     * Wall-clock time at onCreate; handleMessage3 subtracts it from SPLASH_MILLIS to find how much
     * of the minimum splash time is left.
     */
    private long startTime;
    /**
     * Set by showGuide; while true, the reply countdown never opens MainActivity and leaves that
     * to the guide.
     */
    private boolean guideShown;
    /**
     * 等待的回复：配置同步和系统消息
     */
    private int pendingReplies = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        startTime = System.currentTimeMillis();

        // A restart after idling ("show") never shows the guide again.
        boolean show = getIntent().getBooleanExtra("show", false);
        // The guide appears only on a normal launch while the stored flag is still false; every
        // other case uses the splash image.
        if (!show && !PreferenceStore.getBoolean("KEY_SHOW_GUIDER_1_2")) {
            showGuide();
        } else {
            showWelcomeAdv();
        }
        // Both requests start after the layout is chosen, so the guide or splash is visible while
        // they run; their replies come back through handleMessage3.
        DeviceService.syncAppInfo(this);
        ModuleRegistry.get(SysMsgView.class).loadSystemMsg(0);
    }

    /**
     * 显示引导页，最后一页的按钮由GuideAdapter处理（保存标记并进入首页）
     */
    private void showGuide() {
        guideShown = true;
        int[] pages = {R.drawable.bg_guide_page1, R.drawable.bg_guide_page2, R.drawable.bg_guide_page3};
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_init_guide);
        DotGroup dotGroup = (DotGroup) findViewById(R.id.dg_init_guide);
        viewPager.setVisibility(View.VISIBLE);
        dotGroup.setVisibility(View.VISIBLE);
        dotGroup.setDotCount(pages.length);
        dotGroup.setCurrentDot(0);
        viewPager.setAdapter(new GuideAdapter(this, viewPager, dotGroup, pages));
    }

    /**
     * 显示已下载的欢迎广告（MainActivity.downloadWelcomeAdv）
     */
    private void showWelcomeAdv() {
        File adv = new File(AppConstants.Paths.IMAGE_CACHE_DIR + "welcome_adv");
        // With no cached image, the layout's default splash stays in place.
        if (adv.exists()) {
            ((ImageView) findViewById(R.id.iv_init_splash)).setImageBitmap(BitmapFactory.decodeFile(adv.getPath()));
        }
    }

    @Override
    protected void handleMessage3(Message msg) {
        super.handleMessage3(msg);
        // 系统消息（首页滚动提示）
        if (msg.what == -1879048191) {
            // The stored list is replaced whole: old records are cleared first, so a null list
            // leaves the table empty.
            SystemMsgRecord.deleteAll(SystemMsgRecord.class);
            List<SystemMsgRecord> records = ((SystemMsgResult) msg.obj).msgList;
            if (records != null) {
                SystemMsgRecord.saveInTx(records);
            }
        }
        // 配置同步和系统消息都已回复（配置成功或失败都已由AppDataParser保存，失败时使用assets中的数据）
        boolean reply = msg.what == 268435473 || msg.what == -1879048191 || msg.what == -1879048190;
        // The pre-decrement opens the main screen once, when the count hits exactly zero; a
        // further counted reply takes it below zero and is ignored.
        if (reply && --pendingReplies == 0 && !guideShown) {
            // For example, replies finished 800 ms after start give 2000 - 800 = 1200 ms; after
            // 2500 ms the delay is -500, which Math.max below clamps to 0.
            long delay = SPLASH_MILLIS - (System.currentTimeMillis() - startTime);
            // A waiting notification skips the rest of the splash, so the notified content opens
            // at once.
            if (DataCache.getInstance().getObject("NOTIFY_INFO") != null) {
                delay = 0;
            }
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, Math.max(delay, 0));
        }
    }

    /**
     * 进入首页。A new MainActivity reads NOTIFY_INFO from DataCache in onCreate; a running one
     * (singleTask) gets it in onNewIntent through the "notifyInfo" extra.
     */
    private void openMain() {
        // The delayed post can run after the user has left this screen, and starting MainActivity
        // is then skipped.
        if (isFinishing()) return;
        Bundle bundle = new Bundle();
        NotifyInfo notifyInfo = DataCache.getInstance().get("NOTIFY_INFO", NotifyInfo.class);
        if (notifyInfo != null) {
            bundle.putSerializable("notifyInfo", notifyInfo);
        }
        ActivityNavigator.startActivityThenFinish(this, MainActivity.class, bundle, true);
    }
}
