/*
 * Stand-in for the company backend's configuration: the product rules (amounts, periods, rates), the
 * code lists the app keeps (banks with their card BIN prefixes, areas, purposes, incomes, marital
 * states, help types), the notices, the questionnaire, and the config-sync reply built from them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.Http.o;

final class Catalog {
    static final int MIN_AMOUNT = 2000;
    static final int MAX_AMOUNT = 50000;
    static final int DEFAULT_AMOUNT = 5000;
    static final int[] PERIODS = {3, 6, 12};
    /** Interest per period, service fee taken at payout, late fee per overdue day (of the amount due). */
    static final double RATE = 0.01;
    static final double FEE_RATE = 0.02;
    static final double LATE_RATE = 0.0005;
    static final int PERIOD_DAYS = 30;
    static final String VIRTUAL_PREFIXES = "170,171";
    /** When the lists below last changed; the app sends back the times it holds. */
    static final String LISTS_TIME = "2024-01-01 00:00:00";

    /** code, name, debit BIN prefixes, credit-card BIN prefixes. */
    static final String[][] BANKS = {
            {"ICBC", "中国工商银行", "622202 621226 620200", "625330 427020"},
            {"ABC", "中国农业银行", "622848 622845 621282", "622836"},
            {"BOC", "中国银行", "621661 621785 456351", "625907"},
            {"CCB", "中国建设银行", "621700 622700 436742", "625362"},
            {"CMB", "招商银行", "622588 621483 621286", "622575 439225"},
            {"BOCOM", "交通银行", "622260 622262", "405512"},
    };
    /** code, name, level, parent code. */
    static final String[][] AREAS = {
            {"110000", "北京", "1", "0"}, {"110100", "北京市", "2", "110000"},
            {"110101", "东城区", "3", "110100"}, {"110105", "朝阳区", "3", "110100"},
            {"310000", "上海", "1", "0"}, {"310100", "上海市", "2", "310000"},
            {"310101", "黄浦区", "3", "310100"}, {"310115", "浦东新区", "3", "310100"},
            {"440000", "广东省", "1", "0"}, {"440100", "广州市", "2", "440000"},
            {"440104", "越秀区", "3", "440100"}, {"440106", "天河区", "3", "440100"},
            {"440300", "深圳市", "2", "440000"}, {"440304", "福田区", "3", "440300"},
            {"440305", "南山区", "3", "440300"},
    };
    static final String[][] PURPOSES = {
            {"P01", "日常消费"}, {"P02", "装修"}, {"P03", "教育"}, {"P04", "旅游"}, {"P05", "医疗"}};
    static final String[][] INCOMES = {
            {"I01", "3000元以下"}, {"I02", "3000-5000元"}, {"I03", "5000-10000元"}, {"I04", "10000元以上"}};
    static final String[][] MARITAL = {{"M01", "未婚"}, {"M02", "已婚"}, {"M03", "离异"}, {"M04", "丧偶"}};
    static final String[][] HELP_TYPES = {{"H01", "借款问题"}, {"H02", "还款问题"}, {"H03", "账户问题"}, {"H04", "其他"}};
    /** summary, doc page, type. */
    static final String[][] NOTICES = {
            {"按时还款可提升额度", "help", "1"}, {"请勿向任何人透露短信验证码", "privacy", "1"}};
    /** question code, text, then answer code / text pairs. The last question decides "applied in person". */
    static final String[][] QUESTIONS = {
            {"Q1", "您的工作单位类型是？", "A1", "企业", "A2", "事业单位", "A3", "个体经营"},
            {"Q2", "您现在的居住时长是？", "A1", "一年以下", "A2", "一到三年", "A3", "三年以上"},
            {"Q3", "本次借款是否本人申请？", "A1", "是", "A2", "否"},
    };
    /** Pages under /h5/doc/: name, title, text. */
    static final String[][] DOCS = {
            {"register", "注册协议", "注册即表示您同意按本协议使用本服务，并对账户下的操作负责。"},
            {"privacy", "隐私政策", "我们仅为审核与放款收集必要信息，不会向无关第三方提供。"},
            {"auth", "个人信息授权书", "您授权我们查询与核实您提交的身份、联系人与银行卡信息。"},
            {"service", "互联网金融服务协议", "本协议约定借款、还款、费用与逾期责任。"},
            {"loan", "借款协议", "借款按期等本还款，每期利率见借款页面，到期未还按日计收逾期费。"},
            {"credit", "授信协议", "授信额度以审核结果为准，有效期内可多次提现。"},
            {"info", "个人信息真实性承诺书", "本人承诺所填信息真实、准确、完整。"},
            {"secrecy", "保密协议", "运营商服务密码仅用于本次授权，不会被保存。"},
            {"disclaimer", "免责声明", "因不可抗力导致的服务中断，本平台不承担责任。"},
            {"about", "关于我们", "一款便捷的个人消费信贷服务。"},
            {"help", "帮助中心", "借款：填写资料并通过审核后可提现。还款：在首页点击还款。"},
            {"rule", "资料修改规则", "提交审核后资料不可修改；审核未通过时可修改后重新提交。"},
            {"relief", "一次性还款减免", "一次性结清时只收取当期利息。"},
            {"faq", "常见问题", "如遇借款、绑卡或还款失败，请核对银行卡与预留手机号后重试。"},
            {"wechat", "关注公众号", "在微信中搜索公众号即可关注。"},
            {"income", "我的收益", "暂无收益记录。"},
            {"rate", "费率说明", "每期利率" + RATE * 100 + "%，按期等额还本；服务费" + FEE_RATE * 100 + "%，放款时扣除；"
                    + "逾期每日收取当期应还的" + LATE_RATE * 100 + "%。"},
    };

    /** The bank row of a card number by its longest BIN prefix, with [4] = "1" debit or "2" credit; null if none. */
    static String[] bankOf(String number) {
        String[] best = null;
        int bestLength = 0;
        for (String[] bank : BANKS) {
            for (int kind = 2; kind <= 3; kind++) {
                for (String bin : bank[kind].split(" ")) {
                    if (number.startsWith(bin) && bin.length() > bestLength) {
                        best = new String[]{bank[0], bank[1], bank[2], bank[3], kind == 2 ? "1" : "2"};
                        bestLength = bin.length();
                    }
                }
            }
        }
        return best;
    }

    static String bankName(String code) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(code)) {
                return bank[1];
            }
        }
        return null;
    }

    static String name(String[][] list, String code) {
        for (String[] row : list) {
            if (row[0].equals(code)) {
                return row[1];
            }
        }
        return null;
    }

    static boolean isPeriod(int n) {
        for (int p : PERIODS) {
            if (p == n) {
                return true;
            }
        }
        return false;
    }

    static JSONArray codes(String[][] list, String orderKey, String codeKey, String nameKey) {
        JSONArray a = new JSONArray();
        for (int k = 0; k < list.length; k++) {
            a.add(o(orderKey, k + 1, codeKey, list[k][0], nameKey, list[k][1]));
        }
        return a;
    }

    static String doc(Http req, String name) {
        return req.url("/h5/doc/" + name);
    }

    static String image(Http req, String name) {
        return req.url("/files/img/" + name + ".png");
    }

    static JSONObject homeConfig() {
        JSONArray periods = new JSONArray();
        for (int n : PERIODS) {
            periods.add(o("periodname", n + "期", "periodnum", n, "periodrate", RATE));
        }
        return o("defaultamt", DEFAULT_AMOUNT, "defaulttitle", "月利率" + RATE * 100 + "%",
                "creditline", o("max", MAX_AMOUNT, "min", MIN_AMOUNT), "periodnumslt", PERIODS[0], "periodlist", periods);
    }

    static JSONArray adverts(Http req, boolean lowerCase) {
        JSONArray a = new JSONArray();
        String[][] ads = {{"advert1", "help"}, {"advert2", "loan"}};
        for (int k = 0; k < ads.length; k++) {
            String url = image(req, ads[k][0]);
            String open = doc(req, ads[k][1]);
            a.add(lowerCase
                    ? o("adverttype", 0, "adverturl", url, "content", "", "opencontent", open, "openmode", 1,
                    "priority", k, "publishtime", LISTS_TIME, "loginstatus", 0)
                    : o("advertType", 0, "advertUrl", url, "content", "", "openContent", open, "openMode", 1,
                    "priority", k, "publishTime", LISTS_TIME, "loginstatus", 0));
        }
        return a;
    }

    /** The config-sync reply's data; lists whose time the app already holds are left out. */
    static JSONObject sync(Http req, JSONObject update) {
        String api = req.url("/app/");
        JSONArray banks = new JSONArray();
        for (int k = 0; k < BANKS.length; k++) {
            banks.add(o("bankcode", BANKS[k][0], "bankname", BANKS[k][1], "orderno", k + 1, "icon", image(req, "bank-" + BANKS[k][0])));
        }
        JSONArray areas = new JSONArray();
        for (int k = 0; k < AREAS.length; k++) {
            String[] a = AREAS[k];
            areas.add(o("areacode", a[0], "areaname", a[1], "datalevel", Integer.parseInt(a[2]), "orderno", k + 1, "parentcode", a[3]));
        }
        JSONObject system = o("IosAppListTime", LISTS_TIME, "banklistTime", LISTS_TIME, "cashpurposeTime", LISTS_TIME,
                "arealistTime", LISTS_TIME, "incomlistTime", LISTS_TIME,
                "indivmtrital", codes(MARITAL, "orderno", "indcode", "indname"),
                "intentionpurpose", codes(PURPOSES, "orderno", "purposecode", "purposename"));
        if (!LISTS_TIME.equals(req.p("banklistTime"))) {
            system.put("banklist", banks);
        }
        if (!LISTS_TIME.equals(req.p("cashpurposeTime"))) {
            system.put("cashpurpose", codes(PURPOSES, "orderno", "purposecode", "purposename"));
        }
        if (!LISTS_TIME.equals(req.p("arealistTime"))) {
            system.put("arealist", areas);
        }
        if (!LISTS_TIME.equals(req.p("incomlistTime"))) {
            system.put("incomList", codes(INCOMES, "orderno", "incomeCode", "incomeName"));
        }
        JSONArray notices = new JSONArray();
        for (String[] n : NOTICES) {
            notices.add(o("summary", n[0], "url", doc(req, n[1]), "type", Integer.parseInt(n[2])));
        }
        JSONArray help = new JSONArray();
        for (String[] h : HELP_TYPES) {
            help.add(o("helptypeid", h[0], "typename", h[1]));
        }
        JSONObject tabs = new JSONObject(true);
        String[] tabNames = {"首页", "提额", "借款", "我的"};
        for (int k = 0; k < 4; k++) {
            tabs.put("tab" + (k + 1), o("name", tabNames[k], "icon_select", image(req, "tab" + (k + 1) + "-on"),
                    "icon_unselect", image(req, "tab" + (k + 1) + "-off")));
        }
        String faq = doc(req, "faq");
        return o("updateinfo", update,
                "showConfig", o("showmodel", 1, "currenturl", ""),
                "advert", o("welcome", adverts(req, true), "hometop", adverts(req, false)),
                "newadvert", o("bighometop", adverts(req, false)),
                "api_all_url", o("api_file_url", api, "api_usercenter_url", api, "api_api_url", api,
                        "statistics_server_url", req.url("/stats/upload"), "statistics_server_count", 10),
                "notice_list", notices,
                "config", o("max_login_error_num", 5, "repayment_feerate", RATE, "app_is_auditing", 0,
                        "virtual_number_list", VIRTUAL_PREFIXES, "boc_customer_service_line", "400-000-0000",
                        "idcard_username_same", "1"),
                "helpcenterurl", doc(req, "help"), "abouturl", doc(req, "about"),
                "register_agreement_url", doc(req, "register"), "loan_agrennment_url", doc(req, "loan"),
                "basicinfo_rule_url", doc(req, "rule"), "not_login_nickname", "游客",
                "rate_calculate_url", doc(req, "rate"), "get_money_url", req.url("/h5/home?tab=money"),
                "creditline_up_url", req.url("/h5/home?tab=limit"), "myincome_url", doc(req, "income"),
                "income_list_url", doc(req, "income"), "is_faq_show", "1", "apply_success_url", req.url("/h5/applySuccess"),
                "disclaimer_url", doc(req, "disclaimer"), "invited_list_url", doc(req, "income"),
                "secrecy_agreement_url", doc(req, "secrecy"), "loan_agren_boc_url", doc(req, "credit"),
                "loan_agren_my_url", doc(req, "loan"), "loan_agren_myinfo_url", doc(req, "info"),
                "standard_relief_url", doc(req, "relief"), "redbagdetail_list_url", doc(req, "income"),
                "my_incom_show", "0", "privacy_agreement_url", doc(req, "privacy"), "auth_agreement_url", doc(req, "auth"),
                "service_agreement_url", doc(req, "service"), "registeredurl", req.url("/h5/intention"), "immediatelyopen", "立即申请",
                "tab", tabs,
                "faq_all_url", o("faq_loan_fail_url", faq, "faq_bankcard_fail_url", faq, "faq_payback_fail_url", faq,
                        "faq_follow_weixin_url", doc(req, "wechat"), "wechatName", "industloan",
                        "service_on_line_url", doc(req, "help"), "faq_credit_bank_url", faq, "faq_credit_contact_url", faq,
                        "faq_credit_media_url", faq, "faq_credit_idcard_url", faq, "faq_credit_info_url", faq),
                "risk_management", o("riskManagementMsg", ""),
                "system", system,
                "help_type_list", help,
                "homeconfig", homeConfig());
    }
}
