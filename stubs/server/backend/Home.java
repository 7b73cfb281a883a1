/*
 * Stand-in for the company backend's status views: the home status the app maps to its home screens
 * (server-api.md §5), the KYC checklist of the submit page, and the loan progress, all read from a
 * user's state.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store.Card;
import backend.Store.Loan;
import backend.Store.User;

import static backend.Http.o;
import static backend.Store.format;
import static backend.Store.money;

final class Home {
    private static final Set<String> DATA_STATES = Set.of("DATAING", "REFUSE");
    private static final Set<String> LIMIT_STATES = Set.of("WITHDRAWAL", "WITHDRAWFAIL");
    private static final Set<String> REPAY_FAMILY = Set.of("REPAYMENT", "REPAYMENTING", "INBUCKLE", "REPAYMENTFAIL",
            "OVERDUE", "NOSERVICECHARGE", "DEDUCTING", "DEDUCTFAIL", "REPAYMENT_SUCCESS");

    /** The home status data (getMoreInfoListUrl). */
    static JSONObject status(Http req, User u, long now) {
        String status = u.status.isEmpty() ? "DATA" : u.status;
        Loan loan = u.loans.isEmpty() ? null : u.loans.get(u.loans.size() - 1);
        Card card = u.mainCard();
        JSONObject d = o("status", status,
                "base_info_url", req.url("/h5/basicInfo"), "contact_info_url", req.url("/h5/contacts"),
                "vivo_info_url", req.url("/h5/face"), "loan_intention_url", req.url("/h5/intention"),
                "textMap", texts(u, loan, now),
                "intentionStatus", u.intention, "applyamount", (double) u.applyAmount, "immediatelyopen", "立即申请",
                "homedata", o("moreProtocol", Catalog.doc(req, "credit")),
                "repayH5Url", req.url("/h5/repay"), "hometop", Catalog.adverts(req, false),
                "tabnums", u.tabs[0] + "," + u.tabs[1] + "," + u.tabs[2] + "," + u.tabs[3],
                "istmp", false, "showConfig", o("showmodel", 1, "currenturl", ""),
                "showNext", o("homeconfirmloanurl", next("确认借款", req.url("/h5/withdraw")),
                        "homeoverdueurl", next("逾期还款", req.url("/h5/repay")),
                        "homeoneclearurl", next("一次性结清", req.url("/h5/repay?all=1")),
                        "homeoneclear2url", next("一次性结清", req.url("/h5/repay?all=1"))),
                "isComment", u.flags.containsKey("comment") ? 1 : 0, "istick", false, "ismorecap", false, "facelimt", false,
                "isUserAddBankCardBeforeVersion1_1", card != null,
                "isCreditExpired", u.creditLimit > 0 && now > u.creditExpires);
        String reason = u.progress.isEmpty() ? "" : u.progress.get(u.progress.size() - 1).getString("desc");
        if (DATA_STATES.contains(status)) {
            d.putAll(kycParts(req, u));
            if (card != null) {
                d.put("bankinfo", o("id", card.id(), "bankcode", card.bankcode(), "bankname", Catalog.bankName(card.bankcode()),
                        "banknumber", card.number(), "banktype", card.type(), "opencity", "", "openprovince", card.province(),
                        "phone", card.phone()));
            }
        }
        if ("REFUSE".equals(status)) {
            d.putAll(o("isModify", true, "destroyflag", false, "diversionUrl", "", "needAskInLoan", false,
                    "againloan", o("reapplyh5url", "", "twopiece", false, "maintip", reason, "masktip", reason,
                            "iscountdown", false, "applytime", "", "applyurl", "")));
        } else if ("PREP".equals(status)) {
            long deadline = u.committed + Store.DAY;
            d.put("preptime", o("committime", format(u.committed), "pretime", format(deadline),
                    "countdowntime", Math.max(0, (deadline - now) / 1000)));
        } else if ("APPROVALING".equals(status)) {
            d.put("askStatus", u.askStatus);
        } else if (LIMIT_STATES.contains(status)) {
            boolean failed = "WITHDRAWFAIL".equals(status);
            d.putAll(o("iscostagree", false, "showDeductSuccess", u.deducted, "bankinfo", bankinfo(req, card),
                    "bocCredit", o("creditline", u.creditLimit, "showSuccess", u.showApproved, "showWithdrawFail", failed,
                            "feeamount", failed && u.deducted && loan != null ? loan.fee() : money(u.creditLimit * Catalog.FEE_RATE)),
                    "wathdrawpromoteurl", u.canUpgrade() ? req.url("/h5/home?tab=limit&token=" + req.token()) : "",
                    "limitreturn", o("isDayWithdraw", !u.flags.containsKey("nowithdraw"), "openmode", 0, "content", u.flags.getOrDefault("nowithdraw", "")),
                    "errormsg", failed ? reason : "", "withdrawfailtip", failed ? reason : "",
                    "isWithraw", u.creditLimit > 0 ? "1" : "0", "notWithrawRamark", u.creditLimit > 0 ? "" : "暂无可用额度"));
        } else if ("WITHDRAWING".equals(status) && loan != null) {
            d.putAll(o("bankinfo", bankinfo(req, card),
                    "wirhdeaw", o("applyamount", loan.amount, "factamount", money(loan.amount - loan.fee()),
                            "repaytime", format(loan.applied + Catalog.PERIOD_DAYS * Store.DAY),
                            "expecttime", format(u.stepDue > 0 ? u.stepDue : loan.applied + 60 * Store.MINUTE),
                            "feeamount", loan.fee(), "periodnumber", loan.periods,
                            "installAmount", money(loan.capital[0] + loan.interest())),
                    "bocCredit", o("creditline", u.creditLimit)));
        } else if (REPAY_FAMILY.contains(status) && loan != null) {
            d.putAll(repayment(req, u, loan, card, reason, now));
        }
        return d;
    }

    private static JSONObject repayment(Http req, User u, Loan loan, Card card, String reason, long now) {
        boolean failed = "REPAYMENTFAIL".equals(u.status);
        boolean deductFailed = failed || "DEDUCTFAIL".equals(u.status);
        int k = Math.max(loan.current(), 0);
        boolean open = loan.current() >= 0;
        long dueTime = loan.disbursed == 0 ? 0 : loan.due[k];
        return o("errormsg", failed ? reason : "", "bankinfo", bankinfo(req, card),
                "limitreturn", o("isDayRepayment", !u.flags.containsKey("norepay"), "openmode", 0, "content", u.flags.getOrDefault("norepay", "")),
                "wirhdeaw", o("applyamount", loan.amount, "factamount", money(loan.amount - loan.fee()),
                        "repaytime", format(dueTime), "expecttime", format(loan.disbursed), "showSuccess", false),
                "repayment", o("id", loan.id, "totalamount", open ? loan.payoff(now) : 0.0, "capitalamount", loan.amount,
                        "interestamount", String.valueOf(open ? loan.interest() : 0.0),
                        "latefeeamount", String.valueOf(loan.late(k, now)), "loantime", format(loan.disbursed),
                        "diffcount", (int) Math.floorDiv(dueTime - now + Store.DAY - 1, Store.DAY), "repaytime", format(dueTime),
                        "surplusAmount", open ? loan.dueOf(k, now) : 0.0, "feeamount", loan.fee(),
                        "isSuccessFeeamount", loan.fee() > 0, "issuccecc", loan.overdue(now) ? 1 : 0,
                        "isoverdueing", loan.overdue(now), "iscandebit", open && !"REPAYMENTING".equals(u.status),
                        "repayperiod", loan.periods, "periodnum", k + 1, "nowrepayamount", open ? loan.dueOf(k, now) : 0.0),
                "lostlocation", deductFailed ? o("errormsgA", "扣款失败：", "errormsgB", reason, "errormsgC", "请确认银行卡余额充足后重试")
                        : o("errormsgA", "", "errormsgB", "", "errormsgC", ""),
                "bocCredit", o("creditline", u.creditLimit, "showRepaymentFail", failed),
                "tipcontents", o("onerepaymenttip", "一次性结清只收取当期利息"));
    }

    private static JSONObject next(String title, String url) {
        return o("title", title, "ptype", 1, "url", url, "isfull", false);
    }

    /** The main card as the homes send it; none (null) without a card. */
    static JSONObject bankinfo(Http req, Card card) {
        if (card == null) {
            return null;
        }
        String logo = Catalog.image(req, "bank-" + card.bankcode());
        return o("banklogo", logo, "banknumber", card.number(), "bankname", Catalog.bankName(card.bankcode()),
                "bankBackground", logo, "bankcode", card.bankcode(), "banktype", card.type(),
                "openprovince", card.province(), "opencity", "", "mobile", card.phone());
    }

    /** The main, sub and button texts of the home states. */
    private static JSONObject texts(User u, Loan loan, long now) {
        int left = (u.idcard == null ? 1 : 0) + (u.basic == null ? 1 : 0) + (u.contacts == null ? 1 : 0) + 1;
        String main;
        String sub;
        String button;
        switch (u.status) {
            case "PREP": main = "人脸未识别"; sub = "完成人脸识别后进入审核"; button = "去识别"; break;
            case "REFUSE": main = "审核未通过"; sub = "修改资料后可重新提交"; button = "立即修改"; break;
            case "WITHDRAWAL": case "WITHDRAWFAIL": main = "可用额度"; sub = (int) u.creditLimit + "元"; button = "去提现"; break;
            case "REPAYMENT": case "OVERDUE": case "INBUCKLE":
                main = "本期应还";
                sub = loan == null || loan.current() < 0 ? "" : loan.dueOf(loan.current(), now) + "元";
                button = "去还款";
                break;
            case "REPAYMENTING": main = "还款处理中"; sub = "结果将通过消息通知"; button = "查看进度"; break;
            case "REPAYMENT_SUCCESS": main = "借款已结清"; sub = "激活额度即可再次借款"; button = "立即申请"; break;
            default: main = "还剩" + left + "步即可获得额度"; sub = "身份认证、基本信息、联系人"; button = "继续填写";
        }
        return o("info_page_main_title", main, "info_page_sub_title", sub, "info_page_btn_title", button,
                "info_page_foot_content1", "信息仅用于审核", "info_page_foot_content2", "传输全程加密",
                "info_page_foot_content3", "审核结果以消息通知", "info_page_foot_content4", "资料提交后不可修改",
                "info_page_foot_content5", "如有疑问请联系客服", "info_page_foot_content6", "");
    }

    /** The KYC parts as the home DATAING/REFUSE fields, with their errorlist. */
    private static JSONObject kycParts(Http req, User u) {
        JSONObject d = o("contactList", u.contacts == null ? new JSONArray() : u.contacts,
                "addressList", u.basic == null ? new JSONArray() : List.of(u.basic),
                "vivoInfo", u.face.isEmpty() ? new JSONArray() : List.of(o("id", u.face, "mediaid", u.face,
                        "thumurl", req.url("/files/" + u.face), "url", req.url("/files/" + u.face))),
                "errorlist", errorlist(u, true));
        if (u.idcard != null) {
            JSONObject card = new JSONObject(true);
            card.putAll(u.idcard);
            for (String side : new String[]{"pos", "opp"}) {
                String file = req.url("/files/" + u.idcard.getString(side + "imageid"));
                card.put(side + "imageurl", file);
                card.put(side + "imagethumurl", file);
            }
            card.put("isModify", u.editable());
            card.put("isModifyImages", u.editable());
            d.put("idcard", card);
        }
        return d;
    }

    private static JSONObject errorlist(User u, boolean withFace) {
        JSONObject list = o("idcard", part(u.errors, "idcard", u.idcard != null),
                "address", part(u.errors, "address", u.basic != null),
                "contact", part(u.errors, "contact", u.contacts != null));
        if (withFace) {
            list.put("vivocheck", part(u.errors, "vivocheck", !u.face.isEmpty()));
            if (u.errors.containsKey("other")) {
                list.put("other", part(u.errors, "other", true));
            }
        }
        return list;
    }

    private static JSONObject part(Map<String, String> errors, String name, boolean done) {
        String error = errors.get(name);
        return o("status", error != null ? "error" : done ? "completed" : "dataing", "msg", error != null ? error : "",
                "detail", error != null ? List.of(o("code", name, "desc", error)) : new JSONArray());
    }

    /** The submit page's checklist (getMainStatusUrl). */
    static JSONObject checklist(Http req, User u) {
        JSONArray agreements = new JSONArray();
        for (String name : new String[]{"loan", "credit", "info", "privacy"}) {
            agreements.add(o("title", Catalog.name(Catalog.DOCS, name), "link", Catalog.doc(req, name)));
        }
        return o("agreeSendSync", o("fundsideList", List.of(o("code", "F01", "name", "合作资金方", "desc", "授权向资金方提供审核资料",
                        "tipsDesc", "不授权将无法放款", "link", Catalog.doc(req, "credit"), "isSelected", true))),
                "agreementMainList", agreements,
                "errorlist", errorlist(u, false),
                "showtext", u.kycDone() ? "资料已齐全，请确认提交" : "请先完成以下资料",
                "popupsagreement", o("link", Catalog.doc(req, "service"), "title", Catalog.name(Catalog.DOCS, "service"), "time", 5));
    }

    /** The loan progress (getProgressUrl), newest step first. */
    static JSONObject progress(User u) {
        Loan loan = u.loans.isEmpty() ? null : u.loans.get(u.loans.size() - 1);
        JSONArray steps = new JSONArray();
        steps.addAll(u.progress);
        Collections.reverse(steps);
        return o("loaninfo", o("totalperiod", loan == null ? 0 : loan.periods, "loantime", loan == null ? "" : format(loan.applied),
                "loanamount", loan == null ? (double) u.applyAmount : loan.amount), "progress", steps);
    }
}
