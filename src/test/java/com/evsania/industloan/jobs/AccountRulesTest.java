/*
 * Robolectric tests that drive the app's account screens against a local backend and check the
 * results in two places: on screen, through the latest toast or dialog, and on the server, through
 * its query methods for SMS codes, captchas and users. Each test launches the main screen and
 * reaches a form either through the Me tab and the login flow or by starting an activity directly.
 * It then types into fields, clicks, and lets the main looper run so that posted work and server
 * replies arrive. Each assertion reads the most recent toast or dialog, so it has to come straight
 * after the click that raised it.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.LoginCodeInputActivity;
import com.evsania.industloan.activity.RegisterActivity;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.config.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/**
 * The rules the account jobs rest on: the SMS countdown, the image captcha the server asks for
 * (1000020), an expired session (1000006), password checks and empty fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * The number typed into the forms and the key for every server lookup, except in the test that
     * uses a second number.
     */
    private static final String MOBILE = "13800138003";

    @Before
    public void setUp() throws Exception {
        // Runs before each test and is paired with the stop in tearDown, so no test shares a
        // running backend with another.
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The login screen from the Me tab, with the mobile typed and "login" tapped: the next screen. */
    private static Activity requestLoginCode(Activity main) throws Exception {
        return requestLoginCode(main, MOBILE);
    }

    /**
     * Taps the Me tab, waits 300 ms so the tab can show, taps its login entry, types the mobile
     * and taps the login button. It then leaves the login screen so the next call starts from the
     * main screen again. It returns whatever screen the app opens next, which is the code screen
     * when an SMS is sent or the countdown is running.
     */
    private static Activity requestLoginCode(Activity main, String mobile) throws Exception {
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        Activity login = AppHost.follow(main);
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText(mobile);
        login.findViewById(R.id.tv_login_btn).performClick();
        Activity next = AppHost.follow(login);
        // The login screen is left here. A second call within the same test would otherwise find
        // it still on top.
        AppHost.leave(login);
        return next;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Works only while a dialog is showing. The field is looked up in the most recently shown
     * dialog, not in any screen.
     */
    private static void typeInDialog(int field, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    /**
     * Waits 300 ms after the click, then returns the latest toast. If the click raised no toast,
     * this returns an older toast's text or null, so an expected message can still match a stale
     * toast.
     */
    private static String toastAfter(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        AppHost.idle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsCountdownHoldsARepeatAndTheServerThenAsksForTheImageCaptcha() throws Exception {
        Activity main = AppHost.launch(false);
        Activity code = requestLoginCode(main);
        // The second argument is passed to the server's lookup as the tests use it throughout.
        // This code is what the later steps compare against to prove no new SMS went out.
        String first = AppHost.server.lastSmsCode(MOBILE, 2);
        assertNotNull(first);
        assertFalse("counting down", code.findViewById(R.id.tv_login_get_code).isEnabled());
        // Back on the code screen raises a dialog; its cancel button closes it so the code screen
        // can be left.
        code.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AppHost.leave(code);

        // Within the countdown the login screen goes on to the code screen without sending again.
        code = requestLoginCode(main);
        assertTrue(code instanceof LoginCodeInputActivity);
        // The stored code is unchanged, so the second pass through the login screen sent nothing.
        assertEquals(first, AppHost.server.lastSmsCode(MOBILE, 2));
        assertNull("no captcha asked for", AppHost.server.captchaText(MOBILE));

        // Two minutes later the button sends again; a second code within the hour needs the captcha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // 121 seconds is one past two minutes, so the countdown is surely over.
        assertTrue(code.findViewById(R.id.tv_login_get_code).isEnabled());
        code.findViewById(R.id.tv_login_get_code).performClick();
        // The tap sends no SMS straight away. The test waits until the server holds a captcha for
        // the number, and the next line checks that the stored code is still the first one.
        AppHost.until(() -> AppHost.server.captchaText(MOBILE) != null);
        assertEquals(first, AppHost.server.lastSmsCode(MOBILE, 2));
        // The server's own captcha text is typed, so the check passes.
        typeInDialog(R.id.et_dialog_image_code, AppHost.server.captchaText(MOBILE));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_image_code_submit).performClick();
        // The new code replaces the first one only after the captcha is submitted. The idle on the
        // next line lets the restarted countdown reach the button.
        AppHost.until(() -> !first.equals(AppHost.server.lastSmsCode(MOBILE, 2)));
        AppHost.idle(200);
        assertFalse("counting again", code.findViewById(R.id.tv_login_get_code).isEnabled());
        // No tap follows the typed code; AppHost.follow takes whichever screen the app starts
        // next, and the login is then checked.
        type(code, R.id.et_login_code, AppHost.server.lastSmsCode(MOBILE, 2));
        AppHost.follow(code);
        assertTrue(UserContext.isLoggedIn());
    }

    @Test
    public void anotherNumberWithinTheCountdownGetsItsOwnCode() throws Exception {
        Activity main = AppHost.launch(false);
        Activity code = requestLoginCode(main);
        code.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AppHost.leave(code);
        // A second number tried while the first number's countdown runs. It must still reach the
        // code screen and get a code of its own.
        String other = "13800138013";
        code = requestLoginCode(main, other);
        assertTrue(code instanceof LoginCodeInputActivity);
        assertNotNull(AppHost.server.lastSmsCode(other, 2));
    }

    @Test
    public void sessionTheServerNoLongerKnowsLeadsToLoginWithTheSessionCleared() throws Exception {
        Activity main = AppHost.launch(false);
        Activity code = requestLoginCode(main);
        // Logs in fully with the SMS code, then opens the main screen again as a logged-in user.
        type(code, R.id.et_login_code, AppHost.server.lastSmsCode(MOBILE, 2));
        AppHost.follow(code);
        AppHost.leave(code);
        main = AppHost.launch(false);
        // The server restarts and has forgotten the session: its requests answer 1000006.
        int port = AppHost.server.port();
        AppHost.server.stop();
        AppHost.server = BackendServer.start(port);
        main.findViewById(R.id.rl_my).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        // The app puts the "from" extra on the login intent it opens here. The test expects 5 and
        // the session token cleared.
        assertEquals(5, login.getIntent().getIntExtra("from", 0));
        assertFalse(UserContext.isLoggedIn());
        assertNull(UserContext.token);
    }

    @Test
    public void passwordLengthsAndTheConfirmationAreCheckedOnTheScreen() throws Exception {
        Activity main = AppHost.launch(false);
        Activity register = AppHost.start(new Intent(main, RegisterActivity.class));
        type(register, R.id.et_register_mobile, MOBILE);
        type(register, R.id.et_register_password, "12345");
        // Five characters are one under the minimum and get the length toast.
        assertEquals("请输入6-12位登录密码", toastAfter(register, R.id.tv_register_register));
        // Thirteen characters are typed and only twelve remain, so the field itself caps the
        // length.
        type(register, R.id.et_register_password, "1234567890123");
        assertEquals("the field takes 12 at most", "123456789012",
                ((EditText) register.findViewById(R.id.et_register_password)).getText().toString());
        // Both ends of the 6 to 12 range pass the length check and reach the next one, the missing
        // SMS code.
        for (String accepted : new String[]{"123456", "123456789012"}) {
            type(register, R.id.et_register_password, accepted);
            assertEquals("on to the SMS code", "请输入验证码", toastAfter(register, R.id.tv_register_register));
        }
        // None of these taps registered a user, because the checks stop before any request.
        assertNull(AppHost.server.user(MOBILE));

        // FRAGMNET_TYPE 21 opens the screen whose fields carry the drawings_password ids used
        // below.
        Activity cash = AppHost.start(new Intent(main, SecurityActivity.class).putExtra("FRAGMNET_TYPE", 21));
        // Five and seven digits are both refused, so exactly six are needed.
        for (String refused : new String[]{"12345", "1234567"}) {
            type(cash, R.id.et_drawings_password_fragment_password, refused);
            assertEquals("请输入6位数字提现密码", toastAfter(cash, R.id.tv_drawings_password_fragment_save));
        }
        // Two six-digit entries that differ give the mismatch toast, and the screen stays open.
        type(cash, R.id.et_drawings_password_fragment_password, "135790");
        type(cash, R.id.et_drawings_password_fragment_affirm_password, "135791");
        assertEquals("两次输入的密码不一致", toastAfter(cash, R.id.tv_drawings_password_fragment_save));
        assertFalse(cash.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        Activity main = AppHost.launch(false);
        Activity register = AppHost.start(new Intent(main, RegisterActivity.class));
        assertEquals("请输入手机号", toastAfter(register, R.id.tv_register_get_code));
        // No captcha exists for the number, so the empty field stopped the tap before any request.
        assertNull("no phone check, no captcha image", AppHost.server.captchaText(MOBILE));

        type(register, R.id.et_register_mobile, MOBILE);
        // With a mobile typed, the same tap makes the server create a captcha and shows the image
        // code dialog.
        register.findViewById(R.id.tv_register_get_code).performClick();
        AppHost.until(() -> AppHost.server.captchaText(MOBILE) != null);
        // Submitting with the image code field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_image_code_submit).performClick();
        AppHost.idle(300);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        assertNotNull("the captcha was not checked (a check uses it up)", AppHost.server.captchaText(MOBILE));
        assertNull(AppHost.server.lastSmsCode(MOBILE, 1));

        Activity cash = AppHost.start(new Intent(main, SecurityActivity.class).putExtra("FRAGMNET_TYPE", 21));
        // Matching six-digit passwords, with the ID card field never filled; the save is refused
        // on the ID check and the screen stays open.
        type(cash, R.id.et_drawings_password_fragment_password, "135790");
        type(cash, R.id.et_drawings_password_fragment_affirm_password, "135790");
        assertEquals("请输入正确的身份证号", toastAfter(cash, R.id.tv_drawings_password_fragment_save));
        assertFalse(cash.isFinishing());
    }
}
