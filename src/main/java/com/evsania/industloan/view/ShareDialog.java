/*
 * Shows a bottom sheet that sends one fixed piece of content (text, title, link, image) to a
 * social platform through the share SDK, or copies the link to the clipboard. At construction it
 * starts downloading the share image into a local cache file, so the file may be ready by the time
 * a platform is picked. A platform tap builds a one-platform share panel, and the dialog itself
 * receives the SDK's completion, error and cancel callbacks. On completion it can offer a
 * follow-up dialog that opens a fresh copy of this dialog, so the user can share again.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.http.loader.FileRequest;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class ShareDialog extends TrackedDialog implements View.OnClickListener, PlatformActionListener {

    private Activity activity;

    private String shareText;
    private String shareUrl;
    private String shareImageUrl;
    private String shareTitle;
    /**
     * Starts as the cache file path, but the download callback swaps in the remote image URL on
     * failure; showShare reads whichever value is present when the platform is tapped.
     */
    private String shareImagePath;

    /** 是否显示提示继续邀请的对话框 */
    private boolean showContinueOption;

    public ShareDialog(Context context, String shareText, String shareTitle, String shareTargetUrl, String shareImageUrl, boolean showContinueOption) {

        super(context, R.style.SystemDialog);
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // later used for the clipboard, string resources and the share panel.
        this.activity = (Activity) context;
        // The file name is derived from shareImageUrl, so dialogs with the same image address share
        // one cached image. Once that file exists, it is reused for that address.
        this.shareImagePath = AppConstants.StoragePaths.imageCacheDir + "share_" + String.valueOf(shareImageUrl).hashCode() + ".jpg";
        this.shareText = shareText;
        this.shareTitle = shareTitle;
        this.shareUrl = shareTargetUrl;
        this.shareImageUrl = shareImageUrl;
        this.showContinueOption = showContinueOption;

        // Runs after every field is assigned, because prepareShareImage reads both shareImageUrl
        // and shareImagePath.
        initView();
    }

    private void initView() {
        // Android only accepts requestWindowFeature before setContentView, so these two calls
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width and bottom gravity make the dialog sit as a sheet along the bottom edge of
        // the screen.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        //设置进场和退场动画
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);

        bindClickListeners();

        // The download starts here rather than on a platform tap, so the image has the whole time
        // the user spends choosing to arrive.
        prepareShareImage();
    }

    @Override
    String getTitleText() {
        return "分享";
    }

    private void bindClickListeners() {
        findViewById(R.id.share_to_friends).setOnClickListener(this);
        findViewById(R.id.share_to_qzone).setOnClickListener(this);
        findViewById(R.id.share_to_wechat).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_copy).setOnClickListener(this);
        findViewById(R.id.share_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each platform button opens its share panel and then dismisses this dialog; the SDK
        // results still arrive here because this object was registered as the panel's callback.
        switch (view.getId()) {
            case R.id.share_to_friends:// 微信朋友圈
                shareToPlatform(WechatMoments.NAME);
                dismiss();
                break;
            case R.id.share_to_qzone:// qq空间
                shareToPlatform(QZone.NAME);
                dismiss();
                break;
            case R.id.share_to_wechat:// 微信好友
                shareToPlatform(Wechat.NAME);
                dismiss();
                break;
            case R.id.share_to_qq:// qq好友
                shareToPlatform(QQ.NAME);
                dismiss();
                break;
            case R.id.share_to_copy:
                copyToClipboard();
                dismiss();
                break;
            case R.id.share_cancle:
                dismiss();
                break;

            default:
                break;
        }
    }

    /** 分享内容拷贝到粘贴板 */
    private void copyToClipboard() {
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(shareUrl); // 复制
        // The clipboard is read back and the success toast appears only if it holds exactly
        // shareUrl; otherwise the copy ends silently.
        if (clip.getText().toString().equals(shareUrl)) {
            ToastUtils.showToast(activity, activity.getString(R.string.share_copy_success));
        }
    }

    /** 分享到指定平台 */
    private void shareToPlatform(String sharePlatform) {
        // The SDK platform object is looked up from its static name, and its own name is passed
        // on, so showShare always receives a non-null name from this path.
        Platform platform = ShareSDK.getPlatform(sharePlatform);
        showShare(platform.getName());
    }

    /**
     * 显示分享面板
     *
     * @param platformName 配置了分享目标平台名称（不设置将会显示所有可分享的平台）
     */
    private void showShare(String platformName) {
        OnekeyShare oks = new OnekeyShare();

        if (platformName != null) {
            oks.setPlatform(platformName);
        }

        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题链接
        oks.setTitleUrl(shareUrl);
        // 分享网络图片
        oks.setImageUrl(shareImageUrl);
        // imagePath是图片的本地路径
        oks.setImagePath(shareImagePath);
        // 分享链接
        oks.setUrl(shareUrl);
        // 站点名称
        oks.setSite(activity.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);
        // Title and text come unchanged from the constructor; the link is reused as title link,
        // content link and site link.
        oks.setTitle(shareTitle);
        oks.setText(shareText);
        // 分享结果回调
        oks.setCallback(this);

        oks.show(activity);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        ToastUtils.showToast(activity, activity.getString(R.string.ssdk_oks_share_completed));
        if (showContinueOption) {
            showContinueDialog();
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors and cancels only show a toast; nothing is retried and the share panel is not
        // reopened.
        ToastUtils.showToast(activity, activity.getString(R.string.ssdk_oks_share_failed));
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtils.showToast(activity, activity.getString(R.string.ssdk_oks_share_canceled));
    }

    /** 显示继续邀请对话框 */
    private void showContinueDialog() {
        // Declared final so the anonymous OK listener can dismiss this same prompt before opening
        // the next share dialog.
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitle(activity.getString(R.string.ssdk_oks_share_completed));
        dialog.setMessage(activity.getString(R.string.share_continue_message));
        dialog.setOkButton(activity.getString(R.string.share_continue_invite), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The new dialog gets the same content and flag, so a completed share can lead to
                // another prompt and another round. Because it has the same image URL, it maps to
                // the same cache file and skips the download if that file exists.
                ShareDialog shareDialog = new ShareDialog(activity, shareText, shareTitle, shareUrl, shareImageUrl, showContinueOption);
                shareDialog.show();
            }
        });
        dialog.show();
    }

    /** 准备分享用的本地图片 */
    private void prepareShareImage() {
        File shareImage = new File(shareImagePath);
        boolean imageExist = shareImage.exists();
        // The download is skipped when the cached file already exists or the URL is empty; in the
        // empty case shareImagePath still names a file that was never created.
        if (!imageExist && StringUtils.isNotEmpty(shareImageUrl)) {
            boolean pathExist = FileHelper.exists(AppConstants.StoragePaths.imageCacheDir);
            if (!pathExist) {
                // The cache directory is created before the request starts, so FileRequest has a
                // folder to write into.
                FileHelper.createDirectory(AppConstants.StoragePaths.imageCacheDir);
            }
            downloadShareImage();
        }
    }

    /** 下载图片，失败时改用网络图片地址 */
    private void downloadShareImage() {
        FileRequest fileRequest = new FileRequest(shareImageUrl, shareImagePath, new ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent event, DownloadResult data) {
                // Only finishing events are handled; progress or other non-final events pass
                // through without effect.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        Logger.info("ShareDialog", "分享图片下载成功");
                    } else if (ProtocolType.ResponseEvent.ERROR == event || ProtocolType.ResponseEvent.CANCEL == event) {
                        File shareImage = new File(shareImagePath);
                        // Whatever exists at the path is removed, so the next dialog for this URL
                        // will not treat it as a cached image in prepareShareImage and will try
                        // the download again.
                        if (shareImage.exists()) {
                            shareImage.delete();
                        }
                        // From here on, setImagePath receives the remote URL instead of a local
                        // file path.
                        shareImagePath = shareImageUrl;
                    }
                }
            }
        });
        fileRequest.execute();
    }
}
