/*
 * Renders the "Me" tab: an account header (avatar, time-of-day greeting, name), a menu whose
 * entries appear or hide based on login state and stored preferences, and an avatar-change flow.
 * onResume calls redirectToLogin, which redraws the header and menu each time the tab comes back.
 * The avatar flow runs picker dialog, then camera permission, then camera capture, then a UCrop
 * crop to at most 480x480, then upload through LoanRequestApi. Upload and user-info results come
 * back through handleMessage4, keyed by msg.what. cameraImageUri is set by openCamera and read in
 * onActivityResult; recommendRecord is set by refreshRecommend and read in onClick.
 */
package com.evsania.industloan.activity.fragment.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.MessageActivity;
import com.evsania.industloan.activity.OrderActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.dao.RecommendRecord;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.utils.CameraUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.PictureOptionsDialog;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so one onClick switches on the view id for every menu entry and
 * the avatar.
 */
public class MeFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * Cached on the first onCreateView; later methods use it for strings, dialogs and starting
     * activities.
     */
    private Activity activity;
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View rootView;
    /**
     * Gets the avatar id through uploadHeadImage after a successful upload, and logout is called
     * on it during each logged-in refresh.
     */
    private AccountView userInfoManager;
    /**
     * Sends the cropped avatar file; fetched from ModuleRegistry in initView, so initView must run
     * before uploadAvatar.
     */
    private LoanRequestApi uploadManager;
    private CircleImageView avatarView;
    private TextView loginText;
    private TextView userNameText;
    private View cardView;
    private View billView;
    private View onlineServiceView;
    private ImageView redDotView;
    private ImageView aboutDotView;
    private View redBagView;
    private View recommendView;
    private TextView recommendTitle;
    private TextView recommendDes;
    private TextView weixinNameText;
    private PictureOptionsDialog photoPickerDialog;
    /**
     * 调取系统相机拍照后，返回的图片 Uri
     */
    private Uri cameraImageUri;
    /**
     * Built lazily; pressing OK sets it back to null, so the next permanent denial builds a new
     * dialog.
     */
    private AffirmCancelDialog permissionDialog;
    /**
     * First stored recommendation, set by refreshRecommend; while it is null, tapping the
     * recommend entry does nothing.
     */
    private RecommendRecord recommendRecord;
    private TextView invitingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated, bound and filled in; on later calls the same
        // hierarchy is returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_me, null);
            initViews();
            initListeners();
            showWechatName();
        } else {
            // A reused rootView may still be attached to the previous container, and Android
            // throws IllegalStateException when a view that already has a parent is added again,
            // so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_me_icon);
        loginText = (TextView) rootView.findViewById(R.id.tv_me_login);
        userNameText = (TextView) rootView.findViewById(R.id.tv_my_user_name);
        cardView = rootView.findViewById(R.id.me_fragment_card);
        billView = rootView.findViewById(R.id.me_fragment_bill);
        onlineServiceView = rootView.findViewById(R.id.me_fragment_online_service);
        recommendView  = rootView.findViewById(R.id.me_fragment_recommend);
        recommendTitle = (TextView) recommendView. findViewById(R.id.tv_recommend_title);
        recommendDes = (TextView) recommendView. findViewById(R.id.tv_recommend_des);
        redBagView = rootView.findViewById(R.id.me_fragment_redbag);
        redDotView = (ImageView) rootView.findViewById(R.id.iv_red_dot);
        aboutDotView = (ImageView) rootView.findViewById(R.id.iv_about_dot);
        weixinNameText = (TextView) rootView.findViewById(R.id.lbl_weixin_name);
        invitingText = (TextView) rootView.findViewById(R.id.lbl_me_inviting);
    }

    private void initListeners() {
        // The red bag entry is shown only when the stored value is exactly "1"; a missing or any
        // other value hides it.
        if ("1".equals(PreferenceStore.getString("my_incom_show"))) {
            redBagView.setVisibility(View.VISIBLE);
        } else {
            redBagView.setVisibility(View.GONE);
        }

        avatarView.setOnClickListener(this);
        loginText.setOnClickListener(this);
        cardView.setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_bill).setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_help).setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_message).setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_weixin).setOnClickListener(this);
        onlineServiceView.setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_about).setOnClickListener(this);
        recommendView.setOnClickListener(this);
        redBagView.setOnClickListener(this);
    }

    private void showWechatName() {
        // Falls back to an empty string when no WeChat name has been stored.
        weixinNameText.setText(PreferenceStore.getString("wechatName", ""));
    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);

        // Upload success: a retcode of 200 with a non-null data item is required before the nested
        // "data" item's id, url and turl are read.
        if (msg.what == 268435464) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem resultItem = result.data;
                if (resultItem != null) {
                    ResultItem dataItem = (ResultItem) resultItem.get("data");
                    String id = dataItem.getString("id");
                    String url = dataItem.getString("url");
                    String turl = dataItem.getString("turl");
                    // The full url goes to the user record and the avatar view, while the
                    // preference keeps turl; the id is then reported to the account manager.
                    this.saveHeadImage(id, url, turl);
                    PreferenceStore.put("user_icon_url", turl);
                    this.userInfoManager.uploadHeadImage(id);
                }
            }
            // Both dialogs close whatever the retcode, so a non-200 reply still ends the upload UI
            // without an error toast.
            dismissProgress();
            dismissPhotoPicker();
        } else if (msg.what == 268435465) {
            showToastRes(R.string.base_server_error_tip);
            dismissProgress();
            dismissPhotoPicker();
        } else if (msg.what == 268435466) {
            DynaCommonResult result2 = (DynaCommonResult) msg.obj;
            Logger.debug(tag, "--> progressInfo.completeSize-->" + result2.progress.completeSize);
        } else if (msg.what == 536870923) {
            DynaCommonResult result3 = (DynaCommonResult) msg.obj;
            if (result3.retcode == 200)
                showToastRes(R.string.my_change_photo_success);
        } else if (msg.what == 536870924) {
            showToastRes(R.string.my_change_photo_error);

        } else if (msg.what == 536870939) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                Logger.debug(tag, "获取用户信息成功");
                this.handleUserInfo(result);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Most entries send a logged-out user to login instead. The about, recommend, help and
        // weixin entries open without a login check.
        switch (v.getId()) {
            // The login text always opens login, even though it is shown only when logged out.
            case R.id.tv_me_login:
                gotoLogin();
                this.trackEvent("LZ_click12_002");
                break;
            case R.id.me_fragment_card:
                this.trackEvent("LZ_click12_007");
                if (!UserContext.isLoggedIn()) {
                    gotoLogin();
                } else {
                    FragmentFactory.startActivityWithType(this.activity, VerifyActivity.class, 10);
                }
                break;
            case R.id.me_fragment_bill:
                this.trackEvent("LZ_click12_006");
                if (!UserContext.isLoggedIn()) {
                    gotoLogin();
                } else {
                    FragmentFactory.startActivityWithType(this.activity, OrderActivity.class, 7);
                }
                break;
            case R.id.me_fragment_recommend:
                this.trackEvent("LZ_click12_004");
                if (recommendRecord != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", recommendRecord.title);
                    bundle.putString("url", recommendRecord.link);
                    ActivityNavigator.startActivityThenFinish(this.activity, WebActivity.class, bundle, false);
                }
                break;
            case R.id.me_fragment_about:
                this.trackEvent("LZ_click12_009");
                FragmentFactory.startActivityWithType(this.activity, VerifyActivity.class, 18);
                break;
            case R.id.iv_me_icon:
                this.trackEvent("LZ_click12_001");
                if (!UserContext.isLoggedIn()) {
                    gotoLogin();
                } else {
                    showAvatarPicker();
                }
                break;
            case R.id.me_fragment_online_service:
                this.trackEvent("LZ_click12_003");
                if (UserContext.isLoggedIn()) {
                    // tabNum is set to 0 before the page opens; redirectToLogin shows redDotView
                    // only while tabNum > 0, so the dot is gone on the next resume.
                    AppConstants.tabNum = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", this.activity.getString(R.string.h5_help_online_service_title));
                    bundle.putString("url", PreferenceStore.getString("helper_center_url"));
                    ActivityNavigator.startActivityThenFinish(this.activity, WebActivity.class, bundle, false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.me_fragment_redbag: {
                this.trackEvent("LZ_click12_005");
                if (UserContext.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", this.activity.getString(R.string.h5_my_red_bag));
                    bundle.putString("tag", "redBagDetails");
                    // The URL comes from the current user's redbagUrl, which showRedBag keeps
                    // current.
                    bundle.putString("url", UserContext.getCurrentUser().redbagUrl);
                    ActivityNavigator.startActivityThenFinish(this.activity, WebActivity.class, bundle, false);
                } else {
                    gotoLogin();
                }
            }
            break;
            case R.id.me_fragment_message:
                if (UserContext.isLoggedIn()) {
                    FragmentFactory.startActivityWithType(this.activity, MessageActivity.class, 2);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.me_fragment_help: {
                Bundle bundle = new Bundle();
                bundle.putString("title", this.activity.getString(R.string.h5_help_center_title));
                bundle.putString("url", PreferenceStore.getString("helper_center_url"));
                ActivityNavigator.startActivityThenFinish(this.activity, WebActivity.class, bundle, false);
            }
            break;
            case R.id.me_fragment_weixin: {
                this.trackEvent("LZ_click12_008");
                Bundle bundle = new Bundle();
                bundle.putString("url", PreferenceStore.getString("faq_follow_weixin_url"));
                ActivityNavigator.startActivityThenFinish(this.activity, FullScreenTransWebView.class, bundle, false);
            }
            break;
        }
    }

    /**
     * Redraws the header for the current login state; it does nothing while the fragment is not
     * added, because getString and the views need an attached activity.
     */
    public void redirectToLogin() {
        if (this.isAdded()) {
            if (UserContext.isLoggedIn()) {
                this.userInfoManager.logout();
                this.loginText.setVisibility(View.GONE);
                // Loads the remote avatar when a URL exists; otherwise it shows the bundled
                // logged-in placeholder.
                if (!StringUtils.isEmpty(UserContext.getCurrentUser().headimgUrl)) {
                    ImageLoader.getInstance().loadImage(this.activity, UserContext.getCurrentUser().headimgUrl, this.avatarView);
                } else {
                    this.avatarView.setImageResource(R.mipmap.ic_me_avatar_logined);
                }
                if (UserContext.getCurrentUser() != null) {
                    String mobile = UserContext.getCurrentUser().mobile;
                    String realname = UserContext.getCurrentUser().realname;
                    // Without a real name, the greeting is followed by the mobile number passed
                    // through maskMiddleChars with 2; with one, it is followed by
                    // formatNameWithSalutation using the user's sex.
                    if (StringUtils.isEmpty(realname)) {
                        this.userNameText.setText(this.getGreeting() + ActivityNavigator.maskMiddleChars(mobile, 2));
                    } else {
                            this.userNameText.setText(this.getGreeting() + ActivityNavigator.formatNameWithSalutation(realname, UserContext.getCurrentUser().sex, this.activity));
                        }
                    }
                    // Only when offline, showInviteInfo redraws the name line from the cached user
                    // fields.
                    if (!ActivityUtil.isNetworkConnected(this.activity)) {
                    this.showInviteInfo(UserContext.getCurrentUser().totalincome, UserContext.getCurrentUser().invitedcount, UserContext.getCurrentUser().realname, UserContext.getCurrentUser().getMobile());
                    }
                    if (AppConstants.tabNum > 0) {
                    this.redDotView.setVisibility(View.VISIBLE);
                    } else {
                    this.redDotView.setVisibility(View.INVISIBLE);

                }
                // Red bag dot and URL are taken from the cached user here; handleUserInfo later
                // applies fresh server values.
                showRedBag(UserContext.getCurrentUser().redbagIsShow, UserContext.getCurrentUser().redbagTotal, UserContext.getCurrentUser().redbagUrl);

                updateMenuVisibility();

                    } else {
                        // Logged-out state: stored guest nickname (or the default string), login
                        // prompt, guest avatar, and the card and bill entries hidden.
                        String nickname = PreferenceStore.getString("not_login_nickname", this.getString(R.string.my_user_title_name_guess_default));
                        this.userNameText.setText(nickname);
                        this.loginText.setVisibility(View.VISIBLE);
                        this.avatarView.setImageResource(R.mipmap.ic_me_avatar_login);
                        this.loginText.setVisibility(View.VISIBLE);
                        String registerInvite = String.format(this.activity.getString(R.string.my_invite_friends_value), 0);
                        this.redDotView.setVisibility(View.GONE);
                        cardView.setVisibility(View.GONE);
                        billView.setVisibility(View.GONE);
                    }
                    // The recommendation is refreshed in both branches, since it does not depend
                    // on login.
                    refreshRecommend();
                }
    }

    /**
     * Hidden first, so it stays hidden when there are no records or the first record has an empty
     * link; only the first record from listAll is considered.
     */
    private void refreshRecommend() {
        recommendView.setVisibility(View.GONE);
        ArrayList<RecommendRecord> recommendRecords = (ArrayList<RecommendRecord>) RecommendRecord.listAll(RecommendRecord.class);
        if (SignUtil.isNotNullOrEmpty(recommendRecords)) {
            recommendRecord = recommendRecords.get(0);
            if (recommendRecord != null && !TextUtils.isEmpty(recommendRecord.link)) {
                recommendView.setVisibility(View.VISIBLE);
                recommendTitle.setText(recommendRecord.title);
                recommendDes.setText(recommendRecord.des);
            }
        }
    }

    /**
     * Picks the name line: a non-empty alias gets the salutation form, otherwise the mobile is
     * masked, as in redirectToLogin.
     */
    private void showInviteInfo(double totalIncome, int invitedCound, String alias, String mobile) {
        if (this.isAdded()) {
            String registerInvite = String.format(this.activity.getString(R.string.my_invite_friends_value), invitedCound);
            if (!StringUtils.isEmpty(alias)) {
                    this.userNameText.setText(this.getGreeting() + ActivityNavigator.formatNameWithSalutation(alias, UserContext.getCurrentUser().sex, this.activity));
                } else {
                        this.userNameText.setText(this.getGreeting() + ActivityNavigator.maskMiddleChars(mobile, 2));
                    }

                }
            }

    /**
     * Picks a greeting from the hour (0-23) by upper bounds: 0-7 gives time_1, 8-12 time_2, 13-18
     * time_3, 19-23 time_4. Hour 12 gives time_2 and hour 13 gives time_3.
     */
    private String getGreeting() {
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        if (hour <= 7) {
            return this.getString(R.string.my_user_title_time_1);
        } else if (hour <= 12) {
            return this.getString(R.string.my_user_title_time_2);
        } else if (hour <= 18) {
            return this.getString(R.string.my_user_title_time_3);
        } else {
            return this.getString(R.string.my_user_title_time_4);
        }
    }

    /**
     * Acts only when isShow is 1: the dot is shown when redbagTotal > 0 but never hidden here, and
     * the URL is stored on the current user for the red bag click.
     */
    private void showRedBag(int isShow, int redbagTotal, String url) {
        if (isShow == 1) {
            if (redbagTotal > 0) {
                this.redBagView.findViewById(R.id.iv_red_bag_dot).setVisibility(View.VISIBLE);
            }
            UserContext.getCurrentUser().redbagUrl = url;
        }
    }

    /**
     * Reads the stored home status and this account's bank records. Statuses 1-5 and 41 hide bill
     * and card; any other status shows the bill and shows the card only when at least one bank
     * record exists. For example, status 6 with no records gives bill visible and card hidden.
     */
    private void updateMenuVisibility() {
        int status = PreferenceStore.getInt("home_status");
        // Records are matched on accountId, so a user must be logged in; this runs only from the
        // logged-in branch.
        List<BankUserRrecord> bunkList = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        switch (status) {
            // home statuses in which the bill and card entries are hidden
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 41:
                this.billView.setVisibility(View.GONE);
                this.cardView.setVisibility(View.GONE);
                break;
            default:
                this.billView.setVisibility(View.VISIBLE);
                if (SignUtil.isNotNullOrEmpty(bunkList)) {
                    this.cardView.setVisibility(View.VISIBLE);
                } else {
                    this.cardView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up login, logout or profile changes made on screens
        // opened from this tab.
        this.redirectToLogin();
    }

    private void gotoLogin() {
        Bundle bundle = new Bundle();
        // loginType 2 is put in the bundle only when the registration-success flag is false;
        // otherwise an empty bundle is sent.
        if(!PreferenceStore.getBoolean("key_register_success")){
            bundle.putInt("loginType", 2);
        }
        ActivityNavigator.startActivityThenFinish(this.activity, LoginActivity.class, bundle,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 with RESULT_OK carries a chosen image whose Uri goes straight to cropping.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) { // 选取图片
            if (data != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == 2) { // 拍摄图片
            Uri cameraUri = cameraImageUri;
            if (data != null && data.getData() != null) {
                cameraUri = data.getData();
            }
            if (cameraUri != null && FileHelper.exists(cameraUri.getPath())) {
                startCrop(cameraUri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) { // 选择图片裁剪回调
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                uploadAvatar(resultUri);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                Logger.debug(tag, "-->图片取消裁剪");
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 6 is the camera permission request made from the picker listener and from
        // the re-request below.
        if (requestCode == 6) {
            // An empty result array means the request was interrupted, so nothing is done.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After "don't ask again", a dialog points to app settings; after a plain denial,
                // the permission is requested again right away.
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            6);
                }
            } else {
                openCamera();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies fresh counters and flags onto the cached user. redbagInfo is first read as a string
     * only to test its presence, then read again as a nested item.
     */
    private void handleUserInfo(DynaCommonResult result) {
        if (this.isAdded()) {
            ResultItem resultItem = result.data;
            ResultItem dataItem = (ResultItem) resultItem.get("data");
            double totalincnt = dataItem.getDouble("totalincome");
            int invitedcount = dataItem.getInt("invitedcount");
            String alias = dataItem.getString("realname");
            String mobile = dataItem.getString("mobile");
            int msgCount = dataItem.getInt("messagecount");
            int pswFlag = dataItem.getInt("passwordflag");
            int changePhoneFlag = dataItem.getInt("changephoneflag");
            String zmxyAuthUrl = dataItem.getString("zmxyAuthUrl");
            String redbagTotal = dataItem.getString("redbagInfo");
            boolean hasRedBag = StringUtils.isNotEmpty(redbagTotal);
            // These defaults make showRedBag a no-op when the reply has no redbagInfo.
            int redbagIsShow = 0;
            int redbagCount = 0;
            String redbagUrl = "";
            if (hasRedBag) {
                ResultItem redbagInfo = (ResultItem) dataItem.get("redbagInfo");
                redbagIsShow = redbagInfo.getInt("isShow");
                redbagCount = redbagInfo.getInt("total");
                redbagUrl = redbagInfo.getString("url");
            }
            if (UserContext.getCurrentUser() != null) {
                this.showRedBag(redbagIsShow, redbagCount, redbagUrl);
                UserContext.getCurrentUser().zmxyAuthUrl = zmxyAuthUrl;
                UserContext.getCurrentUser().changephoneflag = changePhoneFlag;
                UserContext.getCurrentUser().passwordflag = pswFlag;
                UserContext.getCurrentUser().messagecount = msgCount;
            } else {
                // With no current user there is nothing to update, so the header is redrawn, which
                // takes the logged-out branch.
                this.redirectToLogin();
            }
        }
    }

    @Override
    protected void initView() {
        // Both managers come from ModuleRegistry here; handleMessage4, redirectToLogin and
        // uploadAvatar need them assigned first.
        this.uploadManager = ModuleRegistry.get(LoanRequestApi.class);
        this.userInfoManager = ModuleRegistry.get(AccountView.class);
    }

    /**
     * Updates the cached user and persists it with saveUser, so the new avatar survives a restart,
     * then shows it when the URL is not empty.
     */
    private void saveHeadImage(String headimgId, String headimgUrl, String turl) {
        if (isAdded()) {
            UserContext.getCurrentUser().headimgId = headimgId;
            UserContext.getCurrentUser().headimgUrl = headimgUrl;
            UserContext.saveUser(UserContext.getCurrentUser());
            if (!SignUtil.isEmptyObject(UserContext.getCurrentUser().headimgUrl)) {
                ImageLoader.getInstance().loadImage(this.activity, UserContext.getCurrentUser().headimgUrl, this.avatarView);
            }
        }
    }

    private void dismissPhotoPicker() {
        if (photoPickerDialog != null) {
            photoPickerDialog.dismiss();
        }
    }

    /**
     * 开始剪裁图片
     *
     * @param fromCameraUri 原始图片 Uri
     */
    private void startCrop(Uri fromCameraUri) {
        if (isAdded()) {
            // Each crop writes to a new cache file named by the current time in milliseconds and
            // is capped at 480x480; the crop screen is started from the activity.
            UCrop.of(fromCameraUri, Uri.fromFile(new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg")))
                    .withMaxResultSize(480, 480)
                    .start(activity);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(Uri uri) {
        // Reads the path of the Uri, which fits the file Uri built by Uri.fromFile in startCrop.
        File file = new File(uri.getPath());
        List<File> files = new ArrayList<>();
        files.add(file);
        showProgress(R.string.base_dialog_text_upload);
        setLoadingEnabled(false);
        uploadManager.uploadFiles(files, 1, 4);
    }

    private void showAvatarPicker() {
        // The picker is created once and reused on later avatar taps.
        if (photoPickerDialog == null) {
            photoPickerDialog = new PictureOptionsDialog(activity);
            photoPickerDialog.setPickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera permission is requested with code 6 when missing; otherwise the
                    // camera opens at once.
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { // 需要申请 camera 权限
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                6);
                    } else {
                        openCamera();
                    }
                }
            });
        }

        photoPickerDialog.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, and then a toast is
        // shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // 拍摄的 Uri 地址
            File imageFile = CameraUtils.createPhotoFile();
            // Kept in a field so onActivityResult can find the photo when the camera returns no
            // data.
            cameraImageUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Started from the activity with request code 2, the code onActivityResult checks for
            // a capture.
            activity.startActivityForResult(intent, 2);
        } else {
            showToast("没有找到相机");
        }
    }

    /**
     * 显示授予权限提示框
     */
    void showPermissionDialog() {
        if (isAdded()) {
            // The dialog is built lazily; OK dismisses it, clears the field and opens this app's
            // details settings page.
            if (permissionDialog == null) {
                permissionDialog = new AffirmCancelDialog(activity);
                permissionDialog.setMessage(activity.getString(R.string.permission_camera_dialog));
                permissionDialog.setOkButton(activity.getString(R.string.base_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                        Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                        startActivity(intent);
                    }
                });
            }
            permissionDialog.show();
        }
    }
}
