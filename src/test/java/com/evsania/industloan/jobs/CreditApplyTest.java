/*
 * Robolectric tests for applying for a credit line from the home page, up to submitting the
 * completed application. The home form takes an amount and a loan purpose from a popup picker. Its
 * borrow button either shows a message dialog for a bad amount, opens login when logged out, or
 * sends the intention and opens the identity step. submittedApplication builds on KycTest's
 * helpers to fill the contacts, reach the review page, simulate a GPS fix and run the device
 * service the submit starts. setUp resets ArchiveStatusManager's selected statuses so no test sees
 * archive steps marked by an earlier one.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.IdentityAuthFragment;
import com.evsania.industloan.activity.fragment.TemplateFragment;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.utils.ArchiveStatusManager;


import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Apply for a credit line on the home page, review and submit the application.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditApplyTest {
    private static final String MOBILE = "13800138001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // As in a new app process: no archive step is marked done yet.
        ArchiveStatusManager.getInstance().setSelectedStatuses(null);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void loggedOutApplicationIsStashedAndSubmittedAfterLogin() throws Exception {
        Activity main = AppHost.launch(false);
        ((EditText) main.findViewById(R.id.txt_credit_money)).setText("8000");
        // The picker's OK accepts its preselected purpose, which the home page then shows as 日常消费.
        main.findViewById(R.id.lbl_use_check).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.picker_ok).performClick();
        AppHost.text(main, "日常消费");
        // Tapped while logged out, the borrow button opens login. After the login the held
        // intention is sent, so the server shows 8000, intention status 1 and status DATA, and the
        // identity step opens.
        main.findViewById(R.id.tv_go_borrow1).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        Activity next = AppHost.enterLogin(login, MOBILE);
        assertTrue(UserContext.isLoggedIn());
        assertTrue(next instanceof ArchivesActivity);
        assertTrue(KycTest.fragment(next) instanceof IdentityAuthFragment);
        JSONObject user = AppHost.server.user(MOBILE);
        assertEquals(1, user.getIntValue("intentionStatus"));
        assertEquals(8000, user.getIntValue("applyAmount"));
        assertEquals("DATA", user.getString("status"));
    }

    @Test
    public void homeAmountMustBeAHundredsMultipleWithinTheConfiguredRange() throws Exception {
        Activity main = AppHost.launch(false);
        // Logging in from the Me tab ends on the intention page; backing out and destroying it
        // returns to the main screen's home tab.
        Activity intentionPage = AppHost.login(main, MOBILE);
        assertTrue(UserContext.isLoggedIn());
        intentionPage.onBackPressed();
        AppHost.destroyFinished(intentionPage);
        main.findViewById(R.id.rl_home).performClick();
        AppHost.idle(300);
        EditText amount = (EditText) main.findViewById(R.id.txt_credit_money);
        main.findViewById(R.id.lbl_use_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        String refused = "申请金额需在2000元至50000元之间，且为100的整数倍";
        // Each value is refused with the range message. 2350 is not a multiple of 100, 1900 is
        // below 2000 and 50100 is above 50000. 02300 is refused despite its leading zero, and
        // 99999999999, past the int range, still gets the message rather than a crash.
        for (String wrong : new String[]{"2350", "1900", "50100", "02300", "99999999999"}) {
            amount.setText(wrong);
            main.findViewById(R.id.tv_go_borrow1).performClick();
            // The refused input is the assertion's message, so a failure names the value that
            // slipped through.
            assertEquals(wrong, refused, dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        amount.setText("");
        main.findViewById(R.id.tv_go_borrow1).performClick();
        assertEquals("请输入申请金额", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // No refused or empty amount reached the server, so it has no loan status yet.
        assertEquals("", AppHost.server.loanStatus(MOBILE));
        // The upper bound 50000 is accepted, opens the identity step and is stored as the applied
        // amount.
        amount.setText("50000");
        main.findViewById(R.id.tv_go_borrow1).performClick();
        Activity next = AppHost.follow(main);
        assertTrue(KycTest.fragment(next) instanceof IdentityAuthFragment);
        assertEquals(50000, AppHost.server.user(MOBILE).getIntValue("applyAmount"));
    }

    @Test
    public void completedApplicationIsSubmittedFromTheReviewPage() throws Exception {
        Activity face = submittedApplication();
        assertTrue(face instanceof WebActivity);
        // The face page URL is the base URL with "/app/" replaced by "/h5/face", and the loan
        // status is PREP after the submit.
        assertEquals(AppHost.server.baseUrl().replace("/app/", "/h5/face"), face.getIntent().getStringExtra("url"));
        assertEquals("PREP", AppHost.server.loanStatus(KycTest.MOBILE));
        assertFalse("the applied amount is sent", ShadowToast.showedToast("参数错误，或者参数不全，请检查！"));
    }

    /** Applies, completes every item, ticks the agreement and submits with a location fix; returns the face page the app opens. */
    static Activity submittedApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location and camera permissions are granted before the contacts page and the submit.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Activity contacts = KycTest.contactsPage();
        KycTest.fillContacts(contacts);
        AppHost.destroyFinished(contacts);
        Activity review = KycTest.nextStepFromHome(TemplateFragment.class);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider is enabled and given a current fix so the submit can read a location.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        // The activity manager's task list is set with the review screen on top, for any code that
        // reads the running tasks during the submit.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = review.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        review.findViewById(R.id.archive_agree_checkbox).performClick();
        review.findViewById(R.id.archive_loan_commit).performClick();
        Intent service;
        // Drops started services until one whose do_type extra is 23, idling 20 ms between polls.
        while ((service = shadowOf(app).getNextStartedService()).getIntExtra("do_type", 0) != 23) {
            AppHost.idle(20);
        }
        // Robolectric does not run started services, so the matched intent is run here by creating
        // the service and calling startCommand with flags 0 and start id 1.
        Robolectric.buildService(DeviceService.class, service).create().startCommand(0, 1);
        return AppHost.follow(review);
    }

    /**
     * Reads the message view of the latest dialog; the amount checks show their messages this way,
     * not as toasts.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
