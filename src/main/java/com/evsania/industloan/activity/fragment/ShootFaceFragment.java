/*
 * Runs the liveness (face capture) step: it gets camera permission, launches
 * LivenessModelActivity, and shows the capture result kept in the shared DataCache under
 * "LIVENESS_INFO" each time the fragment resumes. Save writes the captured bytes to a timestamped
 * file in livingDir and passes it to uploadService, which is fetched in initView. handleMessage4
 * stores the returned id in the account's LivingBodyUserRecord. It updates the record found by the
 * background lookup in updateLivenessStatus, or saves a new one when that lookup has found nothing
 * yet.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.LivenessModelActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.dao.LivingBodyUserRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ImageUtils;
import com.evsania.industloan.model.ByteData;
import com.evsania.industloan.view.AffirmCancelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShootFaceFragment extends BasicFragment implements View.OnClickListener{
    /**
     * Inflated once and kept, so later onCreateView calls return the same view and its state
     * instead of inflating again.
     */
    private View rootView20;
    private TextView titleText,hintText;
    private ImageView statusImage;
    private Activity activity;
    /**
     * Set to 4 when the face item is tapped, so the permission callback knows to continue into the
     * liveness activity; it starts at -1, so a grant that arrives without a tap opens nothing.
     */
    private int pendingAction=-1;
    private AffirmCancelDialog cameraDialog;
    private LoanRequestApi uploadService;
    private LivingBodyUserRecord  userRecord;
    private String mediaId;
    private boolean livenessPassed=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView20 == null) {
            activity = getActivity();
            rootView20 = activity.getLayoutInflater().inflate(R.layout.fragment_shoot_face,null);
            bindViews();
            setupListeners();
        }else{
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for reattachment.
            ViewGroup parent = (ViewGroup) rootView20.getParent();
            if(parent!=null){
                parent.removeView(rootView20);
            }
        }
        return rootView20;
    }

    private void bindViews() {
        titleText=(TextView) rootView20.findViewById(R.id.header_title);
        hintText=(TextView) rootView20.findViewById(R.id.tv_identity_auto_shoot_face_hint);
        statusImage=(ImageView) rootView20.findViewById(R.id.iv_identity_auto_shoot_status);
    }

    private void setupListeners() {
        titleText.setText(R.string.liveness_fragment_title);
        rootView20.findViewById(R.id.header_back).setOnClickListener(this);
        rootView20.findViewById(R.id.real_name_fragment_save).setOnClickListener(this);
        rootView20.findViewById(R.id.rl_identity_auto_shoot_face_item).setOnClickListener(this);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what== 268435539) {
            DynaCommonResult responseResults = (DynaCommonResult) msg.obj;
            // A retcode of 200 counts as success. Both branches dismiss the progress shown by
            // submitLivenessImage.
            if (responseResults.retcode == 200) {
                if (null != responseResults.data) {
                    ResultItem item = responseResults.data;
                    // The id sits one level down, under "data" inside the result's data item.
                    ResultItem data = (ResultItem) item.get("data");
                    mediaId = data.getString("id");
                    // userRecord is set only by the lookup thread in updateLivenessStatus, so a
                    // response that arrives before that lookup has finished saves a new record
                    // instead.
                    if (userRecord != null) {
                        userRecord.mediaid = mediaId;
                        userRecord.update();
                    } else {
                        LivingBodyUserRecord.save(new LivingBodyUserRecord(mediaId, UserContext.getCurrentUser().getAccountId()));
                    }
                }
                dismissProgress();
            } else {
                showToast(responseResults.msg);
                dismissProgress();
            }
        }else if(msg.what== 268435465){
            showToastRes(R.string.base_server_error_tip);
            dismissProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                activity.finish();
                break;
            case R.id.real_name_fragment_save:
                submitLivenessImage();
                break;
            case R.id.rl_identity_auto_shoot_face_item:
                pendingAction = 4;
                if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 6 is the one handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            6);
                } else {
                    startLivenessActivity();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        uploadService=ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true flag marks the capture as passed. A false flag removes the entry, so the failure
        // toast appears once and not on every resume.
        ByteData byteData=DataCache.getInstance().get("LIVENESS_INFO",ByteData.class);
        if(byteData!=null){
            if(byteData.flag){
                updateLivenessStatus(true);
            }else{
                DataCache.getInstance().remove("LIVENESS_INFO");
                showToast("拍摄人脸失败");
            }
        }
        // This lets the settings dialog close itself when the user comes back from system settings
        // having granted the camera; 0 is PERMISSION_GRANTED.
        if(cameraDialog!=null&&cameraDialog.isShowing()){
            int cameraPermission=ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if(cameraPermission==0) {
                cameraDialog.dismiss();
            }
        }
        // The IS_CAMERA_SUCCESS flag is false on the first resume, so the permission dialog is
        // shown once and the flag is set so that later resumes skip it.
        boolean isAuthSuccess=DataCache.getInstance().getBoolean("IS_CAMERA_SUCCESS");
        if(!isAuthSuccess){
            DataCache.getInstance().put("IS_CAMERA_SUCCESS",true);
            showCameraPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // An empty result array means the request was interrupted, so nothing is done.
                if(grantResults.length==0){
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A permanent denial can only be undone in system settings, so the settings
                    // dialog is shown. Any other denial asks again at once, and this repeats until
                    // the user grants or picks "don't ask again".
                    boolean isNotRemindPermission = PermissionHelper.isPermanentlyDenied(activity, permissions[0]);
                    if (isNotRemindPermission) {
                        showCameraPermissionDialog();
                    }else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                6);
                    }
                } else {
                    if(pendingAction==4){
                        startLivenessActivity();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void startLivenessActivity() {
        startActivity(new Intent(activity, LivenessModelActivity.class));
    }

    private void showCameraPermissionDialog() {
        // The dialog is built once and reused. Only its OK button is set, and that button opens
        // this app's details page in system settings.
        if (cameraDialog == null) {
            cameraDialog = new AffirmCancelDialog(activity);
            cameraDialog.setMessage(getString(R.string.permission_camera_dialog));
            cameraDialog.setOkButton(this.getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                    startActivity(intent);


                }
            });
        }
        cameraDialog.show();
    }

    private void updateLivenessStatus(boolean flag) {
        livenessPassed=flag;
        if (flag) {
            hintText.setText(R.string.identity_auto_shoot_face_finish);
            hintText.setTextColor(getResources().getColor(R.color.black_general_label));
            statusImage.setImageResource(R.mipmap.ic_t_right);
        } else {
            hintText.setText(R.string.identity_auto_shoot_face_hint);
            hintText.setTextColor(getResources().getColor(R.color.gray_general_hint));
            statusImage.setImageResource(R.mipmap.ic_right_arrow);
        }
        // The database lookup runs off the main thread. It takes the first record for the current
        // account and restores its mediaid into mediaId.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LivingBodyUserRecord> list = LivingBodyUserRecord.find(LivingBodyUserRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
                if (list.size() != 0) {
                    userRecord = list.get(0);
                    mediaId = userRecord.mediaid;
                }
            }
        }).start();
    }

    private void submitLivenessImage() {
        // The upload runs only when a capture exists and its flag is true; otherwise tapping save
        // does nothing and shows no message.
        ByteData byteData = DataCache.getInstance().get("LIVENESS_INFO",ByteData.class);
        if (byteData != null) {
            if (byteData.flag) {
                File fileImg = redirectToLogin();
                if (fileImg == null) {
                    showToast("拍摄人脸失败");
                    return;
                }
                // An empty returned path, or a file that is missing after the write, ends the save
                // silently without showing progress.
                String filePath = ImageUtils.saveBytesToFile(byteData.data, fileImg.getPath());
                if (!StringUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        List<File> files = new ArrayList<>();
                        files.add(file);
                        showProgress(R.string.base_dialog_text_submit);
                        uploadService.uploadFiles(files, 1, 3);
                    }
                }
            }
        }
    }



    /**
     * Builds the target path, but does not create the file: livingDir + "LIVING_BODY_IMG_" + a
     * yyyyMMdd_HHmmss timestamp + ".txt". It returns null only when the directory is missing and
     * cannot be created. Two calls within the same second give the same name.
     */
    public File redirectToLogin() {
        File dir = new File(AppConstants.StoragePaths.livingDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE);
        String time = dateFormat.format(new Date());
        File photoFile = new File(dir.getPath() + File.separator
                + "LIVING_BODY_IMG_" + time + ".txt");
        return photoFile;
    }
}
