/*
 * Robolectric tests of app start against the backend running in the same JVM: each test starts the
 * backend through AppHost, launches InitActivity and follows the screens it starts. Teardown stops
 * the backend and drops bus handlers and any upload still in flight.
 */
package com.evsania.industloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher syncs the config, shows the guide on the first run, then the main
 * screen with its home page and tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void launchSyncsConfigAndOpensTheHomeTab() throws Exception {
        // Passing false marks the guide as seen, so launch follows InitActivity to the screen it
        // opens after the config sync.
        Activity main = AppHost.launch(false);
        assertTrue(main instanceof MainActivity);
        assertTrue("banks from the sync", BankRecord.count(BankRecord.class) > 0);
        // The stored API URL has to be the test backend's address, which startServer set before
        // the launch.
        assertEquals(AppHost.server.baseUrl(), PreferenceStore.getString("api_api_url"));
        AppHost.text(main, "立即申请");
        AppHost.text(main, "首页");
        AppHost.text(main, "提额");
    }

    @Test
    public void firstRunShowsTheGuideUntilItsLastPage() throws Exception {
        Activity init = AppHost.launch(true);
        AppHost.idle(300);
        ViewPager pager = (ViewPager) init.findViewById(R.id.vp_init_guide);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The guide has three pages; index 2 is the last one, where the start button is shown.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppHost.idle(100);
        AppHost.text(init, "立即体验").performClick();
        Activity main = AppHost.follow(init);
        assertTrue(main instanceof MainActivity);
        // Finishing the guide records the same flag that launch(false) sets by hand.
        assertTrue(PreferenceStore.getBoolean("KEY_SHOW_GUIDER_1_2"));
    }
}
