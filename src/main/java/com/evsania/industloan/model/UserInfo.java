/*
 * Serializable profile and session record for a logged-in user: ids, token and expiry, contact and
 * identity details, membership type, counters, several status flags and reward-related fields.
 * Every field is public, and only three getters exist.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

    public String id;

    public String accountId;

    public String token;

    /**
     * Kept as a long with no unit shown; compare it with a time of the same unit.
     */
    public long tokenExpire;

    public String username;

    public String mobile;

    public String headimgUrl;

    public String headimgId;

    public String headimgThumbnailUrl;

    public String idcard;

    public int sex;

    public String nickname;

    public String realname;

    public String city;

    /**
     * 0无会员
     * 1 普通会员
     * 2 vip会员
     * 3 金牌
     * 4 钻石
     */
    public int usertype;

    public int messagecount;

    public int invitedcount;

    public double totalincome;

    public int status;

    public String createtime;

    public String updatetime;

    public String remark;

    public String videoId;
    /**
     * 人脸视频认证新增，用户申请后，返回一份带参数的url。app提示消息由后台返回(String)
     * 用户确认，输入url，展示h5（WebActivity）
     */
    public String zmxyAuthUrl;

    public String txxyAuthUrl;

    /**
     * A long count or time with no unit stated here.
     */
    public long timeChangeBankNum;
    //变更手机号的状态:0是已申请未审核;  1是审核成功;  2是审核失败
    public int changephoneflag;
    //支付密码标志 1：有 0:无
    public  int cashpassflag;

    public String carriercode;
    //登陆密码标志 1:有  0:无
    public int passwordflag;

    /**
     * 意向单
     */
    public int intentionStatus;
    /**
     * 登录后标识是否展示领取红包
     */
    public int redbagIsShow;
    /**
     * 红包url
     */
    public String redbagUrl = "";
    /**
     * 红包总数
     */
    public int redbagTotal;

    /**
     * Each getter returns the public field as it is, so direct writes to the field are seen
     * through the getter.
     */
    public String getToken() {
        return this.token;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getMobile() {
        return this.mobile;
    }

}
