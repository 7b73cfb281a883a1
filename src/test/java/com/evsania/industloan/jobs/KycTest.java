package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.H5BasicInfoFragment;
import com.evsania.industloan.activity.fragment.IdentityAuthFragment;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.utils.ArchiveStatusManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J24 identity authentication, J25 face liveness, J26 basic information (H5), J27 emergency
 * contacts (H5): the archive pages a new applicant goes through after applying on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    private static final String MOBILE = "13800138002";
    private static final String ID_NUMBER = "11010519491231002X";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void identityCardIsCapturedUploadedAndSaved() throws Exception {
        Activity next = basicInfoPage();
        assertTrue(fragment(next) instanceof H5BasicInfoFragment);
        JSONObject card = AppHost.server.user(MOBILE).getJSONObject("idcard");
        assertEquals("张三", card.getString("cardname"));
        assertEquals(ID_NUMBER, card.getString("cardno"));
        assertEquals("DATAING", AppHost.server.loanStatus(MOBILE));
    }

    @Test
    public void identityCardNeedsBothPhotosANameOf2To15AndAValidNumber() throws Exception {
        Activity idPage = idCardPage();
        TextView tip = (TextView) idPage.findViewById(R.id.real_name_fragment_error_tips);
        View save = idPage.findViewById(R.id.real_name_fragment_save);
        save.performClick();
        assertEquals("请拍摄身份证人像面", tip.getText().toString());
        captureBothSides(idPage);
        String[][] refused = {{"", ID_NUMBER, "请输入姓名"}, {"张", ID_NUMBER, "姓名长度应为2-15个字"},
                {"张三", "", "请输入身份证号"}, {"张三", "110105194912310021", "请输入正确的身份证号"}};
        for (String[] entry : refused) {
            type(idPage, entry[0], entry[1]);
            save.performClick();
            AppHost.idle(500);
            assertEquals(entry[2], tip.getText().toString());
        }
        assertEquals(null, AppHost.server.user(MOBILE).get("idcard"));
    }

    @Test
    public void basicInformationPageSavesAndReportsItsStep() throws Exception {
        Activity page = basicInfoPage();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String url = pageUrl(page);
        assertTrue(url, url.startsWith(AppHost.server.baseUrl().replace("/app/", "/h5/basicInfo?")));
        String html = get(url);
        String income = pick(web, "hsinaif://getBaePopLocalData?type=1&callbackname=pickIncome", "code");
        String marital = pick(web, "hsinaif://getBaePopLocalData?type=2&callbackname=pickMarital", "indcode");
        Matcher area = Pattern.compile("name=\"area\"><option value=\"(\\d+)\"").matcher(html);
        assertTrue(area.find());
        submit(web, url, "income=" + income + "&marital=" + marital + "&area=" + area.group(1)
                + "&fulladdr=" + enc("建国路88号1单元") + "&companyname=" + enc("星河科技") + "&comptelephone=010-88886666");
        assertEquals(2, (int) ArchiveStatusManager.getInstance().getSelectedStatuses().get(1));
        assertTrue(page.isFinishing());
        JSONObject basic = AppHost.server.user(MOBILE).getJSONObject("basic");
        assertEquals(income, basic.getString("incomecode"));
        assertEquals("星河科技", basic.getString("companyname"));
    }

    /** The ID card is captured and saved with a valid name and number; the app then opens the basic information page. */
    private static Activity basicInfoPage() throws Exception {
        Activity idPage = idCardPage();
        captureBothSides(idPage);
        type(idPage, "张三", ID_NUMBER);
        idPage.findViewById(R.id.real_name_fragment_save).performClick();
        Activity next = AppHost.follow(idPage);
        destroyFinished(idPage);
        return next;
    }

    /** Taps a picker link of the H5 page, takes the first option; returns the field the app hands back to the page. */
    private static String pick(WebView web, String link, String field) throws Exception {
        tap(web, link);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        String call = shadowOf(web).getLastLoadedUrl();
        Matcher value = Pattern.compile("\"" + field + "\":\"([^\"]+)\"").matcher(call);
        assertTrue(call, value.find());
        return value.group(1);
    }

    /** What the WebView does with a link or a script navigation of the page: the app's WebViewClient decides. */
    private static void tap(WebView web, String url) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppHost.idle(200);
    }

    /** What the WebView does when the page's form is sent: a POST to the page, then the reply page's actions in turn. */
    private static void submit(WebView web, String url, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("href=\"(hsinaif://[^\"]+)\"").matcher(reply);
        assertTrue(reply, action.find());
        do {
            tap(web, action.group(1).replace("&amp;", "&"));
        } while (action.find());
    }

    /** The page the fragment loaded into its WebView (the WebView has since been sent script calls). */
    private static String pageUrl(Activity page) throws Exception {
        Object fragment = fragment(page);
        Field field = fragment.getClass().getDeclaredField("pageUrl");
        field.setAccessible(true);
        return (String) field.get(fragment);
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** Applies on the home page while logged out, logs in by SMS; the app then opens the ID card page. */
    private static Activity idCardPage() throws Exception {
        Activity main = AppHost.launch(false);
        ((EditText) main.findViewById(R.id.txt_credit_money)).setText("6000");
        main.findViewById(R.id.lbl_use_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        main.findViewById(R.id.tv_go_borrow1).performClick();
        Activity login = AppHost.follow(main);
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText(MOBILE);
        login.findViewById(R.id.tv_login_btn).performClick();
        Activity codeInput = AppHost.follow(login);
        ((EditText) codeInput.findViewById(R.id.et_login_code)).setText(AppHost.server.lastSmsCode(MOBILE, 2));
        Activity idPage = AppHost.follow(codeInput);
        assertTrue(UserContext.isLoggedIn());
        destroyFinished(login, codeInput);
        assertTrue(fragment(idPage) instanceof IdentityAuthFragment);
        // The home page behind the login answers the same application reply and opens a second ID card page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppHost.idle(20);
        }
        return idPage;
    }

    /** Taps the front card, picks a photo in the captor for each side the app asks for, and returns to the page. */
    private static void captureBothSides(Activity idPage) throws Exception {
        idPage.findViewById(R.id.layout_card_1).performClick();
        for (String side : new String[]{"front", "back"}) {
            Activity captor = AppHost.follow(idPage);
            File photo = new File(captor.getFilesDir(), side + ".jpg");
            Files.write(photo.toPath(), ("photo of the " + side).getBytes("UTF-8"));
            ViewGroup form = (ViewGroup) ((ViewGroup) captor.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(1)).setText(photo.getPath());
            AppHost.text(captor, "OK").performClick();
            destroyFinished(captor);
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(idPage);
            host.callActivityOnResume(idPage);
            AppHost.idle(1500);
        }
    }

    private static void type(Activity idPage, String name, String number) {
        ((EditText) idPage.findViewById(R.id.real_name_fragment_name)).setText(name);
        ((EditText) idPage.findViewById(R.id.real_name_fragment_id)).setText(number);
    }

    private static void destroyFinished(Activity... screens) {
        for (Activity screen : screens) {
            if (screen.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
    }

    private static Object fragment(Activity archives) {
        return ((FragmentActivity) archives).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
