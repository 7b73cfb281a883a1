/* Stand-in for ShareSDK's WeChat app-extend media: extra info handed over by WeChat. */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
