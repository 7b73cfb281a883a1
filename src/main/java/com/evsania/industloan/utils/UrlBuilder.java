/*
 * Builds page URLs with extra query parameters. buildUrl either removes the marker "hsinaif=third"
 * and returns the URL with nothing added, or appends the session token and user id when logged in,
 * then client and device fields and a timestamp. buildCountdownUrl and buildWithdrawUrl append
 * their own parameters after "?", or after "&" when the URL already has a "?". buildWithdrawUrl
 * falls back to buildUrl when no record is given.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.config.ClientInfo;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.model.LoanRecord;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.util.StringUtils;

public class UrlBuilder {

    /**
     * app 进入某页面 请求的对应 url 添加上必要 token等
     */
    public static String buildUrl(String rawUrl) {
        String builtUrl;

        if(StringUtils.isEmpty(rawUrl)) return null;

        // Marker removal depends on its neighbours: "a?hsinaif=third&x=1" drops the marker and the
        // "&" after it to give "a?x=1", "a?hsinaif=third" drops "?" and the marker to give "a",
        // and "a?x=1&hsinaif=third" drops the "&" before it to give "a?x=1".
        final String hlq = "hsinaif=third";
        if (rawUrl.contains(hlq)) {
            int index = rawUrl.indexOf(hlq);
            StringBuilder sb = new StringBuilder(rawUrl.trim());
            if(String.valueOf(rawUrl.charAt(index - 1)).equals("?")){
                if(((rawUrl.contains(hlq) && (index + hlq.length()) < rawUrl.length()))) {
                      sb.replace(index, index + hlq.length()+1 , "");
                }else {
                      sb.replace(index-1, index + hlq.length() , "");
                }

            } else {
                sb.replace(index-1, index + hlq.length() , "");
            }
            return sb.toString();
        }
        String joinChar = "?";
        if(rawUrl.contains(joinChar)) joinChar = "&";


        UserInfo info = UserContext.getCurrentUser();

        StringBuilder sb = new StringBuilder(rawUrl.trim());
        // A URL that already has token= gets no second token. Both branches end with a join
        // character, so channel follows directly: a logged-in "h/p" becomes
        // "h/p?token=T&fromUserId=U&channel=...".
        if(UserContext.isLoggedIn() && !rawUrl.contains("token=")){
            sb.append(joinChar);
            sb.append("token=").append(info.getToken()).append("&fromUserId=").append
                (info.getAccountId()).append("&");
        }else{
            sb.append(joinChar);
        }
        builtUrl = sb.append("channel=").append(ClientInfo.Fields
                .channel).append("&appVersion=").append(ClientInfo.Fields.appVersion)
                .append("&mjbName=")
                .append(AppConfig.appName)
                .append("&deviceType=")
                .append(AppConfig.deviceType)
                .append("&deviceId=")
                .append(AppConfig.deviceId)
                .append("&timestamp=")
                .append(System.currentTimeMillis()).toString();

        return builtUrl;
    }

    /**
     * 进入提款倒计时页面
     */
    public static String buildCountdownUrl(String url, boolean isCountdown, String messtext){
        if(StringUtils.isEmpty(url))return null;
        String joinChar = "?";
        if (url.contains(joinChar)){
            joinChar = "&";
        }
        StringBuffer sb = new StringBuffer(url.trim());
        sb.append(joinChar);
        // The boolean is appended as true or false; only messtext is URL-encoded.
        sb.append("iscountdown=").append(isCountdown);
        String mesStr = StringUtils.urlEncode(messtext);
        sb.append("&messtext=").append(mesStr);
        return sb.toString();

    }
    //进入提现
    public static String buildWithdrawUrl(String url, LoanRecord
            record){
        if(StringUtils.isEmpty(url))return null;
        String joinChar = "?";
        if (url.contains(joinChar)) joinChar = "&";
        // With no record, only the common parameters from buildUrl are added.
        if(record==null) return buildUrl(url);

        StringBuffer sb = new StringBuffer(url.trim());
        // Query names differ from record fields: title goes out as content, rate as applyAmount,
        // message as bankLogo, url as bankName, and description as bankNumber.
        sb.append(joinChar);

        // The text fields are URL-encoded; enabled, rate and count are appended as they are.
        sb.append("isDayWithdraw=")
                .append(record.enabled)
                .append("&content=") //申请中文案
                .append(StringUtils.urlEncode(record.title))
                .append("&applyAmount=") //申请额度
                .append(record.rate)
                .append("&bankLogo=") //银行 logo
                .append(StringUtils.urlEncode(record.message))
                .append("&bankName=") //银行 名称
                .append(StringUtils.urlEncode(record.url))
                .append("&bankNumber=") //银行卡 号
                .append(StringUtils.urlEncode(record.description))
                .append("&periods=")//借款期数 多少期
                .append(record.count);
        // Unlike buildUrl, no token, device fields or timestamp are added here.
        return sb.toString();
    }
}
