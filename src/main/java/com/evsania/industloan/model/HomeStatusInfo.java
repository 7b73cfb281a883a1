/*
 * Serializable snapshot of a user's home-page loan state, with top-level codes and flags plus one
 * nested object per stage: pre-review, refusal, data entry, withdrawal, withdrawal in progress and
 * repayment. The nested classes are static, Serializable and hold only public fields, with no
 * methods, so nothing here ties status or subStauts to which stage object is filled. Each stage
 * object field and showNextMap start as null, so readers must check for null before reading a
 * stage's fields.
 */
package com.evsania.industloan.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeStatusInfo implements Serializable {

    /**
     * Kept as a string, unlike the int status codes below, so no range is enforced here.
     */
    public String askStatus;

    /**
     * 当前用户可用额度
     */
    public double money;

    /**
     * 申请是否结束
     */
    public boolean isCreditExpired;

    /**
     * 1-没有申请 2-申请中 3-还款中 4-提现中
     * 5-贷超借款被拒 6-自有借款被拒 7-贷后借款重新申请中
     */
    public int status = 1;

    /**
     * 0-初始化 1-借款被拒:初始化（半年前借款被拒）; 2-借款被拒:信息录入; 3-借款被拒:等待验证 4-借款被拒:预审中 5-借款被拒:确认提交 6-借款被拒:等待审核
     * 1-初始化 //void 2-借款被拒:确认提交
     * 1-初始化 //void 2-授信被拒:预审中
     * 1-初始化 //void 2-贷后借款:初始化（上次借款成功，第二天进入申请页面）; 3-贷后借款:信息录入; 4-贷后借款:等待验证 5-贷后借款:预审中 6-贷后借款:确认提交 7-贷后借款:等待审核
     * 1-授信被拒:初始化//void 2-授信被拒:预审中 //void 3-授信被拒:预审结束
     * 1-贷后重新申请等待验证234
     * 1-N天前的授信成功者 //void 2-N天前的授信成功者 提现处理中 3-N天前的授信成功者 4-N天前的授信成功者 5-N天前的授信成功者审核成功 6-N天前的授信成功者审核失败
     * 1-如果成功，失败（流程：确认提交-》预审中-》预审失败）
     * 1-如果成功，失败（流程：预审中-》预审失败）
     * 1-如果第二天进入（流程：确认提交-》等待探测-》预审中-》预审成功）
     * 1-进行身份验证 2-基本信息录入
     */
    public int subStauts = 1;


    /**
     * 引导分享显示 1 显示 0不显示
     */
    public int isComment;

    public boolean istick;
    /**
     * 是否为两次预审后，多扣费并走通过流程
     */
    public boolean ismorecap;
    /**
     * 当前授信额度是否是临时调整的额度，用于艺术品客户端申请和变更显示不同的签章页面
     */
    public boolean isTempFull;

    /**
     * 面审
     */
    public boolean facelimt;

    //用户是否添加过银行卡
    public boolean isUserAddBankCardBeforeVersion1_1;

    /**
     * This and the following stage objects are not created by default; each is null until
     * assigned.
     */
    public Prep prep;

    public Fefuse fefuse;

    public Dataing dataing;

    public WithDrawal withDrawal;

    public WithDrawalIng withDrawalIng;

    public Repayment repayment;

    /**
     * Maps a string key to a ShowNext entry; the map itself is null until assigned.
     */
    public Map<String, ShowNext> showNextMap;

    /**
     * Same name and int type as the field in UserInfo, but the two fields are separate and not
     * synced by any code here.
     */
    public int intentionStatus;



    /**
     * Refusal-stage details; isDataing and destroyflag are written out as false, which is the same
     * as the boolean default.
     */
    public static class Fefuse implements Serializable {
        // 失败
        public boolean twopiece;
        public boolean isDataing = false;
        /**
         * Each ErrorInfo holds a status code, a restriction type, a message and its own list of
         * ErrorDetailInfo code and description pairs.
         */
        public List<ErrorInfo> errorList;
        public String maintip;
        public String masktip;
        public String applyurl;
        public String expecttime;
        /**
         * Time values in this class are kept as strings, so no parsing or time-zone handling
         * happens here.
         */
        public String applytime;
        public boolean isModify ;
        public String servicetime;
        //是否倒计时
        public boolean iscountdown;
        //下载地址
        public String apkFileUrl;

        //是否作废
        public boolean destroyflag = false;

        public String reapplyh5url;

        //引流
        public String askIndexUrl;
        public String diversionUrl;

        /**
         * 放款后分享期将用户的基本平台限制信息，需要跳转到首页
         */
        public boolean needAskInLoan;
    }

    /**
     * The countdown is a long, while the commit and pre-review times are strings.
     */
    public static class Prep implements Serializable {
        public long countdowntime;
        public String committime;
        public String pretime;
    }

    /**
     * Per-step completion flags for data entry, all false by default, plus the applied amount as a
     * double.
     */
    public static class Dataing implements Serializable {
        public boolean isVivoFaceFinish;
        public boolean isIdCardFinish;
        public boolean isContactFinish;
        public boolean isBankFinish;
        public boolean isAddressFinish;
        public double applyamount;
    }

    /**
     * Details for a withdrawal that has not yet happened; isDayWithdraw is the only field here set
     * to true, and every other boolean starts false.
     */
    public static class WithDrawal implements Serializable {
        //未提现状态
        public boolean iscostagree;
        public boolean isDayWithdraw =true;
        public double creditline;
        public double feeamount;
        public String bankName;
        public String bankkNumber;
        public String bankLogo;
        public String content;
        public String notWithrawRamark;
        // null 没传值 1 不能提现 2能提现
        public String isWithraw;

        /**
         * Int with no meaning stated in this class; the comment on Repayment.openmode applies only
         * to that field.
         */
        public int openmode;
        public String errormsg;

        public boolean showSuccess;
        //审核借款不成功
        public boolean showWithdrawFail;
        public boolean showDeductSuccess;

        public String wathdrawpromoteurl;
        public String withdrawfailtip;
    }


    /**
     * Withdrawal-in-progress details: money values are doubles, times are strings, and
     * periodnumber is an int count.
     */
    public static class WithDrawalIng implements Serializable {
        public double creditline;
        public double installAmount;
        public String bankName;
        public String bankkNumber;
        public String bankLogo;
        public String repaytime;
        public double applyamount;
        public double factamount;
        public double feeamount;
        public int periodnumber;
        public String expecttime;
    }

    /**
     * Repayment details; most amounts are doubles, but interestamount and latefeeamount are
     * strings, so they are passed along as text and not computed.
     */
    public static class Repayment implements Serializable {
        public int repayperiod;
        public String repaytime;
        public double factamount;
        public String bankName;
        public String bankkNumber;
        public String bankLogo;
        //借款审核金额
        public double applyamount;
        //实得金额
        public double capitalamount;
        //每日利息
        public String interestamount;
        //手续费
        public double feeamount;

        //最新的还款金额
        public double nowrepayamount;
        //总计还款金额
        public double totalamount;
        //逾期费
        public String latefeeamount;

        public double creditline;
        //是否还款
        public int issuccecc;
        public boolean iscandebit;
        public boolean isoverdueing;
        //借款申请编号
        public String repaymentID;
        //借款时间
        public String loantime;
        //当前借款期数
        public int periodnum;
        //展示还款成功
        public boolean showSuccess;
        public boolean showRepaymentFail;
        //还款失败原因
        public String errormsg;
        /**
         * Three more message strings that sit beside errormsg; no code here relates them to one
         * another.
         */
        public String errormsgA;
        public String errormsgB;
        public String errormsgC;
        //全部借款失败
        public String errormsgAll;
        /**
         * openmode: 0 url , 1 原生
         * url //还款页面
         */
        public int openmode;
        public String content;
        //是否在两周内
        public boolean isDayRepayment = true;
        //多期还款，当前天数
        public int diffcount;
        //多期客户端上的部分需要轮询的标志
        public boolean isSuccessFeeamount;
        public String expecttime;

        public double surplusAmount;
    }

    /**
     * The value type of showNextMap: an int type, a URL, a title and an isfull flag.
     */
    public static class ShowNext implements Serializable {
        public int type;
        public String url;
        public String title;
        public boolean isfull;
    }

}
