package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.LivenessModelActivity;
import com.evsania.industloan.activity.LivenessTakeFaceActivity;
import com.evsania.industloan.activity.fragment.H5BasicInfoFragment;
import com.evsania.industloan.activity.fragment.H5ContactFragment;
import com.evsania.industloan.activity.fragment.IdentityAuthFragment;
import com.evsania.industloan.activity.fragment.TemplateFragment;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.utils.ArchiveStatusManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Identity authentication, face liveness (from the H5 face page), basic information (H5), emergency
 * contacts (H5): the archive pages a new applicant goes through after applying on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    static final String MOBILE = "13800138002";
    private static final String ID_NUMBER = "11010519491231002X";
    /** The main screen the applicant started from. */
    static Activity home;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // As in a new app process: no archive step is marked done yet.
        ArchiveStatusManager.getInstance().setSelectedStatuses(null);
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
        String url = pageUrl(page);
        assertTrue(url, url.startsWith(AppHost.server.baseUrl().replace("/app/", "/h5/basicInfo?")));
        String income = fillBasicInfo(page);
        assertEquals(2, (int) ArchiveStatusManager.getInstance().getSelectedStatuses().get(1));
        assertTrue(page.isFinishing());
        JSONObject basic = AppHost.server.user(MOBILE).getJSONObject("basic");
        assertEquals(income, basic.getString("incomecode"));
        assertEquals("星河科技", basic.getString("companyname"));
    }

    @Test
    public void emergencyContactsArePickedFromTheAddressBookAndSaved() throws Exception {
        Activity page = contactsPage();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        assertEquals("{\"personName\":\"李四\",\"phoneNumber\":\"13912345678\",\"errorMsg\":\"\"}",
                pickContact(page, web, "pick1", 1));
        assertEquals("{\"personName\":\"\",\"phoneNumber\":\"\",\"errorMsg\":\"紧急联系人不能是本人\"}",
                pickContact(page, web, "pick2", 3));
        assertTrue(pickContact(page, web, "pick2", 2).contains("\"phoneNumber\":\"13700001111\""));
        submit(web, pageUrl(page), "type1=1&name1=" + enc("李四") + "&phone1=13912345678&type2=4&name2=" + enc("王五")
                + "&phone2=13700001111");
        assertEquals(2, (int) ArchiveStatusManager.getInstance().getSelectedStatuses().get(2));
        assertTrue(page.isFinishing());
        assertEquals(2, AppHost.server.user(MOBILE).getJSONArray("contacts").size());
    }

    /**
     * Nothing in the app opens the liveness intro (IdentityAuthFragment.startLiveness has no caller),
     * so it is started with the intent that method uses. The host has a front camera, but no face
     * detector (android.media.FaceDetector has no host implementation): the check ends in its
     * no-face timeout and nothing is uploaded.
     */
    @Test
    public void livenessCheckWithoutADetectableFaceEndsInItsTimeout() throws Exception {
        Activity main = AppHost.launch(false);
        Activity intro = AppHost.start(new Intent(main, LivenessModelActivity.class));
        intro.findViewById(R.id.tv_btn_create).performClick();
        Intent request = shadowOf(intro).getNextStartedActivity();
        LivenessTakeFaceActivity capture = (LivenessTakeFaceActivity) AppHost.start(request);
        showPreviewFrame(capture, new byte[640 * 480 * 3 / 2]);
        AppHost.idle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("未检测到人脸，请正对屏幕重试", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        assertEquals(5, shadowOf(capture).getResultIntent().getIntExtra("opType", 0));
        shadowOf(intro).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(null, DataCache.getInstance().getObject("LIVENESS_INFO"));
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    /**
     * The H5 face page after the application is submitted starts the capture screen; the host plays
     * the front camera, one preview frame, a JPEG encoder for it and a face detector that finds a
     * face. The frame is uploaded and submitted, the review starts and the page gets its callback.
     */
    @Test
    @Config(shadows = {JpegYuvImage.class, FaceInFrame.class})
    public void livenessOnTheFacePageUploadsTheFaceAndStartsTheReview() throws Exception {
        Activity face = CreditApplyTest.submittedApplication();
        WebView web = (WebView) face.findViewById(R.id.web_view);
        tap(web, "hsinaif://jumpLivingView?callbackname=faceDone");
        Activity capture = AppHost.follow(face);
        assertTrue(capture instanceof LivenessTakeFaceActivity);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        showPreviewFrame((LivenessTakeFaceActivity) capture, frame);
        AppHost.until(capture::isFinishing);
        assertEquals("APPROVALING", AppHost.server.loanStatus(MOBILE));
        assertEquals(0, shadowOf(capture).getResultIntent().getIntExtra("opType", -1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("home_type", 0) == 4));
        shadowOf(face).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("','faceDone')"));
    }

    /** The host's front camera: the capture screen's preview starts on it and shows one frame. */
    private static void showPreviewFrame(LivenessTakeFaceActivity capture, byte[] frame) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) capture.findViewById(R.id.sv_liveness_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        capture.onPreviewFrame(frame, null);
    }

    /** The host's JPEG encoder for a camera frame: its luma plane as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws IOException {
            BufferedImage grey = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    grey.getRaster().setSample(x, y, 0, image.getYuvData()[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff);
                }
            }
            return ImageIO.write(grey, "jpeg", out);
        }
    }

    /** The host's face detector, which has a face in front of the camera. */
    @Implements(FaceDetector.class)
    public static class FaceInFrame {
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            return 1;
        }
    }

    @Test
    public void reviewRefusesToSubmitUntilEveryItemIsDoneAndTheAgreementTicked() throws Exception {
        Activity contacts = contactsPage();
        contacts.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AppHost.destroyFinished(contacts);
        Activity review = AppHost.follow(contacts);
        assertTrue(fragment(review) instanceof TemplateFragment);
        for (String item : new String[]{"身份认证", "基本信息", "紧急联系人"}) {
            AppHost.text(review, item);
        }
        review.findViewById(R.id.archive_agree_checkbox).performClick();
        review.findViewById(R.id.archive_loan_commit).performClick();
        assertEquals("请先完成紧急联系人", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.rl_contact_item).performClick();
        contacts = AppHost.follow(review);
        fillContacts(contacts);
        AppHost.destroyFinished(contacts);
        resume(review);
        AppHost.idle(500);
        review.findViewById(R.id.archive_agree_checkbox).performClick();
        review.findViewById(R.id.archive_loan_commit).performClick();
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        assertEquals("DATAING", AppHost.server.loanStatus(MOBILE));
        review.onBackPressed();
        assertTrue("back leaves the review", review.isFinishing());
    }

    /** Picks two people in the address book for the contacts page and sends its form. */
    static void fillContacts(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.web_view);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        pickContact(page, web, "pick1", 1);
        pickContact(page, web, "pick2", 2);
        submit(web, pageUrl(page), "type1=1&name1=" + enc("李四") + "&phone1=13912345678&type2=4&name2=" + enc("王五")
                + "&phone2=13700001111");
    }

    /** The person comes back to this screen: Android pauses and resumes it. */
    static void resume(Activity screen) throws Exception {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
        AppHost.idle(300);
    }

    /** The system contacts: the row a person picks, by its id. */
    public static class AddressBook extends ContentProvider {
        private static final String[][] PEOPLE = {{"李四", "139 1234 5678"}, {"王五", "137-0000-1111"}, {"张三", MOBILE}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] person = PEOPLE[Integer.parseInt(uri.getLastPathSegment()) - 1];
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{person[0], person[1]});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the page's "pick from contacts" link, picks the n-th person in the system picker; returns what the app sends the page. */
    static String pickContact(Activity page, WebView web, String callback, int person) throws Exception {
        tap(web, "hsinaif://selectContactPerson?callbackname=" + callback);
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "" + person)));
        AppHost.idle(100);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.endsWith("','" + callback + "')"));
        return call.substring("javascript:sendData('".length(), call.length() - callback.length() - 5);
    }

    /** Picks income and marital status with the app's pickers, sends the page's form; returns the income code. */
    private static String fillBasicInfo(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String url = pageUrl(page);
        String html = get(url);
        String income = pick(web, "hsinaif://getBaePopLocalData?type=1&callbackname=pickIncome", "code");
        String marital = pick(web, "hsinaif://getBaePopLocalData?type=2&callbackname=pickMarital", "indcode");
        Matcher area = Pattern.compile("name=\"area\"><option value=\"(\\d+)\"").matcher(html);
        assertTrue(area.find());
        submit(web, url, "income=" + income + "&marital=" + marital + "&area=" + area.group(1)
                + "&fulladdr=" + enc("建国路88号1单元") + "&companyname=" + enc("星河科技") + "&comptelephone=010-88886666");
        return income;
    }

    /** Basic information saved, the person is back on the home page and taps its button; the contacts page opens. */
    static Activity contactsPage() throws Exception {
        Activity basic = basicInfoPage();
        fillBasicInfo(basic);
        AppHost.destroyFinished(basic);
        return nextStepFromHome(H5ContactFragment.class);
    }

    /** Back on the home page (it resumes), the person taps its "go on" button; returns the page that opens. */
    static Activity nextStepFromHome(Class<?> expected) throws Exception {
        resume(home);
        home.findViewById(R.id.tv_go_borrow2).performClick();
        Activity next = AppHost.follow(home);
        assertTrue(String.valueOf(fragment(next)), expected.isInstance(fragment(next)));
        return next;
    }

    /** The ID card is captured and saved with a valid name and number; the app then opens the basic information page. */
    static Activity basicInfoPage() throws Exception {
        Activity idPage = idCardPage();
        captureBothSides(idPage);
        type(idPage, "张三", ID_NUMBER);
        idPage.findViewById(R.id.real_name_fragment_save).performClick();
        Activity next = AppHost.follow(idPage);
        AppHost.destroyFinished(idPage);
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
    static void tap(WebView web, String url) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppHost.idle(200);
    }

    /** What the WebView does when the page's form is sent: a POST to the page, then the reply page's actions in turn. */
    static void submit(WebView web, String url, String form) throws Exception {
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
    static String pageUrl(Activity page) throws Exception {
        Object fragment = fragment(page);
        Field field = fragment.getClass().getDeclaredField("pageUrl");
        field.setAccessible(true);
        return (String) field.get(fragment);
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** Applies on the home page while logged out, logs in by SMS; the app then opens the ID card page. */
    static Activity idCardPage() throws Exception {
        Activity main = AppHost.launch(false);
        home = main;
        ((EditText) main.findViewById(R.id.txt_credit_money)).setText("6000");
        main.findViewById(R.id.lbl_use_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        main.findViewById(R.id.tv_go_borrow1).performClick();
        Activity idPage = AppHost.enterLogin(AppHost.follow(main), MOBILE);
        assertTrue(UserContext.isLoggedIn());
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
            AppHost.destroyFinished(captor);
            resume(idPage);
            AppHost.idle(1200);
        }
    }

    private static void type(Activity idPage, String name, String number) {
        ((EditText) idPage.findViewById(R.id.real_name_fragment_name)).setText(name);
        ((EditText) idPage.findViewById(R.id.real_name_fragment_id)).setText(number);
    }

    static Object fragment(Activity archives) {
        return ((FragmentActivity) archives).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
