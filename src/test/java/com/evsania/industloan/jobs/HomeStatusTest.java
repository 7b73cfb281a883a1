/*
 * Drives the app's home screen through loan status changes on a local test server and checks which
 * home fragment is shown for each status. One test applies for a loan, then changes the server's
 * status and taps a status push. Each push goes through `tapPush` into the running `MainActivity`,
 * and the test checks the fragment in the home frame. The other test calls `MainActivity`'s
 * private chooser directly by reflection. It feeds the chooser status, sub status and ask status
 * triples, with preference and cache flags set part way through.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.fragment.home.ErrorFragment;
import com.evsania.industloan.activity.fragment.home.NewHomeFragment;
import com.evsania.industloan.activity.fragment.home.NoLimitFragment;
import com.evsania.industloan.activity.fragment.home.QuestionTimeoutFragment;
import com.evsania.industloan.activity.fragment.home.RepaymentFragment;
import com.evsania.industloan.activity.fragment.home.ServiceFeeFinishedFragment;
import com.evsania.industloan.activity.fragment.home.UnderReviewFragment;
import com.evsania.industloan.activity.fragment.home.WithDrawFailFragment;
import com.evsania.industloan.activity.fragment.tab.HomeWebFragment;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

/**
 * The home status refresh shows the home screen of the user's state; and the status to home
 * screen rule.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {
    /**
     * The phone number used to log in, and the key the server uses to store and report this user's
     * loan status.
     */
    private static final String MOBILE = "13900139005";

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so loan status set by one test does not
        // carry into the next.
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void statusChangesShowTheirHomeScreens() throws Exception {
        Activity main = AppHost.launch(false);
        AppHost.login(main, MOBILE);
        assertTrue(UserContext.isLoggedIn());
        main.findViewById(R.id.rl_home).performClick();
        AppHost.until(() -> home(main) instanceof NewHomeFragment);
        ((EditText) main.findViewById(R.id.txt_credit_money)).setText("5000");
        main.findViewById(R.id.lbl_use_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picker_ok).performClick();
        main.findViewById(R.id.tv_go_borrow1).performClick();
        // Applying moves the server's record for this number to `DATA`; nothing below runs until
        // the server reports it.
        AppHost.until(() -> "DATA".equals(AppHost.server.loanStatus(MOBILE)));

        // The server status is set directly; the push only makes the app refresh its home screen
        // from the server.
        AppHost.server.setStatus(MOBILE, "APPROVALING");
        tapPush(main, "CREDICHANGE");
        AppHost.until(() -> home(main) instanceof UnderReviewFragment);

        // `step` advances the server's loan status once and must succeed; from `APPROVALING` it
        // lands on `REFUSE`.
        assertTrue(AppHost.server.step(MOBILE));
        assertEquals("REFUSE", AppHost.server.loanStatus(MOBILE));
        tapPush(main, "REFUSE");
        AppHost.until(() -> home(main) instanceof NewHomeFragment);
        // A refused application brings back the new-application home, which must show the refusal
        // text.
        AppHost.text(main, "审核未通过");
    }

    /** Rule: MainActivity.chooseHomeFragment with FragmentFactory.createHomeFragment. */
    @Test
    public void homeScreenOfEachStatus() {
        MainActivity chooser = Robolectric.buildActivity(MainActivity.class).get();
        // Logged out, so the chooser's result depends only on the values passed in.
        UserContext.logout();
        assertEquals(NewHomeFragment.class, homeFor(chooser, 1, 1, null));
        assertEquals(UnderReviewFragment.class, homeFor(chooser, 4, 4, "ASKING"));
        assertEquals(QuestionTimeoutFragment.class, homeFor(chooser, 4, 4, "EXPIRED"));
        // Status 26 with sub status 4 picks the same screens as status 4, so the sub status and
        // ask status decide here.
        assertEquals(UnderReviewFragment.class, homeFor(chooser, 26, 4, "ASKING"));
        assertEquals(QuestionTimeoutFragment.class, homeFor(chooser, 26, 4, "EXPIRED"));
        assertEquals(HomeWebFragment.class, homeFor(chooser, 26, 10, null));
        assertEquals(RepaymentFragment.class, homeFor(chooser, 12, 12, null));
        assertEquals(ErrorFragment.class, homeFor(chooser, 14, 14, null));
        assertEquals(NoLimitFragment.class, homeFor(chooser, 16, 16, null));
        assertEquals(NewHomeFragment.class, homeFor(chooser, 6, 6, null));
        assertEquals(NewHomeFragment.class, homeFor(chooser, 91, 91, null));
        // Preference flags are stored and never cleared in this test, so the order of the checks
        // below matters.
        PreferenceStore.put("is_show_deductsuccess", true);
        assertEquals(ServiceFeeFinishedFragment.class, homeFor(chooser, 91, 91, null));
        PreferenceStore.put("is_show_withdraw_fail", true);
        // The withdraw-fail flag wins for statuses 6 and 91, even while the deduct-success flag is
        // still set.
        assertEquals(WithDrawFailFragment.class, homeFor(chooser, 6, 6, null));
        assertEquals(WithDrawFailFragment.class, homeFor(chooser, 91, 91, null));
        // Once a home URL is cached, status 12 shows the web home instead of the repayment screen.
        DataCache.getInstance().put("homeUrl_init", "http://127.0.0.1/h5/home");
        assertEquals(HomeWebFragment.class, homeFor(chooser, 12, 12, null));
    }

    /**
     * Builds a status record, runs the private `chooseHomeFragment` on it and returns the class of
     * the fragment it stored. The fragment is read from the `currentHomeFragment` field rather
     * than from the fragment manager.
     */
    private static Class<?> homeFor(MainActivity chooser, int status, int subStatus, String askStatus) {
        HomeStatusInfo info = new HomeStatusInfo();
        info.status = status;
        // The field name's spelling is the model's own.
        info.subStauts = subStatus;
        info.askStatus = askStatus;
        ReflectionHelpers.callInstanceMethod(chooser, "chooseHomeFragment", ClassParameter.from(HomeStatusInfo.class, info));
        return ReflectionHelpers.getField(chooser, "currentHomeFragment").getClass();
    }

    private static Fragment home(Activity main) {
        // Returns whatever fragment currently sits in the `frame_home` container, or null if there
        // is none.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    /**
     * The user taps a status push while the app is in front: the receiver asks for the main
     * screen, which Android (singleTask) hands to the running one.
     */
    private static void tapPush(Activity main, String status) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The process list and task list below make the app look foreground, with `MainActivity`
        // on top, to code that queries `ActivityManager`.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(process));
        am.setTasks(Collections.singletonList(task));
        Intent click = new Intent("notification_clicked").setPackage(app.getPackageName());
        click.putExtra("notifyInfo", new NotifyInfo(status, "", status));
        app.sendBroadcast(click);
        // Lets the broadcast receiver run before its started activities are read.
        AppHost.idle(100);
        Intent next;
        // Skips any other started intents until one targets `MainActivity`; if the queue runs out
        // first, the assertion fails the test.
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull("the push opened no main screen", next);
        } while (!MainActivity.class.getName().equals(next.getComponent().getClassName()));
        // Started intents are only recorded under Robolectric, so the intent is delivered to the
        // running activity by calling `onNewIntent` directly.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, next));
    }
}
