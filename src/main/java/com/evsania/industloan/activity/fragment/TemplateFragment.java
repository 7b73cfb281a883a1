/*
 * Shows the application checklist of ID card, basic info and contacts, with the agreement line and
 * the submit button, and drives submission. onResume asks commitService to load the status, and
 * the results come back as Message codes in handleMessage4. That handler fills sendSyncList and
 * protocolList, marks each item through setIdCardStatus, setBasicStatus and setContactStatus, and
 * records progress in statusList. A tap on submit goes through redirectToLogin: the item checks,
 * then the agreement checkbox, then GPS and location permission, before submitApply sends the
 * amount and the agreement request. Permission and settings results loop back through
 * onRequestPermissionsResult and onResume, and an apply reply leads to the camera permission and
 * face verification.
 */
package com.evsania.industloan.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.SendSyncAdapter;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.credit.data.CreditQueryResult;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.dao.GpsStatusRecord;
import com.evsania.industloan.dao.ProtocolRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.ErrorInfoCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.PopupsAgreementInfo;
import com.evsania.industloan.model.ProtocolInfo;
import com.evsania.industloan.model.SendSyncInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.TemplateItemView;
import com.evsania.industloan.view.LocationPermissionDialog;
import com.evsania.industloan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板页面
 */
public class TemplateFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Module used for every request this screen sends: loadStatus on each resume, and submitAmount
     * and submitAgreement on submit.
     */
    private HomeView commitService;
    private LoanRequestApi configService;
    private CardVerifyView userService;

    private View titleLayout;
    private TextView titleText;

    private Activity activity;
    private ImageView statusIcon;
    private TextView statusText;
    private TemplateItemView idCardItem;
    private TemplateItemView basicItem;
    private TemplateItemView contactItem;
    private ImageView agreeCheckbox;
    private TextView agreeText;
    private TextView commitButton;
    private View faqView;
    private LinearLayout openContentLayout;

    /**
     * Fund-side entries from the last status reply. mergeSelection copies the isSelected values
     * from this list into each new list by matching code, and buildSelectedCodes reads this list
     * on submit.
     */
    private List<SendSyncInfo> sendSyncList;
    /**
     * Agreement names and links shown in agreeText. It is filled first from stored ProtocolRecord
     * rows of type "1" and replaced by saveProtocols when a reply carries agreementMainList. It
     * stays null when neither source has entries.
     */
    private List<ProtocolInfo> protocolList;
    private SendSyncAdapter sendSyncAdapter;

    /**
     * Set to true by the location-result branch in handleMessage4. The 15-second runnable in
     * showLocatingDialog reports failure only while it is still false, and showLocatingDialog
     * resets it for each attempt.
     */
    private boolean gpsTimedOut = false;
    /**
     * Item views kept in the same order as the statusList indexes: 0 is the ID card, 1 is basic
     * info and 2 is contacts. focusFirstIncomplete relies on this match.
     */
    private List<TemplateItemView> itemViews = new ArrayList<TemplateItemView>();
    /**
     * Per-item progress. Each entry is 0 until a reply sets it, 2 when the item's error status is
     * 1, and 3 when it is 2. validateItems blocks submission on 0 or 3.
     */
    private ArrayList<Integer> statusList;
    /**
     * Arguments passed to ArchivesActivity when an item is opened, holding "from" = 2 and
     * statusList.
     */
    private Bundle bundle;

    /**
     * 获取业务模块
     */
    @Override
    protected void initView() {
        commitService = ModuleRegistry.get(HomeView.class);
        configService = ModuleRegistry.get(LoanRequestApi.class);
        userService = ModuleRegistry.get(CardVerifyView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and kept across onCreateView calls, so the fields bound
        // below stay valid when the fragment's view is asked for again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_template, null);
            // This must run before setupListeners, which adds to statusList and reads
            // protocolList. Reversing the order would hit a null list.
            loadProtocolRecords();
            bindViews();
            setupListeners();
        } else {
            // A kept view may still be attached to its previous container. Android throws if a
            // view that already has a parent is added again, so it is detached first.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews() {
        titleLayout = rootView.findViewById(R.id.layout_title);
        titleText = (TextView) rootView.findViewById(R.id.header_title);

        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        idCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        agreeCheckbox = (ImageView) rootView.findViewById(R.id.archive_agree_checkbox);
        agreeText = (TextView) rootView.findViewById(R.id.archive_agree_checkbox_text);
        commitButton = (TextView) rootView.findViewById(R.id.archive_loan_commit);
        faqView = rootView.findViewById(R.id.header_faq);
        openContentLayout = (LinearLayout) findViewInRoot(R.id.layout_open_content);
    }

    private void setupListeners() {
        // The button stays disabled until focusFirstIncomplete finds a filled item, or until a
        // failed submit enables it again.
        commitButton.setEnabled(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Hosts that pass arguments can hide the title bar. The back-button listener and the
            // title text are set up only when no arguments are given.
            boolean hiddenTitlte = arguments.getBoolean("hiddenTitlte", false);
            if (hiddenTitlte) {
                titleLayout.setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.header_back).setOnClickListener(this);
            titleText.setText(R.string.template_fragment_title);
        }
        itemViews.add(idCardItem);
        itemViews.add(basicItem);
        itemViews.add(contactItem);
        // setup template list
        idCardItem.setOnClickListener(this);
        // Each item starts with tag 0 and a statusList entry of 0, so validateItems rejects
        // submission until a status reply updates them. The three adds must stay in the order used
        // by itemViews.
        idCardItem.setTag(0);
        statusList.add(0);

        basicItem.setOnClickListener(this);
        basicItem.setTag(0);
        statusList.add(0);

        contactItem.setOnClickListener(this);
        contactItem.setTag(0);
        statusList.add(0);
        // setup agree checkbox

        agreeCheckbox.setOnClickListener(this);
        rootView.findViewById(R.id.ll_archive_agree_checkbox).setOnClickListener(this);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        commitButton.setOnClickListener(this);
        if (DisplayUtils.getScreenDensity(activity) <= 2.0) {
            agreeText.setTextSize(10);
        }
        // Stored protocols, if any, are shown right away, before the first status reply arrives.
        if (SignUtil.isNotNullOrEmpty(protocolList)) {
            updateAgreementText();
        }
        // Basic info starts locked. While getmCanotClick() is true, onClick shows
        // getIncompleteMessage() instead of opening the item.
        basicItem.setmCanotClick(true);
        // The FAQ entry is shown unless the is_faq_show preference is false. When hidden it is
        // INVISIBLE rather than GONE, so it keeps its space in the header.
        if (PreferenceStore.getBoolean("is_faq_show", true)) {
            faqView.setVisibility(View.VISIBLE);
        } else {
            faqView.setVisibility(View.INVISIBLE);
        }
        faqView.setOnClickListener(this);
    }

    /**
     * 初始化跳转参数并读取本地保存的协议
     */
    private void loadProtocolRecords() {
        // statusList is created here and added to the bundle that onClick passes to
        // ArchivesActivity.
        bundle = new Bundle();

        statusList = new ArrayList<Integer>();
        bundle.putInt("from", 2);
        bundle.putIntegerArrayList("statusList", statusList);
        // Only rows of type "1" are read, which is the same type saveProtocols writes. With no
        // rows, protocolList stays null and setupListeners skips building the agreement text.
        List<ProtocolRecord> protocolRecords = ProtocolRecord.find(ProtocolRecord.class,
                "type = ?", "1");
        if (SignUtil.isNotNullOrEmpty(protocolRecords)) {
            protocolList = new ArrayList<ProtocolInfo>();
            for (ProtocolRecord record : protocolRecords) {
                protocolList.add(new ProtocolInfo(record.name, record.url));
            }
        }
    }

    @Override
    protected void handleMessage4(Message msg) {

        // Messages are matched by what. Only the final 1000007 check sits outside the if/else
        // chain, so it also runs after any branch that does not return.
        super.handleMessage4(msg);
        // A CreditQueryResult reply: the progress dialog is closed, and a non-200 retcode shows
        // the server message.
        if (msg.what == 1610612737) {
            dismissProgress();
            CreditQueryResult queryResult = (CreditQueryResult) msg.obj;
            onDataLoaded();
            if (queryResult.retcode != 200) {
                showToast(queryResult.msg);
            }
        }
        else if(msg.what == 1610612738){
            dismissProgress();
            showToastRes(R.string.base_server_error_tip);
            onDataLoaded();
        }
        //认证状态查询
        else if (msg.what == 1610612745) {
            dismissProgress();
            onDataLoaded();
            DynaCommonResult statusResult = (DynaCommonResult) msg.obj;
            // A non-200 retcode shows the message and leaves the items, agreements and sync list
            // as they were.
            if (statusResult.retcode != 200) {
                showToast(statusResult.msg);
                return;
            }

            ResultItem resultItem = null;
            // Everything below reads from this one ResultItem, which may be null.
            resultItem = (ResultItem) statusResult.data.get("data");
            if (resultItem != null) {
                // When agreeSendSync is missing or is not an object, the fund-side list is
                // dropped. The adapter is then not rebuilt, and buildSelectedCodes sends an empty
                // string.
                if (resultItem.get("agreeSendSync") instanceof ResultItem) {
                    ResultItem agreeSendSync = (ResultItem) resultItem.get("agreeSendSync");
                    if (agreeSendSync != null) {
                        List<SendSyncInfo> tempSync = parseSendSyncList(agreeSendSync);
                        // mergeSelection runs before sendSyncList is replaced, so choices from the
                        // previous list survive a reload. For example, a matching code whose
                        // isSelected was false stays false even though parsing defaults it to
                        // true.
                        sendSyncList = mergeSelection(tempSync);
                    }
                } else {
                    sendSyncList = null;
                }
                saveProtocols(resultItem);
            }
            // Runs even when resultItem is null, so the text is rebuilt from whatever protocolList
            // currently holds.
            updateAgreementText();
            if (SignUtil.isNotNullOrEmpty(sendSyncList)) {
                sendSyncAdapter = new SendSyncAdapter(getActivity());
                sendSyncAdapter.addItems(sendSyncList);
            }

            // Each error entry updates one item: type 1 the ID card (cache key 0), type 3 basic
            // info (key 2) and type 4 contacts (key 3). Other types are ignored. Only type 4 calls
            // focusFirstIncomplete, so the commit button and the highlight change only when
            // contact data is present.
            List<ErrorInfo> errorList = AppDataParser.parseErrorList(resultItem);
            if (errorList != null) {
                for (ErrorInfo errorInfo : errorList) {
                    if (errorInfo.type == 1) {
                        setIdCardStatus(errorInfo);
                        ErrorInfoCache.getInstance().putErrorInfo(0, errorInfo);
                    } else if (errorInfo.type == 3) {
                        setBasicStatus(errorInfo);
                        ErrorInfoCache.getInstance().putErrorInfo(2, errorInfo);
                    } else if (errorInfo.type == 4) {
                        setContactStatus(errorInfo);
                        ErrorInfoCache.getInstance().putErrorInfo(3, errorInfo);
                        focusFirstIncomplete();
                    }
                }
                // The top text and the shared status list are updated only when an error list was
                // parsed.
                setStatusText(resultItem);
                // 认证状态
                ArchiveStatusManager.getInstance().setSelectedStatuses(statusList);
            }
            parsePopupsAgreement(resultItem);
        }
        else if (msg.what == 1610612746) {
            // Shows the generic server error tip and closes the progress dialog, leaving the items
            // as they were.
            dismissProgress();
            showToastRes(R.string.base_server_error_tip);
            onDataLoaded();
        }
        //提交申请
        else if (msg.what == 1610612741) {
            dismissProgress();
            DynaCommonResult applyResult = (DynaCommonResult) msg.obj;
            // Retcode 1260000 gets the same broadcast, camera permission check and face
            // verification as success, but skips the preference clearing below. 1260005 keeps the
            // button disabled, and any other error enables it again for another try.
            if (applyResult.retcode != 200) {
                if (applyResult.retcode == 1260000) {
                    showToastRes(R.string.template_fragment_applyed_tips);
                    if (DataCache.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
                        DataCache.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
                    }
                    ActivityNavigator.sendHomeUpdateBroadcast(activity,3);
                    // Face verification starts only once CAMERA is granted. Otherwise the request
                    // with code 6 continues in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                6);
                    } else {
                        ActivityNavigator.startFaceVerification(activity, false, true);
                    }
                } else if (applyResult.retcode ==1260005) {
                    showToast(applyResult.msg);
                    commitButton.setEnabled(false);
                } else {
                    showToast(applyResult.msg);
                    commitButton.setEnabled(true);
                }
                return;
            }
            // Success clears the stored template state and the shared selected statuses before
            // sendHomeUpdateBroadcast.
            PreferenceStore.remove("unapproved_again_load_type");
            PreferenceStore.remove("template_top_tips");
            ArchiveStatusManager.getInstance().setSelectedStatuses((ArrayList<Integer>) null);
            DataCache.getInstance().remove("IS_MODIFY_FOR_NO_REASON");

            if (DataCache.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
                DataCache.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
            }
            ActivityNavigator.sendHomeUpdateBroadcast(activity,3);

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        6);
            } else {
                ActivityNavigator.startFaceVerification(activity, false, true);
            }
        }
        else if (msg.what == 1610612742) {
            // No reply to the submission: the button is enabled again so the user can retry.
            dismissProgress();
            commitButton.setEnabled(true);
            showToastRes(R.string.base_server_error_tip);
        }


        else if (msg.what == 805306375) {
            // Amount-save result. It is only logged and has no effect on the screen.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                Logger.error(tag, "-->保存期望金额错误，错误信息：" + result.msg);
                return;
            } else {
                Logger.info(tag, "-->保存期望金额 --> 成功");
                return;
            }
        } else if (msg.what == 805306376) {
            Logger.info(tag, "-->保存期望金额 --> 网络或者服务器异常 ");
            return;
        }


        else if (msg.what == -2147483577) {
            // Location result: closes the locating dialog and sets gpsTimedOut so the pending
            // 15-second runnable stays silent. It then reruns redirectToLogin so the checks and
            // the submission continue.
            dismissProgress();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            gpsTimedOut = true;
            redirectToLogin();
        }
        // While a submission is pending, message 1000007 clears the flag and enables the button.
        // When submitting is false, the message is ignored.
        if (submitting && msg.what == 1000007) {
            submitting = false;
            commitButton.setEnabled(true);
        }
    }

    void onDataLoaded() {

    }

    @Override
    public void onClick(View v) {
        // Each item click passes the shared bundle and an item type code to ArchivesActivity: 12
        // for the ID card, 13 for basic info and 15 for contacts.
        switch (v.getId()) {
            case R.id.header_back:
                trackEvent("LZ_click3_001");
                goBack();
                break;
            case R.id.rl_id_card_item:
                trackEvent("LZ_click3_002");
                DataCache.getInstance().put("TEMPLATE_INTO_ID", true);
                FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class,
                        12, bundle);
                break;
            case R.id.rl_basic_item:
                // A locked item shows the first missing-step message from getIncompleteMessage
                // instead of opening.
                if (basicItem.getmCanotClick()) {
                    showToast(getIncompleteMessage());
                    return;
                }
                trackEvent("LZ_click3_004");
                FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class,
                        13, bundle);
                break;
            case R.id.rl_contact_item:
                if (contactItem.getmCanotClick()) {
                    showToast(getIncompleteMessage());
                    return;
                }
                trackEvent("LZ_click3_005");
                FragmentFactory.startActivityWithTypeAndBundle(activity, ArchivesActivity.class,
                        15, bundle);
                break;
            case R.id.archive_agree_checkbox:
            case R.id.ll_archive_agree_checkbox:
                trackEvent("LZ_click3_008");
                // The checkbox state lives in the ImageView's selected flag, which redirectToLogin
                // reads before submitting.
                if (agreeCheckbox.isSelected())
                    agreeCheckbox.setSelected(false);
                else
                    agreeCheckbox.setSelected(true);
                break;
            case R.id.archive_loan_commit:
                trackEvent("LZ_click3_010");
                // Submit goes through redirectToLogin, which validates first and may request
                // location before anything is sent.
                redirectToLogin();
                break;
            case R.id.header_faq:
                trackEvent("LZ_click3_009");
                // This local bundle shadows the field, so the field bundle holding statusList is
                // not sent to the help page.
                Bundle bundle = new Bundle();
                bundle.putString("title",
                        activity.getString(R.string.h5_help_center_title));
                bundle.putString("url", PreferenceStore.getString("helper_center_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
        }
    }

    @Override
    public void goBack() {
        PreferenceStore.put("is_has_notification", true);
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the permission request was interrupted, and nothing is
        // requested again.
        if (grantResults.length == 0)
            return;
        // Code 1 is the location request from redirectToLogin and onResume, and code 6 is the
        // camera request from the apply reply. A denial is requested again until it is permanent,
        // and then showGpsDialog offers the app settings.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showGpsDialog();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            } else {
                startLocationService();
            }
        }
        if (requestCode == 6) {
            if (grantResults.length == 0)
                return;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showGpsDialog();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            6);
                }
            } else {
                ActivityNavigator.startFaceVerification(activity, false, true);
            }
        }
    }

    private void sendDeviceInfo() {
        // Called at the start of submitApply, before the agreement request is sent.
        commitService.submitAmount(ActivityNavigator.getApplyAmount());
    }

    /**
     * 设置上方的提示文字
     *
     * @param resultItem
     */
    void setStatusText(ResultItem resultItem) {
        // A missing showtext keeps the previous text.
        if (resultItem != null && resultItem.getString("showtext") != null) {
            String text = resultItem.getString("showtext");
            statusText.setText(text);
        }
    }

    /**
     * 设置身份证项的状态和提示信息
     */
    void setIdCardStatus(ErrorInfo mError) {
        // If the fragment is detached, neither the view nor statusList is updated.
        if (!isAdded())
            return;
        if (mError != null) {
            // The tag mirrors the raw error status. statusList maps status 1 to 2 and status 2 to
            // 3, and any other status leaves the entry unchanged. For example, status 2 sets index
            // 0 to 3, and validateItems then shows the modify message.
            idCardItem.setTag(mError.status);
            idCardItem.setStatus(mError.status, mError.errorMsg);
            if (mError.status == 1) {
                statusList.set(0, 2);
            } else if (mError.status == 2) {
                statusList.set(0, 3);
            }
        } else {
            // A null error resets the view to status 0 but does not reset statusList.
            idCardItem.setStatus(0, null);
        }
    }

    /**
     * 设置基本信息的状态和提示信息
     *
     * @param mError 错误信息
     */
    void setBasicStatus(ErrorInfo mError) {
        if (!isAdded())
            return;
        if (mError != null) {
            // Same mapping as setIdCardStatus, applied to statusList index 1.
            basicItem.setTag(mError.status);
            basicItem.setStatus(mError.status, mError.errorMsg);
            if (mError.status == 1) {
                statusList.set(1, 2);
            } else if (mError.status == 2) {
                statusList.set(1, 3);
            }
        } else {
            basicItem.setStatus(0, null);
        }
    }

    /**
     * 设置联系人的状态和提示信息
     */
    void setContactStatus(ErrorInfo mError) {
        if (!isAdded())
            return;
        if (mError != null) {
            // Same mapping as setIdCardStatus, applied to statusList index 2.
            contactItem.setTag(mError.status);
            contactItem.setStatus(mError.status, mError.errorMsg);

            if (mError.status == 1) {
                statusList.set(2, 2);
            } else if (mError.status == 2) {
                statusList.set(2, 3);
            }
        } else {
            contactItem.setStatus(0, null);
        }
    }

    /**
     * 检查资料、协议和定位后提交申请
     */
    void redirectToLogin() {
        // The order matters: item checks, then the agreement checkbox, then location. Location is
        // gathered only when GpsStatusRecord has no upload for the current account; otherwise
        // submission goes straight to submitApply.
        if (!validateItems())
            return;
        if (!agreeCheckbox.isSelected()) {
            showToastRes(R.string.template_fragment_accept_the_agreement_hint);
            return;
        }
        if (!GpsStatusRecord.isUpload(UserContext.getCurrentUser().getAccountId())) {
            // With GPS off, the settings dialog is shown, and onResume continues the flow once GPS
            // is on.
            if (!ActivityUtil.isGpsEnabled(activity)) {
                showLocationSettingDialog();
                return;
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                return;
            } else {
                // submitApply is not called here. The location branch of handleMessage4 calls this
                // method again once location arrives.
                startLocationService();
            }
        } else {
            submitApply();
        }
    }

    /**
     * True between submitApply and message 1000007, and guards the button re-enable in
     * handleMessage4.
     */
    private boolean submitting;

    boolean validateItems() {
        // Checks run in index order, so the first failing item decides the toast. For example,
        // [2,0,3] reports the basic info message, not the modify message. Status 3 at any index
        // blocks with a fixed message.
        for (int i = 0; i < statusList.size(); i++) {
            int status = statusList.get(i);
            if (i == 0 && status == 0) {
                showToast(getString(R.string.identity_auth_click_message1));
                return false;
            }
            if (i == 1 && status == 0) {
                showToast(getString(R.string.identity_auth_click_message3));
                return false;
            }
            if (i == 2 && status == 0) {
                showToast(getString(R.string.identity_auth_click_message4));
                return false;
            }
            if (status == 3) {
                showToast("请修改资料后再提交");
                return false;
            }
        }
        return true;
    }

    /**
     * 提交申请信息
     */
    void submitApply() {
        sendDeviceInfo();
        setLoadingEnabled(false);
        showProgress(R.string.base_dialog_text_submit);
        // The second argument is the comma-joined list of selected fund-side codes.
        commitService.submitAgreement("1", buildSelectedCodes());
        submitting = true;
        // The button is disabled so a second tap cannot send again until a reply enables it.
        commitButton.setEnabled(false);
    }

    private String buildSelectedCodes() {
        // Joins the codes of selected entries with commas, adding a separator only once the buffer
        // is non-empty. Selected A and C with B unticked give "A,C". No list or no selection gives
        // an empty string.
        StringBuffer buffer = new StringBuffer();
        if (SignUtil.isNotNullOrEmpty(sendSyncList)) {
            for (SendSyncInfo info : sendSyncList) {
                if (info.isSelected) {
                    buffer.append(StringUtils.isNullText(buffer.toString()) ? "" : ",").append(info.code);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Set when showGpsDialog opens the app settings. onResume uses it to check the location
     * permission again on return.
     */
    private boolean returnedFromSettings;
    private AffirmCancelDialog gpsDialog;
    private LocationPermissionDialog permissionDialog;

    void showLocationSettingDialog() {
        // The dialog is built once and reused, and its button listeners stay attached for later
        // shows.
        if (permissionDialog == null) {
            permissionDialog = new LocationPermissionDialog(activity);
            permissionDialog.setCancelButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                }
            });
            permissionDialog.setOpenGpsButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // If no activity handles the location-settings action, the
                        // ActivityNotFoundException falls back to the general settings screen with
                        // the same request code.
                        startActivityForResult(intent, 111);
                    } catch (ActivityNotFoundException ex) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 111);
                    }
                }
            });
        }
        permissionDialog.show();
    }

    void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = new AffirmCancelDialog(activity);
            gpsDialog.setMessage(getString(R.string.permission_not_gps_dialog));
            gpsDialog.setMessageGravity(3);
            gpsDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnedFromSettings = true;
                    Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }

        gpsDialog.show();
    }

    void showLocatingDialog() {
        // Reused between attempts. It cannot be cancelled by touching outside, so it closes only
        // on the location message or the timeout.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getRootContext());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setTitle(R.string.gps_location_ing);
        }
        gpsTimedOut = false;
        loadingDialog.show();
        // After 15000 ms the runnable reports failure unless the location branch already set
        // gpsTimedOut or the fragment is detached. Each call posts its own runnable, and every one
        // of them reads the shared flag.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded() && !gpsTimedOut) {
                    gpsTimedOut = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showToastRes(R.string.gps_location_failure);
                }
            }
        }, 15000);
    }

    void startLocationService() {
        showLocatingDialog();
        // The loading dialog opened above is closed either by the handleMessage4 branch that sets
        // gpsTimedOut or by the timeout runnable.
        Intent intentService = new Intent(activity, DeviceService.class);
        intentService.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
        intentService.putExtra("do_type", 23);
        intentService.putExtra("requestGps", 0);
        activity.startService(intentService);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is reloaded on every resume, so returning from an item screen refreshes the
        // checklist.
        showProgress(R.string.base_dialog_text_loading);
        commitService.loadStatus();
        // Returning from the location settings with GPS on continues the submit flow. The dialog
        // is closed, then the permission is checked or location is started.
        if (ActivityUtil.isGpsEnabled(activity)) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                } else {
                    startLocationService();
                }
            }
        }
        // Handles the return from the app details screen opened by showGpsDialog. The flag is
        // cleared so the permission check happens once per visit.
        if (returnedFromSettings) {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
            returnedFromSettings = false;
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                return;
            } else {
                startLocationService();
            }
        }
    }

    private PopupsAgreementInfo popupsAgreement;
    private LoadingDialog loadingDialog;

    // 弹窗协议
    private void parsePopupsAgreement(ResultItem resultItem) {
        // Uses getString to test that popupsagreement is present before reading it as an object.
        if (resultItem == null || !StringUtils.isNotEmpty(resultItem.getString("popupsagreement"))) {
            return;
        }
        ResultItem popupsagreement = (ResultItem) resultItem.get("popupsagreement");
        if (popupsagreement != null) {
            String link = popupsagreement.getString("link"); // 弹窗内容链接
            String title = popupsagreement.getString("title"); // 弹窗标题
            String time = popupsagreement.getString("time"); // 弹窗间隔时间
            // time is kept as the raw string.
            popupsAgreement = new PopupsAgreementInfo(title, link, time);
        }
    }

    private void updateAgreementText() {
        // Builds the text twice from the same pieces. The first pass gives the full string for the
        // SpannableString, and the second finds each protocol's start and end offsets. For
        // example, names X and Y give 同意《X》《Y》 with spans 2–5 and 5–8. Both passes must format
        // names the same way or the offsets drift.
        StringBuffer show = new StringBuffer();
        show.append("同意");
        if (SignUtil.isNotNullOrEmpty(protocolList)) {
            for (int i = 0; i < protocolList.size(); i++) {
                ProtocolInfo protocol = protocolList.get(i);
                String name = protocol.name;
                show.append(showTipDialog(name));
            }
        }
        SpannableString ss = new SpannableString((show.toString()));
        if (SignUtil.isNotNullOrEmpty(protocolList)) {
            show = new StringBuffer("同意");
            for (int i = 0; i < protocolList.size(); i++) {
                ProtocolInfo protocol = protocolList.get(i);
                ProtocolClickSpan click = new ProtocolClickSpan(protocol);
                int start = show.length();
                show.append(showTipDialog(protocol.name));
                ss.setSpan(click, start, show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        agreeText.setText(ss);
    }

    /**
     * Opens the protocol link in WebActivity. Entries without a url do nothing.
     */
    private class ProtocolClickSpan extends ClickableSpan {
        private ProtocolInfo protocol;

        public ProtocolClickSpan(ProtocolInfo protocol) {
            super();
            this.protocol = protocol;
        }

        @Override
        public void onClick(View widget) {
            if (protocol != null && StringUtils.isNotEmpty(protocol.url)) {
                trackEvent("LZ_click3_007");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", activity.getString(R.string.more_protocol_lable));
                intent.putExtra("url", protocol.url);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only sets the color. Because super is not called, ClickableSpan's default underline
            // is not applied.
            ds.setColor(getResources().getColor(R.color.color_529fe2));
        }
    }

    private String showTipDialog(String name) {
        // Wraps a name in 《》, adding the two characters that updateAgreementText counts in its
        // span offsets.
        return "《" + name + "》";
    }

    private List<SendSyncInfo> parseSendSyncList(ResultItem resultItem) {
        if (resultItem == null) {
            return null;
        }
        // Each fundsideList entry becomes a SendSyncInfo, with isSelected defaulting to true when
        // absent. Returns null, not an empty list, when the list is missing or empty.
        List<ResultItem> items = resultItem.getItems("fundsideList");
        List<SendSyncInfo> tempSendSync = null;
        if (items != null && items.size() > 0) {
            tempSendSync = new ArrayList<SendSyncInfo>();
            for (ResultItem item : items) {
                SendSyncInfo info = new SendSyncInfo();
                info.code = item.getString("code");
                info.name = item.getString("name");
                info.desc = item.getString("desc");
                info.tips = item.getString("tipsDesc");
                info.link = item.getString("link");
                info.isSelected = item.getBoolean("isSelected", true);
                tempSendSync.add(info);
            }
        }
        return tempSendSync;
    }

    private void saveProtocols(ResultItem resultItem) {
        if (resultItem != null) {
            // A non-empty agreementMainList replaces protocolList; otherwise the current list is
            // kept and rewritten below.
            List<ResultItem> agreementMainList = resultItem
                    .getItems("agreementMainList");
            if (SignUtil.isNotNullOrEmpty(agreementMainList)) {
                protocolList = new ArrayList<ProtocolInfo>();
                for (ResultItem item : agreementMainList) {
                    ProtocolInfo protocol = new ProtocolInfo();
                    protocol.name = item.getString("title");
                    protocol.url = item.getString("link");
                    protocolList.add(protocol);
                }
            }
            if (SignUtil.isNotNullOrEmpty(protocolList)) {
                // Stored rows of type "1" are deleted and rewritten together, so
                // loadProtocolRecords reads the latest list next time.
                ProtocolRecord.deleteAll(ProtocolRecord.class, "type = ?", "1");
                List<ProtocolRecord> data = new ArrayList<ProtocolRecord>();
                for (ProtocolInfo protocol : protocolList) {
                    data.add(new ProtocolRecord("1", protocol.name, protocol.url));
                }
                ProtocolRecord.saveInTx(data);
            }
        }
    }

    /**
     * 合并选中状态
     *
     * @param sendsyncs
     * @return
     */
    private List<SendSyncInfo> mergeSelection(List<SendSyncInfo> sendsyncs) {

        // Matches entries by non-empty code and copies isSelected from the current sendSyncList.
        // Entries with no match keep the parsed value. The input list is changed in place and
        // returned.
        if (SignUtil.isNotNullOrEmpty(sendsyncs)) {
            for (SendSyncInfo ss : sendsyncs) {
                if (SignUtil.isNotNullOrEmpty(sendSyncList)) {
                    for (SendSyncInfo selected : sendSyncList) {
                        if (StringUtils.isNotEmpty(ss.code)
                                && ss.code.equals(selected.code)) {
                            ss.isSelected = selected.isSelected;
                            break;
                        }
                    }
                }
            }
        }
        return sendsyncs;
    }

    /**
     * 点亮第一个未完成的项
     */
    private void focusFirstIncomplete() {
        // Enables the commit button when an entry before the first 0 is set, then highlights the
        // first 0 item through setNextStatus and stops. For example, [2,0,0] enables the button
        // and highlights basic info, and [0,…] highlights the ID card and leaves the button as it
        // was. With no 0, the button is enabled and nothing is highlighted.
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i) != 0) {
                commitButton.setEnabled(true);
            }
            if (statusList.get(i) == 0) {
                itemViews.get(i).setNextStatus();
                break;
            }
        }
    }

    private void openAppSettings() {
        ActivityNavigator.requestLocationPermission(activity);
    }

    /**
     * 点击信息未完整的时候 提示
     *
     * @return
     */
    private String getIncompleteMessage() {
        // Basic info is checked first, so the contacts message appears only once basic info is
        // unlocked. With neither item locked, it returns an empty string.
        if (basicItem.getmCanotClick()) {
            return getString(R.string.identity_auth_click_message3);
        }
        if (contactItem.getmCanotClick()) {
            return getString(R.string.identity_auth_click_message4);
        }
        return "";
    }
}
