/*
 * Runs the ID-card step of an account-opening flow: the user photographs both sides of an ID card,
 * each photo is uploaded, and the name and ID number are typed in or filled from recognition of
 * the front image before everything is submitted. Card file paths, finish flags and captured
 * liveness bytes are shared with other screens through DataCache keys, and a locally stored
 * IDCardUserRecord restores earlier entries, image ids and edit-lock flags. Camera results come
 * back through DataCache flags read in onResume or through onActivityResult, while network results
 * arrive as messages in handleMessage4. Those handlers update the ids and paths and may call
 * submitIdentity again while submitPending is set. Leaving goes through goBack, which finishes,
 * redirects to the next pending archive step or asks the user to confirm.
 */
package com.evsania.industloan.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oliveapp.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.LivenessModelActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.idcard.data.IDCardResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.IDCardUserRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.ErrorInfoCache;
import com.evsania.industloan.helper.InputLengthWatcher;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.ByteData;
import com.evsania.industloan.model.CardInfo;
import com.evsania.industloan.model.ErrorDetailInfo;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.model.IDCardInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.LoadRoundImage;
import com.evsania.industloan.view.OpenAccountFlagLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks on the header buttons, both card tiles and the save button; step number 1000 is
 * passed to every ArchiveStatusManager and openFlagLayout step query below.
 */
public class IdentityAuthFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private OpenAccountFlagLinearLayout openFlagLayout;
    //============= 图片相关（开始） ================
    private ImageView frontCardImage;
    private ImageView backCardImage;

    private ImageView frontDemoImage;
    private ImageView backDemoImage;

    private LoadRoundImage frontCardPhoto;
    private LoadRoundImage backCardPhoto;

    private View frontMaskLayout;
    private View backMaskLayout;

    private ImageView frontTagImage;
    private ImageView backTagImage;
 
    private TextView frontTakeText;
    private TextView backTakeText;
    //============= 图片相关（结束） ================

    private String recordCardName = "";  //记录身份证姓名
    private String recordCardNo = "";  //记录身份证号码

    private String recordFrontImageId = "";  //记录前照片Id
    private String recordBackImageId = "";  //记录后照片Id

    /**
     * Set to 2 by fillCardInfo and written into a new IDCardUserRecord when the submit result is
     * saved.
     */
    private int cardSource = 1;   //1表示手动填写信息，2表示通过照片自动识别填值
    /**
     * Stored before the camera permission check so onRequestPermissionsResult can resume the
     * tapped action; the value 4 there starts liveness capture instead.
     */
    private int captureSide = -1;   // 1 表示拍正面，2 表示拍反面
    /**
     * onResume moves the combined value 8 to 7 after the front is retaken and to 6 after the back
     * is retaken, so only the side still wrong stays marked.
     */
    private int errorState = -1;    //照片错误状态，  6,错误状态之正面:照片不符合要求; 7,错误状态之反面:照片不符合要求; 8,错误状态之两者：照片不符合要求

    /**
     * Together with imagesLocked, lets submitIdentity finish without a card-info request when both
     * are true.
     */
    private boolean infoLocked = false;     //是否锁定个人信息输入框
    private boolean imagesLocked = false;   //是否锁定图片拍摄

    /**
     * Cleared by the upload result handlers before they call submitIdentity again, so each upload
     * triggers at most one extra submit pass.
     */
    private boolean submitPending = false;   //图片已上传完成一次 [正面或反面], 则需要自动提交第二次




    // ========== 输入框，按钮部分（开始） ===========
    private EditText nameEdit;
    private EditText idNoEdit;
    private TextView errorTips;
    private TextView saveText;
    // ========== 输入框，按钮部分（结束） ===========

    /**
     * 下方 提示
     */
    private TextView bottomTipText;

    /**
     * 信息区域与错误提醒区域
     */
    private View infoLayout, errorRemindLayout;

    //========= 其他施工部分（开始） =========
    private View rootView;   // 根节点View
    private Activity activity;  //Activity
    private String inputName;  // 输入的姓名
    private String inputIdNo;  // 输入的身份证号码

    /**
     * Holds either a local file path or an http url; after a successful upload it is replaced by
     * the returned turl.
     */
    private String frontIdCardPath; // 身份证正面地址
    private String backIdCardPath; // 身份证反面地址

    /**
     * An empty value makes submitIdentity upload the front photo before anything else is sent.
     */
    private String frontImageId; // 身份证正面的图片ID
    private String backImageId; // 身份证反面的图片ID

    private String race = ""; // 民族

    private AffirmCancelDialog cameraPermissionDialog;
    //========= 其他施工部分（结束） =========

    private IDCardUserRecord userRecord;

    /**
     * Taken once, when the view is first built, and sent as the starttime of CardInfo.
     */
    private String startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view and all its state are built only once; when the fragment view is created again
        // the cached view is detached from its old parent, because Android refuses to add a view
        // that already has a parent.
        if (rootView == null) {
            // 记录开始时间
            startTime = String.valueOf(System.currentTimeMillis());

            activity = getActivity();
            // Inflated with a null root because the view is returned to the fragment manager
            // rather than attached here.
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_identity_auth, null);
            initViews();
            initData();
            setupViews();
        } else {
            ViewGroup p = (ViewGroup)rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        openFlagLayout = rootView.findViewById(R.id.open_flag_view);

        frontCardImage = rootView.findViewById(R.id.iv_bg_id_front);
        backCardImage = rootView.findViewById(R.id.iv_bg_id_back);

        frontDemoImage = rootView.findViewById(R.id.iv_bg_id_front_demo);
        backDemoImage = rootView.findViewById(R.id.iv_bg_id_back_demo);

        frontCardPhoto = rootView.findViewById(R.id.real_name_fragment_id_front);
        backCardPhoto = rootView.findViewById(R.id.real_name_fragment_id_back);

        frontMaskLayout =  rootView.findViewById(R.id.view_frone_mask_laye_bg);
        backMaskLayout =  rootView.findViewById(R.id.view_back_mask_laye_bg);

        frontTagImage = rootView.findViewById(R.id.real_name_fragment_id_front_tag);
        backTagImage = rootView.findViewById(R.id.real_name_fragment_id_back_tag);

        frontTakeText = rootView.findViewById(R.id.real_name_fragment_id_front_take);
        backTakeText = rootView.findViewById(R.id.real_name_fragment_id_back_take);

        nameEdit = rootView.findViewById(R.id.real_name_fragment_name);
        idNoEdit = rootView.findViewById(R.id.real_name_fragment_id);
        errorTips = rootView.findViewById(R.id.real_name_fragment_error_tips);
        saveText = rootView.findViewById(R.id.real_name_fragment_save);

        infoLayout = rootView.findViewById(R.id.real_name_fragment_info_layout);
        errorRemindLayout = rootView.findViewById(R.id.layout_error_remind);
        bottomTipText = rootView.findViewById(R.id.lbl_bottom_tip);
    }

    private void setupViews() {
        ((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.identity_auto_title);
        // The FAQ entry is shown unless the stored flag is false; the flag defaults to true.
        if (PreferenceStore.getBoolean("is_faq_show", true)) {
            rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.header_faq).setVisibility(View.INVISIBLE);
        }
        errorTips.setVisibility(View.GONE);
        // onResume unboxes this tag with an int cast, so it has to hold an Integer from here on;
        // -1 means no error state, 0 is set by applyErrorState.
        errorTips.setTag(-1);

        idNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself before setText so the uppercase rewrite does not fire
                // afterTextChanged again, then moves the cursor to the end because setText resets
                // it; for example a trailing "x" becomes "X".
                idNoEdit.removeTextChangedListener(this);

                idNoEdit.setText(s.toString().toUpperCase());
                idNoEdit.setSelection(s.toString().length());


                idNoEdit.addTextChangedListener(this);
            }
        });

        // Footer text comes from DataCache with the safe-tip string as the default.
        bottomTipText.setText(DataCache.getInstance().getString("info_page_foot_content_2",getString(R.string.basic_bottom_safe_tip)));

        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        // The 15 passed here matches the upper name length accepted by validateInput.
        nameEdit.addTextChangedListener(new InputLengthWatcher(nameEdit, 15));
        saveText.setOnClickListener(this);
        rootView.findViewById(R.id.layout_card_1).setOnClickListener(this);
        rootView.findViewById(R.id.layout_card_2).setOnClickListener(this);

        // 监听输入框变化
        watchInputChanges(nameEdit);
        watchInputChanges(idNoEdit);
    }

    private void refreshCardImages(){
        loadFrontCard();
        loadBackCard();
    }

    /**
     * Reads the path from DataCache, so it always reflects the latest capture or upload; a path
     * containing "http" anywhere is loaded as a remote image, anything else as a local file, and
     * an empty path resets the tile.
     */
    void loadFrontCard() {
        frontIdCardPath = DataCache.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        if (!SignUtil.isEmptyObject(frontIdCardPath)) {
            if (frontIdCardPath.indexOf("http")!=-1){
                ImageLoader.getInstance().loadImage(activity, frontIdCardPath, frontCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            } else {
                ImageLoader.getInstance().loadLocalImage(activity, frontIdCardPath, frontCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            }
            showFrontCard(false);
        } else {
            resetFrontCard();
        }
    }

    void loadBackCard() {
        backIdCardPath = DataCache.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!SignUtil.isEmptyObject(backIdCardPath)) {
            if (backIdCardPath.indexOf("http")!=-1){
                ImageLoader.getInstance().loadImage(activity, backIdCardPath, backCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            } else {
                ImageLoader.getInstance().loadLocalImage(activity, backIdCardPath, backCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            }
            showBackCard(false);
        } else {
            resetBackCard();
        }
    }

    /**
     * errorMode 1 marks the front, 2 the back and 3 both. Every side with a cached path is first
     * drawn as failed, then the mode decides the final flags; for example, mode 2 with both paths
     * ends with a normal front and a failed back. Setting the tip tag to 0 lets onResume hide the
     * tip once the failed side is retaken.
     */
    private void applyErrorState(String errorMsg,int errorMode) {
        frontIdCardPath = DataCache.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        backIdCardPath = DataCache.getInstance().getString("ID_CARD_BACK_FILE_PATH");

        if (!SignUtil.isEmptyObject(frontIdCardPath)) {
            ImageLoader.getInstance().loadImage(activity, frontIdCardPath, frontCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            showFrontCard(true);
        } else {
            resetFrontCard();
        }

        if (!SignUtil.isEmptyObject(backIdCardPath)) {
            ImageLoader.getInstance().loadImage(activity, backIdCardPath, backCardPhoto, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            showBackCard(true);
        } else {
            resetBackCard();
        }

        if(errorMode == 3){  //正面和反面均错误重拍
            showFrontCard(true);
            showBackCard(true);
        }else if(errorMode == 1){//正面错误重拍
            showFrontCard(true);
            showBackCard(false);
        }else if(errorMode == 2){//反面错误重拍
            showFrontCard(false);
            showBackCard(true);
        }
        errorTips.setTag(0);
        errorTips.setVisibility(View.VISIBLE);
        showErrorTip(errorMsg);
    }

    /**
     * A non-null result sets cardSource to 2 and the race. If a stored record exists and the
     * recognized name or number differs from it, the not-modify tip is shown, because
     * submitIdentity will refuse such a change.
     */
    void fillCardInfo(IDCardInfo cardInfo) {
        if (cardInfo != null) {
            nameEdit.setText(cardInfo.cardName);
            idNoEdit.setText(cardInfo.cardNo);
            cardSource = 2; // 标识是通过拍照自动识别的
            race = cardInfo.race;
            if(isInfoChanged(cardInfo.cardName,cardInfo.cardNo)){
                showErrorResId(R.string.base_not_modify_tips1);
            }
        }
    }

    /**
     * The "from" extra defaults to 2 and is kept in openFlagLayout, whose getFrom drives every
     * navigation choice below.
     */
    private void initData() {
        if(activity.getIntent()!=null){
            int from = activity.getIntent().getIntExtra("from", 2);
            openFlagLayout.setFrom(from);
            openFlagLayout.setProgress(1000);
            // At most one record is used: the first one stored for the current account id.
            List<IDCardUserRecord> users = IDCardUserRecord.find(IDCardUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
            if (users.size() != 0) { //判断是否新用户
                userRecord = users.get(0);
                nameEdit.setText(userRecord.cardname);
                idNoEdit.setText(userRecord.cardno);
                //设置信息层显示出来
                infoLayout.setVisibility(View.VISIBLE);
                errorRemindLayout.setVisibility(View.VISIBLE);
                recordCardName = userRecord.cardname;
                recordCardNo = userRecord.cardno;
                race = userRecord.race;

                frontImageId = userRecord.posimageid;
                backImageId = userRecord.oppimageid;

                recordFrontImageId = userRecord.posimageid;
                recordBackImageId = userRecord.oppimageid;

                frontIdCardPath = userRecord.posimagethumurl;
                backIdCardPath = userRecord.oppimagethumurl;
                // The stored thumbnail urls are put into DataCache because loadFrontCard,
                // loadBackCard and applyErrorState read paths from there, not from the fields.
                DataCache.getInstance().put("ID_CARD_FRONT_FILE_PATH", frontIdCardPath);
                DataCache.getInstance().put("ID_CARD_BACK_FILE_PATH", backIdCardPath);

                //单独处理错误照片显示
                handleErrorDetails();

                applyModifyState(userRecord.isModify, userRecord.isModifyImages);
                // Called for its side effects only: it shows the first missing item as an error
                // tip and fills inputName and inputIdNo.
                validateInput();
            } else {
                // New users get the path keys removed so paths left in DataCache are not shown or
                // uploaded.
                DataCache.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
                DataCache.getInstance().remove("ID_CARD_BACK_FILE_PATH");
                refreshCardImages();
            }
        }else {
            resetFrontCard();
            resetBackCard();
        }
    }

    /**
     * When images may not be changed, both take labels show the finished text in gray and both
     * tags get the authenticated mark; the labels' enabled state always follows isModifyImages. A
     * locked info section grays both input fields, while only nameEdit's enabled state is set.
     */
    void applyModifyState(boolean isModifyInfo, boolean isModifyImages) {
        if (!isModifyImages) {
            imagesLocked = true;
            frontTakeText.setText(R.string.identity_auto_shoot_face_finish);
            frontTakeText.setTextColor(getResources().getColor(R.color.color_gray));
            frontTakeText.setSelected(true);
            backTakeText.setText(R.string.identity_auto_shoot_face_finish);
            backTakeText.setTextColor(getResources().getColor(R.color.color_gray));
            backTakeText.setSelected(true);
            frontTagImage.setBackgroundResource(R.mipmap.bg_video_auth);
            backTagImage.setBackgroundResource(R.mipmap.bg_video_auth);
        }
        frontTakeText.setEnabled(isModifyImages);
        backTakeText.setEnabled(isModifyImages);

        if (!isModifyInfo) {
            infoLocked = true;
            nameEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
            idNoEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
        }
        nameEdit.setEnabled(isModifyInfo);
    }

    /**
     * Reads the first cached error info and maps detail codes: "1" marks both sides, "6" the front
     * and "7" the back, combining into errorState 6, 7 or 8. Because each applyErrorState call
     * redraws both tiles, a later detail overwrites an earlier one; for details "6" then "7" the
     * front ends up drawn normally, so the final check for 8 marks both sides again. Without
     * details the tiles are drawn normally.
     */
    void handleErrorDetails() {
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(0);
        if (errorInfo != null && errorInfo.errorDetails != null && errorInfo.errorDetails.size() > 0) {
            for (ErrorDetailInfo errorInfo1 : errorInfo.errorDetails) {
                if ("1".equals(errorInfo1.code)) {
                    applyErrorState(errorInfo1.desc,3);
                    errorState = 8;
                    continue;
                }

                if ("6".equals(errorInfo1.code)) {
                    applyErrorState(errorInfo1.desc,1);
                    if (errorState == 7) {
                        errorState = 8;
                    }else  {
                        errorState = 6;
                    }
                    continue;
                }

                if ("7".equals(errorInfo1.code)) {
                    applyErrorState(errorInfo1.desc,2);
                    if (errorState == 6) {
                        errorState = 8;
                    }else  {
                        errorState = 7;
                    }
                }
            }
            if(errorState == 8){
                showFrontCard(true);
                showBackCard(true);
            }
        }else {
            refreshCardImages();
        }
    }

    /**
     * Hides the photo and tag and restores the take label; the mask layout keeps its visibility.
     */
    void resetFrontCard() {
        frontCardPhoto.setVisibility(View.GONE);
        frontTagImage.setVisibility(View.GONE);
        frontTakeText.setText(R.string.idcard_take_text);
        frontTakeText.setSelected(false);
    }

    void resetBackCard() {
        backCardPhoto.setVisibility(View.GONE);
        backTagImage.setVisibility(View.GONE);
        backTakeText.setText(R.string.idcard_take_text);
        backTakeText.setSelected(false);
    }

    /**
     * The tag value 6 on the front tag image is what validateInput checks to block submission; -1
     * clears that block.
     */
    void showFrontCard(boolean error) {
        frontCardPhoto.setVisibility(View.VISIBLE);
        frontTagImage.setVisibility(View.VISIBLE);
        if(error){
            frontTagImage.setBackgroundResource(R.mipmap.bg_video_not_pass);
            frontTagImage.setTag(6);
        }else {
            frontTagImage.setBackgroundResource(R.mipmap.bg_video_submited);
            frontTagImage.setTag(-1);
        }

        frontTakeText.setText(R.string.idcard_retake_text);
        frontTakeText.setSelected(true);
        frontTakeText.setTextColor(getResources().getColor(R.color.white));
        frontMaskLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showFrontCard, with 7 as the blocking tag value that validateInput checks for the
     * back.
     */
    void showBackCard(boolean error) {
        backCardPhoto.setVisibility(View.VISIBLE);
        backTagImage.setVisibility(View.VISIBLE);
        if(error){
            backTagImage.setBackgroundResource(R.mipmap.bg_video_not_pass);
            backTagImage.setTag(7);
        }else {
            backTagImage.setBackgroundResource(R.mipmap.bg_video_submited);
            backTagImage.setTag(-1);
        }

        backTakeText.setText(R.string.idcard_retake_text);
        backTakeText.setSelected(true);
        backTakeText.setTextColor(getResources().getColor(R.color.white));
        backMaskLayout.setVisibility(View.VISIBLE);
    }

    void startLiveness() {
        Intent intent = new Intent(activity, LivenessModelActivity.class);
        startActivity(intent);
    }

    void takeFrontCard() {
        captureSide = 1;
        startCardCapture();
    }

    /**
     * With checkFront true the back can only be taken after a front path is cached; onResume
     * passes false because it starts the back capture right after a front capture.
     */
    void takeBackCard(boolean checkFront) {
        captureSide = 2;
        if(checkFront){
            frontIdCardPath = DataCache.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
            if (StringUtils.isEmpty(frontIdCardPath)) {
                showToastRes(R.string.idcard_take_back_tips);
                return;
            }
        }
        startCardCapture();
    }

    /**
     * The capture screen is started without a request code, so its result comes back through the
     * DataCache flags read in onResume.
     */
    void startCardCapture() {
        Intent intent = new Intent(activity, SampleIdcardCaptorActivity.class);
        if (captureSide == 1) {
            intent.putExtra("card_type", 0x110); // 0x110 -- 身份证正面
        } else {
            intent.putExtra("card_type", 0x111); // 0x111 -- 身份证反面
        }
        intent.putExtra("capture_mode", 0x00);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before any branch below because the branches change both the tag and the visibility
        // of the tip.
        int errorNumber = (int)errorTips.getTag();
        //正面照片拍照结果返回
        if (DataCache.getInstance().getBoolean("IS_TAKE_YITU_FRONT")) {
            // The flag is removed first so each capture is handled once even if onResume runs
            // again.
            DataCache.getInstance().remove("IS_TAKE_YITU_FRONT");

            loadFrontCard();
            uploadCardImage(true);
            // After a front capture, the back capture starts at once while no back image id is
            // known yet.
            if (StringUtils.isEmpty(frontIdCardPath) || StringUtils.isEmpty(backImageId)){
               takeBackCard(false);
            }
            //将错误号的照片还原
            if(errorState == 6){
                if(errorNumber == 99){
                    errorTips.setTag(5);
                }else if(errorNumber == 0){
                    errorTips.setVisibility(View.GONE);
                }
            }
            else if(errorState == 8){
                errorState = 7;
            }
        }
        //反面照片拍照结果返回
        if (DataCache.getInstance().getBoolean("IS_TAKE_YITU_BACK")) {
            DataCache.getInstance().remove("IS_TAKE_YITU_BACK");
            loadBackCard();
            uploadCardImage(false);
            //将错误号的照片还原
            if(errorState == 7){
                if(errorNumber == 99){
                    errorTips.setTag(5);
                }else if(errorNumber == 0){
                    errorTips.setVisibility(View.GONE);
                }
            }else if(errorState == 8){
                errorState = 6;
            }
        }
        // Closes the settings dialog once the user returns with the camera permission granted.
        if(cameraPermissionDialog != null && cameraPermissionDialog.isShowing() && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            cameraPermissionDialog.dismiss();
        }

        // The flag is stored before the dialog is shown, so later resumes skip the dialog until
        // the key is cleared.
        if(!DataCache.getInstance().getBoolean("IS_CAMERA_SUCCESS")){
            DataCache.getInstance().put("IS_CAMERA_SUCCESS", true);
            showCameraPermissionDialog();  //提示摄像头权限对话框
        }
    }


    /**
     * A rejected step leaves directly to the archives or the home status screen. If both the ID
     * card and the liveness steps are finished, cached files are deleted and the user goes to the
     * next pending step. Otherwise the user leaves without asking only when nothing was entered
     * and no later step failed, and sees the exit dialog in every other case.
     */
    @Override
    public void goBack() {
        ActivityUtil.hideSoftInput(activity);

        if (!ArchiveStatusManager.getInstance().isStatusRejected(1000)) {
            if (DataCache.getInstance().getBoolean("IS_ID_CARD_FINISH")
                    && DataCache.getInstance().getBoolean("IS_LIVE_BODY_FINISH")) {
                clearLivenessCache();
                // From entry 3 with the modify-for-no-reason flag the activity simply closes and
                // skips the redirect below.
                if(openFlagLayout.getFrom() == 3 &&
                        DataCache.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")){
                    activity.finish();
                    return;
                }

               ArchiveStatusManager.getInstance().redirectToNextPending(activity, 1000,openFlagLayout.getFrom());
                DataCache.getInstance().remove("LIVENESS_INFO");
                activity.finish();
            } else {

                if (!hasUnsavedInput() && !openFlagLayout.hasLaterFailedStep(1000)) {
                    DataCache.getInstance().remove("LIVENESS_INFO");
                    if (DataCache.getInstance().getBoolean("TEMPLATE_INTO_ID")) {
                        jumpToArchives();
                    } else {
                        ActivityNavigator.navigateToHomeStatus12(activity);
                    }
                } else{
                    showExitDialog();
                }
            }
        } else {
            DataCache.getInstance().remove("LIVENESS_INFO");
            if (DataCache.getInstance().getBoolean("TEMPLATE_INTO_ID")) {
                jumpToArchives();
            } else {
                ActivityNavigator.navigateToHomeStatus12(activity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                goBack();
                trackEvent("LZ_click4_001");
                break;
            case R.id.header_faq:
                trackEvent("LZ_click4_005");
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", PreferenceStore.getString("faq_credit_idcard_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
            // captureSide is set before the permission check so the permission callback, which
            // uses request code 6, can continue with the same side.
            case R.id.layout_card_1:
                captureSide = 1;
                trackEvent("LZ_click4_003");
                //1.首先判断拍照权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},6);
                    return;
                }
                takeFrontCard();
                break;
            case R.id.layout_card_2:
                captureSide = 2;
                trackEvent("LZ_click4_004");

                //1.首先判断拍照权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},6);
                    return;
                }
                takeBackCard(true);
                break;
            // Tracking is recorded before submitIdentity, which may stop early on invalid input.
            case R.id.real_name_fragment_save:
                trackEvent("LZ_click4_002");
                submitIdentity();
                break;

        }

    }

    /**
     * Request code 3 returns both image ids, or only a front id under "idcardId" when "isCancel"
     * is set; code 1 returns a retaken front with its recognition data; code 2 returns a retaken
     * back. A false "cameraStatus" extra shows the settings dialog instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //同时上传正面和反面照片结果返回
        if (requestCode == 3) { //返回码
            if (resultCode == Activity.RESULT_OK) {
                if(!data.getBooleanExtra("cameraStatus",true)) { //摄像头权限未开启
                    showCameraPermissionDialog();
                    return;
                }
                IDCardInfo idCardInfo ;
                if (data.getBooleanExtra("isCancel",false)){
                    frontImageId = data.getStringExtra("idcardId");
                    idCardInfo = (IDCardInfo)data.getSerializableExtra("idCardInfo");
                }else {
                    frontImageId = data.getStringExtra("posimageid");
                    backImageId = data.getStringExtra("oppimageid");
                    idCardInfo = (IDCardInfo)data.getSerializableExtra("idCardInfo");
                }
                refreshCardImages();
                if (idCardInfo != null) {
                    fillCardInfo(idCardInfo);
                }
                // storeCaptureResult ignores empty ids, so a result without a back id keeps the
                // current back id.
                storeCaptureResult(frontImageId, backImageId, idCardInfo);
            }
            return;
        }

        //照片重拍结果返回
        if (requestCode == 1) { //返回码
            if (resultCode == Activity.RESULT_OK) {
                if(!data.getBooleanExtra("cameraStatus",true)) { //摄像头权限未开启
                    showCameraPermissionDialog();
                    return;
                }

                String idcardId ;
                IDCardInfo idCardInfo;
                idCardInfo = (IDCardInfo)data.getSerializableExtra("idCardInfo");
                idcardId = data.getStringExtra("idcardId");
                Logger.debug(tag, "--> 重拍正面文件ID=" + idcardId);
                frontImageId = idcardId;
                refreshCardImages();
                if (idCardInfo != null) {
                    fillCardInfo(idCardInfo);
                }
                storeCaptureResult(frontImageId, null, idCardInfo);
            }
            return;
        }

        if (requestCode == 2) { //返回码
            if (resultCode == Activity.RESULT_OK) {

                if(!data.getBooleanExtra("cameraStatus",true)) { //摄像头权限未开启
                    showCameraPermissionDialog();
                    return;
                }

                String idcardId;
                idcardId = data.getStringExtra("idcardId");
                Logger.debug(tag, "--> 重拍反面文件ID=" + idcardId);
                backImageId = idcardId;
                refreshCardImages();
                storeCaptureResult(null, backImageId, null);
            }
            return;
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as happens when the request is interrupted, is ignored. A
        // permanent denial shows the settings dialog, while an ordinary denial asks again. A grant
        // resumes the action recorded in captureSide.
        if (requestCode == 6) {
            if (grantResults.length == 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity,permissions[0])) { //拒绝权限并且勾选了不再询问
                    showCameraPermissionDialog();
                }else {  //拒绝权限，未勾选不再询问再弹出一次权限框
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
                return;
            }
            if (captureSide == 1) {
                takeFrontCard();
            } else if(captureSide == 2){
                takeBackCard(true);
            } else if (captureSide == 4) {
                startLiveness();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The template flag is cleared first; only entries 1 and 3 open the archives screen, but the
     * activity is finished in every case.
     */
    void jumpToArchives() {
        DataCache.getInstance().remove("TEMPLATE_INTO_ID");
        if (openFlagLayout.getFrom() == 1 || openFlagLayout.getFrom() == 3) {
            FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
        }
        activity.finish();
    }

    void clearCardCache() {
        DataCache.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
        DataCache.getInstance().remove("ID_CARD_BACK_FILE_PATH");
    }

    /**
     * A null or empty id leaves the current field unchanged; for example, request code 2 passes
     * null for the front, so the front id is kept.
     */
    void storeCaptureResult(String front, String back, IDCardInfo cardInfo) {
        if (!StringUtils.isEmpty(front)) {
            frontImageId = front;
        }
        if (!StringUtils.isEmpty(back)) {
            backImageId = back;
        }
    }
    /**
     * 提交身份认证信息
     */
    private void submitIdentity(){
        // 1.验证输入合法性
        if (!validateInput()) return;


        // Once a record exists, the name and number may not differ from the stored values.
        if(isInfoChanged(inputName,inputIdNo)){
            showErrorResId(R.string.base_not_modify_tips1);
            return;
        }

        // 2.提交流程
        showProgress(R.string.base_dialog_text_submit);
        setLoadingEnabled(false);
        if (StringUtils.isEmpty(frontImageId)) {
            //上传图片
            submitPending = true;   //标识需要再次提交
            uploadCardImage(true);
        } else if(StringUtils.isEmpty(backImageId)){
            //上传图片
            submitPending = true;   //标识需要再次提交
            uploadCardImage(false);
        }else {
            ByteData byteData = DataCache.getInstance().get("LIVENESS_INFO", ByteData.class);
            if(byteData!=null && byteData.flag) {
                String filePath = saveBytesToFile(byteData.data);
                if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    List<File> files = new ArrayList<File>();
                    File temp = new File(filePath);
                    files.add(temp);
                    fileUploader.uploadFiles(files, 1, 3);
                    return;
                }
            }
            //如果信息，图片都无法修改的话，提交成功
            if(infoLocked && imagesLocked){
                //提交成功
                finishAuthSuccess();
                finishIdentity();
            }else {
                //提交信息
                submitCardInfo();
            }
        }
    }

    /**
     * 验证输入合法性
     */
    private boolean validateInput() {
        // 1.校验身份证图片
        if (SignUtil.isEmptyObject(frontIdCardPath)) {
            showErrorResId(R.string.idcard_front_tip);
            return false;
        }

        if (SignUtil.isEmptyObject(backIdCardPath)) {
            showErrorResId(R.string.idcard_back_text_null_hint);
            return false;
        }

        Object frontCardTag = frontTagImage.getTag();
        if(frontCardTag != null &&
                frontCardTag instanceof Integer
                && (int)frontCardTag == 6){
            showErrorResId(R.string.identity_auto_take_error_tips);
            return false;
        }
        Object backCardTag = backTagImage.getTag();
        if(backCardTag != null &&
                backCardTag instanceof Integer
                && (int)backCardTag == 7){
            showErrorResId(R.string.identity_auto_take_error_tips);
            return false;
        }

        // 2.姓名
        inputName = nameEdit.getText().toString().trim();
        if (SignUtil.isEmptyObject(inputName)) {
            showErrorResId(R.string.idcard_idcard_name_text_null_hint);
            nameEdit.requestFocus();
            return false;
        }

        if (inputName.length() < 2 || inputName.length() > 15) {
            showErrorResId(R.string.idcard_idcard_name_text_error_2);
            nameEdit.requestFocus();
            return false;
        }

        // 3.身份证号
        inputIdNo = idNoEdit.getText().toString().trim();
        if (SignUtil.isEmptyObject(inputIdNo)) {
            showErrorResId(R.string.idcard_idcard_no_text_null_hint);
            idNoEdit.requestFocus();
            return false;
        }
        showErrorTip("");
        saveText.setEnabled(true);
        return true;
    }

    /**
     * 仅验证输入参数是否填完
     */
    private boolean checkInputFilled() {
        boolean filled = false;
        inputName = nameEdit.getText().toString().trim();
        if (SignUtil.isNotNullOrEmpty(inputName)) {
            filled = true;
        }
        inputIdNo = idNoEdit.getText().toString().trim();
        if (SignUtil.isNotNullOrEmpty(inputIdNo)) {
            filled = true;
        }
        showErrorTip("");
        if (filled) {
            saveText.setEnabled(true);
        }
        return filled;
    }

    /**
     * 提交姓名身份证号
     */
    void submitCardInfo() {
        String startTime = String.valueOf(System.currentTimeMillis());
        CardInfo info = new CardInfo(inputName, inputIdNo,frontImageId, backImageId, 1,race);
        info.starttime = this.startTime;
        info.endtime = startTime;
        cardSubmitter.submitCardInfo(info);
    }

    /**
     * Reports a change only when both stored values are non-empty. For stored "A"/"123", input
     * "A"/"124" returns true, while a user with no record always gets false.
     */
    private boolean isInfoChanged(String name,String ic){
        boolean changed = false;
        if(StringUtils.isNotEmpty(recordCardName) && StringUtils.isNotEmpty(recordCardNo)){
            if(!recordCardName.equals(name) || !recordCardNo.equals(ic)){
                changed = true;
            }
        }
        return changed;
    }

    /**
     * True when any photo path or either field is non-empty; since initData caches the stored
     * paths, a returning user always counts as having input.
     */
    boolean hasUnsavedInput() {
        if (!StringUtils.isEmpty(frontIdCardPath)) {
            return true;
        }

        if (!StringUtils.isEmpty(backIdCardPath)) {
            return true;
        }

        inputName = nameEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(inputName)) {
            return true;
        }

        inputIdNo = idNoEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(inputIdNo)) {
            return true;
        }

        return false;
    }

    void showExitDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setCanceledOnTouchOutside(false);

        // The default message is replaced by a formatted one containing maxCreditline whenever a
        // HomeConfigInfo is cached.
        Object home_config_info = DataCache.getInstance().getObject("home_config_info");
        String dialog_message = getString(R.string.identity_auto_dialog_message);
        if(home_config_info!=null && home_config_info instanceof HomeConfigInfo){
            HomeConfigInfo homeConfigInfo = (HomeConfigInfo)home_config_info;
            dialog_message = String.format(getString(R.string.new_home_fragment_high_lable_50000_1),homeConfigInfo.maxCreditline);
        }

        dialog.setMessage(dialog_message);
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Entry 3, or a failed later step, reopens the archives screen unless the entry is
                // 2; in every case the cached files, card paths and liveness bytes are dropped
                // before the activity finishes.
                if(openFlagLayout.getFrom() == 3
                        || openFlagLayout.hasLaterFailedStep(1000)){
                    if(openFlagLayout.getFrom() != 2){
                        FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                    }
                }

                clearLivenessCache();
                clearCardCache();
                DataCache.getInstance().remove("LIVENESS_INFO");
                activity.finish();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(!dialog.isShowing()) dialog.show();
    }

    /**
     * The dialog is built once and reused; the agree button opens the app settings without closing
     * it, and onResume closes it after the permission is granted.
     */
    void showCameraPermissionDialog(){
        if (cameraPermissionDialog == null) {
            cameraPermissionDialog = new AffirmCancelDialog(activity);
            cameraPermissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            cameraPermissionDialog.setOkButton(getString(R.string.base_agree), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                    startActivity(intent);
                }
            });

            cameraPermissionDialog.setCancelButton(getString(R.string.base_refuse), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraPermissionDialog.dismiss();
                }
            });
        }

        cameraPermissionDialog.show();
    }

    /**
     * Marks both the ID card and the liveness steps finished for goBack and other screens, and
     * asks the home screen to refresh with status 5 when the entry is 3 or the stored home status
     * is 5.
     */
    void finishAuthSuccess() {
        DataCache.getInstance().remove("LIVENESS_INFO");

        DataCache.getInstance().put("IS_LIVE_BODY_FINISH", true);
        DataCache.getInstance().put("IS_ID_CARD_FINISH", true);
        dismissProgress();

        int homeStatus = PreferenceStore.getInt("home_status");
        if (openFlagLayout.getFrom() == 3
                || homeStatus == 5) {
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 5);
        }

        clearCardCache();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what == 805306369) {
            DynaCommonResult data = (DynaCommonResult) msg.obj;
            if (data.retcode == 200) { //请求成功
                boolean isModifyInfo = true;
                boolean isModifyImages = true;
                if (userRecord != null) {
                    isModifyInfo = userRecord.isModify;
                    isModifyImages = userRecord.isModifyImages;
                }
                // Edit flags come from the response "data" item with true as their default; any
                // parse exception leaves the values taken from the existing record.
                if(data.data!=null){
                    try {
                        String jsonStr = data.data.getString("data");

                        if(!StringUtils.isEmpty(jsonStr)){
                            //数据为空则用默认值
                            ResultItem resultItem =  (ResultItem) data.data.get("data");
                            if(resultItem!=null){
                                //判断是否能编辑
                                isModifyInfo = resultItem.getBoolean("isModify", true);//默认值 是
                                try {
                                    isModifyImages = resultItem.getBoolean("isModifyImages", true);//默认值 是
                                    imagesLocked = isModifyImages;
                                    infoLocked = isModifyInfo;
                                }catch (Exception e) {

                                }
                            }


                        }
                    }catch (Exception e) {

                    }
                }

                String inputRealName = nameEdit.getText().toString().trim();
                String inputRealNumber = idNoEdit.getText().toString().trim();
                // The current inputs, ids and paths are written to the record for this account,
                // with the same url stored as both the image and the thumbnail url; initData reads
                // this record on the next visit.
                if(userRecord!=null){
                    userRecord.cardno = inputRealNumber;
                    userRecord.cardname = inputRealName;
                    userRecord.oppimageid = backImageId;
                    userRecord.posimageid = frontImageId;
                    userRecord.posimageurl = frontIdCardPath;
                    userRecord.oppimageurl = backIdCardPath;
                    userRecord.posimagethumurl = frontIdCardPath;
                    userRecord.oppimagethumurl = backIdCardPath;
                    userRecord.isModify = isModifyInfo;
                    userRecord.isModifyImages = isModifyImages;
                    userRecord.update();
                }else {
                    //保存用户相关信息到本地
                    IDCardUserRecord idCardUserRecord = new IDCardUserRecord(UserContext.getCurrentUser().getAccountId(), inputRealNumber, inputRealName, cardSource, frontImageId, backImageId);
                    //添加缩略图地址
                    idCardUserRecord.posimageurl = frontIdCardPath;
                    idCardUserRecord.oppimageurl = backIdCardPath;
                    idCardUserRecord.posimagethumurl = frontIdCardPath;
                    idCardUserRecord.oppimagethumurl = backIdCardPath;

                    idCardUserRecord.isModify = isModifyInfo;
                    idCardUserRecord.isModifyImages = isModifyImages;
                    IDCardUserRecord.save(idCardUserRecord);
                }

                //页面跳转
                finishAuthSuccess();
                finishIdentity();
            } else { //请求失败
                dismissProgress();
                showErrorTip(data.msg);
            }
        } else if (msg.what == 805306370) {
            dismissProgress();
            showErrorTip(getString(R.string.base_not_connect_notwork));
        } else if (msg.what == 268435537) {
            DynaCommonResult data = (DynaCommonResult) msg.obj;
            if (data.retcode == 200) { //请求成功
                ResultItem resultItem = data.data;
                if (resultItem != null) {
                    resultItem = (ResultItem) resultItem.get("data");
                    String id = resultItem.getString("id");
                    String turl = resultItem.getString("turl");
                    Logger.debug(tag, "-->正面上传成功，开始face ++ 获取...，图片ID = " + id);
                    frontImageId = id;
                    frontIdCardPath = turl;
                    DataCache.getInstance().put("ID_CARD_FRONT_FILE_PATH", turl);
                    // Recognition is requested only when info is editable and no submit is
                    // pending, so fields are not overwritten during a submit.
                    if(!infoLocked && !submitPending){
                        submitCardImageId(frontImageId);
                    }
                    if (submitPending) {
                        submitPending = false;
                        submitIdentity();
                    }
                }
            } else {
                submitPending = false;
                showErrorTip(data.msg);
                dismissProgress();
            }
        } else if (msg.what == 268435538) {
            DynaCommonResult data = (DynaCommonResult) msg.obj;
            if (data.retcode == 200) { //请求成功
                ResultItem resultItem = data.data;
                if (resultItem != null) {
                    resultItem = (ResultItem) resultItem.get("data");
                    String id = resultItem.getString("id");
                    String turl = resultItem.getString("turl");
                    backImageId = id;
                    backIdCardPath = turl;
                    DataCache.getInstance().put("ID_CARD_BACK_FILE_PATH", turl);

                    // When a submit is pending it continues from here; otherwise only the progress
                    // dialog is closed.
                    if (submitPending) {
                        submitPending = false;
                        submitIdentity();
                    }else {
                        dismissProgress();
                    }
                    showErrorTip("");
                }
            } else {
                submitPending = false;
                showToast(data.msg);
                dismissProgress();
            }
        } else if (msg.what == 268435465) {
            showErrorTip(getString(R.string.base_server_error_tip));
            dismissProgress();
        } else if (msg.what == 805306371) {
            // A missing result or card info still reaches fillCardInfo, which ignores null; focus
            // moves to the name field only when a name was recognized.
            IDCardResult cardResult = ((IDCardResult) msg.obj);
            IDCardInfo cardInfo = null;
            if(cardResult!=null && cardResult.idCardInfo!=null){
                cardInfo = cardResult.idCardInfo;
            }
            fillCardInfo(cardInfo);
            Logger.debug(tag, "--> cardInfo success");

            if (cardInfo != null && StringUtils.isNotEmpty(cardInfo.cardName)) {
                nameEdit.requestFocus();
                ActivityNavigator.moveCursorToEnd(nameEdit);
            }
        }
    }

    /**
     * Both modules must be resolved here before any upload or submit; every request path below
     * goes through these two fields.
     */
    @Override
    protected void initView() {
        fileUploader = ModuleRegistry.get(LoanRequestApi.class);
        cardSubmitter = ModuleRegistry.get(CardVerifyView.class);
    }

    //======================================API请求==========================================================
    private LoanRequestApi fileUploader;
    private CardVerifyView cardSubmitter;


    /**
     * Deletion runs on a new thread and is not awaited, so navigation continues while the files
     * are being removed.
     */
    void clearLivenessCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFile(new File(AppConstants.StoragePaths.idcardDir));
                FileHelper.deleteFile(new File(AppConstants.StoragePaths.livingDir));
            }
        }).start();
    }

    /**
     * The liveness files are cleared first. From entry 3 with the modify-for-no-reason flag, the
     * archives screen opens when no step is pending; otherwise it opens only when no step is
     * pending and the entry isn't 2. The activity is finished in every case.
     */
    void finishIdentity()
    {
        clearLivenessCache();

        if(openFlagLayout.getFrom() == 3 &&
                DataCache.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")){
            boolean hasPending = ArchiveStatusManager.getInstance().redirectToNextPending(activity, 1000,openFlagLayout.getFrom());
            if(!hasPending) {
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
            }
            activity.finish();
            return;
        }

        boolean hasPending = ArchiveStatusManager.getInstance().redirectToNextPending(activity, 1000,openFlagLayout.getFrom());
        if(!hasPending) {
            if(openFlagLayout.getFrom() != 2){
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
            }
        }
        activity.finish();
    }

    /**
     * Uploads one side with type 0 and position 1 for the front or 2 for the back; the position
     * selects which upload result message comes back.
     */
    private void uploadCardImage(boolean front) {

        File file;
        int position;
        if (front) { //上传的正面照片
            file = new File(frontIdCardPath);
            position = 1;
        } else { //上传的反面照片
            file = new File(backIdCardPath);
            position = 2;
        }
        List<File> files = new ArrayList<File>();
        files.add(file);
        fileUploader.uploadFiles(files, 0, position);
    }

    private void submitCardImageId(String frontImageId) {
        cardSubmitter.recognizeIdCard(frontImageId);
    }

    /**
     * 字节数据保存成文件
     */
    public String saveBytesToFile(byte[] bytes) {
        File imageFile = createImageFile();
        if (imageFile == null) return null;
        String filePath = imageFile.getPath();
        if(bytes.length < 3 || filePath.equals("")) return null;
        FileOutputStream fos = null;
        try{
            fos =new FileOutputStream(new File(filePath));
            fos.write(bytes, 0, bytes.length);
            fos.close();//关闭输出流
            return filePath;

        }catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Creates the liveness directory if needed and returns null when that fails. The name uses a
     * timestamp down to the second, so two calls within the same second give the same path.
     */
    public static File createImageFile() {
        File file = new File(AppConstants.StoragePaths.livingDir);

        if(!file.exists()){
            if(!file.mkdirs()){
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        String imageFileName = "LIVING_BODY_IMG_" + timeStamp + ".txt";

        File image = new File(
                file.getPath() + File.separator + imageFileName);
        return image;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.real_name_fragment_name:
                if (!hasFocus) {
                    String realName = nameEdit.getText().toString().trim();
                }
                Logger.info("tester", "onFocusChange" + hasFocus + ">>>>>>" + v.getId());
                break;
            case R.id.real_name_fragment_id:
                if (!hasFocus) {
                    String idCardNumber = idNoEdit.getText().toString().trim();
                }
                break;
        }
    }

    /**
     * 显示错误提示信息
     */
    private void showErrorTip(String error) {
        if(StringUtils.isNotEmpty(error)){
            errorTips.setVisibility(View.VISIBLE);
            errorRemindLayout.setVisibility(View.GONE);
        }else {
            errorTips.setVisibility(View.GONE);
            errorRemindLayout.setVisibility(View.VISIBLE);
        }
        errorTips.setText(error);
        ToastUtils.reportToastEvent(error);
    }

    /**
     * 显示错误提示信息
     */
    private void showErrorResId(int errorId) {
        showErrorTip(getString(errorId));
    }

    /**
     * 监听输入框变化
     */
    public void watchInputChanges(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (checkInputFilled()) {
                    saveText.setEnabled(true);
                    errorRemindLayout.setVisibility(View.VISIBLE);
                } else {
                    saveText.setEnabled(false);
                }
                infoLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
