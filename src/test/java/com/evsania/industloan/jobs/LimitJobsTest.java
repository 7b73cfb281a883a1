/*
 * Robolectric tests drive the boost centre and the fee-recovery home screen against a local server
 * that is started before each test and stopped after it. boostCentre sets up an approved applicant
 * through ReviewJobsTest helpers, reopens the main screen, opens the tab and taps the link inside
 * its web page to reach a VerifyActivity. The task tests then click items that open
 * SecurityActivity pages, fill in fields, return to the centre, and check both the dialog shown
 * and what the server recorded. borrower instead builds a repaying loan through direct API calls,
 * so the fee test starts on the recover-all-limit home fragment.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.fragment.home.RecoverAllLimitFragment;
import com.evsania.industloan.activity.fragment.home.ServiceChargeRepaymentIngFragment;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Boost centre with carrier authorisation and credit card, recovering the full
 * limit: an approved (or fee-owing) user opens the app, and the boost centre from the 提额 tab page.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitJobsTest {
    private static final String MOBILE = ReviewJobsTest.MOBILE;

    @Before
    public void setUp() throws Exception {
        // boostCentre and borrower call the server API straight away, so it must be up before any
        // test body runs; tearDown stops it after each test.
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** An approved user's 提额 tab: its page's 去提额 link opens the boost centre. */
    private static Activity boostCentre(String mobile) throws Exception {
        // The applicant must exist on the server before reopenIn starts the main screen in the
        // WITHDRAWAL home status.
        ReviewJobsTest.applicant(mobile);
        Activity main = ReviewJobsTest.reopenIn(mobile, "WITHDRAWAL");
        main.findViewById(R.id.rl_open_box).performClick();
        // The idle lets the tab load its web page so the link text can be found by the tap that
        // follows.
        AppHost.idle(300);
        // The link is searched for in the page loaded from the creditline_up_url preference, not
        // in native views.
        ReviewJobsTest.tap(main.findViewById(R.id.web_view), PreferenceStore.getString("creditline_up_url"), "去提额");
        // follow takes the activity the tap queued; the boost centre is expected to be a
        // VerifyActivity.
        Activity centre = AppHost.follow(main);
        assertTrue(centre instanceof VerifyActivity);
        // Waits for the centre to lay out its frames and tasks before callers check their
        // visibility.
        AppHost.idle(500);
        return centre;
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden; a missing id makes
     * findViewById return null and throws.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Only the latest dialog is checked, so call this right after the action that raised it; an
     * older dialog still on screen is ignored.
     */
    private static void dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View found = dialog.getWindow().getDecorView().findViewById(R.id.dialog_message);
        assertEquals(text, ((android.widget.TextView) found).getText().toString());
    }

    @Test
    public void boostCentreShowsTheApprovedUsersTasks() throws Exception {
        Activity centre = boostCentre(MOBILE);
        AppHost.text(centre, "完成以下任务可提升额度");
        assertTrue("the approved frame", shown(centre, R.id.frame_pass));
        assertTrue(!shown(centre, R.id.frame_not_login_or_not_open) && !shown(centre, R.id.frame_approval));
        assertTrue("no credit card yet", !shown(centre, R.id.iv_cc_finish));
        AppHost.text(centre, "信用卡认证");
        AppHost.text(centre, "认证中心");
    }

    @Test
    public void carrierIsAuthorisedWithServicePasswordAndSmsCode() throws Exception {
        Activity centre = boostCentre(MOBILE);
        centre.findViewById(R.id.ll_au_item).performClick();
        Activity operator = AppHost.follow(centre);
        assertTrue(operator instanceof SecurityActivity);
        // The code request must reach the server before lastSmsCode can read it, which is why the
        // idle comes between them.
        operator.findViewById(R.id.tv_operator_get_code).performClick();
        AppHost.idle(500);
        String code = AppHost.server.lastSmsCode(MOBILE, 10);
        ((EditText) operator.findViewById(R.id.et_operator_password)).setText("123456");
        ((EditText) operator.findViewById(R.id.et_operator_code)).setText(code);
        operator.findViewById(R.id.tv_operator_submit).performClick();
        AppHost.idle(500);
        // returnTo brings the centre back after the finished page, and the centre then raises the
        // dialog checked next.
        AppHost.returnTo(centre, operator);
        dialogShows("完成运营商认证可提升额度");
        // The third entry of homeConfig's data array (index 2) is the one the assertion below
        // reads as the carrier task.
        JSONArray auth = ReviewJobsTest.api("homeConfig", "").getJSONArray("data");
        assertEquals("the server holds the carrier authorisation", 1, auth.getJSONObject(2).getIntValue("authstatus"));
    }

    @Test
    public void aVirtualNumberIsNotOfferedCarrierAuthorisation() throws Exception {
        // The test expects this number to be treated as virtual: the click only raises a dialog,
        // and the assertNull shows no page was queued.
        Activity centre = boostCentre("17012345678");
        centre.findViewById(R.id.ll_au_item).performClick();
        AppHost.idle(300);
        dialogShows("虚拟运营商号码暂不支持运营商认证");
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    private static Activity creditCardPage(Activity centre) throws Exception {
        centre.findViewById(R.id.ll_cc_item).performClick();
        Activity page = AppHost.follow(centre);
        assertTrue(page instanceof SecurityActivity);
        return page;
    }

    @Test
    public void aCreditCardIsAddedAndTheTaskShowsDone() throws Exception {
        Activity centre = boostCentre(MOBILE);
        Activity page = creditCardPage(centre);
        ((EditText) page.findViewById(R.id.et_credit_card)).setText("6225751234567890");
        // Adding the card finishes the page, so returnTo below must see the centre again with the
        // done mark on.
        page.findViewById(R.id.add_credit_card_button).performClick();
        AppHost.idle(500);
        AppHost.returnTo(centre, page);
        dialogShows("添加信用卡可提升额度");
        // The first card stored for the user must carry type 2.
        assertEquals(2, AppHost.server.user(MOBILE).getJSONArray("cards").getJSONObject(0).getIntValue("type"));
        assertTrue("the task shows done", shown(centre, R.id.iv_cc_finish));
    }

    @Test
    public void aCreditCardNumberShorterThanSixteenCharactersIsRefused() throws Exception {
        Activity page = creditCardPage(boostCentre(MOBILE));
        EditText number = page.findViewById(R.id.et_credit_card);
        // The field groups digits with spaces as they are typed: 12 digits become "6225 7512
        // 3456", 14 characters, which the page rejects before calling the server.
        number.setText("622575123456");
        assertEquals(14, number.getText().length());
        page.findViewById(R.id.add_credit_card_button).performClick();
        AppHost.idle(300);
        assertEquals("请输入正确的信用卡号", ShadowToast.getTextOfLatestToast());
        // A local refusal leaves the page open for another try.
        assertTrue(!page.isFinishing());
        // Sixteen characters with the spaces pass the page; the server judges the 13 digits.
        number.setText("6225751234567");
        assertEquals(16, number.getText().length());
        page.findViewById(R.id.add_credit_card_button).performClick();
        AppHost.idle(500);
        // The message differs from the page's own check (银行卡号 rather than 信用卡号), which shows that
        // this refusal came back from the server.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // Neither attempt may leave a card on the server.
        assertTrue(AppHost.server.user(MOBILE).getJSONArray("cards").isEmpty());
    }

    /**
     * What the earlier jobs leave on the server for a borrower: ID card, approval, a bound
     * debit card and a 1000-yuan loan paid out.
     */
    private static void borrower(String mobile) throws Exception {
        ReviewJobsTest.applicant(mobile);
        // The ID card save needs two uploaded image ids, one for each side, and each comes from
        // its own upload call.
        ReviewJobsTest.api("saveCard", "cardname=张三&cardno=110105199003071239&entertype=1&posimageid="
                + ReviewJobsTest.upload() + "&oppimageid=" + ReviewJobsTest.upload());
        // Puts the user under review, then advances the server one step; both calls must report
        // success or the loan steps below would run on the wrong state.
        assertTrue(AppHost.server.setStatus(mobile, "APPROVALING") && AppHost.server.step(mobile));
        ReviewJobsTest.api("saveBank", "bankcode=ICBC&banknumber=6222021234567890&openprovince=北京&banktype=1&phone=" + mobile);
        // The bank-card protocol is confirmed with the latest code the server holds for this
        // number under 7.
        ReviewJobsTest.api("protocolConfirm", "type=1&verifyValue=" + AppHost.server.lastSmsCode(mobile, 7));
        ReviewJobsTest.api("sendPhoneCode", "type=9&phone=" + mobile);
        // The withdrawal needs the code just requested by sendPhoneCode with type 9, so these two
        // calls must stay in this order.
        ReviewJobsTest.api("applyWithdraw", "applyamount=1000&periodnumber=3&smscode=" + AppHost.server.lastSmsCode(mobile, 9));
        // One more server step pays out the loan, after which its status must read REPAYMENT.
        assertTrue(AppHost.server.step(mobile));
        assertEquals("REPAYMENT", AppHost.server.loanStatus(mobile));
    }

    @Test
    public void theServiceFeeIsPaidToRecoverTheFullLimit() throws Exception {
        borrower(MOBILE);
        // The NOSERVICECHARGE home status is what puts the recover-all-limit fragment on the home
        // tab.
        Activity main = ReviewJobsTest.reopenIn(MOBILE, "NOSERVICECHARGE");
        assertTrue(ReviewJobsTest.homeFragment(main) instanceof RecoverAllLimitFragment);
        AppHost.text(main, "您的额度已用完，请立即支付服务费恢复全部额度");
        AppHost.text(main, "恢复全部额度").performClick();
        AppHost.idle(200);
        // The recovery click only opens a confirmation; its OK button starts the payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHost.idle(800);
        // After payment the server marks the loan DEDUCTING, and the home tab swaps to the
        // in-progress fragment.
        assertEquals("DEDUCTING", AppHost.server.loanStatus(MOBILE));
        assertTrue(ReviewJobsTest.homeFragment(main) instanceof ServiceChargeRepaymentIngFragment);
    }
}
