package com.evsania.industloan.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.SchemeStartActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.dao.AdvertRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.utils.AppDataParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Open from a link, splash advert download, maintenance notice (push), update check
 * and download, exit by double back; and the update prompt rule. The operations pop-ups and the
 * config's maintenance notice are in NoticesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** A browser link with the app's scheme opens SchemeStartActivity, which hands over to the main screen. */
    @Test
    public void schemeLinkOpensTheMainScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("industloan://open"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes the link", target);
        assertEquals(SchemeStartActivity.class.getName(), target.activityInfo.name);
        link.setClassName(app, target.activityInfo.name);
        Activity scheme = AppHost.start(link);
        Activity main = AppHost.follow(scheme);
        assertTrue(main instanceof MainActivity);
        assertTrue(scheme.isFinishing());
        AppHost.text(main, "首页");
    }

    /** The main screen downloads the welcome advert of the config; the next start shows it on the splash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomeAdvertIsDownloadedAndShownOnTheNextStart() throws Exception {
        AppHost.launch(false);
        AdvertRecord advert = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", "1").get(0);
        File image = new File(AppConstants.Paths.IMAGE_CACHE_DIR + "welcome_adv");
        AppHost.until(() -> advert.adverturl.equals(PreferenceStore.getString("welcome_adv")));
        assertTrue(image.length() > 0);
        AppHost.closeApp();
        Activity splash = AppHost.launch(true);
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_init_splash)).getDrawable());
    }

    /** A maintenance push tapped while the app is open shows the notice on the main screen. */
    @Test
    public void maintenancePushShowsTheNotice() throws Exception {
        Activity main = AppHost.launch(false);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent click = new Intent("notification_clicked").setPackage(app.getPackageName());
        click.putExtra("notifyInfo", new NotifyInfo("MAINTAIN", "", "系统维护中，预计两小时后恢复"));
        app.sendBroadcast(click);
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            AppHost.idle(50);
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the push opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is singleTask: Android hands the intent to the running one.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, next));
        AppHost.idle(200);
        Dialog notice = dialogShowing("系统维护中，预计两小时后恢复");
        assertNotNull(notice);
        find(notice.getWindow().getDecorView(), "我知道了").performClick();
        assertFalse(notice.isShowing());
        assertFalse(main.isFinishing());
    }

    /** A newer release offered by the server prompts at start; "update" downloads its package. */
    @Test
    public void newReleasePromptsAndDownloads() throws Exception {
        byte[] apk = "industloan 9.0".getBytes("UTF-8");
        AppHost.server.setRelease(9, "9.0", apk, false);
        AppHost.launch(false);
        Dialog prompt = dialogShowing("问题修复与体验优化");
        assertNotNull("no update prompt", prompt);
        assertEquals(1, PreferenceStore.getInt("app_update_tip_count", 0));
        find(prompt.getWindow().getDecorView(), "立即更新").performClick();
        // This host has no external storage, so the package goes to the cache directory.
        File download = new File(app.getCacheDir(), "AppUpdate_9.apk");
        AppHost.until(() -> download.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
    }

    /** A forced release prompts again at the next start. */
    @Test
    public void forcedReleasePromptsAtEveryStart() throws Exception {
        AppHost.server.setRelease(9, "9.0", "industloan 9.0".getBytes("UTF-8"), true);
        for (int start = 1; start <= 2; start++) {
            ShadowDialog.reset();
            AppHost.launch(false);
            assertNotNull("no prompt at start " + start, dialogShowing("问题修复与体验优化"));
        }
    }

    /** Back once warns, back again within 2 s closes the main screen and clears the memory cache. */
    @Test
    public void doubleBackExits() throws Exception {
        Activity main = AppHost.launch(false);
        assertNotNull(DataCache.getInstance().getObject("UPDATE_VERSION_INFO"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertNull(DataCache.getInstance().getObject("UPDATE_VERSION_INFO"));
    }

    /** Startup data without its config object still saves the settings that follow it. */
    @Test
    public void startupDataWithoutConfigSavesTheRest() throws Exception {
        JSONObject bundled = new JSONObject(new String(app.getAssets().open("data").readAllBytes(), "UTF-8"));
        bundled.getJSONObject("data").remove("config");
        DynaCommonResult reply = new DynaCommonResult();
        reply.data = new ResultItem(bundled);
        AppDataParser.saveAppConfig(reply);
        assertEquals(bundled.getJSONObject("data").getString("abouturl"), PreferenceStore.getString("about_url"));
    }

    /** Rule: promptRate 0 prompts at every start, n prompts n times (counted in app_update_tip_count), -1 never. */
    @Test
    public void updatePromptRate() throws Exception {
        AppHost.launch(false);
        assertEquals(3, startsWithPrompt(0, 3));
        assertEquals(2, startsWithPrompt(2, 3));
        assertEquals(2, PreferenceStore.getInt("app_update_tip_count", 0));
        assertEquals(0, startsWithPrompt(-1, 2));
    }

    /** Starts the main screen the given times with a newer version of this prompt rate; counts the prompts. */
    private int startsWithPrompt(int promptRate, int starts) throws Exception {
        PreferenceStore.put("app_update_tip_count", 0);
        String desc = "规则" + promptRate;
        DataCache.getInstance().put("UPDATE_VERSION_INFO", new VersionInfo("99", "9.9", "", desc, 0, 1, promptRate, ""));
        int prompts = 0;
        for (int i = 0; i < starts; i++) {
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            prompts += dialogShowing(desc) != null ? 1 : 0;
        }
        return prompts;
    }

    private static Dialog dialogShowing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
