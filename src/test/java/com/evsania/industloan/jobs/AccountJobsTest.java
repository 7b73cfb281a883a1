/*
 * Account flows driven through the real screens against the backend: registration with an image
 * captcha and an SMS code, the agreement links, logout, a forced-offline push, an avatar upload
 * from the gallery and the Me tab's contents. Screens the app starts are either followed through
 * AppHost, which starts them, or only inspected as started intents. Screens of other apps are
 * answered with receiveResult. Several tests begin from loggedIn, which logs in once and
 * relaunches so that the Me tab shows the logged-in state.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.RegisterActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.model.NotifyInfo;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/**
 * Register, agreements, logout, forced offline, avatar, the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String MOBILE = "13800138001";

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
     * status; then the app is opened again from its launcher, on the Me tab.
     */
    private Activity loggedIn(String status) throws Exception {
        // The second launch starts again from the launcher, so the main screen loads with the
        // stored session and with any status set in between.
        AppHost.login(AppHost.launch(false), MOBILE);
        assertTrue(UserContext.isLoggedIn());
        if (status != null) {
            // The status is set on the server after login, so the data fetched at relaunch
            // reflects it.
            AppHost.server.setStatus(MOBILE, status);
        }
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        // Gives the Me tab time to show the user's data before the tests read it.
        AppHost.idle(500);
        return main;
    }

    private static View dialogView(int id) {
        // Dialog views are not in the activity's view tree, so they are looked up on the dialog
        // shown last.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void registerWithImageCodeSmsCodeAndPassword() throws Exception {
        Activity main = AppHost.launch(false);
        // Nothing in the app opens the register screen: it is started as the app starts its screens.
        Activity register = AppHost.start(new Intent(main, RegisterActivity.class));
        ((EditText) register.findViewById(R.id.et_register_mobile)).setText(MOBILE);
        register.findViewById(R.id.tv_register_get_code).performClick();
        // The captcha dialog is filled in only after the backend has made a captcha for this
        // mobile, and its text is typed as a user would read it.
        AppHost.until(() -> AppHost.server.captchaText(MOBILE) != null);
        ((EditText) dialogView(R.id.et_dialog_image_code)).setText(AppHost.server.captchaText(MOBILE));
        dialogView(R.id.tv_dialog_image_code_submit).performClick();
        // Submitting the captcha leads the backend to send the SMS code that is read back below.
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 1) != null);
        ((EditText) register.findViewById(R.id.et_register_password)).setText("abc12345");
        ((EditText) register.findViewById(R.id.et_register_code)).setText(AppHost.server.lastSmsCode(MOBILE, 1));
        register.findViewById(R.id.tv_register_register).performClick();
        Activity next = AppHost.follow(register);
        assertTrue("the open-account page after registering", next instanceof WebActivity);
        assertEquals(MOBILE, UserContext.getCurrentUser().getMobile());
        // The password typed at registration reached the server.
        assertTrue(AppHost.server.user(MOBILE).getBooleanValue("passwordSet"));
    }

    @Test
    public void agreementsOpenFromTheLoginAndMoreScreens() throws Exception {
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        Activity login = AppHost.follow(main);
        main.findViewById(R.id.me_fragment_about).performClick();
        Activity more = AppHost.follow(main);
        Set<String> docs = new TreeSet<>();
        docs.add(openedDoc(login, R.id.tv_register_agreement));
        docs.add(openedDoc(login, R.id.tv_private_agreement));
        docs.add(openedDoc(login, R.id.tv_auth_agreement));
        docs.add(openedDoc(more, R.id.item_about_sina_if));
        docs.add(openedDoc(more, R.id.item_statement));
        docs.add(openedDoc(more, R.id.item_protocol));
        docs.add(openedDoc(more, R.id.item_service));
        // A set sorted by name; if two links opened the same document, it would hold fewer than
        // seven entries.
        assertEquals("[about, auth, disclaimer, loan, privacy, register, service]", docs.toString());
    }

    /** Taps the link and returns the name of the server document the web screen it opens shows. */
    private static String openedDoc(Activity screen, int link) {
        screen.findViewById(link).performClick();
        // The web screen is not started; its intent is read from those the screen asked for.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        String docs = AppHost.server.baseUrl().replace("/app/", "/h5/doc/");
        assertTrue(url, url.startsWith(docs));
        return url.substring(docs.length()).replaceAll("\\?.*", "");
    }

    @Test
    public void logoutFromTheMorePage() throws Exception {
        Activity main = loggedIn(null);
        main.findViewById(R.id.me_fragment_about).performClick();
        Activity more = AppHost.follow(main);
        more.findViewById(R.id.layout_me_activity_login_out).performClick();
        dialogView(R.id.dialog_ok).performClick();
        // The long idle lets the logout and the finishing of the more screen complete before the
        // checks.
        AppHost.idle(2500);
        assertFalse(UserContext.isLoggedIn());
        assertTrue(more.isFinishing());
    }

    @Test
    public void offlinePushLogsOutAndLeadsToLogin() throws Exception {
        Activity main = loggedIn(null);
        NotifyInfo info = new NotifyInfo("OFFLINE", "1", "您的账号已在其他设备登录");
        // Sends the broadcast for a clicked OFFLINE notification; the app logs out at once and
        // shows its text in a dialog.
        main.sendBroadcast(new Intent("notification_clicked").putExtra("notifyInfo", info));
        AppHost.idle(300);
        assertFalse(UserContext.isLoggedIn());
        assertEquals("您的账号已在其他设备登录", ((TextView) dialogView(R.id.dialog_message)).getText().toString());
        dialogView(R.id.dialog_ok).performClick();
        Intent next;
        // Other screens may have been asked for earlier, so started intents are drained until the
        // login screen's appears or none is left.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertTrue("the login screen opens", next != null);
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Activity main = loggedIn(null);
        main.findViewById(R.id.iv_me_icon).performClick();
        dialogView(R.id.dialog_picker_gallery).performClick();
        // The gallery is another app's screen: the host returns what it would.
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Answers the pick request as the gallery would, with a file URI; the app then asks for
        // the crop screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop screen is declared and opens on the picked image; its crop runs in native code
        // that this host lacks, so the host returns what it would write.
        assertEquals(UCropActivity.class.getName(),
                main.getPackageManager().resolveActivity(crop.intent, 0).activityInfo.name);
        Activity cropScreen = AppHost.start(crop.intent);
        // Waits until the crop screen has loaded the picked image into its view.
        AppHost.until(() -> ((ImageView) cropScreen.findViewById(com.yalantis.ucrop.R.id.image_view_crop)).getDrawable() != null);
        assertFalse(cropScreen.isFinishing());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] image = "cropped avatar 480x480".getBytes("UTF-8");
        // These bytes go to the output URI the app chose, and the crop result is then delivered;
        // the upload has to send exactly these bytes.
        Files.write(new File(cropped.getPath()).toPath(), image);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The avatar URL is set once the upload reply arrives; fetching it has to return the same
        // bytes, showing the file was uploaded unchanged.
        AppHost.until(() -> UserContext.getCurrentUser().headimgUrl != null && !UserContext.getCurrentUser().headimgUrl.isEmpty());
        AppHost.idle(300);
        try (InputStream in = new URL(UserContext.getCurrentUser().headimgUrl).openStream()) {
            assertEquals(new String(image, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
        }
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsTheMaskedMobileAndTheServerFlags() throws Exception {
        Activity main = loggedIn("WITHDRAWAL");
        String name = ((TextView) main.findViewById(R.id.tv_my_user_name)).getText().toString();
        // The name ends with the mobile masked to its first three and last four digits:
        // 13800138001 gives 138****8001.
        assertTrue(name, name.endsWith("，138****8001"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_me_login).getVisibility());
        // The WITHDRAWAL status set before the relaunch is what makes the bills item visible.
        assertEquals("bills once the loan is approved", View.VISIBLE, main.findViewById(R.id.me_fragment_bill).getVisibility());
        int unread = AppHost.server.user(MOBILE).getIntValue("unread");
        assertTrue(unread > 0);
        // The unread count the server holds for this user reaches the session's user as
        // messagecount.
        assertEquals(unread, UserContext.getCurrentUser().messagecount);
        // Draining the earlier intents means the next one read is the one the help tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home opened at the start is not looked at here
        }
        main.findViewById(R.id.me_fragment_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助中心", help.getStringExtra("title"));
        assertTrue(help.getStringExtra("url").endsWith("/h5/doc/help"));
    }
}
