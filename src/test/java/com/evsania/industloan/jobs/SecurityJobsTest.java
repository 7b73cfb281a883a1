/*
 * Robolectric tests for the security screens, run against the test server AppHost starts and stops
 * around each test. Each test logs in, may have the server move the user to a loan status,
 * launches again, and starts SecurityActivity directly with FRAGMNET_TYPE 6 before tapping menu
 * items and filling forms. SMS codes are read from the server with lastSmsCode, using the mobile
 * and the code type each flow sends: 4 for resetting the login password, 5 and 6 for the old and
 * new mobile, 8 for changing the withdraw password. Assertions check the server's user record
 * together with local state: login state, stored preferences, and the next screen or toast.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login password, change mobile, set and modify the withdraw password, the
 * security settings menu. Nothing in the app opens that menu (SafeSetFragment, type 6): each test
 * starts it with the intent FragmentFactory.startActivityWithType builds, then goes on from its items.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
    private static final String MOBILE = "13800138002";
    /**
     * Target number for the mobile change. After the change, the server holds the user only under
     * this number.
     */
    private static final String NEW_MOBILE = "13900139002";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Logs in by SMS from the Me tab (as LoginTest does); the server may then move the user to a loan
     * status; the app is opened again from its launcher and the security menu is opened.
     */
    private Activity securityMenu(String status) throws Exception {
        AppHost.login(AppHost.launch(false), MOBILE);
        assertTrue(UserContext.isLoggedIn());
        // With null, the status stays whatever login left on the server.
        if (status != null) {
            AppHost.server.setStatus(MOBILE, status);
        }
        // Launching again after the status change lets the app load it before the menu is opened.
        Activity main = AppHost.launch(false);
        return AppHost.start(new Intent(main, SecurityActivity.class).putExtra("FRAGMNET_TYPE", 6));
    }

    /** Taps a menu item and returns the screen it opens. */
    private static Activity open(Activity menu, int item, String title) throws Exception {
        View view = menu.findViewById(item);
        // Checking visibility and title first guards against a state mismatch. The withdraw item
        // reads 提现密码 or 修改提现密码 depending on whether cashpass_flag is set.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(title, ((TextView) view.findViewById(R.id.more_item_title)).getText().toString());
        view.performClick();
        return AppHost.follow(menu);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void securityMenuOpensItsScreensAndLogsOut() throws Exception {
        Activity menu = securityMenu(null);
        // With neither an approved status nor cashpass_flag, the withdraw-password item is hidden.
        // The two withdraw tests show that either one makes it visible.
        assertEquals(View.GONE, menu.findViewById(R.id.iev_safe_fragment_change_use_pass).getVisibility());
        menu.findViewById(R.id.iev_safe_fragment_change_login_pass).performClick();
        // Each item opens SecurityActivity with its own fragment type: 4 for the login password, 5
        // for the mobile.
        assertEquals(4, shadowOf(menu).getNextStartedActivity().getIntExtra("FRAGMNET_TYPE", 0));
        menu.findViewById(R.id.iev_safe_fragment_change_mobile).performClick();
        assertEquals(5, shadowOf(menu).getNextStartedActivity().getIntExtra("FRAGMNET_TYPE", 0));
        // Waits for the push registration first, so the later null check proves that logout
        // removed it rather than that it was never made.
        AppHost.until(() -> AppHost.server.user(MOBILE).get("push") != null);
        AppHost.text(menu, "退出登录").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Leaves time for the logout request to finish and the menu to close.
        AppHost.idle(2500);
        assertFalse(UserContext.isLoggedIn());
        assertNull("the push registration is removed", AppHost.server.user(MOBILE).get("push"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void setTheLoginPasswordWithAnSmsCode() throws Exception {
        Activity reset = open(securityMenu(null), R.id.iev_safe_fragment_change_login_pass, "设置登录密码");
        reset.findViewById(R.id.tv_reset_fragment_get_code).performClick();
        // Waits until the server has issued the type-4 code before typing it.
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 4) != null);
        type(reset, R.id.et_reset_fragment_code, AppHost.server.lastSmsCode(MOBILE, 4));
        type(reset, R.id.et_reset_fragment_password, "abc12345");
        reset.findViewById(R.id.tv_reset_fragment_btn).performClick();
        // A successful reset logs the user out and opens login with the mobile already filled in.
        Activity login = AppHost.follow(reset);
        assertTrue(login instanceof LoginActivity);
        assertFalse(UserContext.isLoggedIn());
        assertTrue(AppHost.server.user(MOBILE).getBooleanValue("passwordSet"));
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_login_for_mobile)).getText().toString());
    }

    @Test
    public void changeTheMobileInTwoSteps() throws Exception {
        Activity menu = securityMenu(null);
        menu.findViewById(R.id.iev_safe_fragment_change_mobile).performClick();
        Activity modify = AppHost.follow(menu);
        modify.findViewById(R.id.tv_modify_mobile_get_old_code).performClick();
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 5) != null);
        type(modify, R.id.et_modify_mobile_old_code, AppHost.server.lastSmsCode(MOBILE, 5));
        modify.findViewById(R.id.tv_modify_mobile_next).performClick();
        // The new-mobile step only becomes visible once the old number's code has been accepted.
        AppHost.until(() -> modify.findViewById(R.id.ll_modify_mobile_submit).getVisibility() == View.VISIBLE);
        type(modify, R.id.et_modify_mobile_new_mobile, NEW_MOBILE);
        modify.findViewById(R.id.tv_modify_mobile_get_new_code).performClick();
        AppHost.until(() -> AppHost.server.lastSmsCode(NEW_MOBILE, 6) != null);
        type(modify, R.id.et_modify_mobile_get_new_code, AppHost.server.lastSmsCode(NEW_MOBILE, 6));
        modify.findViewById(R.id.tv_modify_mobile_submit).performClick();
        Activity login = AppHost.follow(modify);
        assertTrue(login instanceof LoginActivity);
        assertFalse(UserContext.isLoggedIn());
        // The record under the old number is gone, and the one under the new number carries it.
        assertNull(AppHost.server.user(MOBILE));
        assertEquals(NEW_MOBILE, AppHost.server.user(NEW_MOBILE).getString("mobile"));
        assertEquals(NEW_MOBILE, ((EditText) login.findViewById(R.id.et_login_for_mobile)).getText().toString());
    }

    @Test
    public void setTheWithdrawPasswordOnceTheLoanIsApproved() throws Exception {
        Activity set = open(securityMenu("WITHDRAWAL"), R.id.iev_safe_fragment_change_use_pass, "提现密码");
        type(set, R.id.et_drawings_password_fragment_password, "135790");
        type(set, R.id.et_drawings_password_fragment_affirm_password, "135790");
        type(set, R.id.et_drawings_password_fragment_idcard_number, "123456");
        set.findViewById(R.id.tv_drawings_password_fragment_save).performClick();
        // Waits for the screen to close after the save. Then both the server flag and the local
        // cashpass_flag of 1 must be set.
        AppHost.until(set::isFinishing);
        assertTrue(AppHost.server.user(MOBILE).getBooleanValue("cashPasswordSet"));
        assertEquals(1, PreferenceStore.getInt("cashpass_flag", 0));
    }

    @Test
    public void modifyTheWithdrawPasswordWithAnSmsCode() throws Exception {
        // A withdraw password set on this phone earlier (setting one leaves this flag).
        PreferenceStore.put("cashpass_flag", 1);
        // With cashpass_flag at 1, the same menu item opens the modify screen instead of the set
        // screen.
        Activity modify = open(securityMenu(null), R.id.iev_safe_fragment_change_use_pass, "修改提现密码");
        modify.findViewById(R.id.tv_set_cash_pass_modify_get_code).performClick();
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 8) != null);
        type(modify, R.id.tv_set_cash_pass_modify_sms_code, AppHost.server.lastSmsCode(MOBILE, 8));
        type(modify, R.id.et_set_cash_pass_new_quondam, "246802");
        type(modify, R.id.set_cash_pass_id_card, "123456");
        modify.findViewById(R.id.tv_save).performClick();
        AppHost.until(modify::isFinishing);
        // The success toast, together with the closed screen, shows that the SMS-checked change
        // went through.
        assertEquals("提现密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.user(MOBILE).getBooleanValue("cashPasswordSet"));
    }
}
