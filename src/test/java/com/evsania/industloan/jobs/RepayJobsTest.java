/*
 * Robolectric tests that build a borrower with the other job tests' helpers (approval, card
 * binding, withdrawal), move the test server's loan state with step, fail and setFlag, and then
 * drive the home screen, the H5 repay page and the bills list. BankCardJobsTest provides MOBILE,
 * open and post. After each server change the test works on the screen that
 * BankCardJobsTest.relaunch returns. Each test gets a fresh server from setUp and tearDown.
 */
package com.evsania.industloan.jobs;

import static com.evsania.industloan.jobs.BankCardJobsTest.MOBILE;
import static com.evsania.industloan.jobs.BankCardJobsTest.open;
import static com.evsania.industloan.jobs.BankCardJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.OrderActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.OrderAdapter;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Repay the instalment on the native screen, repay through the H5 repay page, the
 * bills list page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class RepayJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** A user whose 5000 yuan in 3 periods the server paid out; returns the loan id. */
    static String repaying() throws Exception {
        WithdrawJobsTest.withdrawing();
        // step must succeed and leave the loan in REPAYMENT. Otherwise the tests that use this
        // helper would start from the wrong state.
        assertTrue(AppHost.server.step(MOBILE));
        assertEquals("REPAYMENT", AppHost.server.loanStatus(MOBILE));
        return loanId(0);
    }

    private static String loanId(int k) {
        // k indexes the server user's loans array. 0 is the first loan, the one created first in
        // these tests.
        return AppHost.server.user(MOBILE).getJSONArray("loans").getJSONObject(k).getString("id");
    }

    /** The failed deduction's home shows the instalment due now (not the loan's rest) and why it failed. */
    @Test
    public void repayTheInstalmentAfterAFailedDeduction() throws Exception {
        // onetimerepay 0 asks for the current instalment only, not the whole loan. The server then
        // fails the deduction with a reason and pauses repayment with a message.
        post("applyRepayment", "baseid", repaying(), "onetimerepay", "0");
        assertTrue(AppHost.server.fail(MOBILE, "银行卡余额不足"));
        assertTrue(AppHost.server.setFlag(MOBILE, "norepay", "系统升级中，暂停还款"));
        Activity main = BankCardJobsTest.relaunch();
        assertEquals("本期剩余应还1716.66元，自动扣款未成功，请尽快还款", ((TextView) main.findViewById(R.id.tv_top_status)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_repayment_error_tips)).getText().toString().contains("银行卡余额不足"));
        main.findViewById(R.id.tv_why_fail).performClick();
        // The why-fail link opens WebActivity at the URL stored under the faq_payback_fail_url
        // preference.
        open(main, WebActivity.class, PreferenceStore.getString("faq_payback_fail_url"));
        main.findViewById(R.id.tv_repayment).performClick();
        AppHost.idle(200);
        // While the pause flag is set, tapping repay only shows the flag's text as a toast.
        assertEquals("系统升级中，暂停还款", ShadowToast.getTextOfLatestToast());

        AppHost.server.setFlag(MOBILE, "norepay", "");
        // The flag is reset and the app relaunched, so the home reads the new state. The repay tap
        // now reaches the confirm dialog.
        main = BankCardJobsTest.relaunch();
        main.findViewById(R.id.tv_repayment).performClick();
        AppHost.idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHost.until(() -> "REPAYMENTING".equals(AppHost.server.loanStatus(MOBILE)));
        // The server status changes first. The extra idle lets the home refresh and show that the
        // repayment is being processed.
        AppHost.idle(800);
        AppHost.text(main, "还款处理中");
    }

    @Test
    public void repayThroughTheRepayPage() throws Exception {
        String loan = repaying();
        Activity main = BankCardJobsTest.relaunch();
        AppHost.text(main, "去还款").performClick();
        Activity page = open(main, WebActivity.class, "/h5/repay");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // A true return means the app's client handled the repaymentMoney link (type 0 with the
        // loan id) instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hsinaif://repaymentMoney?type=0&repayBaseID=" + loan));
        AppHost.idle(200);
        Dialog idTail = ShadowDialog.getLatestDialog();
        ((EditText) idTail.findViewById(R.id.text_input)).setText("070017");
        open(page, MainActivity.class);
        assertEquals("REPAYMENTING", AppHost.server.loanStatus(MOBILE));
    }

    @Test
    public void billsLoadPageByPage() throws Exception {
        BankCardJobsTest.approved();
        BankCardJobsTest.bindCard(BankCardJobsTest.DEBIT);
        // First loan: 6 periods, fully repaid (onetimerepay 1) to REPAYMENT_SUCCESS. The limit is
        // then reactivated so a second, 12-period loan can be paid out.
        WithdrawJobsTest.withdraw(5000, 6);
        AppHost.server.step(MOBILE);
        post("applyRepayment", "baseid", loanId(0), "onetimerepay", "1");
        AppHost.server.step(MOBILE);
        assertEquals("REPAYMENT_SUCCESS", AppHost.server.loanStatus(MOBILE));
        post("activationLimit");
        WithdrawJobsTest.withdraw(5000, 12);
        AppHost.server.step(MOBILE);
        Activity main = BankCardJobsTest.relaunch();
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.me_fragment_bill).performClick();
        Activity bills = open(main, OrderActivity.class);
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.order_list_recycler_view);
        OrderAdapter orders = (OrderAdapter) list.getAdapter();
        // The first page holds 15 bills, with the newest loan's bills first.
        AppHost.until(() -> orders.getOrders().size() == 15);
        assertEquals("the newest bill's loan has 12 periods", 12, orders.getOrders().get(0).sortOrder);
        // Scrolling far past the end triggers loading the next page. It adds the remaining 3, for
        // 18 in all, the 12 + 6 periods of the two loans.
        list.scrollBy(0, 100000);
        AppHost.idle(2500);
        AppHost.until(() -> orders.getOrders().size() == 15 + 3);
        list.scrollBy(0, 100000);
        AppHost.idle(300);
        assertTrue("the settled loan's last bill at the end", AppHost.texts(bills).stream().anyMatch(t -> t.endsWith("(共6期)")));
        View row = AppHost.text(bills, "已结束");
        // Climbs from the matched text view to the row that is the RecyclerView's direct child, so
        // the click goes to the row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // loanId(0) is the settled 6-period loan, so its bill page is opened for that loan.
        open(bills, WebActivity.class, "/h5/bill?loan=" + loanId(0));
    }
}
