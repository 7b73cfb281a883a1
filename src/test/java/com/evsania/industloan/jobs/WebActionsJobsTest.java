package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.StoragePaths;
import com.evsania.industloan.view.PictureSaveDialog;
import com.evsania.industloan.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Actions an H5 page asks for through hsinaif:// links, from the page a new user lands on
 * after logging in (the loan-intention page in WebActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActionsJobsTest {
    /**
     * Number used to log in, and to set and read this user's loan status on the server.
     */
    static final String MOBILE = "13800138052";
    private Activity page;
    /**
     * Request paths collected since setUp, the login's included.
     */
    private List<String> requested;

    /** Logs a new user in by SMS from the Me tab; returns the page the app opens next. */
    static Activity loginNewUser(String mobile) throws Exception {
        // Returns whatever page follows the SMS login; setUp asserts it is a WebActivity.
        return AppHost.login(AppHost.launch(false), mobile);
    }

    /** From now on, the paths of the app's HTTP requests in order (until CookieHandler.setDefault(null)). */
    static List<String> recordRequests() {
        // A CopyOnWriteArrayList lets paths be added from the HTTP client's threads while the test
        // thread reads the list.
        List<String> requested = new CopyOnWriteArrayList<>();
        // The JDK's HTTP client asks the cookie handler before every request it sends.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Only the path is kept, such as /app/submitUpgrade, so assertions don't depend on
                // host, port or query.
                requested.add(uri.getPath());
                // An empty map adds no cookie headers, so recording leaves the requests unchanged.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        return requested;
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Recording starts before login, so the requests of the login and of the landing page are
        // in the list too.
        requested = recordRequests();
        page = loginNewUser(MOBILE);
        assertTrue(page instanceof WebActivity);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the process-wide default, which stops this test's list from growing in later
        // tests.
        CookieHandler.setDefault(null);
        AppHost.stop();
    }

    /** The page's link to an hsinaif:// URL, as the WebView hands it to its client. */
    private void tap(String url) throws Exception {
        WebView web = page.findViewById(R.id.web_view);
        // Asserts that the client takes the link itself (true) rather than letting the WebView
        // load it; the idle gives the action time to run.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        AppHost.idle(500);
    }

    @Test
    public void closeAccountCancelsTheApplicationAndRefreshesHome() throws Exception {
        // Gives the user a status on the server so the test can see the cancel action reset it to
        // empty.
        AppHost.server.setStatus(MOBILE, "REFUSE");
        tap("hsinaif://cancelAccount?callbackname=onCancel");
        AppHost.until(() -> "".equals(AppHost.server.loanStatus(MOBILE)));
        AppHost.idle(300);
        boolean refreshed = false;
        // Scans every broadcast the app sent for a home refresh with home_type 3; the |= keeps any
        // earlier match.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= "com.evsania.industloan.HOME_UPDATE_STATUS".equals(sent.getAction())
                    && sent.getIntExtra("home_type", 0) == 3;
        }
        assertTrue("home reloads", refreshed);
    }

    @Test
    public void productUpgradeAsksTheServer() throws Exception {
        // Counts toasts before the tap, so an error toast from the upgrade reply would show up as
        // a rise.
        int toasts = ShadowToast.shownToastCount();
        tap("hsinaif://updateProduct");
        // The latest dialog right after the tap is taken as the loading indicator; its closing
        // marks the reply as handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing());
        assertTrue(requested.contains("/app/submitUpgrade"));
        // A user with no settled loan gets upgradestatus 0: the page stays as it is, with no error.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void checkVersionSaysTheAppIsUpToDate() throws Exception {
        // No release is set on the server in this class, so the check is expected to end in the
        // up-to-date toast.
        tap("hsinaif://checkVersion");
        AppHost.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareSendsTheRequestToThePlatformAndToastsOnCompletion() throws Exception {
        // The message goes unencoded in the query; title and url must reach the share request
        // unchanged.
        tap("hsinaif://share?message=" + "来借钱" + "&title=邀请好友&url=http://example.com/invite");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.share_to_wechat).performClick();
        // OnekeyShare.last exposes the request the click built; the test then fires its completion
        // callback itself.
        OnekeyShare request = OnekeyShare.last;
        assertNotNull(request);
        assertEquals(Wechat.NAME, request.get("platform"));
        assertEquals("http://example.com/invite", request.get("url"));
        assertEquals("邀请好友", request.get("title"));
        assertEquals("来借钱", request.get("text"));
        // Calling onComplete, as the platform would after sending, must end in the success toast.
        request.getCallback().onComplete(new Platform(Wechat.NAME), 9, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePictureDownloadsItIntoDcim() throws Exception {
        String url = AppHost.server.baseUrl().replace("/app/", "/files/img/poster.png");
        tap("hsinaif://downPic?url=" + url + "&title=保存到相册&message=已保存");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PictureSaveDialog && dialog.isShowing());
        assertEquals("保存到相册", ((TextView) dialog.findViewById(R.id.dialog_save_picture)).getText().toString());
        dialog.findViewById(R.id.dialog_save_picture).performClick();
        AppHost.until(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Saved names are IMG_, eight digits, an underscore, six digits and .jpg.
        File[] saved = new File(StoragePaths.dcimDir).listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // listFiles returns null when the directory is absent, hence the null check; only the
        // first match is checked for content.
        assertTrue(saved != null && saved.length > 0 && saved[0].length() > 0);
    }
}
