/*
 * Robolectric tests that drive the app against the test server AppHost starts before each test and
 * stops after it, then check which activity or service the app starts, what the server recorded
 * and what the screen shows. Each test logs in or launches, then sends the broadcasts Android
 * would send: a notification click carrying a NotifyInfo, or a connectivity change. Helpers set
 * whether the app's process looks foreground, drop earlier activity starts so only the click's
 * start is read, and run queued DeviceService starts on a real service instance, since Robolectric
 * only records service starts. The server's request paths are collected in order, so tests can
 * check request order and counts.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.AskActivity;
import com.evsania.industloan.activity.InitActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.GpsStatusRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.view.TipDialog;
import com.evsania.statissdk.config.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.CookieHandler;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push notification clicks, push registration after login, device and location data,
 * and the connectivity receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDeviceTest {
    private static final String MOBILE = "13800138056";
    /**
     * Request paths in the order the app made them, filled from setUp on. Tests compare positions
     * with indexOf and counts with Collections.frequency.
     */
    private List<String> requested;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Called after the server is up, so requests made during login are already recorded.
        requested = WebActionsJobsTest.recordRequests();
    }

    @After
    public void tearDown() throws Exception {
        // The default CookieHandler is JVM-wide, so resetting it keeps one test's cookies from
        // reaching the next one.
        CookieHandler.setDefault(null);
        AppHost.stop();
    }

    private void inForeground(boolean foreground) {
        // This becomes the only process in the list, so the app's check of its own process sees
        // the importance set here: foreground or cached.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** The user taps a push notification; returns the activity the click asked for, or null. */
    private Intent clickNotification(NotifyInfo info) throws Exception {
        // Drains every start left over from login or an earlier click. Without this, the read
        // below could return an older start instead of the one this click caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts are not this click's
        }
        app.sendBroadcast(new Intent("notification_clicked").putExtra("notifyInfo", info));
        // Gives the receiver time to handle the click and start its activity before the start is
        // read.
        AppHost.idle(200);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the device service the app asked for with this do_type, as Android would. */
    private void runDeviceService(int doType) {
        Intent intent;
        // Intents for other services, or for a DeviceService with another do_type, are taken off
        // the queue and skipped. If the queue runs out, the assertion fails. For example, with 101
        // and then 22 queued, asking for 22 also drops the 101, so a later call for 101 needs a
        // new start.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertTrue("no DeviceService " + doType + " started", intent != null);
        } while (!DeviceService.class.getName().equals(intent.getComponent().getClassName())
                || intent.getIntExtra("do_type", 0) != doType);
        // onStartCommand is called directly on a new instance with flags 0 and startId 1.
        Robolectric.buildService(DeviceService.class, intent).create().startCommand(0, 1);
    }

    private void connect(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network. Any other type gives a connected NetworkInfo of
        // that type, and the broadcast then tells the app's receivers about it.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlinePushClickedInTheBackgroundLogsOutWithItsMessage() throws Exception {
        WebActionsJobsTest.loginNewUser(MOBILE);
        inForeground(false);
        // The user is logged in and the app is in the background, so an OFFLINE click restarts
        // through InitActivity rather than opening the current screen.
        Intent init = clickNotification(new NotifyInfo("u1", "OFFLINE", "1", "账号在其他设备登录", "p1", "t1", "m1"));
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        Activity main = AppHost.follow(AppHost.start(init));
        assertTrue(main instanceof MainActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipDialog && dialog.isShowing());
        assertEquals("账号在其他设备登录", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(UserContext.isLoggedIn());
    }

    @Test
    public void loginRegistersTheDeviceForPush() throws Exception {
        WebActionsJobsTest.loginNewUser(MOBILE);
        AppHost.until(() -> AppHost.server.user(MOBILE).get("push") != null);
        // indexOf returns -1 for a missing path, so a missing pushCollect also fails here:
        // loginByCode's index is 0 or more, which is not less than -1.
        assertTrue(requested.indexOf("/app/loginByCode") < requested.indexOf("/app/pushCollect"));
        // Login records exactly one agreement visit on the server.
        assertEquals(1, AppHost.server.user(MOBILE).getJSONArray("agreementVisits").size());
    }

    @Test
    public void deviceInfoAndALocationFixAreSent() throws Exception {
        Activity page = WebActionsJobsTest.loginNewUser(MOBILE);
        // Login may already have sent faceIdcard requests. The test counts them first and then
        // expects exactly one more from the 101 service run.
        int syncs = Collections.frequency(requested, "/app/faceIdcard");
        runDeviceService(101);
        AppHost.until(() -> Collections.frequency(requested, "/app/faceIdcard") == syncs + 1);

        // The permission, an enabled GPS provider and a recent last-known fix let the location
        // request be answered at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WebView web = page.findViewById(R.id.web_view);
        // The page's checkLocationPermission link is handed to the WebView client as the WebView
        // would hand it. That leads the app to queue the do_type 22 service run below.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsinaif://checkLocationPermission");
        runDeviceService(22);
        // The fix goes to the server and into the event SDK; the account is marked as located.
        String account = UserContext.getCurrentUser().getAccountId();
        AppHost.until(() -> GpsStatusRecord.isUpload(account));
        assertEquals(120.17, AppHost.server.user(MOBILE).getJSONObject("gps").getDoubleValue("longitude"), 0);
        // The SDK keeps the latitude as text, so the double 30.25 is compared as "30.25".
        assertEquals("30.25", SdkConfig.latitude);

        // Wi-Fi coming up while logged in sends the device info again.
        connect(ConnectivityManager.TYPE_WIFI);
        AppHost.idle(200);
        // The 101 start from login was consumed above, so this only passes if the Wi-Fi broadcast
        // queued a new one.
        runDeviceService(101);
    }

    @Test
    public void notificationClicksRouteByStatusAndAppState() throws Exception {
        // The app is launched without logging in. Routing of these clicks is checked on app state
        // alone.
        AppHost.launch(false);
        inForeground(true);
        Intent open = clickNotification(new NotifyInfo("u1", "REFUSE", "1", "审核未通过", "p1", "t1", "m1"));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // In the foreground, a REFUSE click opens MainActivity and passes the NotifyInfo on under
        // the same extra.
        assertEquals("REFUSE", ((NotifyInfo) open.getSerializableExtra("notifyInfo")).status);

        Intent ask = clickNotification(new NotifyInfo("u1", "FILLQUESTION", "1", "请填写问卷", "p1", "t1", "m1"));
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        // The questionnaire start clears the task, so the screens under it are closed.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        NotifyInfo opt = new NotifyInfo("u1", "OPT", "1", "活动", "p1", "t1", "m1");
        opt.url = "http://example.com/act";
        // An OPT push with a url opens in the in-app WebActivity. Setting jumpInner to "0" sends
        // the same url to ACTION_VIEW instead.
        assertEquals(WebActivity.class.getName(), clickNotification(opt).getComponent().getClassName());
        opt.jumpInner = "0";
        Intent browser = clickNotification(opt);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(opt.url, browser.getDataString());

        // In the foreground, OFFLINE starts nothing that is checked. Instead, the running screen
        // shows a dialog with the push's message.
        clickNotification(new NotifyInfo("u1", "OFFLINE", "1", "已下线", "p1", "t1", "m1"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("the running screen shows the offline notice", notice.isShowing());
        assertEquals("已下线", ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());

        inForeground(false);
        Intent init = clickNotification(new NotifyInfo("u1", "SUCCESS", "1", "授信成功", "p1", "t1", "m1"));
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        // In the background, SUCCESS goes through InitActivity, and the NotifyInfo is left in
        // DataCache under NOTIFY_INFO for later screens.
        assertEquals("SUCCESS", DataCache.getInstance().get("NOTIFY_INFO", NotifyInfo.class).status);
    }

    @Test
    public void netReceiverTellsThePagesAboutConnectivity() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper and records the what of each message the bus
        // delivers.
        MessageBus.getInstance().addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                codes.add(msg.what);
            }
        });
        connect(ConnectivityManager.TYPE_MOBILE);
        AppHost.idle(100);
        // A connected mobile network posts 6666666 and nothing else. Losing the network then adds
        // 7777777.
        assertEquals(List.of(6666666), codes);
        connect(null);
        AppHost.idle(100);
        assertEquals(List.of(6666666, 7777777), codes);
    }
}
