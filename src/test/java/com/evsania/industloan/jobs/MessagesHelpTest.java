/*
 * Robolectric tests start from the main screen and walk to the message centre, notices and
 * banners, feedback, about, online service, the red packet and WeChat pages, each against a server
 * started for that test. open() is the shared step: it waits for the activity a click started and
 * builds it through a controller. It records in pageUrl the URL its web view loaded during create,
 * then runs the rest of the lifecycle, and tests read pageUrl to check the target. dialogSaying
 * finds a shown dialog by its message text. The once-per-day notice test depends on a stored date
 * preference, which it rewrites directly.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.MessageActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The message centre, notices and banners, feedback, about/more, the H5 utility pages
 * and following the WeChat account, each from where the user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesHelpTest {
    private static final String MOBILE = "13800138001";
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

    /** Logs in by SMS from the Me tab of the main screen; the main screen stays on that tab. */
    private static void login(Activity main) throws Exception {
        AppHost.login(main, MOBILE);
    }

    /** As AppHost.follow, keeping the controller, and noting the URL a web page loads first. */
    private ActivityController<? extends Activity> open(Activity from) throws Exception {
        // A one-element array lets the lambda below store the intent it polls, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Polls until the source activity has queued a start; each poll takes the intent off the
        // queue, so it is read once here.
        AppHost.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        // Only create runs before the URL is read, so pageUrl holds what the page loaded in
        // onCreate; it stays null when the activity has no web_view.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next[0]).create();
        WebView web = c.get().findViewById(R.id.web_view);
        pageUrl = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // The remaining lifecycle steps run after the URL is captured, and the idle lets the page
        // settle before the test looks at it.
        c.start().postCreate(null).resume().visible();
        AppHost.idle(300);
        return c;
    }

    private static Dialog dialogSaying(String message) {
        // Scans every dialog shown so far and returns the first one still showing whose message
        // matches; dialogs without a message view are skipped, and null means none matched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(R.id.dialog_message);
            if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void messageCentreListsTheUsersMessagesAndOpensOne() throws Exception {
        Activity main = AppHost.launch(false);
        login(main);
        main.findViewById(R.id.me_fragment_message).performClick();
        ActivityController<? extends Activity> list = open(main);
        Activity messages = list.get();
        assertTrue(messages instanceof MessageActivity);
        // The list loads from the server, so the test waits for the welcome message before reading
        // its colour.
        AppHost.until(() -> AppHost.texts(messages).contains("欢迎注册"));
        TextView title = (TextView) AppHost.text(messages, "欢迎注册");
        // The title's colour while unread is kept here to compare with its colour after the
        // message has been read.
        int unread = title.getCurrentTextColor();
        // findViewById returns the first item, which is the welcome message checked above and
        // below.
        messages.findViewById(R.id.ll_msg_item_wrap).performClick();
        Activity page = open(messages).get();
        assertTrue(page instanceof WebActivity);
        AppHost.text(page, "消息详情");
        assertTrue(pageUrl, pageUrl.contains("/h5/message?id="));
        page.findViewById(R.id.header_back).performClick();
        assertTrue(page.isFinishing());
        // Pausing and resuming the list makes it reload, so the opened message is redrawn in the
        // read colour.
        list.pause().resume();
        AppHost.idle(200);
        TextView read = (TextView) AppHost.text(messages, "欢迎注册");
        assertEquals(messages.getResources().getColor(R.color.gray_general_title), read.getCurrentTextColor());
        assertTrue(unread != read.getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noticeDialogAndBannersOpenTheirPages() throws Exception {
        Activity main = AppHost.launch(false);
        // The home's rolling tips show the system messages loaded at the start, measured as on a device.
        ViewGroup tips = main.findViewById(R.id.rolling_view).findViewById(R.id.rtv_ad_msg);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_rolling_container).getVisibility());
        assertEquals("按时还款可提升额度", ((TextView) tips.getChildAt(1)).getText().toString());
        // The start-up notice carries the same text as the tip, and its OK button opens the help
        // page.
        Dialog notice = dialogSaying("按时还款可提升额度");
        assertNotNull(notice);
        notice.findViewById(R.id.dialog_ok).performClick();
        assertTrue(open(main).get() instanceof WebActivity);
        assertTrue(pageUrl, pageUrl.contains("/h5/doc/help"));
        // The home banner's picture opens a web page of its own, checked through the freshly
        // captured pageUrl.
        main.findViewById(R.id.iv_banner_ad_pic).performClick();
        Activity advert = open(main).get();
        assertTrue(advert instanceof WebActivity);
        assertTrue(pageUrl, pageUrl.contains("/h5/doc/help"));
        // The under-review home shows the home status's banners too.
        login(main);
        AppHost.server.setStatus(MOBILE, "APPROVALING");
        Activity review = AppHost.launch(false);
        // Drains every start the under-review home queued, so the open() below picks up only the
        // banner's page.
        while (shadowOf(review).getNextStartedActivity() != null) {
            // the questionnaire the home opens is not looked at here
        }
        // The lookup is scoped to ad_rl_view so that the banner in that container is the one
        // clicked.
        review.findViewById(R.id.ad_rl_view).findViewById(R.id.iv_banner_ad_pic).performClick();
        assertTrue(open(review).get() instanceof WebActivity);
        assertTrue(pageUrl, pageUrl.contains("/h5/doc/help"));
    }

    @Test
    public void noticeDialogShowsOncePerDay() throws Exception {
        AppHost.launch(false);
        // Dismissing the first notice records the day it was shown, so a second start on the same
        // day raises none.
        dialogSaying("按时还款可提升额度").dismiss();
        AppHost.launch(false);
        assertNull(dialogSaying("按时还款可提升额度"));
        // Subtracting 86,400,000 ms, one day, and formatting as yyyy-MM-dd gives yesterday's date
        // string for the stored key.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // With an older date stored, the next start treats the notice as not yet shown today and
        // shows it again.
        PreferenceStore.put("is_show_notice_view_time", yesterday);
        AppHost.launch(false);
        assertNotNull(dialogSaying("按时还款可提升额度"));
    }

    /** Me ▸ 关于我们 ▸ 意见反馈 of a logged-in user. */
    private Activity feedbackScreen() throws Exception {
        Activity main = AppHost.launch(false);
        login(main);
        main.findViewById(R.id.me_fragment_about).performClick();
        Activity more = open(main).get();
        assertTrue(more instanceof VerifyActivity);
        // On the about/more screen, this item opens the feedback screen, returned through open().
        more.findViewById(R.id.item_feed_bank).performClick();
        return open(more).get();
    }

    @Test
    public void feedbackIsSentWithTypeContentAndContact() throws Exception {
        Activity feedback = feedbackScreen();
        // The type is picked by its label; the server must then store H02 as its helptypeid.
        AppHost.text(feedback, "还款问题").performClick();
        ((EditText) feedback.findViewById(R.id.et_more_feed_back)).setText("还款日能否延后");
        ((EditText) feedback.findViewById(R.id.et_more_feed_contact_way)).setText("13900000000");
        feedback.findViewById(R.id.tv_more_feed_back).performClick();
        // A successful send closes the screen, so waiting for finishing also waits for the server
        // call.
        AppHost.until(feedback::isFinishing);
        assertEquals(1, AppHost.server.feedback().size());
        assertEquals("H02", AppHost.server.feedback().get(0).getString("helptypeid"));
        assertEquals("还款日能否延后", AppHost.server.feedback().get(0).getString("content"));
        assertEquals("13900000000", AppHost.server.feedback().get(0).getString("contactway"));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithEmptyContentIsRefused() throws Exception {
        Activity feedback = feedbackScreen();
        EditText content = feedback.findViewById(R.id.et_more_feed_back);
        // Both an empty string and spaces alone are refused with the same toast, so
        // whitespace-only content counts as empty.
        for (String text : new String[]{"", "   "}) {
            content.setText(text);
            feedback.findViewById(R.id.tv_more_feed_back).performClick();
            AppHost.idle(300);
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        }
        // No request reached the server, and the screen stays open.
        assertTrue(AppHost.server.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutOpensTheAboutPageWithTheVersion() throws Exception {
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.me_fragment_about).performClick();
        Activity more = open(main).get();
        AppHost.text(more, "意见反馈");
        more.findViewById(R.id.item_about_sina_if).performClick();
        Activity about = open(more).get();
        AppHost.text(about, "关于我们");
        // The version is read from the more screen's label, and one trailing character is cut
        // before building the expected prefix.
        String version = ((TextView) more.findViewById(R.id.lbl_version)).getText().toString();
        // The trailing & requires further query parameters after the version.
        assertTrue(pageUrl, pageUrl.startsWith(PreferenceStore.getString("about_url") + "?version="
                + version.substring(0, version.length() - 1) + "&"));
    }

    @Test
    public void onlineServiceOpensTheHelpCentreWithTheSession() throws Exception {
        Activity main = AppHost.launch(false);
        login(main);
        main.findViewById(R.id.me_fragment_online_service).performClick();
        Activity help = open(main).get();
        assertTrue(help instanceof WebActivity);
        AppHost.text(help, "在线客服");
        // The help centre URL must carry the session token as its first query parameter.
        assertTrue(pageUrl, pageUrl.startsWith(PreferenceStore.getString("helper_center_url") + "?token="));
    }

    /** A red packet the operator granted: the Me tab shows its entry with the dot, which opens the income page. */
    @Test
    public void redPacketEntryOpensTheIncomePage() throws Exception {
        login(AppHost.launch(false));
        // The flag must be set before the next launch, so the new main screen loads the Me tab
        // with the red packet entry and its dot.
        assertTrue(AppHost.server.setFlag(MOBILE, "redbag", "20"));
        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_bag_dot).getVisibility());
        main.findViewById(R.id.me_fragment_redbag).performClick();
        Activity income = open(main).get();
        assertTrue(income instanceof WebActivity);
        assertTrue(pageUrl, pageUrl.startsWith(PreferenceStore.getString("myincome_url")));
    }

    @Test
    public void followWechatCopiesTheNameAndOpensWechat() throws Exception {
        // Registers a package with a launcher activity, so that when the app resolves the launch
        // intent for WeChat, it finds one.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(pm).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);

        Activity main = AppHost.launch(false);
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        // The Me tab shows the account name that the follow page later copies.
        AppHost.text(main, "industloan");
        main.findViewById(R.id.me_fragment_weixin).performClick();
        Activity page = open(main).get();
        assertTrue(page instanceof FullScreenTransWebView);
        // Only the part before '?' is compared, so query parameters are ignored; the URL must
        // contain '?' or substring throws.
        assertEquals(PreferenceStore.getString("faq_follow_weixin_url"), pageUrl.substring(0, pageUrl.indexOf('?')));
        WebView web = page.findViewById(R.id.web_view);
        // Calling the page's WebViewClient directly acts as if the page navigated to this link;
        // the client copies the name and shows the tip toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsinaif://followWechat?wechatName=industloan");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("industloan", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.follow_on_wechat_tip), ShadowToast.getTextOfLatestToast());
        Intent[] next = new Intent[1];
        // The WeChat start may come after the toast, so the test polls until it is queued and then
        // checks its package.
        AppHost.until(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", next[0].getComponent().getPackageName());
    }
}
