/*
 * Handles callbacks from the sharing SDK's WechatHandlerActivity. A get-message request relaunches
 * this app. A show-message request that carries a WXAppExtendObject displays that object's extInfo
 * as a toast.
 */
package com.evsania.industloan.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.evsania.industloan.utils.ToastUtils;

/**
 * <p/>
 * 微信分享页
 */

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null) {
            // getLaunchIntentForPackage resolves this app's own launcher entry, so the request
            // brings up its main screen.
            Intent iLaunchMyself = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }


    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) wxMediaMessage.mediaObject;
            ToastUtils.showToast(this, obj.extInfo);
        }
    }
}
