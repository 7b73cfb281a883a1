/*
 * Stand-in for the company backend the app talks to (notes/server-api.md): the app API under /app/,
 * H5 pages under /h5/, files under /files/, the event-SDK upload at /stats/upload, and operator
 * commands under /admin/ and on the console (loan steps, user flags, the home pop-ups, the maintenance notice, releases). Started from the repo root with
 *   mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args="<port> <autoStepSeconds>"]
 * or in a test with BackendServer.start(port) ... stop(). The port defaults to the one of the
 * api_base_url setting in src/main/res/values/config.xml.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Store.Upload;
import backend.Store.User;

import static backend.Http.o;
import static backend.Http.reply;

public final class BackendServer {
    private static final String CONFIG = "src/main/res/values/config.xml";
    private final Store store = new Store();
    private final Api api = new Api(store, this);
    private final Pages pages = new Pages(store, api);
    private final HttpServer http;
    private int releaseVersion;
    private String releaseName;
    private byte[] releaseFile;
    private long releaseTime;
    private boolean releaseForced;
    private JSONObject campaign;
    private JSONObject popup;
    private final Set<String> popupRead = new HashSet<>();
    private static final Set<String> FLAGS = Set.of("comment", "redbag", "nowithdraw", "norepay");
    private JSONObject maintenance;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        setRelease(1, "1.0.1", releasePackage(1, "1.0.1"), false);
    }

    /** Starts on the port of the api_base_url setting (read relative to the repo root). */
    public static BackendServer start() throws IOException {
        return start(configuredPort());
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base the app's ApiConfig uses, e.g. http://127.0.0.1:8780/app/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    static int configuredPort() throws IOException {
        String xml = Files.readString(Paths.get(CONFIG));
        Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>\\s*([^<\\s]+)").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no api_base_url in " + CONFIG);
        }
        int port = URI.create(m.group(1)).getPort();
        return port < 0 ? 80 : port;
    }

    // ---- state for tests and operators ----

    /** The last SMS code sent to a mobile for a type (used or not), or null. Type 7 is the bank-card binding code. */
    public synchronized String lastSmsCode(String mobile, int type) {
        return store.lastSms(mobile, type);
    }

    /** The text of the captcha image last served for a mobile and not yet checked, or null. */
    public synchronized String captchaText(String mobile) {
        return store.captcha(mobile);
    }

    /** The user's home status string ("" before any application), or null for an unknown mobile. */
    public synchronized String loanStatus(String mobile) {
        User u = refreshed(mobile);
        return u == null ? null : u.status;
    }

    /** A snapshot of the user (status, askStatus, intention, credit line, KYC parts, cards, loans, messages), or null. */
    public synchronized JSONObject user(String mobile) {
        User u = refreshed(mobile);
        return u == null ? null : store.snapshot(u);
    }

    /** Takes the server-side step after the user's state now: review, payout, settlement, deduction, a month passing, or the credit line's term. */
    public synchronized boolean step(String mobile) {
        User u = refreshed(mobile);
        return u != null && store.step(u, System.currentTimeMillis());
    }

    /** The failing branch of that step: refusal, payout / repayment / deduction failure. */
    public synchronized boolean fail(String mobile, String reason) {
        User u = refreshed(mobile);
        return u != null && store.fail(u, reason, System.currentTimeMillis());
    }

    /** Puts the user in any home status (e.g. NOSERVICECHARGE); the data behind it is left as it is. */
    public synchronized boolean setStatus(String mobile, String status) {
        User u = refreshed(mobile);
        if (u != null) {
            store.setStatus(u, status, "状态变更", status, System.currentTimeMillis());
        }
        return u != null;
    }

    /** How long review, payout, settlement and deduction take by themselves; negative: only by step()/fail() (the default of start()). */
    public synchronized void setAutoStepSeconds(int seconds) {
        store.autoStepMillis = seconds < 0 ? -1 : seconds * 1000L;
    }

    public synchronized List<JSONObject> statsEvents() {
        return new ArrayList<>(store.statsEvents);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(store.feedback);
    }

    /** The release the update check offers, served as /files/industloan-<versionNo>.apk; forced: older versions must update, prompted at every start. */
    public synchronized void setRelease(int versionNo, String versionName, byte[] apk, boolean forced) {
        releaseVersion = versionNo;
        releaseName = versionName;
        releaseFile = apk;
        releaseTime = System.currentTimeMillis();
        releaseForced = forced;
    }

    /**
     * An operator flag of a user; an empty value clears it. comment: the home asks for an app rating; redbag:
     * the red packet total; nowithdraw / norepay: withdrawals / repayments are closed today, with this notice.
     */
    public synchronized boolean setFlag(String mobile, String name, String value) {
        User u = refreshed(mobile);
        if (u == null || !FLAGS.contains(name) || name.equals("redbag") && !value.matches("\\d{0,6}")) {
            return false;
        }
        if (value.isEmpty()) {
            u.flags.remove(name);
        } else {
            u.flags.put(name, value);
        }
        return true;
    }

    /** The operations pop-up of the home status (optshowconfig): promptrate -1 never, 0 once, 1 up to times a day, 2 once ever; a null adid: none. */
    public synchronized void setCampaign(String adid, String url, int promptrate, int times) {
        campaign = adid == null ? null : o("adid", adid, "url", url, "promptrate", promptrate, "times", times);
    }

    /** The credit pop-up of the home status (tempMap), sent to each user until the app reports tempid read; a null url: none. */
    public synchronized void setPopup(String url, String tempid) {
        popup = url == null ? null : o("pop_ups_url", url, "tempid", tempid);
        popupRead.clear();
    }

    /** The notice of the config sync (is_update_version): promptrate 0 with a content blocks the app; a null content: none. */
    public synchronized void setMaintenance(String title, String content, int promptrate) {
        maintenance = content == null ? null : o("content", content, "title", title, "promptrate", promptrate);
    }

    synchronized JSONObject maintenance() {
        return maintenance;
    }

    /** Puts the campaign and, until this user has read it, the credit pop-up into a home status. */
    synchronized void addPopups(JSONObject home, User u) {
        home.put("optshowconfig", campaign);
        if (popup != null && !popupRead.contains(u.id)) {
            home.put("tempMap", popup);
        }
    }

    /** getTempEventReadedUrl: the credit pop-up's template read by this user. */
    synchronized void readTemplate(User u, String tmpid) {
        if (popup != null && popup.getString("tempid").equals(tmpid)) {
            popupRead.add(u.id);
        }
    }

    private User refreshed(String mobile) {
        User u = store.users.get(mobile);
        if (u != null) {
            store.refresh(u, System.currentTimeMillis());
        }
        return u;
    }

    /**
     * An operator command: step|fail|status|user <mobile> [reason|STATUS], flag <mobile> <name> [value], autostep <seconds>,
     * release <versionNo> <versionName> [force], or one of notice()'s
     * (over HTTP: ?mobile=<first word>&arg=<the rest>).
     */
    synchronized JSONObject admin(String command, String mobile, String arg) {
        boolean done;
        switch (command) {
            case "step": done = step(mobile); break;
            case "fail": done = fail(mobile, arg.isEmpty() ? "由运营处理" : arg); break;
            case "status": done = arg.isEmpty() ? store.users.containsKey(mobile) : setStatus(mobile, arg); break;
            case "user": done = store.users.containsKey(mobile); break;
            case "flag":
                String[] flag = (arg + " ").split(" ", 2);
                done = setFlag(mobile, flag[0], flag[1].trim());
                break;
            case "release":
                String[] release = arg.split("\\s+");
                if (!mobile.matches("\\d{1,6}") || release[0].isEmpty()) {
                    return reply(1000002, "release <versionNo> <versionName> [force]", null);
                }
                setRelease(Integer.parseInt(mobile), release[0], releasePackage(Integer.parseInt(mobile), release[0]),
                        release.length > 1 && release[1].equals("force"));
                return reply(200, "release " + mobile + " " + release[0], null);
            case "autostep":
                String seconds = arg.isEmpty() ? mobile : arg;
                if (!seconds.matches("-?\\d{1,6}")) {
                    return reply(1000002, "autostep <seconds>", null);
                }
                setAutoStepSeconds(Integer.parseInt(seconds));
                return reply(200, "autostep " + seconds + "s", null);
            case "campaign": case "popup": case "maintenance": return notice(command, mobile, arg);
            default: return reply(1000002, "commands: " + COMMANDS + NOTICES, null);
        }
        return reply(done ? 200 : 1000001, done ? "ok" : "nothing to do", user(mobile));
    }

    private static final String COMMANDS = "step|fail|status|user <mobile> [arg], flag <mobile> comment|redbag|nowithdraw|norepay [value], "
            + "autostep <seconds>, release <versionNo> <versionName> [force], ";
    private static final String NOTICES = "campaign <adid> <url> <promptrate> <times>, popup <tempid> <url>, "
            + "maintenance <promptrate> <title> <content> (off as the first word: none)";

    private JSONObject notice(String command, String first, String arg) {
        boolean off = first.equals("off");
        String[] a = arg.split("\\s+", command.equals("maintenance") ? 2 : 3);
        try {
            if (!off && a[0].isEmpty()) {
                throw new IllegalArgumentException();
            }
            switch (command) {
                case "campaign": setCampaign(off ? null : first, a[0], off ? 0 : Integer.parseInt(a[1]), off ? 0 : Integer.parseInt(a[2])); break;
                case "popup": setPopup(off ? null : a[0], first); break;
                default: setMaintenance(a[0], off ? null : a[1], off ? 0 : Integer.parseInt(first)); break;
            }
        } catch (RuntimeException e) {
            return reply(1000002, NOTICES, null);
        }
        return reply(200, command + (off ? " off" : " set"), null);
    }

    /** The update info of the current release (also the sync's updateinfo), or null when there is none. */
    synchronized JSONObject updateInfo(Http req) {
        if (releaseFile == null) {
            return null;
        }
        return o("versionno", String.valueOf(releaseVersion), "versionname", releaseName, "updatedesc", "问题修复与体验优化",
                "downloadurl", req.url("/files/industloan-" + releaseVersion + ".apk"), "updatetime", Store.format(releaseTime),
                "updateforce", releaseForced ? 1 : 0, "deviceType", 1, "promptrate", releaseForced ? 0 : 1);
    }

    /** A stand-in package for a release: a zip holding its notes (no installable app can be built here). */
    private static byte[] releasePackage(int versionNo, String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write(("industloan " + versionName + " (" + versionNo + ")\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Http req = new Http(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                route(path, req, System.currentTimeMillis());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = JSON.toJSONString(reply(1000000, "服务器错误: " + e, null)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private void route(String path, Http req, long now) throws IOException {
        if (path.equals("/app/imageCode")) {
            String mobile = req.p("username");
            req.send(200, "image/png", Pages.captcha(store.newCaptcha(mobile, now)));
        } else if (path.startsWith("/app/")) {
            req.json(api.call(path.substring(5), req, now));
        } else if (path.startsWith("/h5/")) {
            String page = pages.page(path.substring(4), req, now);
            if (page == null) {
                req.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                req.html(page);
            }
        } else if (path.startsWith("/files/img/") && path.endsWith(".png")) {
            req.send(200, "image/png", Pages.placeholder(path.substring(11, path.length() - 4)));
        } else if (path.equals("/files/industloan-" + releaseVersion + ".apk") && releaseFile != null) {
            req.send(200, "application/vnd.android.package-archive", releaseFile);
        } else if (path.startsWith("/files/") && store.uploads.containsKey(path.substring(7))) {
            Upload upload = store.uploads.get(path.substring(7));
            req.send(200, upload.type(), upload.bytes());
        } else if (path.equals("/stats/upload")) {
            req.json(stats(req, now));
        } else if (path.startsWith("/admin/")) {
            req.json(admin(path.substring(7), req.p("mobile"), req.p("arg")));
        } else {
            req.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The event SDK's batch upload: every event of the json array is kept. */
    private JSONObject stats(Http req, long now) {
        JSONArray events;
        try {
            events = JSON.parseArray(req.p("json"));
        } catch (JSONException e) {
            events = null;
        }
        if (events == null) {
            return reply(1000002, "json参数错误", null);
        }
        for (Object e : events) {
            JSONObject event = e instanceof JSONObject ? (JSONObject) e : o("value", e);
            event.put("deviceId", req.p("deviceId"));
            event.put("receivedAt", Store.format(now));
            store.statsEvents.add(event);
        }
        return reply(200, "ok", o("count", events.size()));
    }

    /** Runs until "quit" on the console; [port] [autoStepSeconds] (default: the configured port, 30 s). */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        server.setAutoStepSeconds(args.length > 1 ? Integer.parseInt(args[1]) : 30);
        System.out.println("Backend stand-in: API " + server.baseUrl() + ", H5 /h5/, operator /admin/<command>?mobile=&arg=");
        System.out.println("Console: " + COMMANDS + NOTICES + ", quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("quit")) {
                server.stop();
                return;
            }
            if (!words[0].isEmpty()) {
                System.out.println(server.admin(words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : ""));
            }
        }
    }
}
