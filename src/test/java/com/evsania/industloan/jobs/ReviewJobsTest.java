package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.AskActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.fragment.home.QuestionTimeoutFragment;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.home.ComputerAuditFragment;
import com.evsania.industloan.activity.fragment.home.UnderReviewFragment;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.UrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Machine audit, under review + questionnaire, fixing a refusal / re-activating the
 * limit: a user who logged in and filled the intention page is put in the state by the backend,
 * then opens the app on the home screen it shows for that state.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    static final String MOBILE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Logs in by SMS from the Me tab, fills the loan-intention page it lands on, and leaves the app. */
    static void applicant(String mobile) throws Exception {
        Activity web = AppHost.login(AppHost.launch(false), mobile);
        assertTrue(web instanceof WebActivity);
        submit(web.findViewById(R.id.web_view), web.getIntent().getStringExtra("url"), "applyamount=5000&loanpurpose=P01");
        assertEquals(1, AppHost.server.user(mobile).getIntValue("intentionStatus"));
        assertEquals("the page leads home", MainActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        AppHost.closeApp();
    }

    /** The app opened again with the backend in this state; the main screen it shows. */
    static Activity reopenIn(String mobile, String status) throws Exception {
        assertTrue(AppHost.server.setStatus(mobile, status));
        return AppHost.launch(false);
    }

    // ---- the WebView's part: the served page's links and form ----

    static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** A tap on the link with this text on the page at this address: the WebView hands the link to the app's client. */
    static void tap(android.view.View view, String page, String text) throws Exception {
        WebView web = (WebView) view;
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + Pattern.quote(text) + "<").matcher(fetch(UrlBuilder.buildUrl(page), null));
        assertTrue("no link " + text, m.find());
        open(web, m.group(1).replace("&amp;", "&"));
    }

    /** The page's form sent by the WebView; the reply page's actions then run in turn. */
    static void submit(android.view.View view, String page, String form) throws Exception {
        WebView web = (WebView) view;
        Matcher m = Pattern.compile("href=\"(hsinaif://[^\"]*)\"").matcher(fetch(UrlBuilder.buildUrl(page), form));
        while (m.find()) {
            open(web, m.group(1).replace("&amp;", "&"));
        }
    }

    private static void open(WebView web, String url) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppHost.idle(300);
    }

    static Object homeFragment(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    @Test
    public void machineAuditWaitsThirtySecondsThenReloadsTheHome() throws Exception {
        applicant(MOBILE);
        Activity main = reopenIn(MOBILE, "APPROVALING");
        assertTrue(homeFragment(main) instanceof UnderReviewFragment);
        // What the liveness screen sends once the face is accepted.
        ActivityNavigator.sendHomeUpdateBroadcast(main, 4);
        AppHost.idle(300);
        assertTrue(homeFragment(main) instanceof ComputerAuditFragment);
        AppHost.text(main, "系统审核中");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ProgressBar bar = main.findViewById(R.id.pb_progressbar);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppHost.idle(500);
        assertTrue("the home reloads the review state", homeFragment(main) instanceof UnderReviewFragment);
        AppHost.text(main, "审核中");
    }

    /** A request to the backend in the user's session, as the app makes it. */
    static JSONObject api(String name, String form) throws Exception {
        return JSON.parseObject(fetch(AppHost.server.baseUrl() + name, "token=" + UserContext.token + "&" + form));
    }

    /** A picture uploaded in the user's session; its file id. */
    static String upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.baseUrl() + "upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", UserContext.token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XYZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\npicture\r\n--XYZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("id");
        }
    }

    /** What the liveness screen leaves on the server: a face picture uploaded and submitted. */
    static void faceAccepted(String mobile) throws Exception {
        assertTrue(AppHost.server.setStatus(mobile, "PREP"));
        api("saveCardVivo", "mediaIds=" + upload());
        assertEquals("ASKING", AppHost.server.user(mobile).getString("askStatus"));
    }

    /** The home of a user under review, which opens the questionnaire. */
    static Activity underReviewHome() throws Exception {
        applicant(MOBILE);
        faceAccepted(MOBILE);
        AppHost.closeApp();
        Activity main = AppHost.launch(false);
        assertTrue(homeFragment(main) instanceof UnderReviewFragment);
        return main;
    }

    /** The questionnaire that the home of a user under review opens. */
    static Activity questionnaire() throws Exception {
        Activity ask = AppHost.follow(underReviewHome());
        assertTrue(ask.getClass().getName(), ask instanceof AskActivity);
        return ask;
    }

    @Test
    public void underReviewTheQuestionnaireIsAnsweredAndSubmitted() throws Exception {
        Activity ask = questionnaire();
        ask.findViewById(R.id.tv_question_go).performClick();
        AppHost.idle(300);
        for (int q = 0; q < 3; q++) {
            AppHost.text(ask, (q + 1) + "." + new String[]{"您的工作单位类型是？", "您现在的居住时长是？", "本次借款是否本人申请？"}[q]);
            ((ViewGroup) ask.findViewById(R.id.ll_answer_wrap)).getChildAt(1).performClick();
            AppHost.idle(800);
        }
        ask.findViewById(R.id.tv_answer_submit).performClick();
        Activity next = AppHost.follow(ask);
        assertTrue(next instanceof MainActivity);
        JSONObject user = AppHost.server.user(MOBILE);
        assertEquals("COMPLETE", user.getString("askStatus"));
    }

    @Test
    public void backTwiceOnTheQuestionnaireLeavesTheApp() throws Exception {
        Activity main = underReviewHome();
        Activity ask = AppHost.follow(main);
        ask.onBackPressed();
        ask.onBackPressed();
        AppHost.returnTo(main, ask);
        assertTrue("the home closes with the questionnaire", main.isFinishing());
    }

    @Test
    public void anExpiredQuestionnaireClosesAndTheHomeShowsTheTimeout() throws Exception {
        Activity ask = questionnaire();
        ask.findViewById(R.id.tv_question_go).performClick();
        AppHost.idle(300);
        // The questionnaire runs against the server's deadline, a day ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        assertFalse(ask.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1).plusSeconds(5));
        assertTrue("the page closes unanswered", ask.isFinishing());
        assertEquals("ASKING", AppHost.server.user(MOBILE).getString("askStatus"));
        // The same day passes on the server, whose next look at the user finds the deadline gone.
        Object store = field(AppHost.server, "store");
        Object user = ((Map<?, ?>) field(store, "users")).get(MOBILE);
        Method refresh = store.getClass().getDeclaredMethod("refresh", user.getClass(), long.class);
        refresh.setAccessible(true);
        refresh.invoke(store, user, System.currentTimeMillis() + Duration.ofHours(24).toMillis() + 5000);
        AppHost.closeApp();
        Activity main = AppHost.launch(false);
        assertTrue(homeFragment(main) instanceof QuestionTimeoutFragment);
        AppHost.text(main, "问卷已超时");
        assertNull("no questionnaire opens", shadowOf(main).getNextStartedActivity());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aRefusalIsFixedAndASettledLimitReactivated() throws Exception {
        applicant(MOBILE);
        assertTrue(AppHost.server.setStatus(MOBILE, "APPROVALING"));
        assertTrue(AppHost.server.fail(MOBILE, "资料不完整"));
        Activity main = AppHost.launch(false);
        AppHost.text(main, "审核未通过");
        AppHost.text(main, "立即修改").performClick();
        Intent fix = shadowOf(main).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), fix.getComponent().getClassName());
        assertEquals(14, fix.getIntExtra("FRAGMNET_TYPE", 0));
        AppHost.closeApp();

        Activity settled = reopenIn(MOBILE, "REPAYMENT_SUCCESS");
        AppHost.text(settled, "激活额度即可再次借款");
        AppHost.text(settled, "立即申请").performClick();
        AppHost.idle(1000);
        assertEquals("WITHDRAWAL", AppHost.server.loanStatus(MOBILE));
        AppHost.text(settled, "去提现");
    }
}
