/*
 * Drives an SMS login by hand from the Me tab of the main screen to the screen the app opens next,
 * checking each screen's class along the way and then the stored session. The backend is started
 * for each test and stopped after it.
 */
package com.evsania.industloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.LoginCodeInputActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in with an SMS code from the Me tab; the code is the one the backend sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MOBILE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void loginBySmsCodeFromTheMeTab() throws Exception {
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        // Lets the Me tab come up before its login link is tapped.
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText(MOBILE);
        // Tapping the get-code link makes the backend send a code for this mobile, which is read
        // back below with the same arguments AppHost.enterLogin uses.
        login.findViewById(R.id.tv_login_get_code).performClick();
        Activity codeInput = AppHost.follow(login);
        assertTrue(codeInput instanceof LoginCodeInputActivity);
        String code = AppHost.server.lastSmsCode(MOBILE, 2);
        assertNotNull(code);
        ((EditText) codeInput.findViewById(R.id.et_login_code)).setText(code);
        Activity next = AppHost.follow(codeInput);
        // A first login of this mobile is expected to land on a web screen, not back on the main
        // screen.
        assertTrue("a new user is led to the loan-intention page", next instanceof WebActivity);
        assertTrue(UserContext.isLoggedIn());
        assertEquals(MOBILE, UserContext.getCurrentUser().getMobile());
    }
}
