/*
 * Checks the JS bridge of the WebActivity a new user reaches after SMS login: which page URLs
 * carry the session, the value and storage actions, requestData posting with the session, and a
 * back intercept registered by the page. loginToWebPage goes from the Me tab through the login and
 * code screens. open() starts each next activity itself so it can store in pageUrl the URL the web
 * view loaded during create. tap() hands links to the WebViewClient, and lastLoaded() reads the
 * last javascript:sendData(...) callback the bridge loaded.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The in-app web page and its JS bridge, on the page a new user lands on after logging in.
 * Links are followed as the WebView would, through its WebViewClient; the page's callbacks are
 * the javascript:sendData(...) URLs the bridge loads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Login number, also the key under which the server keeps this user's SMS codes and feedback.
     */
    private static final String MOBILE = "13800138002";
    /** The first URL the web view of the last page opened by open() loaded. */
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** As AppHost.follow, noting the URL the new page's web view loads first. */
    private Activity open(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // Polls until the previous page has started an activity; the one-slot array lets the
        // lambda hand the intent out.
        AppHost.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        // Reading right after create() gives the URL loaded during creation, before the remaining
        // lifecycle steps run.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next[0]).create();
        pageUrl = shadowOf((WebView) c.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        // Completes the lifecycle of a normal launch, with no saved state passed to postCreate.
        c.start().postCreate(null).resume().visible();
        AppHost.idle(300);
        return c.get();
    }

    /** Logs in by SMS from the Me tab and returns the web page the new user lands on. */
    private Activity loginToWebPage() throws Exception {
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        Activity login = AppHost.follow(main);
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText(MOBILE);
        login.findViewById(R.id.tv_login_btn).performClick();
        Activity codeInput = AppHost.follow(login);
        ((EditText) codeInput.findViewById(R.id.et_login_code)).setText(AppHost.server.lastSmsCode(MOBILE, 2));
        Activity page = open(codeInput);
        assertTrue(page instanceof WebActivity);
        return page;
    }

    /** The page follows a link, as a tap in the WebView would. */
    private static void tap(Activity page, String link) throws Exception {
        WebView web = page.findViewById(R.id.web_view);
        // True means the app handled the link itself instead of the WebView loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        AppHost.idle(200);
    }

    private static String lastLoaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void pageUrlsCarryTheSessionUnlessMarkedThird() throws Exception {
        Activity page = loginToWebPage();
        UserInfo user = UserContext.getCurrentUser();
        String intention = PreferenceStore.getString("loan_intention_url");
        // The landing URL must be the intention URL followed by token, fromUserId, then channel
        // and device fields in this order. The timestamp varies, so the match stops at its name.
        assertTrue(pageUrl, pageUrl.startsWith(intention + "?token=" + user.getToken() + "&fromUserId="
                + user.getAccountId() + "&channel="));
        assertTrue(pageUrl, pageUrl.contains("&channel=official&appVersion=1.0.1&mjbName=industloan&deviceType=1&deviceId="
                + Settings.Secure.getString(page.getContentResolver(), Settings.Secure.ANDROID_ID) + "&timestamp="));

        String faq = PreferenceStore.getString("faq_loan_fail_url");
        // hsinaif=third marks an outside page: it gets no session fields and the marker is removed
        // wherever it stands in the query, leaving faq?from=app both times.
        tap(page, "hsinaif://openWin?title=FAQ&url=" + Uri.encode(faq + "?hsinaif=third&from=app"));
        open(page);
        assertEquals(faq + "?from=app", pageUrl);
        tap(page, "hsinaif://openWin?url=" + Uri.encode(faq + "?from=app&hsinaif=third"));
        open(page);
        assertEquals(faq + "?from=app", pageUrl);
        // A URL with its own token keeps it and gets no fromUserId; the fields from channel onward
        // are still appended.
        tap(page, "hsinaif://openWin?url=" + Uri.encode(faq + "?token=own"));
        open(page);
        assertTrue(pageUrl, pageUrl.startsWith(faq + "?token=own&channel="));
    }

    @Test
    public void storageActionsKeepValuesForThePage() throws Exception {
        Activity page = loginToWebPage();
        // setValue keeps the value for the page; getValue sends it back through sendData with the
        // callback name.
        tap(page, "hsinaif://setValue?key=h5_step&value=" + Uri.encode("第二步"));
        tap(page, "hsinaif://getValue?key=h5_step&callbackname=onStep");
        assertEquals("javascript:sendData('第二步','onStep')", lastLoaded(page));

        tap(page, "hsinaif://setStorage?key=h5_saved_city&value=" + Uri.encode("深圳"));
        // setStorage also writes to the app's preferences under the same key, which the test reads
        // directly.
        assertEquals("深圳", PreferenceStore.getString("h5_saved_city"));
        tap(page, "hsinaif://getStorage?key=h5_saved_city&callbackname=onCity");
        assertEquals("javascript:sendData('深圳','onCity')", lastLoaded(page));
        // For a key never set, no callback is loaded, so the last loaded URL is still the onCity
        // one.
        tap(page, "hsinaif://getStorage?key=h5_never_set&callbackname=onNone");
        assertEquals("javascript:sendData('深圳','onCity')", lastLoaded(page));
    }

    @Test
    public void requestDataPostsForThePageWithTheSession() throws Exception {
        Activity page = loginToWebPage();
        // The page names the endpoint and its form fields; contactway is left empty.
        tap(page, "hsinaif://requestData?callbackname=onSent&url=" + Uri.encode(AppHost.server.baseUrl() + "suggest")
                + "&helptypeid=H04&suggestcontent=" + Uri.encode("页面反馈") + "&contactway=");
        // Waits for the onSent callback, whose payload must carry the server's thank-you message.
        AppHost.until(() -> lastLoaded(page).contains("'onSent')"));
        assertTrue(lastLoaded(page), lastLoaded(page).contains("感谢您的反馈"));
        assertEquals(1, AppHost.server.feedback().size());
        // The page sent no mobile, yet the server saw the logged-in user's, so the app added the
        // session to the post.
        assertEquals(MOBILE, AppHost.server.feedback().get(0).getString("mobile"));
        assertEquals("页面反馈", AppHost.server.feedback().get(0).getString("content"));
    }

    @Test
    public void registeredBackInterceptAsksBeforeLeaving() throws Exception {
        Activity page = loginToWebPage();
        String stay = PreferenceStore.getString("faq_loan_fail_url");
        // With backUrl registered, the back button opens that URL in a FullScreenTransWebView and
        // the page stays open.
        tap(page, "hsinaif://registerbackViewAction?backUrl=" + Uri.encode(stay));
        page.findViewById(R.id.header_back).performClick();
        assertTrue(open(page) instanceof FullScreenTransWebView);
        assertTrue(pageUrl, pageUrl.startsWith(stay + "?token="));
        assertFalse(page.isFinishing());

        // Registering again with a title and button texts makes back ask through a dialog instead.
        tap(page, "hsinaif://registerbackViewAction?title=" + Uri.encode("资料尚未提交，确定离开吗？")
                + "&sureTitle=" + Uri.encode("离开") + "&cancelTitle=" + Uri.encode("留下"));
        page.findViewById(R.id.header_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("资料尚未提交，确定离开吗？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("留下", ((TextView) ask.findViewById(R.id.dialog_cancel)).getText().toString());
        // Cancel keeps the page open and leaves the intercept in place, so the next back asks
        // again.
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.header_back).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("离开", ((TextView) again.findViewById(R.id.dialog_ok)).getText().toString());
        // Confirming in the dialog finishes the page.
        again.findViewById(R.id.dialog_ok).performClick();
        assertTrue(page.isFinishing());
    }
}
