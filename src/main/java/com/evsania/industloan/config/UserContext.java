package com.evsania.industloan.config;

import com.alibaba.fastjson.JSON;
import com.evsania.industloan.dao.HomeCfgRecord;
import com.evsania.industloan.dao.PeriodRecord;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.StringUtils;

/**
 * The logged-in session: the current user, kept in preferences across launches, and its token,
 * which every request sends. Logged out, the user is an empty UserInfo and the token null.
 */
public class UserContext {
    private static final String KEY_USER = "user_info";
    public static String token;
    private static UserInfo currentUser;

    public static synchronized UserInfo getCurrentUser() {
        if (currentUser == null) {
            String json = PreferenceStore.getString(KEY_USER);
            currentUser = StringUtils.isEmpty(json) ? new UserInfo() : JSON.parseObject(json, UserInfo.class);
            token = currentUser.token;
        }
        return currentUser;
    }

    public static boolean isLoggedIn() {
        return StringUtils.isNotEmpty(getCurrentUser().token);
    }

    public static synchronized void saveUser(UserInfo user) {
        currentUser = user;
        token = user.token;
        PreferenceStore.put(KEY_USER, JSON.toJSONString(user));
    }

    public static synchronized void logout() {
        currentUser = new UserInfo();
        token = null;
        PreferenceStore.remove(KEY_USER);
    }

    /**
     * Drops the stored home config (limits and periods) of the previous session.
     */
    public static void clearHomeConfig() {
        HomeCfgRecord.deleteAll(HomeCfgRecord.class);
        PeriodRecord.deleteAll(PeriodRecord.class);
    }
}
