package com.evsania.industloan.keeplive;

/**
 * 保活服务，与GuardService相同：被系统回收后由系统重新启动。Started by
 * ActivityNavigator.startKeepAliveServices.
 */
public class LiveService extends GuardService {
}
