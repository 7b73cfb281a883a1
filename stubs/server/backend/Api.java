/*
 * Stand-in for the company backend's app API (/app/<name>, server-api.md §4): each endpoint checks
 * its params against the stored state, changes it and answers in the JSON shape the app reads.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import backend.Store.Card;
import backend.Store.Loan;
import backend.Store.Message;
import backend.Store.Session;
import backend.Store.Upload;
import backend.Store.User;

import static backend.Http.o;
import static backend.Http.reply;
import static backend.Store.isMobile;
import static backend.Store.money;

final class Api {
    interface Handler {
        JSONObject handle(Http req, User u, long now) throws Fail;
    }

    /** A refusal with the code and message the app shows. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String HASH = "[0-9a-fA-F]{32}";
    private final Store store;
    private final BackendServer server;
    /** Endpoints callable without a login, and those needing a valid token. */
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> secured = new HashMap<>();

    Api(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
        open.put("faceIdcard", this::faceIdcard);
        open.put("init", this::init);
        open.put("checkUpdate", this::checkUpdate);
        open.put("imageCodeCheck", this::imageCodeCheck);
        open.put("checkImageCode", this::checkImageCode);
        open.put("sendPhoneCode", this::sendPhoneCode);
        open.put("loginByCode", this::loginByCode);
        open.put("loginByPass", this::loginByPass);
        open.put("registerByCode", this::registerByCode);
        open.put("findPassByCode", this::findPassByCode);
        open.put("logout", this::logout);
        open.put("pushCollect", this::pushCollect);
        open.put("pushUnbind", this::pushUnbind);
        open.put("sysMsgList", this::sysMsgList);
        secured.put("userInfo", (r, u, now) -> reply(200, "成功", userInfo(r, u)));
        secured.put("personalDetail", (r, u, now) -> reply(200, "成功", userInfo(r, u)));
        secured.put("modifyPassByCode", this::modifyPassByCode);
        secured.put("modifyMobileStep1", this::modifyMobileStep1);
        secured.put("modifyMobile", this::modifyMobile);
        secured.put("setCashPass", this::setCashPass);
        secured.put("modifyCashPassByCode", this::modifyCashPassByCode);
        secured.put("updateHeadimg", this::updateHeadimg);
        secured.put("visitAgree", (r, u, now) -> {
            u.agreementVisits.add(Store.format(now));
            return reply(200, "成功", o("visits", u.agreementVisits.size()));
        });
        secured.put("saveGps", this::saveGps);
        secured.put("saveIntention", this::saveIntention);
        secured.put("saveApplyAmount", this::saveApplyAmount);
        secured.put("cancelAccount", (r, u, now) -> reply(200, "成功", o("destroyflag", store.cancelApplication(u))));
        secured.put("moreInfoList", this::moreInfoList);
        secured.put("mainStatus", (r, u, now) -> reply(200, "成功", Home.checklist(r, u)));
        secured.put("progress", (r, u, now) -> reply(200, "成功", Home.progress(u)));
        secured.put("submitCredit", this::submitCredit);
        secured.put("homeConfig", this::homeConfig);
        secured.put("submitMoreInfo", this::submitMoreInfo);
        secured.put("activationLimit", this::activationLimit);
        secured.put("countdownStatus", (r, u, now) -> reply(200, "成功", o("isFinish", u.stepDue == 0 || now >= u.stepDue)));
        secured.put("clearTabNum", this::clearTabNum);
        secured.put("submitUpgrade", this::submitUpgrade);
        secured.put("tempEventReaded", (r, u, now) -> {
            server.readTemplate(u, r.p("tmpid"));
            return ok("成功");
        });
        secured.put("askQuestion", this::askQuestion);
        secured.put("submitAskInfo", this::submitAskInfo);
        secured.put("upload", this::upload);
        secured.put("saveCard", this::saveCard);
        secured.put("saveCardVivo", this::saveCardVivo);
        secured.put("saveMedia", this::saveMedia);
        secured.put("bankInfo", this::bankInfo);
        secured.put("saveBank", this::saveBank);
        secured.put("protocolConfirm", this::protocolConfirm);
        secured.put("bankList", this::bankList);
        secured.put("applyWithdraw", this::applyWithdraw);
        secured.put("applyWithdrawEx", this::applyWithdraw);
        secured.put("checkIdcardTail", this::checkIdcardTail);
        secured.put("applyRepayment", this::applyRepayment);
        secured.put("applyCharge", this::applyCharge);
        secured.put("repaymentBasePage", this::repaymentBasePage);
        secured.put("userMsgList", this::userMsgList);
        secured.put("suggest", this::suggest);
    }

    /** Runs /app/<name>: a secured endpoint needs a live token (code 1 without one, 1000006 unknown, 1000005 expired). */
    JSONObject call(String name, Http req, long now) {
        User user = userOf(req.token(), now);
        Handler handler = open.get(name);
        try {
            if (handler == null) {
                handler = secured.get(name);
                if (handler == null) {
                    return reply(1000004, "接口不存在: " + name, null);
                }
                Session session = req.token() == null ? null : store.sessions.get(req.token());
                need(session != null || req.token() != null, 1, "用户未登录");
                need(session != null, 1000006, "登录信息已失效，请重新登录");
                need(user != null, 1000005, "登录已过期，请重新登录");
            }
            if (user != null) {
                store.refresh(user, now);
            }
            return handler.handle(req, user, now);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        }
    }

    /** The user of a live token, else null. */
    User userOf(String token, long now) {
        Session s = token == null ? null : store.sessions.get(token);
        return s == null || now > s.expires() ? null : s.user();
    }

    static void need(boolean ok, int code, String msg) throws Fail {
        if (!ok) {
            throw new Fail(code, msg);
        }
    }

    private static JSONObject ok(String msg) {
        return reply(200, msg, null);
    }

    private Upload upload(String id) throws Fail {
        Upload upload = store.uploads.get(id);
        need(upload != null, 1000004, "文件不存在");
        return upload;
    }

    private static void needIdTail(User u, String tail, int min) throws Fail {
        need(u.idcard == null || tail.length() >= min && u.idcard.getString("cardno").endsWith(tail.toUpperCase()),
                1000001, "身份证号码不正确");
    }

    // ---- account ----

    private JSONObject userInfo(Http req, User u) {
        String head = u.headimgId.isEmpty() ? "" : req.url("/files/" + u.headimgId);
        return o("id", u.id, "accountid", u.accountId(), "city", "", "createtime", Store.format(u.created),
                "idcard", u.idcard == null ? "" : u.idcard.getString("cardno"), "username", u.mobile,
                "nickname", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7),
                "realname", u.idcard == null ? "" : u.idcard.getString("cardname"), "mobile", u.mobile, "remark", "",
                "sex", u.idcard == null ? 0 : u.idcard.getIntValue("sex"), "status", 1, "usertype", 1,
                "headimgid", u.headimgId, "headimgoriginalurl", head, "headimgthumbnailurl", head, "videoId", u.videoId,
                "passwordflag", u.password.isEmpty() ? 0 : 1, "cashpassflag", u.cashPassword.isEmpty() ? 0 : 1,
                "messagecount", u.unread(), "carriercode", "", "totalincome", 0.0, "intentionStatus", u.intention,
                "invitedcount", 0, "changephoneflag", 0, "zmxyAuthUrl", "", "txxyAuthUrl", "",
                "redbagInfo", o("total", u.redbag(), "url", Catalog.doc(req, "income"), "isShow", u.redbag() > 0 ? 1 : 0));
    }

    private JSONObject loginReply(Http req, User u, long now) {
        JSONObject r = reply(200, "登录成功", userInfo(req, u));
        r.put("token", store.login(u, now));
        r.put("token_expire", now + Store.TOKEN_TTL);
        return r;
    }

    private JSONObject sendPhoneCode(Http req, User u, long now) throws Fail {
        String phone = req.p("phone");
        int type = req.i("type", 0);
        need(isMobile(phone), 1000002, "请输入正确的手机号");
        User owner = store.users.get(phone);
        switch (type) {
            case 1:
                need(owner == null, 1000001, "该手机号已注册");
                break;
            case 2:
                break;
            case 3:
                need(owner != null, 1100001, "该手机号未注册");
                break;
            case 6:
                need(u != null, 1, "用户未登录");
                need(owner == null, 1000001, "该手机号已被使用");
                break;
            case 4: case 5: case 8: case 9: case 10:
                need(u != null, 1, "用户未登录");
                need(phone.equals(u.mobile), 1000002, "手机号与账户不符");
                break;
            default:
                throw new Fail(1000002, "验证码类型错误");
        }
        need(!store.captchaNeeded(phone, type, now), 1000020, "请输入图形验证码");
        store.sendSms(phone, type, now);
        JSONObject r = ok("验证码已发送");
        if (type == 3 || type == 4) {
            r.put("needIdcard", (type == 3 ? owner : u).idcard != null ? 1 : 0);
        }
        return r;
    }

    private JSONObject imageCodeCheck(Http req, User u, long now) throws Fail {
        need(isMobile(req.p("phone")), 1000002, "请输入正确的手机号");
        need(!store.users.containsKey(req.p("phone")), 1000001, "该手机号已注册");
        return ok("成功");
    }

    private JSONObject checkImageCode(Http req, User u, long now) throws Fail {
        need(store.checkCaptcha(req.p("username"), req.p("imgcode"), now), 1000009, "图形验证码错误");
        return ok("验证通过");
    }

    private JSONObject loginByCode(Http req, User u, long now) throws Fail {
        String mobile = req.p("username");
        need(isMobile(mobile), 1000002, "请输入正确的手机号");
        need(store.checkSms(mobile, 2, req.p("code"), now), 1000001, "验证码错误或已失效");
        User user = store.users.get(mobile);
        return loginReply(req, user != null ? user : store.createUser(mobile, now), now);
    }

    private JSONObject loginByPass(Http req, User u, long now) throws Fail {
        User user = store.users.get(req.p("username"));
        need(user != null && !user.password.isEmpty() && user.password.equalsIgnoreCase(req.p("password")),
                1000001, "账号或密码错误");
        return loginReply(req, user, now);
    }

    private JSONObject registerByCode(Http req, User u, long now) throws Fail {
        String mobile = req.p("username");
        need(isMobile(mobile), 1000002, "请输入正确的手机号");
        need(!store.users.containsKey(mobile), 1000001, "该手机号已注册");
        need(req.p("password").matches(HASH), 1000002, "密码格式错误");
        need(store.checkSms(mobile, 1, req.p("code"), now), 1000001, "验证码错误或已失效");
        User user = store.createUser(mobile, now);
        user.password = req.p("password");
        return loginReply(req, user, now);
    }

    private JSONObject findPassByCode(Http req, User u, long now) throws Fail {
        User user = store.users.get(req.p("username"));
        need(user != null, 1100001, "该手机号未注册");
        need(req.p("password").matches(HASH), 1000002, "密码格式错误");
        needIdTail(user, req.p("idcardEnd"), 4);
        need(store.checkSms(user.mobile, 3, req.p("code"), now), 1000001, "验证码错误或已失效");
        user.password = req.p("password");
        store.logoutAll(user);
        return ok("密码已重置");
    }

    private JSONObject modifyPassByCode(Http req, User u, long now) throws Fail {
        need(u.mobile.equals(req.p("username")), 1000002, "手机号与账户不符");
        need(req.p("newpassword").matches(HASH), 1000002, "密码格式错误");
        need(store.checkSms(u.mobile, 4, req.p("code"), now), 1000001, "验证码错误或已失效");
        u.password = req.p("newpassword");
        store.logoutAll(u);
        return ok("密码已修改，请重新登录");
    }

    private JSONObject modifyMobileStep1(Http req, User u, long now) throws Fail {
        need(u.mobile.equals(req.p("oldmodile")), 1000002, "原手机号不正确");
        need(store.checkSms(u.mobile, 5, req.p("oldcode"), now), 1000001, "验证码错误或已失效");
        u.mobileVerified = now + 10 * Store.MINUTE;
        return ok("验证通过");
    }

    private JSONObject modifyMobile(Http req, User u, long now) throws Fail {
        String mobile = req.p("newmodile");
        need(u.mobile.equals(req.p("oldmodile")) && now <= u.mobileVerified, 1000001, "请先验证原手机号");
        need(isMobile(mobile), 1000002, "请输入正确的手机号");
        need(!store.users.containsKey(mobile), 1000001, "该手机号已被使用");
        need(store.checkSms(mobile, 6, req.p("newcode"), now), 1000001, "验证码错误或已失效");
        store.users.remove(u.mobile);
        u.mobile = mobile;
        u.mobileVerified = 0;
        store.users.put(mobile, u);
        store.logoutAll(u);
        return ok("手机号已更换，请重新登录");
    }

    private JSONObject setCashPass(Http req, User u, long now) throws Fail {
        need(u.cashPassword.isEmpty(), 1000001, "提现密码已设置");
        need(!req.p("cashpassword").isEmpty(), 1000002, "请输入提现密码");
        needIdTail(u, req.p("idcard6end"), 6);
        u.cashPassword = req.p("cashpassword");
        return ok("提现密码已设置");
    }

    private JSONObject modifyCashPassByCode(Http req, User u, long now) throws Fail {
        need(!req.p("cashpassword").isEmpty(), 1000002, "请输入提现密码");
        needIdTail(u, req.p("idcard6end"), 6);
        need(store.checkSms(u.mobile, 8, req.p("smscode"), now), 1000001, "验证码错误或已失效");
        u.cashPassword = req.p("cashpassword");
        return ok("提现密码已修改");
    }

    private JSONObject updateHeadimg(Http req, User u, long now) throws Fail {
        u.headimgId = upload(req.p("headimgId")).id();
        return ok("头像已更新");
    }

    private JSONObject logout(Http req, User u, long now) {
        if (req.token() != null) {
            store.sessions.remove(req.token());
        }
        return ok("已退出");
    }

    // ---- device, push, location ----

    /** The device's first contact: the common params of the request, kept on the logged-in user. */
    private JSONObject init(Http req, User u, long now) {
        JSONObject device = o("deviceId", req.p("deviceId"), "deviceType", req.p("deviceType"), "verno", req.p("verno"),
                "channelId", req.p("channelId"), "time", Store.format(now));
        if (u != null) {
            u.device = device;
        }
        return reply(200, "成功", device);
    }

    /** The owner of an accountid the push calls send as userId. */
    private User account(String accountId) throws Fail {
        User owner = store.users.values().stream().filter(x -> x.accountId().equals(accountId)).findFirst().orElse(null);
        need(owner != null, 1000004, "用户不存在");
        return owner;
    }

    private JSONObject pushCollect(Http req, User u, long now) throws Fail {
        account(req.p("userId")).push = o("source", req.p("source"), "appid", req.p("appid"), "brand", req.p("brand"),
                "deviceId", req.p("deviceId"), "time", Store.format(now));
        return ok("推送已绑定");
    }

    private JSONObject pushUnbind(Http req, User u, long now) throws Fail {
        User owner = account(req.p("userId"));
        need(owner.push != null, 1000001, "推送未绑定");
        owner.push = null;
        return ok("推送已解绑");
    }

    /** A location fix: params is {"strJson": <the fix as JSON>} with latitude and longitude. */
    private JSONObject saveGps(Http req, User u, long now) throws Fail {
        JSONObject fix;
        double latitude;
        double longitude;
        try {
            fix = JSON.parseObject(JSON.parseObject(req.p("params")).getString("strJson"));
            latitude = fix.getDoubleValue("latitude");
            longitude = fix.getDoubleValue("longitude");
        } catch (RuntimeException e) {
            throw new Fail(1000002, "定位数据不正确");
        }
        need(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180, 1000002, "定位数据不正确");
        u.gps = o("latitude", latitude, "longitude", longitude, "city", fix.getString("city"),
                "locationtime", fix.getString("locationtime"), "time", Store.format(now));
        return ok("定位已保存");
    }

    // ---- config, application, status ----

    private JSONObject faceIdcard(Http req, User u, long now) throws Fail {
        if (req.p("fileId").isEmpty()) {
            return reply(200, "成功", Catalog.sync(req, server.updateInfo(req)).fluentPut("is_update_version", server.maintenance())
                    .fluentPut("my_incom_show", u != null && u.redbag() > 0 ? "1" : "0"));
        }
        need(u != null, 1, "用户未登录");
        upload(req.p("fileId"));
        // No OCR engine here: the fields come back empty for the person to type.
        return reply(200, "成功", o("address", "", "cardNo", "", "brithday", "", "sex", "", "cardName", "", "race", ""));
    }

    private JSONObject checkUpdate(Http req, User u, long now) throws Fail {
        JSONObject update = server.updateInfo(req);
        need(update != null && req.i("verno", 0) < update.getIntValue("versionno"), 1000013, "已是最新版本");
        return reply(200, "发现新版本", update);
    }

    static boolean validAmount(int amount) {
        return amount >= Catalog.MIN_AMOUNT && amount <= Catalog.MAX_AMOUNT && amount % 100 == 0;
    }

    private JSONObject saveIntention(Http req, User u, long now) throws Fail {
        int amount = req.i("applyamount", 0);
        need(u.editable(), 1000001, "申请已提交，不能修改");
        need(validAmount(amount), 1000002, "借款金额须在" + Catalog.MIN_AMOUNT + "-" + Catalog.MAX_AMOUNT + "元之间且为100的整数倍");
        need(Catalog.name(Catalog.PURPOSES, req.p("loanpurpose")) != null, 1000002, "请选择借款用途");
        store.apply(u, amount, req.p("loanpurpose"), now);
        return reply(200, "申请已提交", o("intentionStatus", u.intention));
    }

    private JSONObject saveApplyAmount(Http req, User u, long now) throws Fail {
        need(u.editable(), 1000001, "申请已提交，金额不能修改");
        need(validAmount(req.i("amount", 0)), 1000002, "借款金额不正确");
        u.applyAmount = req.i("amount", 0);
        return ok("成功");
    }

    private JSONObject moreInfoList(Http req, User u, long now) {
        JSONObject data = Home.status(req, u, now);
        server.addPopups(data, u);
        u.showApproved = false;
        return reply(200, "成功", data);
    }

    private JSONObject submitCredit(Http req, User u, long now) throws Fail {
        if ("2".equals(req.p("isSubmit"))) {
            return ok("已取消提交");
        }
        need(u.intention == 1, 1260005, "请先申请借款");
        need(Set.of("DATA", "DATAING", "REFUSE").contains(u.status), 1260000, "申请已提交");
        need(u.kycDone(), 1260005, "请先完善资料");
        need(!u.errors.containsKey("idcard") && !u.errors.containsKey("address") && !u.errors.containsKey("contact"),
                1260005, "请先修改未通过的资料");
        u.committed = now;
        u.errors.remove("other");
        if (u.face.isEmpty()) {
            store.setStatus(u, "PREP", "资料已提交", "请完成人脸识别", now);
        } else {
            store.startReview(u, now);
        }
        return ok("提交成功");
    }

    private JSONObject homeConfig(Http req, User u, long now) {
        return reply(200, "成功", List.of(o("type", 0, "authstatus", 0), o("type", 1, "authstatus", 0),
                o("type", 2, "authstatus", u.operatorAuth ? 1 : 0), o("type", 3, "authstatus", u.hasCreditCard() ? 1 : 0)));
    }

    private JSONObject submitMoreInfo(Http req, User u, long now) throws Fail {
        need(req.i("type", 0) == 2, 1000002, "不支持的授权类型");
        need(u.mobile.equals(req.p("thirdaccount")), 1000002, "只能授权本人手机号");
        need(!req.p("thirdcode").isEmpty(), 1000002, "请输入服务密码");
        need(store.checkSms(u.mobile, 10, req.p("smscode"), now), 1000001, "验证码错误或已失效");
        u.operatorAuth = true;
        return ok("授权成功");
    }

    private JSONObject activationLimit(Http req, User u, long now) throws Fail {
        switch (u.status) {
            case "REPAYMENT_SUCCESS":
                u.creditExpires = now + Store.CREDIT_TTL;
                store.setStatus(u, "WITHDRAWAL", "额度已激活", "可用额度" + (int) u.creditLimit + "元", now);
                return ok("额度已激活");
            case "WITHDRAWAL":
                u.creditExpires = now + Store.CREDIT_TTL;
                return ok("额度已激活");
            case "REFUSE":
                store.setStatus(u, "DATAING", "重新申请", "修改资料后可再次提交", now);
                return ok("可重新申请");
            default:
                throw new Fail(1000001, "当前没有可激活的额度");
        }
    }

    private JSONObject clearTabNum(Http req, User u, long now) throws Fail {
        int index = req.i("index", -1);
        need(index >= 0 && index < 4, 1000002, "参数错误");
        u.tabs[index] = 0;
        return ok("成功");
    }

    private JSONObject submitUpgrade(Http req, User u, long now) {
        if (!u.canUpgrade()) {
            return reply(200, "暂无可升级的产品", o("upgradestatus", 0, "tmpurl", ""));
        }
        u.upgraded = true;
        u.creditLimit = Math.min(Catalog.MAX_AMOUNT, u.creditLimit + 1000);
        store.message(u, "额度已提升", "新额度" + (int) u.creditLimit + "元", now);
        return reply(200, "额度已提升", o("upgradestatus", 2, "tmpurl", req.url("/h5/home?tab=limit")));
    }

    private JSONObject askQuestion(Http req, User u, long now) {
        JSONArray questions = new JSONArray();
        if ("ASKING".equals(u.askStatus)) {
            for (int q = 0; q < Catalog.QUESTIONS.length; q++) {
                String[] row = Catalog.QUESTIONS[q];
                JSONArray answers = new JSONArray();
                for (int a = 2; a < row.length; a += 2) {
                    answers.add(o("bocanswercode", row[a], "itemcontent", row[a + 1], "orderno", a / 2));
                }
                questions.add(o("bocquestioncode", row[0], "orderno", q + 1, "questioncontent", row[1], "questiontype", 1,
                        "answerlist", answers));
            }
        }
        return reply(200, "成功", o("expecttime", Store.format(u.askDeadline), "servertime", Store.format(now),
                "questionlist", questions));
    }

    private JSONObject submitAskInfo(Http req, User u, long now) throws Fail {
        need(!"EXPIRED".equals(u.askStatus), 1000001, "问卷已过期");
        need("ASKING".equals(u.askStatus), 1000001, "当前没有待填写的问卷");
        JSONArray answers;
        try {
            answers = JSON.parseArray(req.p("answersJson"));
        } catch (JSONException e) {
            answers = null;
        }
        need(answers != null, 1000002, "参数错误");
        for (String[] q : Catalog.QUESTIONS) {
            boolean answered = false;
            for (Object a : answers) {
                JSONObject answer = a instanceof JSONObject ? (JSONObject) a : new JSONObject();
                String code = answer.getString("bocanswercode");
                for (int k = 2; k < q.length; k += 2) {
                    answered |= q[0].equals(answer.getString("bocquestioncode")) && q[k].equals(code);
                }
            }
            need(answered, 1000002, "请回答：" + q[1]);
        }
        u.answers = answers;
        u.askStatus = "COMPLETE";
        return ok("提交成功");
    }

    // ---- KYC ----

    private JSONObject upload(Http req, User u, long now) throws Fail {
        need(!req.files.isEmpty(), 1000002, "没有上传文件");
        JSONObject data = null;
        for (byte[] bytes : req.files.values()) {
            Upload upload = Upload.of(store.newId(), bytes);
            store.uploads.put(upload.id(), upload);
            String url = req.url("/files/" + upload.id());
            data = o("id", upload.id(), "url", url, "turl", url);
        }
        return reply(200, "上传成功", data);
    }

    private JSONObject saveCard(Http req, User u, long now) throws Fail {
        String name = req.p("cardname");
        String number = req.p("cardno").toUpperCase();
        need(u.editable(), 1000001, "资料已提交，不能修改");
        need(name.length() >= 2 && name.length() <= 15, 1000002, "请输入正确的姓名");
        need(Store.isIdNumber(number), 1000002, "请输入正确的身份证号");
        need(store.users.values().stream().noneMatch(other -> other != u && other.idcard != null
                        && number.equals(other.idcard.getString("cardno"))),
                1000001, "该身份证已被其他账户使用");
        upload(req.p("posimageid"));
        upload(req.p("oppimageid"));
        u.idcard = o("id", u.idcard == null ? store.newId() : u.idcard.getString("id"), "cardno", number, "cardname", name,
                "entertype", req.i("entertype", 1), "posimageid", req.p("posimageid"), "oppimageid", req.p("oppimageid"),
                "race", req.p("race"), "sex", (number.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        store.kycSaved(u, "idcard");
        return reply(200, "保存成功", o("isModify", true, "isModifyImages", true));
    }

    private JSONObject saveCardVivo(Http req, User u, long now) throws Fail {
        need(Set.of("DATA", "DATAING", "PREP", "REFUSE").contains(u.status), 1000001, "当前无需人脸识别");
        for (String id : req.p("mediaIds").split(",")) {
            upload(id);
        }
        u.face = req.p("mediaIds").split(",")[0];
        u.errors.remove("vivocheck");
        if ("PREP".equals(u.status)) {
            store.startReview(u, now);
        }
        return ok("人脸识别已提交");
    }

    private JSONObject saveMedia(Http req, User u, long now) throws Fail {
        u.videoId = upload(req.p("mediaid")).id();
        return ok("视频已保存");
    }

    // ---- bank cards ----

    private static String digits(String number) {
        return number.replaceAll("\\s", "");
    }

    private JSONObject bankInfo(Http req, User u, long now) throws Fail {
        String number = digits(req.p("banknumber"));
        need(number.matches("\\d{15,19}"), 1000002, "请输入正确的银行卡号");
        String[] bank = Catalog.bankOf(number);
        need(bank != null, 1000004, "暂不支持该银行");
        return reply(200, "成功", o("bankcode", bank[0], "bankname", bank[1], "cardType", Integer.parseInt(bank[4])));
    }

    private JSONObject saveBank(Http req, User u, long now) throws Fail {
        String number = digits(req.p("banknumber"));
        need(number.matches("\\d{15,19}"), 1000002, "请输入正确的银行卡号");
        String[] bank = Catalog.bankOf(number);
        need(bank != null, 1000004, "暂不支持该银行");
        need(req.p("bankcode").isEmpty() || bank[0].equals(req.p("bankcode")), 1000002, "卡号与所选银行不符");
        need(u.cards.stream().noneMatch(c -> c.number().equals(number)), 1000001, "该卡已绑定");
        int type = "2".equals(req.p("banktype")) ? 2 : 1;
        need(type == Integer.parseInt(bank[4]), 1000001, type == 1 ? "请使用借记卡" : "请使用信用卡");
        if (type == 2) {
            u.cards.add(new Card(store.newId(), bank[0], number, 2, req.p("openprovince"), u.mobile));
            return ok("信用卡已添加");
        }
        need(isMobile(req.p("phone")), 1000002, "请输入银行预留手机号");
        u.pendingCard = new Card(store.newId(), bank[0], number, 1, req.p("openprovince"), req.p("phone"));
        store.sendSms(req.p("phone"), 7, now);
        return ok("验证码已发送至银行预留手机号");
    }

    private JSONObject protocolConfirm(Http req, User u, long now) throws Fail {
        Card card = u.pendingCard;
        need(card != null, 1000004, "请先提交银行卡");
        need(store.checkSms(card.phone(), 7, req.p("verifyValue"), now), 1000001, "验证码错误或已失效");
        u.pendingCard = null;
        if (u.loan() == null) {
            u.mainCardId = card.id();
        }
        u.cards.add(card);
        return ok("绑卡成功");
    }

    private JSONObject bankList(Http req, User u, long now) {
        List<JSONObject> list = new ArrayList<>();
        for (Card c : u.cards) {
            String logo = Catalog.image(req, "bank-" + c.bankcode());
            list.add(o("bankcode", c.bankcode(), "bankname", Catalog.bankName(c.bankcode()), "banknumber", c.number(),
                    "banktype", c.type(), "id", c.id(), "opencity", "", "openprovince", c.province(), "bankLogo", logo,
                    "bankBackground", logo, "captype", c == u.mainCard() ? 1 : 0, "phone", c.phone(), "isupdate", u.loan() == null));
        }
        return reply(200, "成功", list);
    }

    // ---- money ----

    private JSONObject applyWithdraw(Http req, User u, long now) throws Fail {
        int amount = req.i("applyamount", 0);
        int periods = req.i("periodnumber", req.i("periodnum", 0));
        need(Set.of("WITHDRAWAL", "WITHDRAWFAIL").contains(u.status), 1000001, "当前状态不能提现");
        need(now <= u.creditExpires, 1000001, "额度已过期，请重新激活");
        need(!u.flags.containsKey("nowithdraw"), 1000001, u.flags.get("nowithdraw"));
        need(u.mainCard() != null, 1000001, "请先绑定银行卡");
        need(Catalog.isPeriod(periods), 1000002, "借款期数不正确");
        need(amount >= 100 && amount % 100 == 0 && amount <= u.creditLimit, 1120031, "借款金额须为100的整数倍且不超过可用额度");
        need(store.checkSms(u.mobile, 9, req.p("smscode"), now), 1120030, "验证码错误或已失效");
        Loan loan = new Loan(store.newId(), amount, periods, now);
        u.loans.add(loan);
        store.setStatus(u, "WITHDRAWING", "提现申请已提交", "借款" + amount + "元，分" + periods + "期，预计到账"
                + money(amount - loan.fee()) + "元", now);
        return reply(200, "提现申请已提交", o("id", loan.id));
    }

    private JSONObject checkIdcardTail(Http req, User u, long now) throws Fail {
        need(u.idcard != null, 1000004, "未实名认证");
        needIdTail(u, req.p("idcardTailNumber"), 4);
        return ok("验证通过");
    }

    private JSONObject applyRepayment(Http req, User u, long now) throws Fail {
        Loan loan = u.loan();
        need(loan != null && loan.id.equals(req.p("baseid")) && "REPAYING".equals(loan.state), 1000004, "借款记录不存在");
        need(Store.REPAY_STATES.contains(u.status), 1000001, "还款处理中，请稍候");
        need(!u.flags.containsKey("norepay"), 1000001, u.flags.get("norepay"));
        boolean all = "1".equals(req.p("onetimerepay"));
        int current = loan.current();
        double amount = all ? loan.payoff(now) : loan.dueOf(current, now);
        loan.repaying = all ? IntStream.range(current, loan.periods).filter(k -> loan.paid[k] == 0).toArray() : new int[]{current};
        store.setStatus(u, "REPAYMENTING", "还款处理中", "本次还款" + amount + "元", now);
        return ok("还款申请已提交");
    }

    private JSONObject applyCharge(Http req, User u, long now) throws Fail {
        need(Set.of("NOSERVICECHARGE", "DEDUCTFAIL").contains(u.status), 1000001, "当前无需缴纳服务费");
        store.setStatus(u, "DEDUCTING", "服务费扣款中", "扣款结果将通过消息通知", now);
        return ok("扣款申请已提交");
    }

    private JSONObject repaymentBasePage(Http req, User u, long now) {
        List<JSONObject> rows = new ArrayList<>();
        for (int l = u.loans.size() - 1; l >= 0; l--) {
            Loan loan = u.loans.get(l);
            for (int k = 0; loan.disbursed > 0 && k < loan.periods; k++) {
                rows.add(o("loantime", Store.format(loan.disbursed), "duecapitalamount", loan.dueOf(k, now), "baseId", loan.id,
                        "periodnum", loan.periods, "clientrepaystatus", loan.billState(k, now),
                        "url", req.url("/h5/bill?loan=" + loan.id + "&period=" + (k + 1)), "source", "1"));
            }
        }
        return reply(200, "成功", page(rows, req));
    }

    // ---- messages and feedback ----

    private static <T> List<T> page(List<T> rows, Http req) {
        int size = Math.max(1, req.i("pageSize", 15));
        int from = Math.max(0, req.i("pageIndex", 0)) * size;
        return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private JSONObject userMsgList(Http req, User u, long now) {
        List<JSONObject> rows = new ArrayList<>();
        for (int k = u.messages.size() - 1; k >= 0; k--) {
            Message m = u.messages.get(k);
            rows.add(o("usermsgid", m.id(), "msgtitle", m.title(), "msgsummary", m.summary(), "msgimgurl", Catalog.image(req, "msg"),
                    "msgopenurl", req.url("/h5/message?id=" + m.id()), "msgtype", 0, "readflag", u.readMessages.contains(m.id()) ? 1 : 0,
                    "createtime", Store.format(m.time())));
        }
        return reply(200, "成功", page(rows, req));
    }

    private JSONObject sysMsgList(Http req, User u, long now) {
        List<JSONObject> rows = new ArrayList<>();
        for (int k = 0; k < Catalog.NOTICES.length && k < 22; k++) {
            rows.add(o("msgcontent", Catalog.NOTICES[k][0], "msgtype", Integer.parseInt(Catalog.NOTICES[k][2]), "orderno", k + 1));
        }
        return reply(200, "成功", rows);
    }

    private JSONObject suggest(Http req, User u, long now) throws Fail {
        String content = req.p("suggestcontent");
        need(!content.isEmpty() && content.length() <= 500, 1000002, "请填写1-500字的反馈内容");
        need(Catalog.name(Catalog.HELP_TYPES, req.p("helptypeid")) != null, 1000002, "请选择反馈类型");
        store.feedback.add(o("mobile", u.mobile, "helptypeid", req.p("helptypeid"), "content", content,
                "contactway", req.p("contactway"), "time", Store.format(now)));
        return ok("感谢您的反馈");
    }
}
