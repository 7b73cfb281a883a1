/*
 * Turns server responses, wrapped as ResultItem trees, into the app's local state: the signed-in
 * user, the startup configuration, the home-screen status and the home configuration.
 * saveAppConfig is the widest path. It takes the startup response, or the bundled "data" asset
 * when that response is empty, and spreads it across DataCache entries, PreferenceStore keys,
 * static AppConfig and ApiConfig fields, and record tables that are mostly cleared and rewritten.
 * It ends by calling saveTabs, saveAreaList and parseHomeConfig. parseHomeStatus turns the home
 * status string into a numeric code on HomeStatusInfo, hands work to saveDataingInfo,
 * saveRepaymentInfo and parseErrorList, and caches both the raw JSON and the parsed result.
 * Per-user rows are keyed by the account id that UserContext.getCurrentUser() returns when the
 * call runs.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AddressUserRecord;
import com.evsania.industloan.dao.AdvertRecord;
import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.dao.CashPurposeRecord;
import com.evsania.industloan.dao.ContactRecord;
import com.evsania.industloan.dao.ForceMsg;
import com.evsania.industloan.dao.HelpTypeRecord;
import com.evsania.industloan.dao.IDCardUserRecord;
import com.evsania.industloan.dao.IncomeTypeRecord;
import com.evsania.industloan.dao.IndivmtritalRecord;
import com.evsania.industloan.dao.IntentionListRecord;
import com.evsania.industloan.dao.LivingBodyUserRecord;
import com.evsania.industloan.dao.MediaRecord;
import com.evsania.industloan.dao.NoticeRecord;
import com.evsania.industloan.dao.OperationsAdRecord;
import com.evsania.industloan.dao.RecommendRecord;
import com.evsania.industloan.dao.TabRecord;
import com.evsania.industloan.helper.BooleanCallback;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.ErrorDetailInfo;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.PeriodInfo;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.statissdk.tracking.StatisApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户数据保存类
 */
public class AppDataParser {

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(DynaCommonResult result) {
        //token信息
        ResultItem resultItem = result.data;
        // The token and its expiry are read from the top level of result.data. Every profile field
        // below comes from the nested "data" object, so the session and the profile arrive at two
        // different depths of the same response.
        String token = resultItem.getString("token");
        long tokenExpire = resultItem.getLong("token_expire");
        //user信息
        ResultItem userItem = (ResultItem) resultItem.get("data");
        // Nothing maps server keys to UserInfo automatically. A new profile field has to be read
        // here and then copied onto userInfo below, or it is silently dropped.
        String id = userItem.getString("id");
        String accountId = userItem.getString("accountid");
        String city = userItem.getString("city");
        String createtime = userItem.getString("createtime");
        String idcard = userItem.getString("idcard");
        String username = userItem.getString("username");
        String nickname = userItem.getString("nickname");
        String realname = userItem.getString("realname");
        String mobile = userItem.getString("mobile");
        String remark = userItem.getString("remark");
        // sex, status and usertype are plain int codes. They are stored exactly as the server
        // sends them, with no range check.
        int sex = userItem.getInt("sex");
        int status = userItem.getInt("status");
        int usertype = userItem.getInt("usertype");
        String headimgid = userItem.getString("headimgid");
        String headimgoriginalurl = userItem.getString("headimgoriginalurl");
        String headimgthumbnailurl = userItem.getString("headimgthumbnailurl");
        String videoId = userItem.getString("videoId");

        // passwordflag, cashpassflag and changephoneflag are stored as received ints, not as
        // booleans, so readers compare them against whatever values the server uses.
        int passwordflag = userItem.getInt("passwordflag");
        int cashpassflag = userItem.getInt("cashpassflag");
        int messageCount = userItem.getInt("messagecount");
        String carriercode = userItem.getString("carriercode");
        double totalincome = userItem.getDouble("totalincome");
        int intentionStatus = userItem.getInt("intentionStatus");
        int invitedcount = userItem.getInt("invitedcount");
        int changephoneflag = userItem.getInt("changephoneflag");

        // Both authorisation URLs are copied through unchanged. They may be empty when the server
        // omits them.
        String zmxyAuthUrl = userItem.getString("zmxyAuthUrl");
        String txxyAuthUrl = userItem.getString("txxyAuthUrl");

        // 红包
        //判断redbagInfo  不存在就不进行处理
        int isShow = 0;
        // The red-bag values start at 0, 0 and null. They stay at these defaults, and reach
        // UserInfo that way, whenever redbagInfo is absent.
        int total = 0;
        String url = null;
        // redbagInfo is first probed as a string. Only when that is non-empty is it cast and read
        // as a nested object, so a missing key never reaches the cast.
        if (StringUtils.isNotEmpty(userItem.getString("redbagInfo"))) {
            ResultItem redbagInfo = (ResultItem) userItem.get("redbagInfo");
            total = redbagInfo.getInt("total");
            url = redbagInfo.getString("url");
            isShow = redbagInfo.getInt("isShow");
        }

        // Three server keys arrive under different field names: headimgoriginalurl goes to
        // headimgUrl, headimgthumbnailurl to headimgThumbnailUrl, and messagecount to
        // messagecount.
        UserInfo userInfo = new UserInfo();
        userInfo.accountId = accountId;
        userInfo.city = city;
        userInfo.createtime = createtime;
        userInfo.headimgId = headimgid;
        userInfo.headimgUrl = headimgoriginalurl;
        userInfo.headimgThumbnailUrl = headimgthumbnailurl;
        userInfo.id = id;
        userInfo.idcard = idcard;
        userInfo.mobile = mobile;
        userInfo.nickname = nickname;
        userInfo.realname = realname;
        userInfo.remark = remark;
        userInfo.username = username;
        userInfo.usertype = usertype;
        userInfo.sex = sex;
        userInfo.status = status;

        // The session token is stored on the same UserInfo object as the profile, so the single
        // UserContext.saveUser call below persists both together.
        userInfo.token = token;
        userInfo.tokenExpire = tokenExpire;
        userInfo.videoId = videoId;
        userInfo.passwordflag = passwordflag;
        userInfo.cashpassflag = cashpassflag;
        userInfo.messagecount = messageCount;
        userInfo.carriercode = carriercode;
        userInfo.totalincome = totalincome;
        userInfo.intentionStatus = intentionStatus;
        userInfo.invitedcount = invitedcount;
        userInfo.changephoneflag = changephoneflag;
        userInfo.zmxyAuthUrl = zmxyAuthUrl;
        userInfo.txxyAuthUrl = txxyAuthUrl;
        userInfo.redbagIsShow = isShow;
        userInfo.redbagTotal = total;
        userInfo.redbagUrl = url;

        //保存用户信息
        UserContext.saveUser(userInfo);
    }

    /**
     * 解析版本信息对象
     *
     * @param item 原始数据
     * @return 版本信息对象
     */
    public static VersionInfo parseVersionInfo(ResultItem item) {
        // Values are read in key order but passed to the VersionInfo constructor in a different
        // order. downloadurl comes before updatedesc, and updatetime goes last. Any change on
        // either side must keep the two orders in step.
        String versionno = item.getString("versionno");
        String versionname = item.getString("versionname");
        String update_desc = item.getString("updatedesc");
        String downloadurl = item.getString("downloadurl");
        String update_time = item.getString("updatetime");
        // updateforce, deviceType and promptrate are read as ints and handed to VersionInfo
        // without interpretation.
        int updateforce = item.getInt("updateforce");
        int deviceType = item.getInt("deviceType");
        int promptrate = item.getInt("promptrate");
        return new VersionInfo(versionno, versionname, downloadurl, update_desc, updateforce, deviceType, promptrate, update_time);
    }

    /**
     * 保存应用程序配置数据
     *
     * @param result 配置数据
     */
    public static void saveAppConfig(DynaCommonResult result) {
        // isOffline becomes true only after the bundled "data" asset has been read and parsed. It
        // is passed on to saveAreaList, which then refuses to overwrite an area table that already
        // has rows.
        boolean isOffline = false;
        // A null response and a response without data both fall back to the bundled asset. The new
        // DynaCommonResult only replaces the local reference, so the caller's object is not
        // modified.
        if (result == null || result.data == null) {
            result = new DynaCommonResult();
            //如果在线获取数据为空，则读取assets中data文件内容
            InputStream data = null;
            try {
                // The asset must have the same shape as a live response, with its payload under a
                // nested "data" key, because everything below reads it that way.
                data = PreferenceStore.getContext().getAssets().open("data");
                String data_result = FileHelper.readStream(data, "UTF-8");
                JSONObject json = new JSONObject(data_result);
                result.data = new ResultItem(json);
                isOffline = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, whether reading succeeded or failed.
                SignUtil.closeQuietly(data);
            }
        }

        // This guard covers the one case where neither the server nor the asset produced data. In
        // that case no cache, preference or table is touched.
        if (result.data == null) return;

        // Every section below reads from this nested object. The sections run strictly in order,
        // so an exception in one section stops all the sections after it.
        ResultItem returnItem = (ResultItem) result.data.get("data");
        //保存更新版本信息
        ResultItem updateinfo_content = (ResultItem) returnItem.get("updateinfo");
        // The version info is only cached in memory under UPDATE_VERSION_INFO. When updateinfo is
        // absent, the earlier cache entry is left as it was.
        if (updateinfo_content != null) {
            VersionInfo versionInfo = parseVersionInfo(updateinfo_content);
            DataCache.getInstance().put("UPDATE_VERSION_INFO", versionInfo);
        }

        //读取首页展示数据
        if (StringUtils.isNotEmpty(returnItem.getString("showConfig"))) {
            // showConfig is probed as a string before it is read as an object. Only showmodel 2
            // stores currenturl under homeUrl_init. Any other model leaves an earlier value in
            // place.
            ResultItem showConfig = (ResultItem) returnItem.get("showConfig");
            if (showConfig != null) {
                int showModel = showConfig.getInt("showmodel");
                if (showModel == 2) {
                    String currenturl = showConfig.getString("currenturl");
                    DataCache.getInstance().put("homeUrl_init", currenturl);
                }
            }
        }

        //获取广告
        ResultItem advert = (ResultItem) returnItem.get("advert");
        // welcome entries use lowercase keys (adverttype, adverturl, opencontent, openmode,
        // publishtime), while hometop entries use camel case (advertType, advertUrl, openContent,
        // openMode, publishTime). The two loops therefore read different keys.
        List<ResultItem> advertlist = advert.getItems("welcome");

        List<AdvertRecord> advertRecordList = new ArrayList<AdvertRecord>();
        //获取启动欢迎类型
        if (advertlist != null) {
            for (ResultItem item : advertlist) {
                // loginstatus is read the same way in both loops. Per the inline note, 1 means the
                // ad needs a login to show and 0 means it does not.
                int adverttype = item.getInt("adverttype");
                String adverturl = item.getString("adverturl");
                String content = item.getString("content");
                String opencontent = item.getString("opencontent");
                int openmode = item.getInt("openmode");
                int priority = item.getInt("priority");
                String publishtime = item.getString("publishtime");
                //是否需要登录才能展示广告   1需要登录才能展示  0不需要登录
                int isLogin = item.getInt("loginstatus");
                // Welcome ads get 1 as the eighth constructor argument and hometop ads get 2. Both
                // get 0 as the last argument, the same value the delete below uses for this group.
                AdvertRecord record = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority, publishtime, 1, isLogin, 0);
                advertRecordList.add(record);
            }
        }

        //获取首页广告
        List<ResultItem> topList = advert.getItems("hometop");
        if (topList != null) {
            for (ResultItem item : topList) {
                int adverttype = item.getInt("advertType");
                String adverturl = item.getString("advertUrl");
                String content = item.getString("content");
                String opencontent = item.getString("openContent");
                int openmode = item.getInt("openMode");
                int priority = item.getInt("priority");
                String publishtime = item.getString("publishTime");
                //是否需要登录才能展示广告   1需要登录才能展示  0不需要登录
                int isLogin = item.getInt("loginstatus");
                AdvertRecord record = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority, publishtime, 2, isLogin, 0);
                advertRecordList.add(record);
            }
        }

        //广告数据清除
        AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(0));
        // The rows matched by "isLogin = ?" with 0 are removed even when the server sent no ads,
        // so an empty advert section empties this group. saveInTx is skipped only for an empty
        // list.
        if (advertRecordList.size() > 0) {
            AdvertRecord.saveInTx(advertRecordList);
        }

        //新首页广告
        if (StringUtils.isNotEmpty(returnItem.getString("newadvert"))) {
            // The newadvert group is built like hometop but with 2 as the last argument and its
            // own delete value of 2. It is replaced separately. When newadvert is absent, this
            // group is left untouched.
            ResultItem newadvert = (ResultItem) returnItem.get("newadvert");
            List<ResultItem> bighometopList = newadvert.getItems("bighometop");
            List<AdvertRecord> topadvertRecordList = new ArrayList<AdvertRecord>();
            if (bighometopList != null) {
                for (ResultItem item : bighometopList) {
                    int adverttype = item.getInt("advertType");
                    String adverturl = item.getString("advertUrl");
                    String content = item.getString("content");
                    String opencontent = item.getString("openContent");
                    int openmode = item.getInt("openMode");
                    int priority = item.getInt("priority");
                    String publishtime = item.getString("publishTime");
                    //是否需要登录才能展示广告   1需要登录才能展示  0不需要登录
                    int isLogin = item.getInt("loginstatus");
                    // parseHomeStatus handles a third hometop group, with value 1. The three
                    // groups use 0, 2 and 1, so each block clears only the rows for its own value.
                    AdvertRecord record = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority, publishtime, 2, isLogin, 2);
                    topadvertRecordList.add(record);
                }
            }
            //广告数据清除
            AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(2));
            if (topadvertRecordList.size() > 0) {
                AdvertRecord.saveInTx(topadvertRecordList);
            }
        }

        // 将启动接口返回的地址保存并替换
        ResultItem api_all_url = (ResultItem) returnItem.get("api_all_url");
        // A base URL is applied only when it is non-empty, so a blank value keeps the earlier one.
        // api_file_url and api_api_url update ApiConfig at once and are also persisted.
        // api_usercenter_url is only persisted.
        if (api_all_url != null) {
            String api_file_url = api_all_url.getString("api_file_url");
            if (!StringUtils.isEmpty(api_file_url)) {
                ApiConfig.getInstance().setFileBaseUrl(api_file_url);
                PreferenceStore.put("api_file_url", api_file_url);
            }
            String api_usercenter_url = api_all_url.getString("api_usercenter_url");
            if (!StringUtils.isEmpty(api_usercenter_url)) {
                PreferenceStore.put("api_usercenter_url", api_usercenter_url);
            }
            String api_api_url = api_all_url.getString("api_api_url");
            if (!StringUtils.isEmpty(api_api_url)) {
                // Setting ApiConfig here changes the base URL that later requests in the same
                // process use, not just the value stored for the next launch.
                ApiConfig.getInstance().setApiBaseUrl(api_api_url);
                PreferenceStore.put("api_api_url", api_api_url);
            }

            // Unlike the base URLs above, the statistics URL is stored even when it is empty.
            String statistics_server_url = api_all_url.getString("statistics_server_url");
            PreferenceStore.put("statistics_server_url", statistics_server_url);
            int statistics_server_count = api_all_url.getInt("statistics_server_count", 0);
            // The upload count has a floor of 10. A server value of 3, or a missing key read
            // through the default of 0, becomes 10; a value of 25 passes through unchanged.
            if (statistics_server_count < 10) {
                statistics_server_count = 10;
            }
            // The upload settings go to StatisApi only when api_all_url exists. Without that
            // object, StatisApi keeps its earlier configuration.
            StatisApi.setUploadConfig(statistics_server_url, statistics_server_count);
        }

        //获取公告信息
        List<ResultItem> noticeList = returnItem.getItems("notice_list");
        // Entries with an empty summary are skipped. The notice table is cleared on every call,
        // and a new set is saved only when at least one entry survives. A list of three entries
        // with blank summaries therefore leaves the table empty.
        if (noticeList != null && noticeList.size() > 0) {
            List<NoticeRecord> list = new ArrayList<NoticeRecord>();
            boolean isIgnoreDelete = false;
            for (ResultItem item : noticeList) {
                String summary = item.getString("summary");
                if (StringUtils.isEmpty(summary)) continue;
                String url = item.getString("url");
                int type = item.getInt("type");
                list.add(new NoticeRecord(url, summary, type));
                isIgnoreDelete = true;
            }
            //公告清除
            NoticeRecord.deleteAll(NoticeRecord.class);
            if (isIgnoreDelete || list.size() > 0)
                NoticeRecord.saveInTx(list);
        } else {
            //公告清除
            NoticeRecord.deleteAll(NoticeRecord.class);
        }

        // 升级
        ResultItem isUpdateVersion = (ResultItem) returnItem.get("is_update_version");
        // The force message is a single-row table. It is replaced when is_update_version is
        // present and cleared otherwise. A missing promptrate is stored as -1.
        if (isUpdateVersion != null) {
            String content = isUpdateVersion.getString("content");
            String title = isUpdateVersion.getString("title");
            int rate = isUpdateVersion.getInt("promptrate", -1);
            ForceMsg forceMsg = new ForceMsg(content, rate, title);
            ForceMsg.deleteAll(ForceMsg.class);
            ForceMsg.save(forceMsg);
        } else {
            ForceMsg.deleteAll(ForceMsg.class);
        }
        // 推荐卡片
        if (StringUtils.isNotEmpty(returnItem.getString("recommend_card"))) {
            // The recommend card follows the same single-row rule: when the object is present the
            // row is replaced, and when it is absent the row is cleared.
            ResultItem recommend_card = (ResultItem) returnItem.get("recommend_card");
            String title = recommend_card.getString("title");
            String des = recommend_card.getString("des");
            String icon = recommend_card.getString("icon");
            String link = recommend_card.getString("link");
            String linkNew = recommend_card.getString("linknew");
            RecommendRecord record = new RecommendRecord(title, des, icon, link, linkNew);
            RecommendRecord.deleteAll(RecommendRecord.class);
            RecommendRecord.save(record);
        } else {
            RecommendRecord.deleteAll(RecommendRecord.class);
        }

        //SharedPreferences应用配置保存
        ResultItem configItem = (ResultItem) returnItem.get("config");
        // Values from config are written both to static AppConfig fields, for use in the running
        // process, and to PreferenceStore. repayment_feerate falls back to 0.05 and
        // app_is_auditing to 1 when missing. No fallback is passed for max_login_error_num.
        if (configItem != null) {
            AppConfig.maxAttempts = configItem.getInt("max_login_error_num");
            PreferenceStore.put("max_login_error_num", AppConfig.maxAttempts);

            // interestRate is set only on the static field, not written to PreferenceStore, so it
            // holds only for the current process until the next startup call.
            AppConfig.interestRate = configItem.getDouble("repayment_feerate", 0.05);
            PreferenceStore.put("is_app_auditing", configItem.getInt("app_is_auditing", 1));
            PreferenceStore.put("virtual_number_list", configItem.getString("virtual_number_list"));
            PreferenceStore.put("boc_customer_service_line", configItem.getString("boc_customer_service_line"));
            PreferenceStore.put("idcard_username_same", configItem.getString("idcard_username_same"));
        }

        // From here on, each top-level URL or text is written to PreferenceStore without a check,
        // so a key missing from the response overwrites the stored value. is_faq_show is stored as
        // a boolean that is true unless the value is exactly "0", so a missing key also gives
        // true. The tab rows are then rebuilt by saveTabs.
        PreferenceStore.put("helper_center_url", returnItem.getString("helpcenterurl"));
        //保存关于Url
        PreferenceStore.put("about_url", returnItem.getString("abouturl"));
        //获取注册协议
        PreferenceStore.put("register_agreement_url", returnItem.getString("register_agreement_url"));

        // 保存借款协议地址
        PreferenceStore.put("loan_agrennment_url", returnItem.getString("loan_agrennment_url"));
        // 保存资料修改规则地址
        PreferenceStore.put("basicinfo_rule_url", returnItem.getString("basicinfo_rule_url"));

        //默认昵称
        PreferenceStore.put("not_login_nickname", returnItem.getString("not_login_nickname"));
        //利率计算公式链接
        PreferenceStore.put("rate_calculate_url", returnItem.getString("rate_calculate_url"));

        // 保存马上提现的h5
        PreferenceStore.put("get_money_url", returnItem.getString("get_money_url"));

        // 保存我的额度提升的h5
        PreferenceStore.put("creditline_up_url", returnItem.getString("creditline_up_url"));

        // 保存我的收益的h5
        PreferenceStore.put("myincome_url", returnItem.getString("myincome_url"));

        // 保存收益明细的h5
        PreferenceStore.put("income_list_url", returnItem.getString("income_list_url"));

        //是否显示常见问题
        PreferenceStore.put("is_faq_show", !"0".equals(returnItem.getString("is_faq_show")));

        // 保存申请成功的h5
        PreferenceStore.put("apply_success_url", returnItem.getString("apply_success_url"));

        // 保存我的免责声明的h5
        PreferenceStore.put("disclaimer_url", returnItem.getString("disclaimer_url"));

        // 保存邀请列表的h5
        PreferenceStore.put("invited_list_url", returnItem.getString("invited_list_url"));

        // 保存  保密协议
        PreferenceStore.put("secrecy_agreement_url", returnItem.getString("secrecy_agreement_url"));
        //保存  授信协议
        PreferenceStore.put("loan_agren_boc_url", returnItem.getString("loan_agren_boc_url"));
        //保存 我的借款协议
        PreferenceStore.put("loan_agren_my_url", returnItem.getString("loan_agren_my_url"));
        //保存 个人信息真实性承诺书
        PreferenceStore.put("loan_agren_myinfo_url", returnItem.getString("loan_agren_myinfo_url"));
        //保存 一次性还款减免h5地址
        PreferenceStore.put("standard_relief_url", returnItem.getString("standard_relief_url"));
        //保存 红包详情列表url
        PreferenceStore.put("redbagdetail_list_url", returnItem.getString("redbagdetail_list_url"));
        //保存 我的收入弹框
        PreferenceStore.put("my_incom_show", returnItem.getString("my_incom_show"));
        //保存 贷款==> 隐私政策
        PreferenceStore.put("privacy_agreement_url", returnItem.getString("privacy_agreement_url"));
        //保存 贷款===>个人信息真实性承诺书
        PreferenceStore.put("auth_agreement_url", returnItem.getString("auth_agreement_url"));
        //保存 贷款===>互联网金融服务协议
        PreferenceStore.put("service_agreement_url", returnItem.getString("service_agreement_url"));
        //保存版头
        saveTabs(returnItem);

        //各类问题的链接
        ResultItem faqAllUrl = (ResultItem) returnItem.get("faq_all_url");
        // The FAQ and service links are written only when faq_all_url exists. Without it, all
        // eleven stored values stay as they were.
        if (faqAllUrl != null) {
            //失败类型 借款
            PreferenceStore.put("faq_loan_fail_url", faqAllUrl.getString("faq_loan_fail_url"));
            //失败类型 银行卡
            PreferenceStore.put("faq_bankcard_fail_url", faqAllUrl.getString("faq_bankcard_fail_url"));
            //失败类型 还款
            PreferenceStore.put("faq_payback_fail_url", faqAllUrl.getString("faq_payback_fail_url"));
            //关注微信号
            PreferenceStore.put("faq_follow_weixin_url", faqAllUrl.getString("faq_follow_weixin_url"));
            //微信公众号
            PreferenceStore.put("wechatName", faqAllUrl.getString("wechatName"));
            //在线客服
            PreferenceStore.put("service_on_line_url", faqAllUrl.getString("service_on_line_url"));
            //信用报告-银行卡
            PreferenceStore.put("faq_credit_bank_url", faqAllUrl.getString("faq_credit_bank_url"));
            //信用报告-通讯录
            PreferenceStore.put("faq_credit_contact_url", faqAllUrl.getString("faq_credit_contact_url"));
            //信用报告-媒体文件
            PreferenceStore.put("faq_credit_media_url", faqAllUrl.getString("faq_credit_media_url"));
            //信用报告-身份证
            PreferenceStore.put("faq_credit_idcard_url", faqAllUrl.getString("faq_credit_idcard_url"));
            //信用报告-基本信息
            PreferenceStore.put("faq_credit_info_url", faqAllUrl.getString("faq_credit_info_url"));
        }

        //保存 短信上传匹配key
        ResultItem riskManagement = (ResultItem) returnItem.get("risk_management");
        // sms_matching_key is written only when risk_management exists. It takes its value from
        // the riskManagementMsg key.
        if (riskManagement != null) {
            PreferenceStore.put("sms_matching_key", riskManagement.getString("riskManagementMsg"));
        }

        //系统数据配置
        ResultItem bocData = (ResultItem) returnItem.get("system");
        //应用列表最新时间
        String iosAppListTime = bocData.getString("IosAppListTime");
        // The system section is read without a null check. Each list timestamp is stored only when
        // non-empty, so a blank value keeps the earlier timestamp.
        if (!StringUtils.isEmpty(iosAppListTime)) {
            PreferenceStore.put("ios_app_list_time", iosAppListTime);
        }

        //银行列表
        String bankListTime = bocData.getString("banklistTime");
        // The bank timestamp is checked with SignUtil.isEmptyObject, while the other timestamps
        // use StringUtils.isEmpty.
        if (!SignUtil.isEmptyObject(bankListTime)) {
            PreferenceStore.put("bank_list_time", bankListTime);
        }
        List<ResultItem> bankList = bocData.getItems("banklist");
        // Any banklist array, even an empty one, clears and rewrites the bank table; only a
        // missing array keeps the old rows. The delete runs after the list is fully built.
        if (bankList != null) {
            List<BankRecord> list = new ArrayList<BankRecord>();
            for (ResultItem _item : bankList) {
                String bankCode = _item.getString("bankcode");
                String bankName = _item.getString("bankname");
                int orderNo = _item.getInt("orderno");
                String icon = _item.getString("icon");
                BankRecord record = new BankRecord(bankCode, bankName, orderNo, icon);
                list.add(record);
            }
            BankRecord.deleteAll(BankRecord.class);
            BankRecord.saveInTx(list);
        }

        //借款用途数据
        String cashpurposeTime = bocData.getString("cashpurposeTime");
        if (!StringUtils.isEmpty(cashpurposeTime)) {
            PreferenceStore.put("cashpurpose_list_time", cashpurposeTime);
        }
        List<ResultItem> cashpurposeList = bocData.getItems("cashpurpose");
        // Cash purposes use the same rule as banks: a present array, even an empty one, replaces
        // the table.
        if (cashpurposeList != null) {
            List<CashPurposeRecord> list = new ArrayList<CashPurposeRecord>();
            for (ResultItem _item : cashpurposeList) {
                String purposecode = _item.getString("purposecode");
                String purposename = _item.getString("purposename");
                int orderNo = _item.getInt("orderno");
                CashPurposeRecord record = new CashPurposeRecord(purposecode, purposename, orderNo);
                list.add(record);
            }
            CashPurposeRecord.deleteAll(CashPurposeRecord.class);
            CashPurposeRecord.saveInTx(list);
        }

        //地区列表
        saveAreaList(bocData, isOffline);

        //求助类型
        List<ResultItem> helpTypeList = returnItem.getItems("help_type_list");
        // Unlike the surrounding lists, help types come from the top-level data object, not from
        // system. They replace their table whenever the array exists, and 0 is always passed as
        // the second constructor argument.
        if (helpTypeList != null) {
            List<HelpTypeRecord> list = new ArrayList<HelpTypeRecord>();
            for (ResultItem _item : helpTypeList) {
                String helptypeid = _item.getString("helptypeid");
                String typename = _item.getString("typename");
                HelpTypeRecord record = new HelpTypeRecord(helptypeid, 0, typename);
                list.add(record);
            }
            HelpTypeRecord.deleteAll(HelpTypeRecord.class);
            HelpTypeRecord.saveInTx(list);
        }

        // 收入类型 配置数据
        String incomlistTime = bocData.getString("incomlistTime");
        if (!StringUtils.isEmpty(incomlistTime)) {
            PreferenceStore.put("income_list_time", incomlistTime);
        }
        List<ResultItem> incomList = bocData.getItems("incomList");
        // Income types, industries and loan intentions use a stricter rule. Old rows are replaced
        // only when SignUtil.isNotNullOrEmpty accepts the built list, so an empty array keeps the
        // previous rows.
        if (incomList != null) {
            List<IncomeTypeRecord> list = new ArrayList<IncomeTypeRecord>();
            for (ResultItem _item : incomList) {
                int orderno = _item.getInt("orderno");
                String incomeCode = _item.getString("incomeCode");
                String incomeName = _item.getString("incomeName");
                IncomeTypeRecord record = new IncomeTypeRecord(orderno, incomeCode, incomeName);
                list.add(record);
            }
            if (SignUtil.isNotNullOrEmpty(list)) {
                IncomeTypeRecord.deleteAll(IncomeTypeRecord.class);
                IncomeTypeRecord.saveInTx(list);
            }
        }

        // 行业类型 配置数据
        List<ResultItem> indivmtritalList = bocData.getItems("indivmtrital");
        if (indivmtritalList != null) {
            List<IndivmtritalRecord> list = new ArrayList<IndivmtritalRecord>();
            for (ResultItem _item : indivmtritalList) {
                int orderno = _item.getInt("orderno");
                String indcode = _item.getString("indcode");
                String indname = _item.getString("indname");
                // The constructor takes code, name and order, unlike IncomeTypeRecord and
                // IntentionListRecord, which take the order number first.
                IndivmtritalRecord record = new IndivmtritalRecord(indcode, indname, orderno);
                list.add(record);
            }
            if (SignUtil.isNotNullOrEmpty(list)) {
                IndivmtritalRecord.deleteAll(IndivmtritalRecord.class);
                IndivmtritalRecord.saveInTx(list);
            }
        }

        //借款意向 配置数据
        List<ResultItem> intentionpiurposeList = bocData.getItems("intentionpurpose");
        if (intentionpiurposeList != null) {
            List<IntentionListRecord> list = new ArrayList<IntentionListRecord>();
            for (ResultItem _item : intentionpiurposeList) {
                int orderno = _item.getInt("orderno");
                String purposecode = _item.getString("purposecode");
                String purposename = _item.getString("purposename");
                // Intention purposes reuse the purposecode and purposename keys that cash purposes
                // use, but they are read from a different array and stored in their own table.
                IntentionListRecord record = new IntentionListRecord(orderno, purposecode, purposename);
                list.add(record);
            }
            if (SignUtil.isNotNullOrEmpty(list)) {
                IntentionListRecord.deleteAll(IntentionListRecord.class);
                IntentionListRecord.saveInTx(list);
            }
        }

        // 开户跳转的h5
        PreferenceStore.put("register_success_open_account_url", returnItem.getString("registeredurl"));
        //未登录首页按钮文案
        String homeButtonTxt = returnItem.getString("immediatelyopen");
        // The button text is stored even when empty. Last, parseHomeConfig runs with saveToLocal
        // true, so the home configuration is both cached in memory and written through
        // LocalRecordStore.
        PreferenceStore.put("home_not_login_button_txt", homeButtonTxt);

        //首页配置信息
        parseHomeConfig(returnItem, true);
    }

    //------------------------------------------------------------------------------
    //-----------------------------数据解析处理相关---------------------------------
    //------------------------------------------------------------------------------

    /**
     * 保存底部tab
     */
    private static void saveTabs(ResultItem returnItem) {
        // The tab table is emptied before anything is read. A response with no tab object, or with
        // only some of tab1 to tab4, therefore leaves only the tabs that were sent.
        ResultItem tabResultItem = (ResultItem) returnItem.get("tab");
        TabRecord.deleteAll(TabRecord.class);

        ResultItem tab1 = null;
        ResultItem tab2 = null;
        ResultItem tab3 = null;
        ResultItem tab4 = null;
        if (tabResultItem != null) {
            tab1 = (ResultItem) tabResultItem.get("tab1");
            tab2 = (ResultItem) tabResultItem.get("tab2");
            tab3 = (ResultItem) tabResultItem.get("tab3");
            tab4 = (ResultItem) tabResultItem.get("tab4");
        }

        // Each tab row takes its position 1 to 4 as the first constructor argument. tab1 only
        // produces a row; its name is not copied to AppConfig.
        if (tab1 != null) {
            String name = tab1.getString("name");
            String iconSelect = tab1.getString("icon_select");
            String iconUnselect = tab1.getString("icon_unselect");
            TabRecord.save(new TabRecord(1, iconSelect, iconUnselect, name));
        }

        if (tab2 != null) {
            String name = tab2.getString("name");
            String iconSelect = tab2.getString("icon_select");
            String iconUnselect = tab2.getString("icon_unselect");
            // Besides the row, the names of tabs 2, 3 and 4 are copied into AppConfig.tab2Name,
            // tab3Name and tab4Name.
            AppConfig.tab2Name = name;
            TabRecord.save(new TabRecord(2, iconSelect, iconUnselect, name));
        }

        // When a tab is missing, its AppConfig name field is not reset and keeps its earlier
        // value, even though its row has already been deleted.
        if (tab3 != null) {
            String name = tab3.getString("name");
            String iconSelect = tab3.getString("icon_select");
            String iconUnselect = tab3.getString("icon_unselect");
            AppConfig.tab3Name = name;
            TabRecord.save(new TabRecord(3, iconSelect, iconUnselect, name));
        }

        if (tab4 != null) {
            String name = tab4.getString("name");
            String iconSelect = tab4.getString("icon_select");
            String iconUnselect = tab4.getString("icon_unselect");
            AppConfig.tab4Name = name;
            TabRecord.save(new TabRecord(4, iconSelect, iconUnselect, name));
        }
    }

    /**
     * Replaces the area table from data.arealist, with two guards. Offline data never overwrites a
     * table that already has rows, and the bundled "area" asset is used only when the response has
     * no list and the table is empty. A present but empty arealist clears the table and saves
     * nothing. A null data does nothing.
     */
    public static void saveAreaList(ResultItem data, boolean isOffline) {
        if (data == null) return;
        //如果数据库非空，且离线模式，则不更新地区列表
        if (isOffline && AreaRecord.count(AreaRecord.class) > 0) {
            return;
        }

        // The timestamp is saved before the list is checked, so it is recorded even if the asset
        // fallback fails afterwards.
        String arealistTime = data.getString("arealistTime");
        //保存地区数据更新时间
        if (!SignUtil.isEmptyObject(arealistTime)) {
            PreferenceStore.put("area_list_time", arealistTime);
        }

        List<ResultItem> areaList = data.getItems("arealist");

        //地区列表
        if (areaList == null && AreaRecord.count(AreaRecord.class) == 0) {
            InputStream tips = null;
            try {
                // Failure to read or parse the asset is printed and swallowed. areaList then stays
                // null and the table is left as it was, which means still empty.
                tips = PreferenceStore.getContext().getAssets().open("area");
                String tips_result = FileHelper.readStream(tips, "UTF-8");
                JSONObject json = new JSONObject(tips_result);
                areaList = new ResultItem(json).getItems("arealist");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SignUtil.closeQuietly(tips);
            }
        }

        if (areaList != null) {
            List<AreaRecord> list = new ArrayList<AreaRecord>();
            for (ResultItem _item : areaList) {
                String areacode = _item.getString("areacode");
                String areaname = _item.getString("areaname");
                int datalevel = _item.getInt("datalevel");
                int orderno = _item.getInt("orderno");
                String parentcode = _item.getString("parentcode");
                AreaRecord record = new AreaRecord(areacode, areaname, datalevel, orderno, parentcode);
                list.add(record);
            }
            // The delete and the save run only after the whole list is built. An exception while
            // reading an entry therefore leaves the old rows in place.
            AreaRecord.deleteAll(AreaRecord.class);
            AreaRecord.saveInTx(list);
        }
    }


    /**
     * 加载地区列表
     *
     * @param callback 回调接口,返回加载结果
     */
    public static void loadAreaFromAssets(BooleanCallback callback) {
        // result becomes true once the asset has been read and parsed, even when the asset has no
        // arealist and nothing is saved. Any exception leaves it false.
        boolean result = false;
        InputStream tips = null;
        try {
            tips = PreferenceStore.getContext().getAssets().open("area");
            String areaResult = FileHelper.readStream(tips, "UTF-8");
            JSONObject areaJson = new JSONObject(areaResult);
            List<ResultItem> areaList = new ResultItem(areaJson).getItems("arealist");

            if (areaList != null) {
                List<AreaRecord> list = new ArrayList<AreaRecord>();
                for (ResultItem _item : areaList) {
                    String areacode = _item.getString("areacode");
                    String areaname = _item.getString("areaname");
                    int datalevel = _item.getInt("datalevel");
                    int orderno = _item.getInt("orderno");
                    String parentcode = _item.getString("parentcode");
                    AreaRecord record = new AreaRecord(areacode, areaname, datalevel, orderno, parentcode);
                    list.add(record);
                }
                // Unlike saveAreaList, this replaces the area table whatever it holds now, with no
                // offline or row-count guard.
                AreaRecord.deleteAll(AreaRecord.class);
                AreaRecord.saveInTx(list);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SignUtil.closeQuietly(tips);
        }

        // The callback runs on the calling thread, after the work is done, and is skipped when
        // null.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 解析用户状态信息
     */
    public static HomeStatusInfo parseHomeStatus(DynaCommonResult result) {
        //保存首页状态数据
        DataCache.getInstance().put("HOME_STATUS_DATA", result.getJsonString());

        // The raw JSON was cached above, before any parsing, so it survives a failed parse. Any
        // exception in the try sets info.status to 14. Fields already set on info are kept, and
        // info is still cached and returned.
        HomeStatusInfo info = new HomeStatusInfo();
        try {
            ResultItem item = (ResultItem) result.data.get("data");
            // HOME_STATUS holds the raw status string, kept apart from the numeric code chosen
            // below.
            String status = item.getString("status");
            //首页状态DataCache缓存
            DataCache.getInstance().put("HOME_STATUS", status);

            // 基本信息
            String basicUrl = item.getString("base_info_url");
            // base_info_url, contact_info_url and vivo_info_url go only to the in-memory cache,
            // while loan_intention_url is written to PreferenceStore and so outlives the process.
            DataCache.getInstance().put("base_info_url", basicUrl);

            // 联系信息
            String contractUrl = item.getString("contact_info_url");
            DataCache.getInstance().put("contact_info_url", contractUrl);

            // VIVO信息
            String vivoUrl = item.getString("vivo_info_url");
            DataCache.getInstance().put("vivo_info_url", vivoUrl);
            // 借款意图
            String intentionUrl = item.getString("loan_intention_url");
            PreferenceStore.put("loan_intention_url", intentionUrl);

            //基本信息、联系信息、vivo活体 页面的文案
            if (StringUtils.isNotEmpty(item.getString("textMap"))) {
                // The six footer texts are cached even when empty. The three title texts are
                // removed from the cache when empty, so readers see them as absent. Without
                // textMap, all three titles are removed and the footer texts keep their earlier
                // values.
                ResultItem textMap = (ResultItem) item.get("textMap");
                String info_page_foot_content1 = textMap.getString("info_page_foot_content1");
                DataCache.getInstance().put("info_page_foot_content_1", info_page_foot_content1);
                String info_page_foot_content2 = textMap.getString("info_page_foot_content2");
                DataCache.getInstance().put("info_page_foot_content_2", info_page_foot_content2);
                String info_page_foot_content3 = textMap.getString("info_page_foot_content3");
                DataCache.getInstance().put("info_page_foot_content_3", info_page_foot_content3);
                String info_page_foot_content4 = textMap.getString("info_page_foot_content4");
                DataCache.getInstance().put("info_page_foot_content_4", info_page_foot_content4);
                String info_page_foot_content5 = textMap.getString("info_page_foot_content5");
                DataCache.getInstance().put("info_page_foot_content_5", info_page_foot_content5);
                String info_page_foot_content6 = textMap.getString("info_page_foot_content6");
                DataCache.getInstance().put("info_page_foot_content_6", info_page_foot_content6);

                //资料收集 3个文案
                String info_page_btn_title = textMap.getString("info_page_btn_title");
                if (StringUtils.isNotEmpty(info_page_btn_title)) {
                    DataCache.getInstance().put("info_page_btn_title", info_page_btn_title);
                } else {
                    DataCache.getInstance().remove("info_page_btn_title");
                }

                String info_page_main_title = textMap.getString("info_page_main_title");
                if (StringUtils.isNotEmpty(info_page_main_title)) {
                    DataCache.getInstance().put("info_page_main_title", info_page_main_title);
                } else {
                    DataCache.getInstance().remove("info_page_main_title");
                }
                String info_page_sub_title = textMap.getString("info_page_sub_title");
                if (StringUtils.isNotEmpty(info_page_sub_title)) {
                    DataCache.getInstance().put("info_page_sub_title", info_page_sub_title);
                } else {
                    DataCache.getInstance().remove("info_page_sub_title");
                }
            } else {
                DataCache.getInstance().remove("info_page_btn_title");
                DataCache.getInstance().remove("info_page_main_title");
                DataCache.getInstance().remove("info_page_sub_title");
            }

            //首页提额诺的H5
            if (StringUtils.isNotEmpty(item.getString("tempMap"))) {
                // Without tempMap, the dialog URL and id keep their earlier cached values.
                ResultItem tempMap = (ResultItem) item.get("tempMap");
                DataCache.getInstance().put("home_cridit_dialog_url", tempMap.getString("pop_ups_url"));
                DataCache.getInstance().put("home_cridit_dialog_id", tempMap.getString("tempid"));
            }
            // 借款意向
            info.intentionStatus = item.getInt("intentionStatus");

            //保存申请借款按钮文案
            PreferenceStore.put("home_button_txt", item.getString("immediatelyopen"));

            // 提额 更多额度 update protocol
            ResultItem homedata = (ResultItem) item.get("homedata");
            if (homedata != null) {
                String more_cap_more_protocol = homedata.getString("moreProtocol");
                // more_cap_more_protocol is written only when homedata exists. An empty
                // moreProtocol inside it still overwrites the stored value.
                PreferenceStore.put("more_cap_more_protocol", more_cap_more_protocol);
            }

            // Each status string maps to a code: DATA 1, DATAING 2, PREP 3, APPROVALING 4, REFUSE
            // 5, WITHDRAWAL 6, WITHDRAWING 9, WITHDRAWFAIL 91, REPAYMENT 10, REPAYMENTING 11,
            // REPAYMENTFAIL 12, OVERDUE 13, NOSERVICECHARGE 17, DEDUCTING 18, DEDUCTFAIL 19,
            // INBUCKLE 30, REPAYMENT_SUCCESS 31. An unknown string sets no code here. Every branch
            // except REFUSE sets AppConstants.debugMode to true; the repayment ones do so through
            // saveRepaymentInfo.
            if ("DATA".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 1;
                // DATA begins a fresh application. The requested amount is stored, and the current
                // account's local drafts are deleted: ID card, bank card, addresses, contacts and
                // media. The cached live-body flag is also removed.
                ActivityNavigator.setApplyAmount(item.getInt("applyamount"));

                //清除身份证数据库缓存
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
                DataCache.getInstance().remove("IS_LIVE_BODY_FINISH");

                //清除银行卡记录
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
                //清除地址数据库缓存
                AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
                //清除联系人数据库缓存
                ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
                //清除视频图片数据缓存
                MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
            } else if ("DATAING".equals(status)) { //dataing代表用户返回修改资料标识
                // DATAING first refreshes the local drafts through saveDataingInfo. A Fefuse is
                // attached only when parseErrorList returns a non-empty list, and it is marked as
                // both modifiable and coming from DATAING.
                AppConstants.debugMode = true;
                info.status = 2;
                //解析dataing
                saveDataingInfo(info, item);
                //解析errorList
                List<ErrorInfo> errorList = parseErrorList(item);
                if (errorList != null && errorList.size() > 0) {
                    HomeStatusInfo.Fefuse fefuse = new HomeStatusInfo.Fefuse();
                    fefuse.isModify = true;
                    fefuse.isDataing = true;
                    fefuse.errorList = errorList;
                    info.fefuse = fefuse;
                }
            } else if ("PREP".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 3;
                // PREP fills a Prep object only when preptime exists. Without it, info.prep is not
                // set, and readers must allow for that.
                ResultItem prepItem = (ResultItem) item.get("preptime");
                if (prepItem != null) {
                    HomeStatusInfo.Prep prep = new HomeStatusInfo.Prep();
                    prep.committime = prepItem.getString("committime");//提交审核时间
                    prep.pretime = prepItem.getString("pretime");//预计放款时间
                    prep.countdowntime = prepItem.getLong("countdowntime");//倒计时时间间隔
                    info.prep = prep;
                }
            } else if ("APPROVALING".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 4;
                info.askStatus = item.getString("askStatus");
            } else if ("REFUSE".equals(status)) {
                // REFUSE sets debugMode from isModify. IS_NOT_MODIFY is put only when neither a
                // modification nor needAskInLoan applies, and it is never removed here, so it
                // stays set across later calls.
                info.status = 5;
                HomeStatusInfo.Fefuse fefuse = new HomeStatusInfo.Fefuse();
                fefuse.isModify = item.getBoolean("isModify");
                fefuse.destroyflag = item.getBoolean("destroyflag");
                fefuse.diversionUrl = item.getString("diversionUrl");
                fefuse.needAskInLoan = item.getBoolean("needAskInLoan");

                if (fefuse.isModify) {
                    AppConstants.debugMode = true;
                } else {
                    AppConstants.debugMode = false;//不需要修改资料
                    if (!fefuse.needAskInLoan) {
                        DataCache.getInstance().put("IS_NOT_MODIFY", true);
                    }
                }

                if (StringUtils.isNotEmpty(item.getString("askInLoanInfo"))) {
                    // askInLoanInfo is probed as a string and then read as an object. The APK URL
                    // is persisted whenever the object exists, even when that URL is empty.
                    ResultItem askInLoanInfo = (ResultItem) item.get("askInLoanInfo");
                    if (askInLoanInfo != null) {
                        fefuse.askIndexUrl = askInLoanInfo.getString("askIndexUrl");
                        fefuse.servicetime = askInLoanInfo.getString("servertime");
                        fefuse.expecttime = askInLoanInfo.getString("expecttime");
                        fefuse.apkFileUrl = askInLoanInfo.getString("apkFileUrl");
                        //存储APK地址
                        PreferenceStore.put("refuse_down_apk_url", fefuse.apkFileUrl);
                    }
                }
                //保存是否可修改资料的标识.true为是，false为否
                DataCache.getInstance().put("IS_OPEN_ACCOUNT_MODIFY", fefuse.isModify);
                //解析errorList
                fefuse.errorList = parseErrorList(item);
                // fefuse is attached before saveDataingInfo runs and before the againloan fields
                // are filled. info holds a reference to this same object, so those later
                // assignments still appear in the result.
                info.fefuse = fefuse;

                //授信失败，保存 本地基本信息
                saveDataingInfo(info, item);

                //授信失败，可重新申请，则保存重新申请记录
                if (StringUtils.isNotEmpty(item.getString("againloan"))) {
                    // iscountdown is recorded under unapproved_again_load_type as 1 or 0. masktip
                    // is also persisted as template_top_tips.
                    ResultItem againloan = (ResultItem) item.get("againloan");
                    if (againloan != null) {
                        fefuse.reapplyh5url = againloan.getString("reapplyh5url");//重新申请的H5地址
                        fefuse.twopiece = againloan.getBoolean("twopiece");
                        fefuse.maintip = againloan.getString("maintip");
                        fefuse.masktip = againloan.getString("masktip");
                        fefuse.iscountdown = againloan.getBoolean("iscountdown");
                        fefuse.applytime = againloan.getString("applytime");
                        fefuse.applyurl = againloan.getString("applyurl");

                        //保存需要置顶显示文案
                        PreferenceStore.put("template_top_tips", fefuse.masktip);

                        if (fefuse.iscountdown) {
                            DataCache.getInstance().put("unapproved_again_load_type", 1);
                        } else {
                            DataCache.getInstance().put("unapproved_again_load_type", 0);
                        }
                    }
                }
            } else if ("WITHDRAWAL".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 6;
                HomeStatusInfo.WithDrawal withDrawal = new HomeStatusInfo.WithDrawal();
                withDrawal.iscostagree = item.getBoolean("iscostagree");
                //是否显示扣款成功的弹出框
                withDrawal.showDeductSuccess = item.getBoolean("showDeductSuccess");
                // The deduct-success flag is written to PreferenceStore on every WITHDRAWAL or
                // WITHDRAWFAIL response, whether it is true or false.
                if (withDrawal.showDeductSuccess) {
                    PreferenceStore.put("is_show_deductsuccess", true);
                } else {
                    PreferenceStore.put("is_show_deductsuccess", false);
                }

                ResultItem bankinfo = (ResultItem) item.get("bankinfo");
                if (bankinfo != null) {
                    withDrawal.bankLogo = bankinfo.getString("banklogo");
                    withDrawal.bankkNumber = bankinfo.getString("banknumber");
                    withDrawal.bankName = bankinfo.getString("bankname");
                    String bankBackground = bankinfo.getString("bankBackground");
                    //银行代号
                    String bankCode = bankinfo.getString("bankcode");
                    //借记卡类型
                    int bankType = bankinfo.getInt("banktype");
                    //银行开户行省
                    String openProvince = bankinfo.getString("openprovince");
                    //银行开户行市
                    String openCity = bankinfo.getString("opencity");
                    //银行预留手机号
                    String phone = bankinfo.getString("mobile");
                    // The card is also written to the local bank table on a background thread. The
                    // row may not exist yet when this method returns.
                    saveBankCardAsync(withDrawal.bankkNumber, withDrawal.bankName, withDrawal.bankLogo,
                            bankBackground, bankCode, bankType, openProvince, openCity, phone);
                }
                ResultItem bocCredit = (ResultItem) item.get("bocCredit");
                // withDrawal is attached and info.money set to creditline here only when bocCredit
                // exists. Without bocCredit the object is still attached at the end, but money is
                // not set here and showWithdrawFail keeps its default.
                if (bocCredit != null) {
                    withDrawal.creditline = bocCredit.getDouble("creditline");
                    withDrawal.showSuccess = bocCredit.getBoolean("showSuccess");
                    withDrawal.showWithdrawFail = bocCredit.getBoolean("showWithdrawFail");
                    withDrawal.feeamount = bocCredit.getDouble("feeamount");
                    info.withDrawal = withDrawal;
                    info.money = info.withDrawal.creditline;
                }

                //保存跳转提现提升h5
                withDrawal.wathdrawpromoteurl = item.getString("wathdrawpromoteurl");
                // The promote URL is cached even when empty, replacing any earlier value.
                DataCache.getInstance().put("wathdrawpromoteurl", withDrawal.wathdrawpromoteurl);

                // limitreturn is probed as a string first. When absent, isDayWithdraw, openmode
                // and content keep their defaults.
                if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
                    ResultItem limitreturnItem = (ResultItem) item.get("limitreturn");
                    if (limitreturnItem != null) {
                        withDrawal.isDayWithdraw = limitreturnItem.getBoolean("isDayWithdraw");
                        withDrawal.openmode = limitreturnItem.getInt("openmode");
                        withDrawal.content = limitreturnItem.getString("content");
                    }
                }

                //是否显示提现失败的弹出框
                if (withDrawal.showWithdrawFail) {
                    // When showWithdrawFail is true, the stored flag is flipped on each call
                    // rather than set. A stored false becomes true, and on the next such response
                    // true becomes false again. When showWithdrawFail is false, the flag is reset
                    // to false.
                    boolean is_show_withdraw_fail = PreferenceStore.getBoolean("is_show_withdraw_fail", false);
                    if (is_show_withdraw_fail) {
                        PreferenceStore.put("is_show_withdraw_fail", false);
                    } else {
                        PreferenceStore.put("is_show_withdraw_fail", true);
                    }
                } else {
                    PreferenceStore.put("is_show_withdraw_fail", false);
                }

                withDrawal.errormsg = item.getString("errormsg");

                //提现失败文案显示
                withDrawal.withdrawfailtip = item.getString("withdrawfailtip");
                //保存是否可提现 标识
                withDrawal.isWithraw = item.getString("isWithraw");
                //保存不可提现原因
                withDrawal.notWithrawRamark = item.getString("notWithrawRamark");
                info.withDrawal = withDrawal;
            } else if ("WITHDRAWING".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 9;
                // WITHDRAWING sets info.money from wirhdeaw.applyamount and then overwrites it
                // with bocCredit.creditline when that exists. With applyamount 3000 and creditline
                // 5000, the result is 5000.
                ResultItem bankinfo = (ResultItem) item.get("bankinfo");
                HomeStatusInfo.WithDrawalIng withDrawal = new HomeStatusInfo.WithDrawalIng();
                if (bankinfo != null) {
                    withDrawal.bankLogo = bankinfo.getString("banklogo");
                    withDrawal.bankkNumber = bankinfo.getString("banknumber");
                    withDrawal.bankName = bankinfo.getString("bankname");
                }
                if (StringUtils.isNotEmpty(item.getString("wirhdeaw"))) {
                    ResultItem wirhdeaw = (ResultItem) item.get("wirhdeaw");
                    if (wirhdeaw != null) {
                        withDrawal.applyamount = wirhdeaw.getDouble("applyamount");
                        withDrawal.factamount = wirhdeaw.getDouble("factamount");
                        withDrawal.repaytime = wirhdeaw.getString("repaytime");
                        withDrawal.expecttime = wirhdeaw.getString("expecttime");
                        withDrawal.feeamount = wirhdeaw.getDouble("feeamount");
                        withDrawal.periodnumber = wirhdeaw.getInt("periodnumber");
                        withDrawal.installAmount = wirhdeaw.getDouble("installAmount");
                        info.money = withDrawal.applyamount;
                    }
                }
                if (StringUtils.isNotEmpty(item.getString("bocCredit"))) {
                    ResultItem bocCredit = (ResultItem) item.get("bocCredit");
                    if (bocCredit != null) {
                        withDrawal.creditline = bocCredit.getDouble("creditline");
                        info.money = withDrawal.creditline;
                    }
                }
                // withDrawalIng is always attached for this status, even when bankinfo, wirhdeaw
                // and bocCredit are all absent and only defaults are set.
                info.withDrawalIng = withDrawal;

            } else if ("WITHDRAWFAIL".equals(status)) {
                AppConstants.debugMode = true;
                info.status = 91;
                // WITHDRAWFAIL reads the same bank, credit and limit data as WITHDRAWAL. It leaves
                // out showSuccess, the promote URL and the withdraw eligibility fields, and
                // applies the same flip rule to is_show_withdraw_fail.
                HomeStatusInfo.WithDrawal withDrawal = new HomeStatusInfo.WithDrawal();
                withDrawal.iscostagree = item.getBoolean("iscostagree");
                //是否显示扣款成功的弹出框
                withDrawal.showDeductSuccess = item.getBoolean("showDeductSuccess");
                if (withDrawal.showDeductSuccess) {
                    PreferenceStore.put("is_show_deductsuccess", true);
                } else {
                    PreferenceStore.put("is_show_deductsuccess", false);
                }

                ResultItem bankinfo = (ResultItem) item.get("bankinfo");
                if (bankinfo != null) {
                    withDrawal.bankLogo = bankinfo.getString("banklogo");
                    withDrawal.bankkNumber = bankinfo.getString("banknumber");
                    withDrawal.bankName = bankinfo.getString("bankname");
                    String bankBackground = bankinfo.getString("bankBackground");
                    //银行代号
                    String bankCode = bankinfo.getString("bankcode");
                    //借记卡类型
                    int bankType = bankinfo.getInt("banktype");
                    //银行开户行省
                    String openProvince = bankinfo.getString("openprovince");
                    //银行开户行市
                    String openCity = bankinfo.getString("opencity");
                    //银行预留手机号
                    String phone = bankinfo.getString("mobile");
                    saveBankCardAsync(withDrawal.bankkNumber, withDrawal.bankName, withDrawal.bankLogo,
                            bankBackground, bankCode, bankType, openProvince, openCity, phone);
                }
                ResultItem bocCredit = (ResultItem) item.get("bocCredit");
                if (bocCredit != null) {
                    withDrawal.creditline = bocCredit.getDouble("creditline");
                    withDrawal.showWithdrawFail = bocCredit.getBoolean("showWithdrawFail");
                    withDrawal.feeamount = bocCredit.getDouble("feeamount");
                    info.money = withDrawal.creditline;
                }
                if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
                    ResultItem limitreturnItem = (ResultItem) item.get("limitreturn");
                    if (limitreturnItem != null) {
                        withDrawal.isDayWithdraw = limitreturnItem.getBoolean("isDayWithdraw");
                        withDrawal.openmode = limitreturnItem.getInt("openmode");
                        withDrawal.content = limitreturnItem.getString("content");
                    }
                }
                //是否显示提现失败的弹出框
                if (withDrawal.showWithdrawFail) {
                    boolean is_show_withdraw_fail = PreferenceStore.getBoolean("is_show_withdraw_fail", false);
                    if (is_show_withdraw_fail) {
                        PreferenceStore.put("is_show_withdraw_fail", false);
                    } else {
                        PreferenceStore.put("is_show_withdraw_fail", true);
                    }
                } else {
                    PreferenceStore.put("is_show_withdraw_fail", false);
                }
                String errormsg = item.getString("errormsg");
                //提现失败文案显示
                withDrawal.withdrawfailtip = item.getString("withdrawfailtip");
                withDrawal.errormsg = errormsg;
                info.withDrawal = withDrawal;


            } else if ("REPAYMENT".equals(status)) {
                // All statuses in the repayment family share saveRepaymentInfo. They differ only
                // in the code set here.
                info.status = 10;
                saveRepaymentInfo(info, item);
            } else if ("REPAYMENTING".equals(status)) {
                info.status = 11;
                saveRepaymentInfo(info, item);
            } else if ("INBUCKLE".equals(status)) {
                info.status = 30;
                saveRepaymentInfo(info, item);
            } else if ("REPAYMENTFAIL".equals(status)) {
                info.status = 12;
                saveRepaymentInfo(info, item);
            } else if ("OVERDUE".equals(status)) {
                info.status = 13;
                saveRepaymentInfo(info, item);
            } else if ("NOSERVICECHARGE".equals(status)) {
                info.status = 17;
                saveRepaymentInfo(info, item);
            } else if ("DEDUCTING".equals(status)) {
                info.status = 18;
                saveRepaymentInfo(info, item);
            } else if ("DEDUCTFAIL".equals(status)) {
                info.status = 19;
                saveRepaymentInfo(info, item);
            } else if ("REPAYMENT_SUCCESS".equals(status)) {
                info.status = 31;
                saveRepaymentInfo(info, item);
            }
            // subStauts keeps the code chosen by the status branches. The checks below may still
            // replace status with 26.
            info.subStauts = info.status;

            //运营位展示逻辑
            if (StringUtils.isNotEmpty(item.getString("optshowconfig"))) {
                // The operations ad is stored per account and replaced only when the server adid
                // differs from the stored id. A new id also removes IS_SHOW_ALREADY from the
                // cache. When optshowconfig is missing, the account's record is deleted.
                ResultItem optshowconfig = (ResultItem) item.get("optshowconfig");
                if (optshowconfig != null) {
                    String adid = optshowconfig.getString("adid");

                    String accountId = UserContext.getCurrentUser().getAccountId();
                    List<OperationsAdRecord> recordList = OperationsAdRecord.find(OperationsAdRecord.class, "userId = ?", accountId);
                    String tempId = recordList != null && recordList.size() > 0 ? recordList.get(0).operationsAdId : "";
                    //如果id 一样就不操作  否则就保存
                    if (!adid.equals(tempId)) {
                        //将图片显示标识记录删除
                        DataCache.getInstance().remove("IS_SHOW_ALREADY");
                        String showImgUrl = optshowconfig.getString("url");
                        int promptrate = optshowconfig.getInt("promptrate");
                        int times = optshowconfig.getInt("times");
                        //将保存内容先清除，后保存
                        OperationsAdRecord operationsAdRecord = new OperationsAdRecord(accountId, adid, showImgUrl, promptrate, times);
                        // The old row is deleted only after the new record is built, so the
                        // account ends up with exactly the one row saved next.
                        OperationsAdRecord.deleteAll(OperationsAdRecord.class, "userId = ?", accountId);
                        OperationsAdRecord.save(operationsAdRecord);
                    }
                }
            } else {
                //将保存内容删除
                OperationsAdRecord.deleteAll(OperationsAdRecord.class, "userId = ?", UserContext.getCurrentUser().getAccountId());
            }

            //提前还款 按钮跳转地址
            DataCache.getInstance().put("home_cridit_h5", item.getString("repayH5Url"));
            // These hometop ads form the group with 1 as the last argument and delete value 1.
            // They are replaced without touching groups 0 and 2 from startup, and the group is
            // cleared even when no list came back.
            List<ResultItem> topList = item.getItems("hometop");

            List<AdvertRecord> topadvertRecordList = new ArrayList<AdvertRecord>();
            if (topList != null) {
                for (ResultItem ite : topList) {
                    int adverttype = ite.getInt("advertType");
                    String adverturl = ite.getString("advertUrl");
                    String content = ite.getString("content");
                    String opencontent = ite.getString("openContent");
                    int openmode = ite.getInt("openMode");
                    int priority = ite.getInt("priority");
                    String publishtime = ite.getString("publishTime");
                    //是否需要登录才能展示广告   1需要登录才能展示  0不需要登录
                    int isLogin = ite.getInt("loginstatus");
                    AdvertRecord record = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority, publishtime, 2, isLogin, 1);
                    topadvertRecordList.add(record);
                }
            }
            //广告数据清除
            AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(1));
            if (topadvertRecordList.size() > 0) {
                AdvertRecord.saveInTx(topadvertRecordList);
            }

            //底部版头上的数值
            String tabnums = item.getString("tabnums");
            if (StringUtils.isNotEmpty(tabnums)) {
                // tabnums is expected as four comma-separated integers, brackets optional. "[3, 0,
                // 12, 1]" becomes "3,0,12,1" and caches 3, 0, 12 and 1 as the top, rich, amount
                // and my counts. Any other number of parts is ignored.
                tabnums = tabnums.replace("[", "").replace("]", "").replace(" ", "");
                if (tabnums.contains(",")) {
                    String[] split = tabnums.split(",");
                    if (split.length == 4) {
                        try {
                            // All four values are parsed before any is cached, so one non-integer
                            // part stops the whole update and leaves the earlier counts unchanged.
                            int topNumInt = Integer.valueOf(split[0]);
                            int richNumInt = Integer.valueOf(split[1]);
                            int amountNumInt = Integer.valueOf(split[2]);
                            int myNumInt = Integer.valueOf(split[3]);
                            // Message 555555 is sent only after all four counts are cached, so its
                            // receivers can read them at once.
                            DataCache.getInstance().put("tabTopNum", topNumInt);
                            DataCache.getInstance().put("tabRichNum", richNumInt);
                            DataCache.getInstance().put("tabAmountNum", amountNumInt);
                            DataCache.getInstance().put("tabMyNum", myNumInt);
                            //发消息刷新版头角标
                            MessageBus.getInstance().sendEmpty(555555);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            //提额诺挽留地址 单独展示提额诺
            boolean istmp = item.getBoolean("istmp", false);
            // Three later checks can replace status with 26 and set homeUrl, in this order: istmp
            // with showtemp, showmodel 2, and ismorecap. The last one that applies decides
            // homeUrl. For example, istmp together with ismorecap leaves the homeurl value, not
            // tmpurl.
            if (istmp) {
                ResultItem showtemp = (ResultItem) item.get("showtemp");
                if (showtemp != null) {
                    String tmpurl = showtemp.getString("tmpurl");
                    info.status = 26;
                    DataCache.getInstance().put("homeUrl", tmpurl);
                    String tmpid = showtemp.getString("tmpid");
                    DataCache.getInstance().put("tmpid", tmpid);
                    info.isTempFull = showtemp.getBoolean("isfull");
                }
            }

            //首页展示模式
            if (StringUtils.isNotEmpty(item.getString("showConfig"))) {
                ResultItem showConfig = (ResultItem) item.get("showConfig");
                if (showConfig != null) {
                    int showModel = showConfig.getInt("showmodel");
                    // showmodel 1, or any model other than 2, leaves status as it is.
                    if (showModel == 1) {
                        //首页展示tab
                    } else if (showModel == 2) {
                        //单独展现URL
                        info.status = 26;
                        String currenturl = showConfig.getString("currenturl");
                        DataCache.getInstance().put("homeUrl", currenturl);
                    }
                }
            }

            //下一步展示配置
            if (StringUtils.isNotEmpty(item.getString("showNext"))) {
                ResultItem showNext = (ResultItem) item.get("showNext");
                // The map keys differ from the server keys: home_confirm_loan_url,
                // home_overdue_url, hoem_one_clear_url and homeoneclear2url. Readers must use
                // these exact strings. An entry whose key is missing or empty is left out of the
                // map.
                Map<String, HomeStatusInfo.ShowNext> tmap = new HashMap<String, HomeStatusInfo.ShowNext>();
                //homeconfirmloanurl
                if (StringUtils.isNotEmpty(showNext.getString("homeconfirmloanurl"))) {
                    ResultItem homeconfirmloanurl = (ResultItem) showNext.get("homeconfirmloanurl");
                    HomeStatusInfo.ShowNext homeconfe = new HomeStatusInfo.ShowNext();
                    homeconfe.title = homeconfirmloanurl.getString("title");
                    homeconfe.type = homeconfirmloanurl.getInt("ptype");
                    homeconfe.url = homeconfirmloanurl.getString("url");
                    homeconfe.isfull = homeconfirmloanurl.getBoolean("isfull");
                    tmap.put("home_confirm_loan_url", homeconfe);
                }
                //homeoverdueurl
                if (StringUtils.isNotEmpty(showNext.getString("homeoverdueurl"))) {
                    ResultItem homeoverdueurl = (ResultItem) showNext.get("homeoverdueurl");
                    HomeStatusInfo.ShowNext homeconfe = new HomeStatusInfo.ShowNext();
                    homeconfe.title = homeoverdueurl.getString("title");
                    homeconfe.type = homeoverdueurl.getInt("ptype");
                    homeconfe.url = homeoverdueurl.getString("url");
                    homeconfe.isfull = homeoverdueurl.getBoolean("isfull");
                    tmap.put("home_overdue_url", homeconfe);
                }

                //homeoneclearurl
                if (StringUtils.isNotEmpty(showNext.getString("homeoneclearurl"))) {
                    ResultItem homeoneclearurl = (ResultItem) showNext.get("homeoneclearurl");
                    HomeStatusInfo.ShowNext homeconfe = new HomeStatusInfo.ShowNext();
                    homeconfe.title = homeoneclearurl.getString("title");//title
                    homeconfe.type = homeoneclearurl.getInt("ptype");//ptype
                    homeconfe.url = homeoneclearurl.getString("url");//url
                    homeconfe.isfull = homeoneclearurl.getBoolean("isfull");//isfull
                    tmap.put("hoem_one_clear_url", homeconfe);
                }

                //homeoneclear2url
                if (StringUtils.isNotEmpty(showNext.getString("homeoneclear2url"))) {
                    ResultItem homeoneclear2url = (ResultItem) showNext.get("homeoneclear2url");
                    HomeStatusInfo.ShowNext homeconfe = new HomeStatusInfo.ShowNext();
                    homeconfe.title = homeoneclear2url.getString("title");//title
                    homeconfe.type = homeoneclear2url.getInt("ptype");//ptype
                    homeconfe.url = homeoneclear2url.getString("url");//url
                    homeconfe.isfull = homeoneclear2url.getBoolean("isfull");//isfull
                    tmap.put("homeoneclear2url", homeconfe);
                }
                // showNextMap is set only when showNext exists. Otherwise it keeps its default and
                // is not an empty map.
                info.showNextMap = tmap;
            }

            //是否需要评论
            info.isComment = item.getInt("isComment");

            info.istick = item.getBoolean("istick");

            //是否是更多额度
            info.ismorecap = item.getBoolean("ismorecap");
            // MoreCapUtils is given the flag on every successful parse, whether it is true or
            // false.
            MoreCapUtils.setMoreCap(info.ismorecap);
            if (info.ismorecap) {
                info.status = 26;
                String homeurl = item.getString("homeurl");
                DataCache.getInstance().put("homeUrl", homeurl);
            }

            info.facelimt = item.getBoolean("facelimt");

            // 点击申请借款之前，是否有添加银行卡
            info.isUserAddBankCardBeforeVersion1_1 = item.getBoolean("isUserAddBankCardBeforeVersion1_1");
            info.isCreditExpired = item.getBoolean("isCreditExpired");
        } catch (Exception e) {
            // A failure anywhere above ends up here, including a missing data object or a failed
            // cast.
            info.status = 14;
        }

        //设置缓存HOME状态
        DataCache.getInstance().put("home_status_obj", info);

        // info was cached under home_status_obj just above, so the failure case with status 14 is
        // cached too.
        return info;
    }


    /**
     * 保存基本信息相关
     */
    public static void saveDataingInfo(HomeStatusInfo info, ResultItem item) {
        // Each section follows one rule for the current account. When data is present it replaces
        // the local rows and sets a finish flag on dataing. When data is absent it deletes those
        // rows and leaves the flag unset. dataing is attached to info only at the end.
        HomeStatusInfo.Dataing dataing = new HomeStatusInfo.Dataing();
        dataing.applyamount = item.getDouble("applyamount");

        // The amount is truncated to an int before being passed on, so 1500.75 becomes 1500. A
        // zero amount leaves the stored amount unchanged.
        if (dataing.applyamount != 0) {
            ActivityNavigator.setApplyAmount((int) dataing.applyamount);
        }

        //解析联系人数据 本地保存 然后赋值isContactFinish
        List<ResultItem> contactListList = item.getItems("contactList");
        // Every contact gets the current account id. The old rows are deleted only after the whole
        // list is built.
        if (contactListList != null && contactListList.size() > 0) {
            List<ContactRecord> contactRecordList = new ArrayList<ContactRecord>();
            for (ResultItem itemChild : contactListList) {
                ContactRecord contactRecord = new ContactRecord();
                contactRecord.contactname = itemChild.getString("contactname");
                contactRecord.contactphone = itemChild.getString("contactphone");
                contactRecord.contacttype = itemChild.getInt("contacttype");
                contactRecord.id = itemChild.getString("id");
                contactRecord.accountId = UserContext.getCurrentUser().getAccountId();
                contactRecordList.add(contactRecord);
            }
            //清除联系人 本地表
            ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
            ContactRecord.saveInTx(contactRecordList);
            dataing.isContactFinish = true;
        } else {
            //清除联系人 本地表
            ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        }

        //解析银行卡数据 本地保存  然后赋值isBankFinish
        String bankinfo = item.getString("bankinfo");
        // bankinfo is also rejected when it reads as the literal text "null". The phone here comes
        // from the phone key, while the status parsers read the card's number from mobile.
        if (!SignUtil.isEmptyObject(bankinfo) && !"null".equals(bankinfo)) {
            ResultItem bankinfoItem = (ResultItem) item.get("bankinfo");
            if (bankinfoItem != null) {
                BankUserRrecord record = new BankUserRrecord();
                record.id = bankinfoItem.getString("id");
                record.bankCode = bankinfoItem.getString("bankcode");
                record.bankName = bankinfoItem.getString("bankname");
                record.bankNumber = bankinfoItem.getString("banknumber");
                record.bankType = bankinfoItem.getInt("banktype");
                record.openCity = bankinfoItem.getString("opencity");
                record.openProvince = bankinfoItem.getString("openprovince");
                record.phone = bankinfoItem.getString("phone");
                record.accountId = UserContext.getCurrentUser().getAccountId();
                //清除本地银行卡
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", record.accountId);
                BankUserRrecord.save(record);
                dataing.isBankFinish = true;
            }
        } else {
            //清除本地银行卡
            BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        }

        //解析地址列表信息 本地存储 然后赋值 isAddressFinish
        List<ResultItem> addressListList = item.getItems("addressList");
        // Each address record takes the incomecode value in its income field, next to its location
        // and company fields.
        if (addressListList != null && addressListList.size() > 0) {
            List<AddressUserRecord> addressUserRecordList = new ArrayList<AddressUserRecord>();
            for (ResultItem itemChild : addressListList) {
                AddressUserRecord addressUserRecord = new AddressUserRecord();
                addressUserRecord.addrarea = itemChild.getString("addrarea");
                addressUserRecord.addrcity = itemChild.getString("addrcity");
                addressUserRecord.addrprovince = itemChild.getString("addrprovince");
                addressUserRecord.addrtype = itemChild.getInt("addrtype");
                addressUserRecord.compextensionnum = itemChild.getString("compextensionnum");
                addressUserRecord.comptelephone = itemChild.getString("comptelephone");
                addressUserRecord.companyname = itemChild.getString("companyname");
                addressUserRecord.companyzone = itemChild.getString("companyzone");
                addressUserRecord.fulladdr = itemChild.getString("fulladdr");
                addressUserRecord.id = itemChild.getString("id");
                addressUserRecord.accountId = UserContext.getCurrentUser().getAccountId();
                //添加收入字段值加载
                addressUserRecord.income = itemChild.getString("incomecode");
                addressUserRecordList.add(addressUserRecord);
            }

            //清除本地的地址列表
            AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
            AddressUserRecord.saveInTx(addressUserRecordList);
            dataing.isAddressFinish = true;
        } else {
            //清除本地的地址列表
            AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());

        }

        //解析身份证信息  本地存储图片及内容 然后赋值 isIdCardFinish
        String idcard = item.getString("idcard");
        // isModify and isModifyImages default to true when missing. IS_ID_CARD_FINISH is cached as
        // true here and is not removed in the else branch.
        if (!SignUtil.isEmptyObject(idcard) && !"null".equals(idcard)) {
            ResultItem idcartItem = (ResultItem) item.get("idcard");
            if (idcartItem != null) {
                IDCardUserRecord record = new IDCardUserRecord();
                record.id = idcartItem.getString("id");
                record.cardno = idcartItem.getString("cardno");
                record.cardname = idcartItem.getString("cardname");
                record.entertype = idcartItem.getInt("entertype");
                record.oppimagethumurl = idcartItem.getString("oppimagethumurl");
                record.oppimageurl = idcartItem.getString("oppimageurl");
                record.posimagethumurl = idcartItem.getString("posimagethumurl");
                record.posimageurl = idcartItem.getString("posimageurl");
                record.oppimageid = idcartItem.getString("oppimageid");
                record.posimageid = idcartItem.getString("posimageid");
                record.accountId = UserContext.getCurrentUser().getAccountId();
                record.isModify = idcartItem.getBoolean("isModify", true);
                record.isModifyImages = idcartItem.getBoolean("isModifyImages", true);
                record.race = idcartItem.getString("race");
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", record.accountId);
                IDCardUserRecord.save(record);

                DataCache.getInstance().put("IS_ID_CARD_FINISH", true);
                dataing.isIdCardFinish = true;
            }
        } else {
            //清除身份证数据库缓存
            IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        }

        //vivo 活体认证解析 本地存储
        List<ResultItem> vivoList = item.getItems("vivoInfo");
        // Only the first vivoInfo entry is stored, even when the list holds more.
        if (vivoList != null && vivoList.size() > 0) {
            ResultItem itemChild = vivoList.get(0);
            LivingBodyUserRecord record = new LivingBodyUserRecord();
            record.accountId = UserContext.getCurrentUser().getAccountId();
            record.id = itemChild.getString("id");
            record.mediaid = itemChild.getString("mediaid");
            record.thumurl = itemChild.getString("thumurl");
            record.url = itemChild.getString("url");
            //清除活体数据库缓存
            LivingBodyUserRecord.deleteAll(LivingBodyUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
            LivingBodyUserRecord.saveInTx(new LivingBodyUserRecord[]{record});
            dataing.isVivoFaceFinish = true;
            //活体数据为true
            DataCache.getInstance().put("IS_LIVE_BODY_FINISH", true);
        } else {
            // Unlike the other sections, the vivo finish flag is set to false explicitly. The
            // cached IS_LIVE_BODY_FINISH is not removed here.
            dataing.isVivoFaceFinish = false;
            //清除活体数据库缓存
            LivingBodyUserRecord.deleteAll(LivingBodyUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        }

        info.dataing = dataing;
    }

    /**
     * 保存用户待还款信息
     * 待还款相关
     */
    private static void saveRepaymentInfo(HomeStatusInfo info, ResultItem item) {
        // info.money can be written three times below, and the last source present wins:
        // wirhdeaw.applyamount, then repayment.capitalamount, then bocCredit.creditline. With all
        // three present as 3000, 2500 and 5000, money ends as 5000.
        AppConstants.debugMode = true;
        HomeStatusInfo.Repayment repayment = new HomeStatusInfo.Repayment();

        //将错误信息保存
        String errormsg = item.getString("errormsg");
        // errormsg is copied only when non-empty, so an empty value leaves the Repayment default.
        if (!StringUtils.isEmpty(errormsg)) {
            repayment.errormsg = errormsg;
        }

        //保存存储银行卡信息
        ResultItem bankinfo = (ResultItem) item.get("bankinfo");
        if (bankinfo != null) {
            repayment.bankLogo = bankinfo.getString("banklogo");
            repayment.bankkNumber = bankinfo.getString("banknumber");
            repayment.bankName = bankinfo.getString("bankname");
            String bankBackground = bankinfo.getString("bankBackground");
            //银行代号
            String bankCode = bankinfo.getString("bankcode");
            //借记卡类型
            int bankType = bankinfo.getInt("banktype");
            //银行开户行省
            String openProvince = bankinfo.getString("openprovince");
            //银行开户行市
            String openCity = bankinfo.getString("opencity");
            //银行预留手机号
            String phone = bankinfo.getString("mobile");
            // As in the withdrawal branches, the card row is written on a background thread after
            // this method has already moved on.
            saveBankCardAsync(repayment.bankkNumber, repayment.bankName, repayment.bankLogo, bankBackground,
                    bankCode, bankType, openProvince, openCity, phone);
        }

        //还款限制提示
        if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
            ResultItem limitreturnItem = (ResultItem) item.get("limitreturn");
            if (limitreturnItem != null) {
                // limitreturn uses isDayRepayment here, where the withdrawal branches read
                // isDayWithdraw.
                repayment.isDayRepayment = limitreturnItem.getBoolean("isDayRepayment");
                repayment.openmode = limitreturnItem.getInt("openmode");
                repayment.content = limitreturnItem.getString("content");
            }
        }

        //保存申请提现成功相关数据
        if (!StringUtils.isEmpty(item.getString("wirhdeaw"))) {
            ResultItem wirhdeaw = (ResultItem) item.get("wirhdeaw");
            if (wirhdeaw != null) {
                repayment.applyamount = wirhdeaw.getDouble("applyamount");// 申请提现金额
                repayment.factamount = wirhdeaw.getDouble("factamount");// 到账金额
                repayment.repaytime = wirhdeaw.getString("repaytime");// 还款日期
                repayment.expecttime = wirhdeaw.getString("expecttime");// 预计到账时间
                repayment.showSuccess = wirhdeaw.getBoolean("showSuccess");//是否显示申请提现成功的弹出框

                //是否进入到申请提现页面
                if (PreferenceStore.getBoolean("is_show_apply_drawings_fragment", false) || repayment.showSuccess) {
                    // This flag only ever becomes true here. Once set it stays set; a false
                    // showSuccess never clears it.
                    PreferenceStore.put("is_show_apply_drawings_fragment", true);
                }

                //申请借款成功页面使用的参数info
                info.money = repayment.applyamount;
            }
        }

        //获取当前待还款一条借据的总额时需要提取的相关字段
        if (!StringUtils.isEmpty(item.getString("repayment"))) {
            ResultItem repayment_item = (ResultItem) item.get("repayment");
            if (repayment_item != null) {
                // repaymentID and the amounts describe the current outstanding loan record.
                // repaytime here overwrites the value that wirhdeaw set above.
                repayment.repaymentID = repayment_item.getString("id");
                repayment.totalamount = repayment_item.getDouble("totalamount");// 总额 Double
                //用于最开始的页面还款信息显示
                repayment.capitalamount = repayment_item.getDouble("capitalamount");// 当前本金，Double
                // interestamount and latefeeamount are kept as strings, while the other amounts
                // are doubles.
                repayment.interestamount = repayment_item.getString("interestamount");// 服务利息
                repayment.latefeeamount = repayment_item.getString("latefeeamount");// 逾期费用
                repayment.loantime = repayment_item.getString("loantime");// 借款日期
                repayment.diffcount = repayment_item.getInt("diffcount");// 还款倒计时天数
                repayment.repaytime = repayment_item.getString("repaytime");// 还款日期
                repayment.surplusAmount = repayment_item.getDouble("surplusAmount");// 剩余应还金额

                //到账费用 Double
                repayment.feeamount = repayment_item.getDouble("feeamount");
                //到账费用 是否显示
                repayment.isSuccessFeeamount = repayment_item.getBoolean("isSuccessFeeamount");
                //是否有逾期
                repayment.issuccecc = repayment_item.getInt("issuccecc");
                // Boolean
                repayment.isoverdueing = repayment_item.getBoolean("isoverdueing");
                // boolean 是否可以主动发起扣款
                repayment.iscandebit = repayment_item.getBoolean("iscandebit");
                // 总期数
                repayment.repayperiod = repayment_item.getInt("repayperiod");
                // 当前期数
                repayment.periodnum = repayment_item.getInt("periodnum");
                // 参与 还款金额 总数目(用于主动还款)
                repayment.nowrepayamount = repayment_item.getDouble("nowrepayamount");
                //申请借款成功页面使用的参数info
                info.money = repayment.capitalamount;
            }
        }


        //保存存储逾期简报的信息
        if (StringUtils.isNotEmpty(item.getString("lostlocation"))) {
            ResultItem lostlocationItem = (ResultItem) item.get("lostlocation");
            if (lostlocationItem != null) {
                repayment.errormsgA = lostlocationItem.getString("errormsgA");
                repayment.errormsgB = lostlocationItem.getString("errormsgB");
                repayment.errormsgC = lostlocationItem.getString("errormsgC");
                // errormsgAll joins A, B and C in that order, with no separator between them.
                repayment.errormsgAll = repayment.errormsgA + repayment.errormsgB + repayment.errormsgC;
            }
        }

        //保存存储授信额度的信息
        if (!StringUtils.isEmpty(item.getString("bocCredit"))) {
            ResultItem bocCreditItem = (ResultItem) item.get("bocCredit");
            if (bocCreditItem != null) {
                repayment.creditline = bocCreditItem.getDouble("creditline");
                //是否显示还款失败
                repayment.showRepaymentFail = bocCreditItem.getBoolean("showRepaymentFail");
                //申请借款成功页面使用的参数info
                info.money = repayment.creditline;
            }
        }

        //申请提现 一次性减免提示
        if (StringUtils.isNotEmpty(item.getString("tipcontents"))) {
            ResultItem tipcontents = (ResultItem) item.get("tipcontents");
            if (tipcontents != null) {
                // one_repayment_tip is written only when tipcontents exists, so an earlier tip
                // remains otherwise.
                PreferenceStore.put("one_repayment_tip", tipcontents.getString("onerepaymenttip"));
            }
        }
        //申请借款成功页面使用的参数 相关信息缓存
        info.repayment = repayment;
    }

    /**
     * 解析错误列表 填写信息首页使用
     * errolist
     */
    public static List<ErrorInfo> parseErrorList(ResultItem homeResult) {

        // A null input and a missing errorlist both return null. A present errorlist returns a
        // list, possibly empty, in a fixed order with type codes idcard 1, bank 2, address 3,
        // contact 4, media 5, vivocheck 6, other 7.
        if (homeResult == null) {
            return null;
        }

        ResultItem errorlistItem = (ResultItem) homeResult.get("errorlist");
        List<ErrorInfo> list = null;
        if (errorlistItem != null) {
            list = new ArrayList<ErrorInfo>();
            ErrorInfo errorInfo = null;
            // A section is added only when its key exists. Callers therefore cannot assume the
            // list holds all seven entries.
            if (errorlistItem.get("idcard") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("idcard"), 1);
                list.add(errorInfo);
            }
            if (errorlistItem.get("bank") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("bank"), 2);
                list.add(errorInfo);
            }
            if (errorlistItem.get("address") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("address"), 3);
                list.add(errorInfo);
            }
            if (errorlistItem.get("contact") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("contact"), 4);
                list.add(errorInfo);
            }
            if (errorlistItem.get("media") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("media"), 5);
                list.add(errorInfo);
            }
            if (errorlistItem.get("vivocheck") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("vivocheck"), 6);
                list.add(errorInfo);
            }
            if (errorlistItem.get("other") != null) {
                errorInfo = parseErrorInfo((ResultItem) errorlistItem.get("other"), 7);
                list.add(errorInfo);
            }
        }
        return list;
    }

    /**
     * 解析错误信息 填写信息首页使用
     */
    private static ErrorInfo parseErrorInfo(ResultItem originItem, int type) {
        ErrorInfo errorInfo = new ErrorInfo();
        String status = originItem.getString("status");
        // completed maps to 1, error to 2 and dataing to 0. Any other value leaves the ErrorInfo
        // default.
        if ("completed".equals(status)) {
            errorInfo.status = 1;
        } else if ("error".equals(status)) {
            errorInfo.status = 2;
        } else if ("dataing".equals(status)) {
            errorInfo.status = 0;
        }
        errorInfo.errorMsg = originItem.getString("msg");
        errorInfo.type = type;
        // When detail is missing, errorDetails is not set. When present, every entry is copied as
        // a code and desc pair.
        if (originItem.getItems("detail") != null) {
            List<ErrorDetailInfo> errorDetails = new ArrayList<ErrorDetailInfo>();
            for (ResultItem itemChild : originItem.getItems("detail")) {
                ErrorDetailInfo errorDetailInfo = new ErrorDetailInfo();
                errorDetailInfo.code = itemChild.getString("code");
                errorDetailInfo.desc = itemChild.getString("desc");
                errorDetails.add(errorDetailInfo);
            }
            errorInfo.errorDetails = errorDetails;
        }

        return errorInfo;
    }

    /**
     * 从离线数据中加载首页设置的默认信息
     */
    public static HomeConfigInfo loadHomeConfigFromAssets() {
        // Reads the bundled "data" asset, the same file saveAppConfig falls back to, and parses
        // its homeconfig without saving it locally. The result is still cached in DataCache. A
        // read or parse failure returns null.
        InputStream data = null;
        ResultItem result = null;
        try {
            data = PreferenceStore.getContext().getAssets().open("data");
            String data_result = FileHelper.readStream(data, "UTF-8");
            JSONObject json = new JSONObject(data_result);

            result = new ResultItem(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SignUtil.closeQuietly(data);
        }
        // The nested "data" object is passed on, matching the depth saveAppConfig uses for the
        // same file.
        return result != null ? parseHomeConfig((ResultItem) result.get("data"), false) : null;
    }

    /**
     * 异步保存用户银行卡信息
     */
    private static void saveBankCardAsync(final String bankNumber, final String bankName, final String bankLogo,
                                          final String bankBackground, final String bankCode,
                                          final int bankType, final String openProvince, final String openCity,
                                          final String phone) {
        //先将银行卡信息保存到本地
        Thread recordThread = new Thread() {
            @Override
            public void run() {
                // The current account is looked up when the thread runs, not when the method was
                // called. The thread then deletes and saves that account's single bank row.
                BankUserRrecord bankUserRrecord = new BankUserRrecord(UserContext.getCurrentUser().getAccountId(),
                        bankCode, bankNumber, bankName, bankType, openProvince, openCity, phone);
                bankUserRrecord.bankLogo = bankLogo;
                bankUserRrecord.bankBackground = bankBackground;
                //清除本地银行卡存储信息
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", bankUserRrecord.accountId);
                BankUserRrecord.save(bankUserRrecord);
            }
        };
        // Each call starts a new thread and returns at once; nothing waits for it to finish.
        recordThread.start();
    }

    /**
     * 解析首页的配置信息
     */
    private static HomeConfigInfo parseHomeConfig(ResultItem data, boolean saveToLocal) {
        // When homeconfig is absent, the method returns null and changes no state.
        ResultItem homeConfigItem = (ResultItem) data.get("homeconfig");
        HomeConfigInfo homeConfig = null;

        if (homeConfigItem != null) {
            homeConfig = new HomeConfigInfo();

            // 滑动条默认额度
            homeConfig.defalutCreditline = homeConfigItem.getInt("defaultamt");
            // 接口默认标题
            homeConfig.rateTips = homeConfigItem.getString("defaulttitle");
            //滑动条金额最大最小值
            ResultItem creditLine = (ResultItem) homeConfigItem.get("creditline");
            if (creditLine != null) {
                // When creditline is missing, max and min keep their defaults.
                homeConfig.maxCreditline = creditLine.getInt("max");
                homeConfig.minCreditline = creditLine.getInt("min");
            }

            // 期数
            homeConfig.defaultPeriod = homeConfigItem.getInt("periodnumslt");
            // 保存默认期数
            HomeStatusHolder.homeStatusCode = homeConfig.defaultPeriod;
            //期数信息
            List<ResultItem> periodList = homeConfigItem.getItems("periodlist");
            // periodnumslt was also stored in HomeStatusHolder.homeStatusCode above. A period is
            // marked selected when its number equals that default. With periodnumslt 6 and periods
            // 3, 6 and 12, only the 6 entry is selected; if none match, none is.
            if (SignUtil.isNotNullOrEmpty(periodList)) {
                ArrayList<PeriodInfo> homePeriodInfo = new ArrayList<PeriodInfo>();
                for (ResultItem itemInner : periodList) {
                    PeriodInfo info = new PeriodInfo();
                    //期数名称
                    info.name = itemInner.getString("periodname");
                    //期数数值
                    info.number = itemInner.getInt("periodnum");
                    //期数利率
                    info.rate = itemInner.getFloat("periodrate");
                    //默认显示期数
                    info.isSelected = (info.number == homeConfig.defaultPeriod);
                    homePeriodInfo.add(info);
                }
                homeConfig.periodInfoList = homePeriodInfo;
            }


            // Only the startup path passes true. The asset path builds and caches the same object
            // but does not write it through LocalRecordStore.
            if (saveToLocal) {
                LocalRecordStore.saveHomeConfig(homeConfig);
            }

            // The in-memory cache is updated in both modes, so loading from the assets also
            // replaces home_config_info.
            DataCache.getInstance().put("home_config_info", homeConfig);
        }

        return homeConfig;
    }


}
