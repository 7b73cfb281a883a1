/*
 * Stand-in for the company backend's data and business rules: users by mobile, sessions, SMS codes
 * (the SMS gateway prints each code to the console), image captchas, uploads, KYC parts, bank cards,
 * loans with their repayment plans, messages, and the loan life cycle the home screen follows.
 * All access happens under the server's lock.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Http.o;

final class Store {
    static final long MINUTE = 60_000L;
    static final long DAY = 1440 * MINUTE;
    static final long CODE_TTL = 5 * MINUTE;
    static final long TOKEN_TTL = 30 * DAY;
    static final long CREDIT_TTL = 30 * DAY;
    /** States the server leaves by itself (a review, a payout, a settlement, a deduction). */
    static final Set<String> STEPPED = Set.of("APPROVALING", "WITHDRAWING", "REPAYMENTING", "DEDUCTING");
    static final Set<String> REPAY_STATES = Set.of("REPAYMENT", "OVERDUE", "INBUCKLE", "REPAYMENTFAIL");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<JSONObject> statsEvents = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    /** Delay before a STEPPED state is left by itself; negative: only by step()/fail(). */
    long autoStepMillis = -1;
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Long> lastSends = new HashMap<>();
    private final Map<String, Code> captchas = new HashMap<>();
    private final Map<String, Long> captchaPasses = new HashMap<>();
    private long lastId = 1000;

    static final class User {
        final String id;
        String mobile;
        final long created;
        String password = "";
        String cashPassword = "";
        String headimgId = "";
        String videoId = "";
        int intention;
        int applyAmount;
        String purpose = "";
        /** "" before an application, else the home status string. */
        String status = "";
        String askStatus = "NOASK";
        long askDeadline;
        JSONArray answers;
        JSONObject idcard;
        JSONObject basic;
        JSONArray contacts;
        String face = "";
        /** Review findings by KYC part (idcard, address, contact, other). */
        final Map<String, String> errors = new LinkedHashMap<>();
        double creditLimit;
        long creditExpires;
        boolean showApproved;
        boolean operatorAuth;
        boolean upgraded;
        long committed;
        long stepDue;
        long mobileVerified;
        final List<Card> cards = new ArrayList<>();
        Card pendingCard;
        final List<Loan> loans = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<JSONObject> progress = new ArrayList<>();
        final int[] tabs = new int[4];
        final Set<String> readMessages = new HashSet<>();
        String mainCardId = "";
        /** What the app last sent: the push registration, the device of init, the location fix; and each agreement visit. */
        JSONObject push;
        JSONObject device;
        JSONObject gps;
        final List<String> agreementVisits = new ArrayList<>();
        /** A service fee deduction succeeded; the limit homes say so until the next payout. */
        boolean deducted;
        /** Operator flags by name (BackendServer.FLAGS). */
        final Map<String, String> flags = new LinkedHashMap<>();

        User(String id, String mobile, long now) {
            this.id = id;
            this.mobile = mobile;
            this.created = now;
        }

        String accountId() {
            return "A" + id;
        }

        /** The loan not yet settled or failed, if any. */
        Loan loan() {
            Loan last = loans.isEmpty() ? null : loans.get(loans.size() - 1);
            return last != null && ("WITHDRAWING".equals(last.state) || "REPAYING".equals(last.state)) ? last : null;
        }

        Card mainCard() {
            return cards.stream().filter(c -> c.id().equals(mainCardId)).findFirst().orElse(null);
        }

        boolean hasCreditCard() {
            return cards.stream().anyMatch(c -> c.type() == 2);
        }

        int unread() {
            return (int) messages.stream().filter(m -> !readMessages.contains(m.id())).count();
        }

        boolean kycDone() {
            return idcard != null && basic != null && contacts != null;
        }

        /** KYC may change before the application is submitted and after a refusal. */
        boolean editable() {
            return Set.of("", "DATA", "DATAING", "REFUSE").contains(status);
        }

        boolean settledOnce() {
            return loans.stream().anyMatch(l -> "SETTLED".equals(l.state));
        }

        /** After a settled loan the credit line may be raised once by 1000 yuan. */
        boolean canUpgrade() {
            return !upgraded && settledOnce() && creditLimit > 0 && creditLimit < Catalog.MAX_AMOUNT;
        }

        /** The red packet total the operator granted (flag redbag). */
        int redbag() {
            return Integer.parseInt(flags.getOrDefault("redbag", "0"));
        }
    }

    record Session(User user, long expires) {
    }

    record Card(String id, String bankcode, String number, int type, String province, String phone) {
    }

    record Message(String id, String title, String summary, long time) {
    }

    record Upload(String id, byte[] bytes, String type) {
        static Upload of(String id, byte[] bytes) {
            boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            return new Upload(id, bytes, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream");
        }
    }

    record Code(String text, long expires) {
    }

    /** A loan repaid in equal capital parts, each period with the same interest; late fees accrue per day. */
    static final class Loan {
        final String id;
        final double amount;
        final int periods;
        final long applied;
        final double[] capital;
        final long[] due;
        final long[] paid;
        long disbursed;
        /** WITHDRAWING, REPAYING, SETTLED or FAILED. */
        String state = "WITHDRAWING";
        /** Periods in a repayment not yet settled. */
        int[] repaying;

        Loan(String id, double amount, int periods, long now) {
            this.id = id;
            this.amount = amount;
            this.periods = periods;
            this.applied = now;
            capital = new double[periods];
            due = new long[periods];
            paid = new long[periods];
            double part = Math.floor(amount / periods * 100) / 100;
            Arrays.fill(capital, part);
            capital[periods - 1] = money(amount - part * (periods - 1));
        }

        double fee() {
            return money(amount * Catalog.FEE_RATE);
        }

        double interest() {
            return money(amount * Catalog.RATE);
        }

        void disburse(long now) {
            disbursed = now;
            state = "REPAYING";
            for (int k = 0; k < periods; k++) {
                due[k] = now + (k + 1) * Catalog.PERIOD_DAYS * DAY;
            }
        }

        /** Moves the plan one period into the past (an operator letting a month pass). */
        void age() {
            disbursed -= Catalog.PERIOD_DAYS * DAY;
            for (int k = 0; k < periods; k++) {
                due[k] -= Catalog.PERIOD_DAYS * DAY;
            }
        }

        /** The first unpaid period, or -1. */
        int current() {
            for (int k = 0; k < periods; k++) {
                if (paid[k] == 0) {
                    return k;
                }
            }
            return -1;
        }

        boolean overdue(int k, long now) {
            return paid[k] == 0 && disbursed > 0 && now > due[k];
        }

        boolean overdue(long now) {
            int k = current();
            return k >= 0 && overdue(k, now);
        }

        double late(int k, long now) {
            long days = overdue(k, now) ? (now - due[k] + DAY - 1) / DAY : 0;
            return money(days * Catalog.LATE_RATE * (capital[k] + interest()));
        }

        double dueOf(int k, long now) {
            return money(capital[k] + interest() + late(k, now));
        }

        /** What clears the loan now: all capital left, plus interest and late fees of the current and overdue periods. */
        double payoff(long now) {
            double sum = 0;
            int current = current();
            for (int k = 0; k < periods; k++) {
                if (paid[k] == 0) {
                    sum += k == current || overdue(k, now) ? dueOf(k, now) : capital[k];
                }
            }
            return money(sum);
        }

        /** The bill state of a period: 1 to repay, 2 in progress, 3 overdue, 4 done. */
        int billState(int k, long now) {
            if (paid[k] != 0) {
                return 4;
            }
            if (repaying != null && Arrays.stream(repaying).anyMatch(p -> p == k)) {
                return 2;
            }
            return overdue(k, now) ? 3 : 1;
        }
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String format(long millis) {
        return millis == 0 ? "" : LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(FORMAT);
    }

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    /** An 18-character resident ID number with a real birth date and a valid check character. */
    static boolean isIdNumber(String s) {
        if (!s.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate.parse(s.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (s.charAt(k) - '0') * weights[k];
        }
        return "10X98765432".charAt(sum % 11) == s.charAt(17);
    }

    static int age(String idNumber, long now) {
        LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate today = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate();
        return java.time.Period.between(birth, today).getYears();
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    User createUser(String mobile, long now) {
        User u = new User(newId(), mobile, now);
        users.put(mobile, u);
        message(u, "欢迎注册", "完成资料填写即可申请借款额度。", now);
        return u;
    }

    String login(User u, long now) {
        String token = randomHex(16);
        sessions.put(token, new Session(u, now + TOKEN_TTL));
        return token;
    }

    void logoutAll(User u) {
        sessions.values().removeIf(s -> s.user() == u);
    }

    // ---- SMS codes and image captchas ----

    /** The SMS gateway: a new random six-digit code for this mobile and type, printed to the console. */
    void sendSms(String mobile, int type, long now) {
        String key = mobile + "|" + type;
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(key, new Code(code, now + CODE_TTL));
        lastCodes.put(key, code);
        lastSends.put(key, now);
        System.out.println("SMS to " + mobile + " type " + type + ": " + code);
    }

    /** Checks a code and uses it up when right. */
    boolean checkSms(String mobile, int type, String code, long now) {
        String key = mobile + "|" + type;
        Code c = codes.get(key);
        boolean ok = c != null && now <= c.expires() && c.text().equals(code);
        if (ok || c != null && now > c.expires()) {
            codes.remove(key);
        }
        return ok;
    }

    String lastSms(String mobile, int type) {
        return lastCodes.get(mobile + "|" + type);
    }

    /** Register and login codes: the first per hour is free, a repeat needs a solved captcha (used up here). */
    boolean captchaNeeded(String mobile, int type, long now) {
        Long last = lastSends.get(mobile + "|" + type);
        if ((type != 1 && type != 2) || last == null || now - last > 60 * MINUTE) {
            return false;
        }
        Long pass = captchaPasses.remove(mobile);
        return pass == null || now > pass;
    }

    String newCaptcha(String mobile, long now) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 4; k++) {
            sb.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(mobile, new Code(sb.toString(), now + CODE_TTL));
        return sb.toString();
    }

    String captcha(String mobile) {
        Code c = captchas.get(mobile);
        return c == null ? null : c.text();
    }

    /** One try per image: right or wrong, the app loads a new one. */
    boolean checkCaptcha(String mobile, String text, long now) {
        Code c = captchas.remove(mobile);
        boolean ok = c != null && now <= c.expires() && c.text().equalsIgnoreCase(text);
        if (ok) {
            captchaPasses.put(mobile, now + CODE_TTL);
        }
        return ok;
    }

    // ---- the loan life cycle ----

    void message(User u, String title, String summary, long now) {
        u.messages.add(new Message(newId(), title, summary, now));
        u.tabs[3]++;
    }

    /** The loan intention; the first one opens the application. */
    void apply(User u, int amount, String purpose, long now) {
        u.intention = 1;
        u.applyAmount = amount;
        u.purpose = purpose;
        if (u.status.isEmpty()) {
            boolean started = u.idcard != null || u.basic != null || u.contacts != null;
            setStatus(u, started ? "DATAING" : "DATA", "借款申请已创建", "请完成身份认证、基本信息与联系人", now);
        }
    }

    /** A KYC part was saved: its review finding is cleared and the application counts as being filled in. */
    void kycSaved(User u, String part) {
        u.errors.remove(part);
        if ("DATA".equals(u.status)) {
            u.status = "DATAING";
        }
    }

    /** A new state, logged as a progress step and a message; STEPPED states get their due time. */
    void setStatus(User u, String status, String title, String desc, long now) {
        u.status = status;
        Loan loan = u.loans.isEmpty() ? null : u.loans.get(u.loans.size() - 1);
        Card card = u.mainCard();
        u.progress.add(o("status", title, "desc", desc, "progressTime", format(now),
                "period", loan == null || loan.current() < 0 ? 0 : loan.current() + 1,
                "isRepayment", REPAY_STATES.contains(status) || "REPAYMENTING".equals(status),
                "isModify", "REFUSE".equals(status),
                "bankinfo", o("bankname", card == null ? "" : Catalog.bankName(card.bankcode()), "banknumber", card == null ? "" : card.number())));
        message(u, title, desc, now);
        u.tabs[0]++;
        u.stepDue = autoStepMillis >= 0 && STEPPED.contains(status) ? now + autoStepMillis : 0;
    }

    /** Applies what time has done: a due automatic step, an overdue period, an expired questionnaire. */
    void refresh(User u, long now) {
        if (u.stepDue > 0 && now >= u.stepDue) {
            step(u, now);
        }
        Loan loan = u.loan();
        if (loan != null && "REPAYMENT".equals(u.status) && loan.overdue(now)) {
            setStatus(u, "OVERDUE", "已逾期", "第" + (loan.current() + 1) + "期已逾期，请尽快还款", now);
        } else if (loan != null && "OVERDUE".equals(u.status) && !loan.overdue(now)) {
            u.status = "REPAYMENT";
        }
        if ("ASKING".equals(u.askStatus) && now > u.askDeadline) {
            u.askStatus = "EXPIRED";
        }
    }

    /** The server-side step after the user's state: review, payout, settlement, deduction, a month passing, or the credit line's term. */
    boolean step(User u, long now) {
        Loan loan = u.loan();
        if (lacksLoan(u, loan)) {
            return false;
        }
        switch (u.status) {
            case "APPROVALING":
                review(u, now);
                return true;
            case "WITHDRAWING":
                loan.disburse(now);
                u.deducted = false;
                setStatus(u, "REPAYMENT", "放款成功", "到账" + money(loan.amount - loan.fee()) + "元，请按期还款", now);
                return true;
            case "REPAYMENTING":
                settle(u, loan, now);
                return true;
            case "DEDUCTING":
                u.deducted = true;
                setStatus(u, "WITHDRAWAL", "服务费扣款成功", "额度已恢复", now);
                return true;
            case "WITHDRAWAL":
                u.creditExpires = now - 1;
                message(u, "额度已过期", "激活额度后可继续提现", now);
                return true;
            default:
                if (loan != null && REPAY_STATES.contains(u.status)) {
                    loan.age();
                    refresh(u, now);
                    return true;
                }
                return false;
        }
    }

    /** The failing branch of the same step: refusal, payout failure, repayment or deduction failure. */
    boolean fail(User u, String reason, long now) {
        Loan loan = u.loan();
        if (lacksLoan(u, loan)) {
            return false;
        }
        switch (u.status) {
            case "APPROVALING":
                refuse(u, "other", reason, now);
                return true;
            case "WITHDRAWING":
                loan.state = "FAILED";
                setStatus(u, "WITHDRAWFAIL", "放款失败", reason, now);
                return true;
            case "REPAYMENTING":
                loan.repaying = null;
                setStatus(u, "REPAYMENTFAIL", "还款失败", reason, now);
                return true;
            case "DEDUCTING":
                setStatus(u, "DEDUCTFAIL", "服务费扣款失败", reason, now);
                return true;
            default:
                return false;
        }
    }

    /** A payout or repayment state set by an operator without the loan behind it. */
    private static boolean lacksLoan(User u, Loan loan) {
        return loan == null ? Set.of("WITHDRAWING", "REPAYMENTING").contains(u.status)
                : "REPAYMENTING".equals(u.status) && loan.repaying == null;
    }

    /** Adult applicants up to 60 who applied in person get their applied amount as the credit line. */
    void review(User u, long now) {
        int age = u.idcard == null ? 0 : age(u.idcard.getString("cardno"), now);
        boolean inPerson = u.answers == null || u.answers.stream().noneMatch(a -> a instanceof JSONObject
                && "Q3".equals(((JSONObject) a).getString("bocquestioncode")) && "A2".equals(((JSONObject) a).getString("bocanswercode")));
        if (age < 18 || age > 60) {
            refuse(u, "idcard", "年龄不符合借款要求", now);
        } else if (!inPerson) {
            refuse(u, "other", "借款需本人申请", now);
        } else {
            u.creditLimit = Math.max(Catalog.MIN_AMOUNT, Math.min(Catalog.MAX_AMOUNT, u.applyAmount / 100 * 100));
            u.creditExpires = now + CREDIT_TTL;
            u.showApproved = true;
            u.errors.clear();
            setStatus(u, "WITHDRAWAL", "审核通过", "授信额度" + (int) u.creditLimit + "元", now);
        }
    }

    void refuse(User u, String part, String reason, long now) {
        u.errors.put(part, reason);
        setStatus(u, "REFUSE", "审核未通过", reason, now);
    }

    void startReview(User u, long now) {
        u.askStatus = "ASKING";
        u.askDeadline = now + DAY;
        u.answers = null;
        setStatus(u, "APPROVALING", "资料审核中", "请完成问卷，审核结果将通过消息通知", now);
    }

    void settle(User u, Loan loan, long now) {
        for (int k : loan.repaying) {
            loan.paid[k] = now;
        }
        loan.repaying = null;
        if (loan.current() < 0) {
            loan.state = "SETTLED";
            setStatus(u, "REPAYMENT_SUCCESS", "借款已结清", "感谢按时还款", now);
        } else {
            setStatus(u, loan.overdue(now) ? "OVERDUE" : "REPAYMENT", "还款成功", "下一期应还" + loan.dueOf(loan.current(), now) + "元", now);
        }
    }

    /** Closes the application (not while money is out): KYC, intention and credit line are dropped. */
    boolean cancelApplication(User u) {
        if (u.loan() != null || Set.of("APPROVALING", "DEDUCTING", "NOSERVICECHARGE", "DEDUCTFAIL").contains(u.status)) {
            return false;
        }
        u.status = "";
        u.intention = 0;
        u.idcard = null;
        u.basic = null;
        u.contacts = null;
        u.face = "";
        u.errors.clear();
        u.creditLimit = 0;
        u.stepDue = 0;
        return true;
    }

    /** What a test or operator sees of a user. */
    JSONObject snapshot(User u) {
        JSONArray loans = new JSONArray();
        for (Loan l : u.loans) {
            loans.add(o("id", l.id, "amount", l.amount, "periods", l.periods, "state", l.state,
                    "paidPeriods", Arrays.stream(l.paid).filter(t -> t != 0).count()));
        }
        JSONArray cards = new JSONArray();
        for (Card c : u.cards) {
            cards.add(o("id", c.id(), "bankcode", c.bankcode(), "number", c.number(), "type", c.type(), "main", c == u.mainCard()));
        }
        return o("id", u.id, "mobile", u.mobile, "status", u.status, "askStatus", u.askStatus,
                "intentionStatus", u.intention, "applyAmount", u.applyAmount, "creditLimit", u.creditLimit,
                "passwordSet", !u.password.isEmpty(), "cashPasswordSet", !u.cashPassword.isEmpty(),
                "idcard", u.idcard, "basic", u.basic, "contacts", u.contacts, "face", u.face, "errors", u.errors,
                "cards", cards, "loans", loans, "messages", u.messages.size(), "unread", u.unread(),
                "push", u.push, "device", u.device, "gps", u.gps, "agreementVisits", new ArrayList<>(u.agreementVisits), "flags", new LinkedHashMap<>(u.flags));
    }
}
