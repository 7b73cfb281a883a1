/*
 * Robolectric tests for binding a debit card, changing it and viewing it under my bank cards, each
 * checked against the backend's stored cards. Static helpers bring the user to the needed state.
 * login goes through the app's screens. post and send then call the backend over HTTP with the
 * session token, and server-side calls such as setStatus and step move the application forward.
 * Tests then drive the card screens: look up a number, save, type the SMS code into the dialog and
 * follow the screens the app opens. A bind is checked both in the server's user record and in the
 * local BankUserRrecord table.
 */
package com.evsania.industloan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.AppHost;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.BankORCResultActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.BankUserRrecord;
import com.turui.bank.ocr.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Bind a debit card, change it, my bank cards, and the card rules. The shared steps
 * below bring a user to a state through the backend: the login through the app's screens, then the
 * server's own requests and operator steps.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {
    static final String MOBILE = "13800138000";
    /**
     * The card number that the lookup in these tests shows as 中国工商银行.
     */
    static final String DEBIT = "6222020000000001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Logs in by SMS through the Me tab and the login screens (the path of LoginTest). */
    static void login() throws Exception {
        AppHost.login(AppHost.launch(false), MOBILE);
        assertTrue(UserContext.isLoggedIn());
    }

    /** A request to the backend in the app's session, as the app or its H5 pages send it. */
    static JSONObject post(String path, String... params) throws Exception {
        // The token comes first, then each name/value pair from the varargs; only the values are
        // URL-encoded. For example, post("x", "q", "a b") sends "token=…&q=a+b". An odd number of
        // params throws on params[k + 1].
        StringBuilder body = new StringBuilder("token=" + UserContext.token);
        for (int k = 0; k < params.length; k += 2) {
            body.append('&').append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(AppHost.server.baseUrl()), path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", UserContext.token);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        c.getInputStream().transferTo(in);
        String text = in.toString("UTF-8");
        // A reply that does not start with "{" gives null, so callers that read a code from it
        // would throw.
        return text.startsWith("{") ? JSON.parseObject(text) : null;
    }

    /** A user the server approved for a 5000 yuan line: intention page, ID card, review. */
    static void approved() throws Exception {
        login();
        post("../h5/intention", "applyamount", "5000", "loanpurpose", "P01");
        // A multipart body with the boundary "b" and one file part. ISO_8859_1 turns each
        // character below 256 into exactly one byte, so the body goes out as written.
        String part = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"id.png\"\r\n\r\n\u0089PNG\r\n--b--\r\n";
        // The upload's data.id is passed as both the front and the back image of the ID card.
        String id = send("upload", "multipart/form-data; boundary=b", part.getBytes(StandardCharsets.ISO_8859_1))
                .getJSONObject("data").getString("id");
        assertEquals(200, post("saveCard", "cardname", "张三", "cardno", "110105199003070017", "posimageid", id,
                "oppimageid", id, "entertype", "1").getIntValue("code"));
        // Server-side steps: set the status, advance once and expect WITHDRAWAL, which the home
        // page's withdraw entry then relies on.
        AppHost.server.setStatus(MOBILE, "APPROVALING");
        assertTrue(AppHost.server.step(MOBILE));
        assertEquals("WITHDRAWAL", AppHost.server.loanStatus(MOBILE));
    }

    /** Binds a debit card through the server's card requests (lookup, save, bank SMS code). */
    static void bindCard(String number) throws Exception {
        // bankcode is sent empty. The code read on the next line is the one the server stored for
        // the number with argument 7 after this request.
        post("saveBank", "bankcode", "", "banknumber", number, "banktype", "1", "phone", MOBILE, "openprovince", "110000");
        assertEquals(200, post("protocolConfirm", "verifyValue", AppHost.server.lastSmsCode(MOBILE, 7), "type", "1")
                .getIntValue("code"));
    }

    /** Opens the app again from its launcher; the screens started before stay behind. */
    static Activity relaunch() throws Exception {
        // Takes every queued start intent off the application shadow. Later waits for a started
        // screen then find only intents raised after the relaunch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return AppHost.launch(false);
    }

    /** Waits until the activity starts one of this class (others it started meanwhile are passed over) and starts it. */
    static Activity open(Activity from, Class<?> cls) throws Exception {
        return open(from, cls, "");
    }

    /** The same for a page whose url extra holds this text. */
    static Activity open(Activity from, Class<?> cls, String url) throws Exception {
        // A one-slot array because the lambda can only capture effectively final variables. Each
        // poll takes one intent, so non-matching ones are dropped for good. With url "", an intent
        // without the extra matches too, because String.valueOf(null) is "null" and every string
        // contains "".
        final Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName())
                && String.valueOf(next[0].getStringExtra("url")).contains(url));
        return AppHost.start(next[0]);
    }

    /** Types a code into the SMS code dialog now showing and returns it. */
    static Dialog typeCode(String code) {
        // Only types the code; nothing is clicked. The dialog is returned so tests can check it
        // still shows and read its error text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_bank_mobile_code)).setText(code);
        return dialog;
    }

    /** The approved user's home "去提现" without a card: the bind-card screen. */
    private static Activity bindScreen() throws Exception {
        approved();
        Activity main = relaunch();
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        // Before any card is bound, the Me tab's card entry is hidden; the test then goes back to
        // Home for the withdraw button.
        assertEquals("no card, no card entry", View.GONE, main.findViewById(R.id.me_fragment_card).getVisibility());
        main.findViewById(R.id.rl_home).performClick();
        AppHost.idle(300);
        AppHost.text(main, "去提现").performClick();
        return open(main, ArchivesActivity.class);
    }

    private static void lookUp(Activity screen, String number) throws Exception {
        EditText input = (EditText) screen.findViewById(R.id.bank_binding_fragment_card_number);
        input.setText(number);
        // The DONE action on the number field triggers the bank lookup, and the 500 ms idle lets
        // its reply fill the bank name.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.idle(500);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bindADebitCardFromTheWithdrawButton() throws Exception {
        Activity bind = bindScreen();
        lookUp(bind, DEBIT);
        assertEquals("中国工商银行", shown(bind, R.id.bank_bind_fragment_picker_bank));
        bind.findViewById(R.id.bank_bind_fragment_save).performClick();
        // The save sends the bank SMS; the test waits for the server to record its code, then lets
        // the dialog appear before typing.
        AppHost.until(() -> AppHost.server.lastSmsCode(MOBILE, 7) != null);
        AppHost.idle(300);
        typeCode(AppHost.server.lastSmsCode(MOBILE, 7));
        // A correct code leads to the withdraw page, closes the bind screen and stores the card as
        // the main card, on the server and in the local table.
        open(bind, WebActivity.class, "/h5/withdraw");
        assertTrue(bind.isFinishing());
        JSONObject card = AppHost.server.user(MOBILE).getJSONArray("cards").getJSONObject(0);
        assertEquals(DEBIT, card.getString("number"));
        assertTrue(card.getBooleanValue("main"));
        assertEquals(DEBIT, BankUserRrecord.listAll(BankUserRrecord.class).get(0).bankNumber);
    }

    @Test
    public void scanningACardFillsItsNumberAndBank() throws Exception {
        Activity bind = bindScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bind.findViewById(R.id.iv_bank_binding_fragment_open_camera).performClick();
        Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
        Activity capture = AppHost.start(scan);
        // The capture screen's first content child holds, in order, the number, bank and card type
        // fields, with a view at index 3 whose click finishes the scan.
        ViewGroup fields = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(DEBIT);
        ((EditText) fields.getChildAt(1)).setText("中国工商银行");
        ((EditText) fields.getChildAt(2)).setText("借记卡");
        fields.getChildAt(3).performClick();
        // Robolectric does not pass activity results between screens on its own. The scan result,
        // then the check screen's result, are handed back to the bind screen with receiveResult.
        assertEquals(CaptureActivity.c_3, shadowOf(capture).getResultCode());
        shadowOf(bind).receiveResult(scan, CaptureActivity.c_3, shadowOf(capture).getResultIntent());
        // The scan result makes the bind screen open BankORCResultActivity for a result. Its OK
        // button returns the number and bank that fill the form after the 800 ms idle.
        Intent check = shadowOf(bind).getNextStartedActivityForResult().intent;
        Activity result = AppHost.start(check);
        assertTrue(result instanceof BankORCResultActivity);
        result.findViewById(R.id.tv_bank_orc_result_ok).performClick();
        shadowOf(bind).receiveResult(check, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        AppHost.idle(800);
        assertEquals(DEBIT, shown(bind, R.id.bank_binding_fragment_card_number));
        assertEquals("中国工商银行", shown(bind, R.id.bank_bind_fragment_picker_bank));
    }

    @Test
    public void myCardsListsTheCardAndChangesIt() throws Exception {
        approved();
        bindCard(DEBIT);
        Activity main = relaunch();
        main.findViewById(R.id.rl_my).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.me_fragment_card).performClick();
        Activity cards = open(main, VerifyActivity.class);
        // Used as a check that the current card's bank name is on screen.
        AppHost.text(cards, "中国工商银行");
        cards.findViewById(R.id.tv_modify_bank).performClick();
        Activity change = open(cards, ArchivesActivity.class);
        String newCard = "6217000000000002";
        lookUp(change, newCard);
        assertEquals("中国建设银行", shown(change, R.id.bank_bind_fragment_picker_bank));
        // The old code is kept so the wait below ends only once the server has sent a new one for
        // the changed card.
        String oldCode = AppHost.server.lastSmsCode(MOBILE, 7);
        change.findViewById(R.id.bank_bind_fragment_save).performClick();
        AppHost.until(() -> !oldCode.equals(AppHost.server.lastSmsCode(MOBILE, 7)));
        AppHost.idle(300);
        typeCode(AppHost.server.lastSmsCode(MOBILE, 7));
        AppHost.until(() -> shadowOf(change).getResultIntent() != null);
        assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("isSuccess", false));
        // The new card is added as the second entry and marked main; the list screen then shows
        // its bank once the result reaches it.
        JSONObject card = AppHost.server.user(MOBILE).getJSONArray("cards").getJSONObject(1);
        assertEquals(newCard, card.getString("number"));
        assertTrue(card.getBooleanValue("main"));
        shadowOf(cards).receiveResult(new Intent(cards, ArchivesActivity.class), Activity.RESULT_OK, shadowOf(change).getResultIntent());
        AppHost.idle(500);
        AppHost.text(cards, "中国建设银行");
    }

    @Test
    public void creditCardsAndUnsupportedBanksAreRefused() throws Exception {
        Activity bind = bindScreen();
        // This number is refused with the bank class tip and the bank field stays empty. The
        // second number gets the unsupported-bank message.
        lookUp(bind, "6253300000000003");
        assertEquals(bind.getString(R.string.bank_card_info_bank_class_tips), shown(bind, R.id.tv_bank_error_tips_view));
        assertEquals("", shown(bind, R.id.bank_bind_fragment_picker_bank));
        lookUp(bind, "6000000000000000");
        assertEquals("暂不支持该银行", shown(bind, R.id.tv_bank_error_tips_view));
        assertEquals("", shown(bind, R.id.bank_bind_fragment_picker_bank));
    }

    @Test
    public void aWrongBankCodeStaysInTheDialog() throws Exception {
        Activity bind = bindScreen();
        lookUp(bind, DEBIT);
        bind.findViewById(R.id.bank_bind_fragment_save).performClick();
        AppHost.idle(500);
        // Types a code that surely differs from the real one: 111111 if the server's code happens
        // to be 000000, otherwise 000000.
        Dialog dialog = typeCode("000000".equals(AppHost.server.lastSmsCode(MOBILE, 7)) ? "111111" : "000000");
        AppHost.idle(500);
        // A wrong code keeps the dialog open with its error text, stores no card and leaves the
        // bind screen running.
        assertTrue(dialog.isShowing());
        assertEquals("验证码错误或已失效", ((TextView) dialog.findViewById(R.id.tv_tv_modify_error_tips)).getText().toString());
        assertEquals(0, AppHost.server.user(MOBILE).getJSONArray("cards").size());
        assertFalse(bind.isFinishing());
    }
}
