/*
 * Stand-in for the company backend's H5 pages (/h5/...) and generated images: minimal HTML whose
 * links carry the hsinaif:// actions of each page's job (basic info, contacts, intention, face,
 * withdraw, repay, tab pages, bills, messages, agreements, the credit pop-up), forms that save to the server, the
 * image captcha and plain placeholder PNGs for icons and adverts.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.Store.Card;
import backend.Store.Loan;
import backend.Store.Message;
import backend.Store.User;

import static backend.Http.o;
import static backend.Store.format;

final class Pages {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SCRIPT = "<script>function sendData(d,cb){if(window[cb])window[cb](d);}"
            + "function go(u){location.href=u;}var f;window.onload=function(){f=document.forms[0];};</script>";
    private static final Set<String> USER_PAGES = Set.of("intention", "basicInfo", "contacts", "face", "withdraw", "repay",
            "bill", "home");
    private static final String[][] RELATIONS = {{"1", "父母"}, {"2", "配偶"}, {"3", "兄弟姐妹"}, {"4", "朋友"}, {"5", "同事"}};
    private final Store store;
    private final Api api;

    Pages(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    /** One page under /h5/; null when there is none by that name. */
    String page(String name, Http req, long now) {
        User u = api.userOf(req.token(), now);
        if (u != null) {
            store.refresh(u, now);
        }
        if (name.startsWith("doc/")) {
            int doc = index(Catalog.DOCS, name.substring(4));
            return doc < 0 ? null : html(Catalog.DOCS[doc][1], p(Catalog.DOCS[doc][2]));
        }
        switch (name) {
            case "applySuccess":
                return html("申请成功", p("授信额度" + req.p("applyamount") + "元") + link("hsinaif://queryStatus?isHomePage=true", "返回首页"));
            case "message": return message(req);
            case "popup": return html("提额通知", link("hsinaif://send_read?tempid=" + req.p("tempid"), "我知道了"));
            default: break;
        }
        if (!USER_PAGES.contains(name)) {
            return null;
        }
        if (u == null) {
            return html("请先登录", link("hsinaif://login", "登录"));
        }
        switch (name) {
            case "intention": return intention(req, u, now);
            case "basicInfo": return basicInfo(req, u);
            case "contacts": return contacts(req, u);
            case "face": return face(u);
            case "withdraw": return withdraw(req, u);
            case "repay": return repay(req, u, now);
            case "bill": return bill(req, u, now);
            default: return tab(req, u);
        }
    }

    // ---- HTML helpers ----

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title>" + SCRIPT + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String form(Http req, String fields, String button) {
        return "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + esc(req.token()) + "\">"
                + fields + "<p><button type=\"submit\">" + esc(button) + "</button></p></form>";
    }

    private static String input(String label, String name, String value) {
        return "<p>" + esc(label) + " <input name=\"" + name + "\" value=\"" + esc(value == null ? "" : value) + "\"></p>";
    }

    private static String select(String label, String name, String[][] options, String selected) {
        StringBuilder sb = new StringBuilder("<p>" + esc(label) + " <select name=\"" + name + "\">");
        for (String[] o : options) {
            sb.append("<option value=\"").append(esc(o[0])).append(o[0].equals(selected) ? "\" selected>" : "\">")
                    .append(esc(o[1])).append("</option>");
        }
        return sb.append("</select></p>").toString();
    }

    private static int index(String[][] list, String code) {
        for (int k = 0; k < list.length; k++) {
            if (list[k][0].equals(code)) {
                return k;
            }
        }
        return -1;
    }

    /** Districts as selectable options "province city district". */
    private static String[][] districts() {
        return Arrays.stream(Catalog.AREAS).filter(a -> "3".equals(a[2]))
                .map(a -> new String[]{a[0], areaPath(a[0])}).toArray(String[][]::new);
    }

    private static String areaPath(String code) {
        int k = index(Catalog.AREAS, code);
        return k < 0 ? "" : ("0".equals(Catalog.AREAS[k][3]) ? "" : areaPath(Catalog.AREAS[k][3]) + " ") + Catalog.AREAS[k][1];
    }

    private static String error(String msg) {
        return msg == null ? "" : "<p style=\"color:#c00\">" + esc(msg) + "</p>";
    }

    /** After a save: the page's hsinaif actions in turn, also offered as links. */
    private static String done(String title, String... actions) {
        StringBuilder script = new StringBuilder("<script>");
        StringBuilder links = new StringBuilder();
        for (int k = 0; k < actions.length; k++) {
            script.append("setTimeout(function(){go('").append(actions[k]).append("');},").append(300 * k).append(");");
            links.append(link(actions[k], actions[k].substring("hsinaif://".length())));
        }
        return html(title, links + script.toString() + "</script>");
    }

    private static boolean posted(Http req) {
        return "POST".equals(req.ex.getRequestMethod());
    }

    // ---- pages ----

    private String intention(Http req, User u, long now) {
        String error = null;
        if (posted(req)) {
            if (!u.editable()) {
                error = "申请已提交，不能修改";
            } else if (!Api.validAmount(req.i("applyamount", 0))) {
                error = "借款金额须在" + Catalog.MIN_AMOUNT + "-" + Catalog.MAX_AMOUNT + "元之间且为100的整数倍";
            } else if (Catalog.name(Catalog.PURPOSES, req.p("loanpurpose")) == null) {
                error = "请选择借款用途";
            } else {
                store.apply(u, req.i("applyamount", 0), req.p("loanpurpose"), now);
                return done("申请已提交", "hsinaif://queryStatus?isHomePage=true");
            }
        }
        String amount = u.applyAmount > 0 ? String.valueOf(u.applyAmount) : String.valueOf(Catalog.DEFAULT_AMOUNT);
        return html("借款意向", error(error) + form(req, input("借款金额（元）", "applyamount", amount)
                + select("借款用途", "loanpurpose", Catalog.PURPOSES, u.purpose), "提交"));
    }

    private String basicInfo(Http req, User u) {
        JSONObject b = u.basic != null ? u.basic : new JSONObject();
        String error = null;
        if (posted(req)) {
            String area = req.p("area");
            int k = index(Catalog.AREAS, area);
            if (!u.editable()) {
                error = "资料已提交，不能修改";
            } else if (Catalog.name(Catalog.INCOMES, req.p("income")) == null || Catalog.name(Catalog.MARITAL, req.p("marital")) == null) {
                error = "请选择收入与婚姻状况";
            } else if (k < 0 || !"3".equals(Catalog.AREAS[k][2])) {
                error = "请选择居住地区";
            } else if (req.p("fulladdr").length() < 5 || req.p("companyname").length() < 2) {
                error = "请填写详细地址与单位名称";
            } else if (!req.p("comptelephone").matches("[\\d-]{0,20}")) {
                error = "单位电话格式不正确";
            } else {
                String city = Catalog.AREAS[k][3];
                u.basic = o("id", u.basic == null ? store.newId() : u.basic.getString("id"),
                        "addrprovince", Catalog.AREAS[index(Catalog.AREAS, city)][3], "addrcity", city, "addrarea", area,
                        "addrtype", 1, "compextensionnum", "", "comptelephone", req.p("comptelephone"),
                        "companyname", req.p("companyname"), "companyzone", "", "fulladdr", req.p("fulladdr"),
                        "incomecode", req.p("income"), "indcode", req.p("marital"));
                store.kycSaved(u, "address");
                return done("基本信息已保存", "hsinaif://loanStepSuccess?type=3", "hsinaif://closeItem");
            }
            b = o("incomecode", req.p("income"), "indcode", req.p("marital"), "addrarea", area, "fulladdr", req.p("fulladdr"),
                    "companyname", req.p("companyname"), "comptelephone", req.p("comptelephone"));
        }
        String pickers = "<script>function pickIncome(d){f.income.value=JSON.parse(d).code;}"
                + "function pickMarital(d){f.marital.value=JSON.parse(d).indcode;}"
                + "function pickArea(d){f.area.value=JSON.parse(d).countyId;}</script>"
                + link("hsinaif://getBaePopLocalData?type=1&callbackname=pickIncome", "选择收入")
                + link("hsinaif://getBaePopLocalData?type=2&callbackname=pickMarital", "选择婚姻状况")
                + link("hsinaif://getBaePopLocalData?type=3&callbackname=pickArea", "选择地区");
        return html("基本信息", error(error) + form(req,
                select("月收入", "income", Catalog.INCOMES, b.getString("incomecode"))
                        + select("婚姻状况", "marital", Catalog.MARITAL, b.getString("indcode"))
                        + select("居住地区", "area", districts(), b.getString("addrarea"))
                        + input("详细地址", "fulladdr", b.getString("fulladdr"))
                        + input("单位名称", "companyname", b.getString("companyname"))
                        + input("单位电话", "comptelephone", b.getString("comptelephone")),
                "保存") + pickers);
    }

    private String contacts(Http req, User u) {
        String error = null;
        JSONArray list = u.contacts != null ? u.contacts : new JSONArray();
        if (posted(req)) {
            list = new JSONArray();
            for (int k = 1; k <= 2; k++) {
                list.add(o("contactname", req.p("name" + k), "contactphone", req.p("phone" + k).replaceAll("[\\s-]", ""),
                        "contacttype", req.i("type" + k, 0), "id", store.newId()));
            }
            error = !u.editable() ? "资料已提交，不能修改" : contactError(list, u);
            if (error == null) {
                u.contacts = list;
                store.kycSaved(u, "contact");
                return done("联系人已保存", "hsinaif://loanStepSuccess?type=4", "hsinaif://closeItem");
            }
        }
        StringBuilder fields = new StringBuilder();
        StringBuilder script = new StringBuilder("<script>");
        for (int k = 1; k <= 2; k++) {
            JSONObject c = list.size() >= k ? list.getJSONObject(k - 1) : new JSONObject();
            fields.append("<h4>联系人").append(k).append("</h4>")
                    .append(select("关系", "type" + k, RELATIONS, String.valueOf(c.getIntValue("contacttype"))))
                    .append(input("姓名", "name" + k, c.getString("contactname")))
                    .append(input("手机号", "phone" + k, c.getString("contactphone")))
                    .append(link("hsinaif://selectContactPerson?callbackname=pick" + k, "从通讯录选择"));
            script.append("function pick").append(k).append("(d){var o=JSON.parse(d);if(o.errorMsg){alert(o.errorMsg);}else{f.name")
                    .append(k).append(".value=o.personName;f.phone").append(k).append(".value=o.phoneNumber;}}");
        }
        return html("紧急联系人", error(error) + form(req, fields.toString(), "保存") + script + "</script>");
    }

    /** Two different real mobiles, neither the user's own nor a virtual-operator number, with names and relations. */
    private static String contactError(JSONArray list, User u) {
        for (int k = 0; k < list.size(); k++) {
            JSONObject c = list.getJSONObject(k);
            String phone = c.getString("contactphone");
            if (c.getString("contactname").length() < 2 || index(RELATIONS, c.getString("contacttype")) < 0) {
                return "请填写联系人" + (k + 1) + "的姓名与关系";
            }
            if (!Store.isMobile(phone) || phone.equals(u.mobile) || Catalog.VIRTUAL_PREFIXES.contains(phone.substring(0, 3))) {
                return "联系人" + (k + 1) + "的手机号不可用";
            }
        }
        return list.getJSONObject(0).getString("contactphone").equals(list.getJSONObject(1).getString("contactphone"))
                ? "两位联系人的手机号不能相同" : null;
    }

    private static String face(User u) {
        String state = u.face.isEmpty() ? "尚未完成人脸识别" : "人脸识别已完成";
        return html("人脸识别", p(state) + "<script>function faceDone(d){go('hsinaif://queryStatus?isHomePage=true');}</script>"
                + link("hsinaif://jumpLivingView?callbackname=faceDone", "开始人脸识别")
                + link("hsinaif://queryStatus?isHomePage=true", "返回首页"));
    }

    private static String withdraw(Http req, User u) {
        Card card = u.mainCard();
        if (!"WITHDRAWAL".equals(u.status) && !"WITHDRAWFAIL".equals(u.status) || card == null) {
            return html("提现", p(card == null ? "请先绑定银行卡" : "当前不能提现") + link("hsinaif://queryStatus?isHomePage=true", "返回首页"));
        }
        String[][] periods = Arrays.stream(Catalog.PERIODS).mapToObj(n -> new String[]{String.valueOf(n), n + "期"})
                .toArray(String[][]::new);
        String number = card.number();
        return html("提现", p("可用额度 " + (int) u.creditLimit + " 元，月利率 " + Catalog.RATE * 100 + "%，服务费 "
                        + Catalog.FEE_RATE * 100 + "%（放款时扣除）")
                + p("收款卡：" + Catalog.bankName(card.bankcode()) + " 尾号" + number.substring(number.length() - 4))
                + (u.canUpgrade() ? link("hsinaif://showCreditInvestigation", "提升额度") : "")
                + "<form onsubmit=\"borrow();return false;\">" + input("借款金额（元）", "amount", String.valueOf((int) u.creditLimit))
                + select("期数", "periods", periods, "") + "<p><button type=\"submit\">确认借款</button></p></form>"
                + "<p id=\"msg\"></p><script>function borrow(){var a=parseInt(f.amount.value,10),n=parseInt(f.periods.value,10);"
                + "var m=(a/n+a*" + Catalog.RATE + ").toFixed(2);go('hsinaif://borrowMoney?borrowMoney='+a+'&periods='+n"
                + "+'&periodMount='+m+'&callbackname=borrowResult');}"
                + "function borrowResult(d){document.getElementById('msg').innerText=JSON.parse(d).msg;}</script>");
    }

    private static String repay(Http req, User u, long now) {
        Loan loan = u.loan();
        if (loan == null || loan.current() < 0 || loan.disbursed == 0) {
            return html("还款", p("当前没有待还借款") + link("hsinaif://queryStatus?isHomePage=true", "返回首页"));
        }
        int k = loan.current();
        String period = link("hsinaif://repaymentMoney?type=0&repayBaseID=" + loan.id,
                "还第" + (k + 1) + "期 " + loan.dueOf(k, now) + "元（" + format(loan.due[k]) + "到期）");
        String all = link("hsinaif://repaymentMoney?type=1&repayBaseID=" + loan.id, "一次性结清 " + loan.payoff(now) + "元");
        return html("还款", p("借款" + loan.amount + "元，共" + loan.periods + "期" + (loan.overdue(now) ? "，已逾期" : ""))
                + ("1".equals(req.p("all")) ? all + period : period + all) + link("hsinaif://queryProgress", "查看进度"));
    }

    private static String bill(Http req, User u, long now) {
        int k = req.i("period", 0) - 1;
        Loan loan = u.loans.stream().filter(l -> l.id.equals(req.p("loan"))).findFirst().orElse(null);
        if (loan == null || k < 0 || k >= loan.periods || loan.disbursed == 0) {
            return null;
        }
        String[] states = {"", "待还款", "处理中", "已逾期", "已结束"};
        int state = loan.billState(k, now);
        return html("账单详情", p("第" + (k + 1) + "/" + loan.periods + "期，" + states[state])
                + p("本金 " + loan.capital[k] + " 元，利息 " + loan.interest() + " 元，逾期费 " + loan.late(k, now) + " 元")
                + p("到期日 " + format(loan.due[k]) + (loan.paid[k] > 0 ? "，还款于 " + format(loan.paid[k]) : ""))
                + ((state == 1 || state == 3) && k == loan.current()
                ? link("hsinaif://repaymentMoney?type=0&repayBaseID=" + loan.id, "立即还款") : ""));
    }

    private static String tab(Http req, User u) {
        String body = u.creditLimit > 0 ? p("我的额度 " + (int) u.creditLimit + " 元") : p("暂无额度，完成申请即可获得");
        if ("limit".equals(req.p("tab"))) {
            return html("提升额度", body + link("hsinaif://raiseQuota", "去提额") + link("hsinaif://queryStatus?isHomePage=true", "返回首页"));
        }
        return html("借款", body + p("当前状态：" + (u.status.isEmpty() ? "未申请" : u.status))
                + link("hsinaif://queryStatus?isHomePage=true", "WITHDRAWAL".equals(u.status) ? "去提现" : "返回首页"));
    }

    private String message(Http req) {
        for (User owner : store.users.values()) {
            for (Message m : owner.messages) {
                if (m.id().equals(req.p("id"))) {
                    owner.readMessages.add(m.id());
                    return html(m.title(), p(m.summary()) + p(format(m.time())));
                }
            }
        }
        return null;
    }

    // ---- images ----

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A captcha picture of the text: jittered letters over noise lines. */
    static byte[] captcha(String text) {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int k = 0; k < text.length(); k++) {
            g.setColor(new Color(RANDOM.nextInt(0x80), RANDOM.nextInt(0x80), RANDOM.nextInt(0x80)));
            g.drawString(String.valueOf(text.charAt(k)), 8 + k * 27 + RANDOM.nextInt(5), 32 + RANDOM.nextInt(7) - 3);
        }
        g.dispose();
        return png(image);
    }

    /** A plain placeholder: one solid colour picked by the name, with the name written on it. */
    static byte[] placeholder(String name) {
        boolean wide = name.startsWith("advert");
        int w = wide ? 360 : 96;
        int h = wide ? 150 : 96;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, name.endsWith("-off") ? 0.15f : 0.6f, 0.75f);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(name, 6, h / 2 + 5);
        g.dispose();
        return png(image);
    }
}
