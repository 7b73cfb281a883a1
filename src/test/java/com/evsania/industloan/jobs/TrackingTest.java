/*
 * Checks that the event SDK records the app start, pages shown and left, clicks, toasts and H5
 * statistics while the app runs against the server AppHost starts in setUp. Each test drives the
 * UI through AppHost. events() then merges the events the server has already received with those
 * still held in the SDK's store, and drops any stamped before testStart. recorded() asks whether
 * any merged event matches a predicate over its JSON fields.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.fragment.tab.MeFragment;
import com.evsania.industloan.view.TrackedDialog;
import com.evsania.statissdk.db.event.EventStore;
import com.evsania.statissdk.model.EventInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The event SDK records the app start, the pages shown and left, and the user's events
 * (stored in its SQLite table until a batch is uploaded to the backend).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Lower bound for this test's events, in the yyyy-MM-dd HH:mm:ss form. That form sorts as text
     * in time order, so events() can compare it with visitStartTime as plain strings.
     */
    private String testStart;

    @Before
    public void setUp() throws Exception {
        // The app, which records its start event, was created just before; a second boundary may lie between.
        testStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The events of this test, those still stored and those already uploaded. */
    private List<JSONObject> events() {
        // Starts from the events the server has received, copied into a new list so removeIf below
        // leaves the server's list alone.
        List<JSONObject> all = new ArrayList<>(AppHost.server.statsEvents());
        // Adds the events still waiting in the SDK's table, converted by fastjson into the same
        // JSONObject shape as the uploaded ones so one predicate fits both.
        for (EventInfo e : EventStore.getInstance(RuntimeEnvironment.getApplication()).queryEvents(0)) {
            all.add((JSONObject) JSON.toJSON(e));
        }
        // Events without visitStartTime are kept. With testStart 12:00:04, an event stamped
        // 12:00:03 is removed, while one stamped 12:00:04 stays because compareTo returns 0, not a
        // negative number.
        all.removeIf(e -> e.getString("visitStartTime") != null && e.getString("visitStartTime").compareTo(testStart) < 0);
        return all;
    }

    private boolean recorded(Predicate<JSONObject> event) {
        // Rebuilds the merged list on every call, so an event is found whether it is still stored
        // or was uploaded between two assertions.
        return events().stream().anyMatch(event);
    }

    @Test
    public void appStartIsRecorded() throws Exception {
        AppHost.launch(false);
        // Matches the start event by its event code and action only; no other field is checked.
        assertTrue(recorded(e -> "AA001".equals(e.getString("currEvent")) && "start".equals(e.getString("action"))));
    }

    @Test
    public void pagesShownAndLeftAreRecorded() throws Exception {
        Activity main = AppHost.launch(false);
        // Opens the Me tab, where the login entry lives; the idle lets the tab appear before the
        // click.
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        // The login screen is only recorded as requested here; it is created by AppHost.start
        // below, after the pause.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Android pauses the screen before the next one resumes.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(main));
        // The asserts below expect the pause to record MeFragment's leave, and the login screen's
        // resume to record its show with MeFragment as the reference.
        AppHost.start(next);
        String me = MeFragment.class.getName();
        assertTrue(recorded(e -> "show".equals(e.getString("action")) && me.equals(e.getString("currPage"))));
        // visitDuration arrives as a string and only its sign is checked, so a show and leave
        // within the same millisecond still pass.
        assertTrue(recorded(e -> "leave".equals(e.getString("action")) && me.equals(e.getString("currPage"))
                && Long.parseLong(e.getString("visitDuration")) >= 0));
        assertTrue(recorded(e -> "show".equals(e.getString("action"))
                && LoginActivity.class.getName().equals(e.getString("currPage")) && me.equals(e.getString("reference"))));
    }

    @Test
    public void clicksToastsAndPageStatisticsAreRecorded() throws Exception {
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        Activity login = AppHost.follow(main);
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText("12345678901");
        // The login click with this number is expected to show a toast, and both the click and the
        // toast text end up as events.
        login.findViewById(R.id.tv_login_btn).performClick();
        AppHost.idle(200);
        assertTrue(recorded(e -> "click".equals(e.getString("action")) && "LZ_click1_002".equals(e.getString("currEvent"))));
        // String.valueOf turns a missing currEventParams into the text null, which cannot contain
        // the message, instead of throwing.
        assertTrue(recorded(e -> "tips".equals(e.getString("action"))
                && String.valueOf(e.getString("currEventParams")).contains("请输入正确的手机号")));

        main.findViewById(R.id.rl_limit).performClick();
        AppHost.idle(300);
        WebView web = main.findViewById(R.id.web_view);
        // Hands the link straight to the WebViewClient as a tap would. The URL-encoded params
        // %7B%22to%22%3A%22wechat%22%7D must come back decoded as {"to":"wechat"}.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsinaif://storeStatistics?action=share"
                + "&currPage=invite&currEvent=H5_share&currEventParams=%7B%22to%22%3A%22wechat%22%7D");
        AppHost.idle(200);
        // All four fields must match on one and the same event.
        assertTrue(recorded(e -> "Z002".equals(e.getString("source")) && "share".equals(e.getString("action"))
                && "invite".equals(e.getString("currPage")) && "H5_share".equals(e.getString("currEvent"))
                && "{\"to\":\"wechat\"}".equals(e.getString("currEventParams"))));
        // Each dialog shown is recorded under its own class (here the update notice at launch).
        assertTrue(recorded(e -> "Z002".equals(e.getString("source")) && isDialog(e.getString("currPage"))));
    }

    /**
     * True when currPage names a class loadable here that extends TrackedDialog. Unknown names,
     * such as the H5 page name invite, give false instead of failing the test.
     */
    private static boolean isDialog(String className) {
        try {
            return TrackedDialog.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
