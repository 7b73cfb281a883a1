/*
 * Drives the app under Robolectric against the server AppHost starts before each test and stops
 * after it, to check the withdraw flow. That flow runs from the home's "去提现" button and the H5
 * withdraw page's bridge links through the SMS-code dialog to the home and progress screens that
 * follow. Setup goes through BankCardJobsTest (approval, a bound debit card, relaunch) and through
 * direct server requests, so only the step under test is driven through the UI. withdrawing and
 * withdraw are package-visible so other job tests can put a user into the withdrawing state the
 * same way.
 */
package com.evsania.industloan.jobs;

import static com.evsania.industloan.jobs.BankCardJobsTest.DEBIT;
import static com.evsania.industloan.jobs.BankCardJobsTest.MOBILE;
import static com.evsania.industloan.jobs.BankCardJobsTest.open;
import static com.evsania.industloan.jobs.BankCardJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.view.CreditDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * Loan progress, withdraw through the H5 confirm page, the withdraw result screens,
 * the withdraw rules, and the withdraw promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** An approved user with a bound card on the withdraw page opened by the home "去提现". */
    private static Activity withdrawPage() throws Exception {
        BankCardJobsTest.approved();
        BankCardJobsTest.bindCard(DEBIT);
        Activity main = BankCardJobsTest.relaunch();
        AppHost.text(main, "去提现").performClick();
        return open(main, WebActivity.class, "/h5/withdraw");
    }

    /** The link the withdraw page follows on "确认借款" (its script builds it), handed to the bridge as the WebView does. */
    private static void confirmLoan(Activity page) {
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The assertion checks that the app's WebViewClient takes this hsinaif link itself instead
        // of letting the WebView load it; the bridge is expected to send a type 9 SMS code, which
        // the calling test then waits for.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hsinaif://borrowMoney?borrowMoney=5000&periods=3&periodMount=1716.67&callbackname=borrowResult"));
    }

    /** An approved user with a card who asked for 5000 yuan in 3 periods (through the server's requests). */
    static void withdrawing() throws Exception {
        BankCardJobsTest.approved();
        BankCardJobsTest.bindCard(DEBIT);
        withdraw(5000, 3);
    }

    /** The withdraw request of the confirm page, with the SMS code it asks for. */
    static void withdraw(int amount, int periods) throws Exception {
        // The code must be sent before applyWithdraw, because the request carries the last type 9
        // code the server issued to this number.
        post("sendPhoneCode", "phone", MOBILE, "type", "9");
        assertEquals(200, post("applyWithdraw", "applyamount", String.valueOf(amount), "periodnumber", String.valueOf(periods),
                "periodmount", "0", "smscode", AppHost.server.lastSmsCode(MOBILE, 9)).getIntValue("code"));
    }

    @Test
    public void withdrawThroughTheConfirmPage() throws Exception {
        Activity page = withdrawPage();
        confirmLoan(page);
        // This waits until the bridge call has made the server issue the code, then idles so the
        // code dialog is up before typeCode types into it.
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 9) != null);
        AppHost.idle(300);
        BankCardJobsTest.typeCode(AppHost.server.lastSmsCode(MOBILE, 9));
        Activity main = open(page, MainActivity.class);
        // Only after the right code is typed is the status WITHDRAWING, with one loan of the
        // requested 5000 in 3 periods.
        assertEquals("WITHDRAWING", AppHost.server.loanStatus(MOBILE));
        JSONObject loan = AppHost.server.user(MOBILE).getJSONArray("loans").getJSONObject(0);
        assertEquals(5000, loan.getIntValue("amount"));
        assertEquals(3, loan.getIntValue("periods"));
        AppHost.idle(500);
        // 4900 is 98% of 5000, as 3920 is of 4000 in withdrawResultScreens, where the difference
        // of 80 is what the home shows once the payout fails.
        AppHost.text(main, "¥4900.00");
    }

    /** Withdraw results after a paid service fee: the failed payout's home, once its failure was shown, says the fee of its loan is paid. */
    @Test
    public void withdrawResultScreens() throws Exception {
        BankCardJobsTest.approved();
        BankCardJobsTest.bindCard(DEBIT);
        // This puts the user in the status where the service fee is unpaid, pays it through
        // applyCharge, and steps the server on before the 4000 withdraw is made.
        AppHost.server.setStatus(MOBILE, "NOSERVICECHARGE");
        post("applyCharge");
        assertTrue(AppHost.server.step(MOBILE));
        withdraw(4000, 3);
        Activity main = BankCardJobsTest.relaunch();
        AppHost.text(main, main.getString(R.string.drawings_progress_account_money_lable));
        AppHost.text(main, "¥3920.00");
        AppHost.text(main, "中国工商银行 (尾号:0001)");
        // The payout fails on the server with this reason, and the relaunched home is expected to
        // show it before tv_drawings leads on to the fee line.
        assertTrue(AppHost.server.fail(MOBILE, "收款银行卡状态异常"));
        main = BankCardJobsTest.relaunch();
        AppHost.text(main, "收款银行卡状态异常");
        main.findViewById(R.id.tv_drawings).performClick();
        AppHost.idle(800);
        AppHost.text(main, "查看我的额度");
        AppHost.text(main, "¥80.00");
    }

    @Test
    public void viewTheLoanProgress() throws Exception {
        withdrawing();
        Activity main = BankCardJobsTest.relaunch();
        main.findViewById(R.id.tv_view_progress).performClick();
        Activity progress = open(main, VerifyActivity.class);
        AppHost.idle(500);
        AppHost.text(progress, "共3期");
        AppHost.text(progress, "借款5000元，分3期，预计到账4900.0元");
        AppHost.text(progress, "授信额度5000元");
    }

    @Test
    public void withdrawRefusedOnAWrongCodeOrAnExpiredLine() throws Exception {
        Activity page = withdrawPage();
        confirmLoan(page);
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 9) != null);
        AppHost.idle(300);
        // This picks a code that surely differs from the sent one: if the server sent "000000",
        // "111111" is typed, otherwise "000000".
        Dialog dialog = BankCardJobsTest.typeCode("000000".equals(AppHost.server.lastSmsCode(MOBILE, 9)) ? "111111" : "000000");
        AppHost.idle(500);
        assertTrue(dialog.isShowing());
        assertEquals("验证码错误或已失效", ((TextView) dialog.findViewById(R.id.tv_tv_modify_error_tips)).getText().toString());
        // A refused code leaves the dialog open with its error tip, and the loan status stays at
        // WITHDRAWAL instead of moving to WITHDRAWING.
        assertEquals("WITHDRAWAL", AppHost.server.loanStatus(MOBILE));

        // While the nowithdraw flag is set, "去提现" shows the flag's text in a dialog instead of
        // opening the page.
        assertTrue(AppHost.server.setFlag(MOBILE, "nowithdraw", "春节期间暂停提现"));
        Activity main = BankCardJobsTest.relaunch();
        AppHost.idle(300);
        AppHost.text(main, "去提现").performClick();
        AppHost.idle(300);
        assertEquals("春节期间暂停提现", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        AppHost.server.setFlag(MOBILE, "nowithdraw", "");
        // Here the step on the server ends the credit line's term, so the next "去提现" must show the
        // expired title and start no activity.
        assertTrue("the credit line's term runs out", AppHost.server.step(MOBILE));
        main = BankCardJobsTest.relaunch();
        AppHost.idle(300);
        AppHost.text(main, "去提现").performClick();
        AppHost.idle(300);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertEquals(main.getString(R.string.new_home_fragment_credit_expired1),
                ((TextView) expired.findViewById(R.id.dialog_title)).getText().toString());
        assertNull("no withdraw page", shadowOf(main).getNextStartedActivity());
    }

    /** After a settled loan the withdraw page offers a raise, which opens the promote page in a dialog. */
    @Test
    public void withdrawPagePromotesARaiseAfterASettledLoan() throws Exception {
        // The user first repays a loan in one go (onetimerepay 1), the server is stepped on, and
        // the line is activated again, so the withdraw page is reached after a settled loan.
        post("applyRepayment", "baseid", RepayJobsTest.repaying(), "onetimerepay", "1");
        AppHost.server.step(MOBILE);
        post("activationLimit");
        Activity main = BankCardJobsTest.relaunch();
        AppHost.text(main, "去提现").performClick();
        Activity page = open(main, WebActivity.class, "/h5/withdraw");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsinaif://showCreditInvestigation"));
        AppHost.idle(300);
        Dialog promote = ShadowDialog.getLatestDialog();
        assertTrue(promote instanceof CreditDialog && promote.isShowing());
        WebView shown = promote.findViewById(R.id.dialog_detail);
        // Robolectric's WebView renders nothing and only records the URL it was given, so the test
        // fetches that URL itself and checks the returned page text.
        try (InputStream in = new URL(shadowOf(shown).getLastLoadedUrl()).openStream()) {
            String raise = new String(in.readAllBytes(), "UTF-8");
            // The page text doubles as the failure message, so a failed check shows what the
            // server returned.
            assertTrue(raise, raise.contains("去提额") && !raise.contains("请先登录"));
        }
    }
}
