package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.utils.HomeStatusHolder;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Operations pop-ups (the campaign of the home status and the credit pop-up cleared by
 * send_read), the maintenance notice of the config sync; and the pop-up frequency rule.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private static final String MOBILE = "13900139007";
    private String h5;
    /** The main screen of the last start. */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        h5 = AppHost.server.baseUrl().replace("/app/", "/h5/");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** A logged-in user of a campaign sees its page over the home screen. */
    @Test
    public void campaignOpensOverTheHomeScreen() throws Exception {
        String url = h5 + "doc/about";
        AppHost.server.setCampaign("AD7", url, 0, 1);
        loggedIn();
        main.findViewById(R.id.rl_home).performClick();
        Activity popup = AppHost.follow(main);
        assertTrue(popup instanceof FullScreenTransWebView);
        assertEquals(url, popup.getIntent().getStringExtra("url"));
    }

    /** The credit pop-up shows until its page reports the template read; then it stays away. */
    @Test
    public void creditPopupIsShownUntilRead() throws Exception {
        String url = h5 + "popup?tempid=T7";
        AppHost.server.setPopup(url, "T7");
        loggedIn();
        main.findViewById(R.id.rl_home).performClick();
        Activity popup = AppHost.follow(main);
        assertTrue(popup instanceof FullScreenTransWebView);
        assertEquals(url, popup.getIntent().getStringExtra("url"));
        assertEquals("goBack", popup.getIntent().getStringExtra("tag"));
        WebView web = popup.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsinaif://send_read?tempid=T7"));
        AppHost.until(() -> DataCache.getInstance().getString("home_cridit_dialog_url").isEmpty());
        popup.finish();
        assertEquals(0, popupsAtStart(1, true));
    }

    /** A maintenance notice in the config blocks the app at start; its only button closes the app and back does not dismiss it. */
    @Test
    public void maintenanceNoticeBlocksTheApp() throws Exception {
        AppHost.server.setMaintenance("系统维护", "系统升级中，预计两小时后恢复", 0);
        main = AppHost.launch(false);
        Dialog notice = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_message);
            notice = d.isShowing() && message != null && "系统升级中，预计两小时后恢复".equals(message.getText().toString()) ? d : notice;
        }
        assertNotNull("no notice", notice);
        assertEquals("only the exit button", View.GONE, notice.findViewById(R.id.dialog_cancel).getVisibility());
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.isShowing());
        assertFalse(main.isFinishing());
        TextView exit = notice.findViewById(R.id.dialog_ok);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Rule: MainActivity.showOperationsAd shows a campaign with promptrate -1 never, 0 once while
     * the app runs, 2 once ever, 1 up to `times` a day (counted over app starts).
     */
    @Test
    public void campaignFrequency() throws Exception {
        loggedIn();
        String url = h5 + "doc/about";
        AppHost.server.setCampaign("AD-1", url, -1, 0);
        assertEquals(0, popupsAtStart(2, true));
        AppHost.server.setCampaign("AD0", url, 0, 0);
        assertEquals(1, popupsAtStart(2, false));
        AppHost.server.setCampaign("AD2", url, 2, 0);
        assertEquals(1, popupsAtStart(2, true));
        AppHost.server.setCampaign("AD1", url, 1, 2);
        assertEquals(2, popupsAtStart(3, true));
    }

    /** Logs in by SMS from the Me tab of the main screen; the new user's intention page opens over it. */
    private void loggedIn() throws Exception {
        main = AppHost.launch(false);
        AppHost.login(main, MOBILE);
    }

    /**
     * Closes the main screen and starts the app again the given times (each a new process, whose
     * memory starts empty, if asked); counts the starts whose home status opened a pop-up page.
     */
    private int popupsAtStart(int starts, boolean newProcess) throws Exception {
        // The main screen is on top of the task (MainActivity.isMainActivityTop asks Android).
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        int shown = 0;
        for (int i = 0; i < starts; i++) {
            main.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            if (newProcess) {
                DataCache.getInstance().clear();
            }
            HomeStatusHolder.homeStatusInfo = null;
            main = AppHost.launch(false);
            AppHost.until(() -> HomeStatusHolder.homeStatusInfo != null);
            AppHost.idle(500);
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                shown += FullScreenTransWebView.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
        }
        return shown;
    }
}
