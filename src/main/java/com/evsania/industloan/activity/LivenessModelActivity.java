/*
 * Leads the user into a liveness face capture and uploads the captured result. The create button
 * checks the camera permission, requesting it with code 6 when needed, then starts
 * LivenessTakeFaceActivity with request code 100. onResume reads a LIVENESS_INFO entry from
 * DataCache, writes its bytes to a file, and uploads it through imageUploader. The upload reply in
 * onHandleMessage stores the media id in a LivingBodyUserRecord and passes it to
 * faceDetector.submitMediaIds. Messages 27 and 28 then open ArchivesActivity or show an error.
 * Back presses go through a confirmation dialog before leaving.
 */
package com.evsania.industloan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.dao.LivingBodyUserRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.ByteData;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.ImageUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.view.AffirmCancelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 生物探测选择业务界面
 */
public class LivenessModelActivity extends BasicActivity implements View.OnClickListener {
    private LivenessModelActivity activity = this;
    private AffirmCancelDialog permissionDialog;
    private LoanRequestApi imageUploader;
    private CardVerifyView faceDetector;
    private LivingBodyUserRecord livingRecord;
    /**
     * Holds the id from the latest successful upload reply and is the value passed to
     * submitMediaIds.
     */
    private String mediaId;
    /**
     * Read from the "from" extra, defaulting to 1. Values 1 and 3 make exitPage open
     * ArchivesActivity before finishing.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness_model);
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.liveness_fragment_title);
        findViewById(R.id.tv_btn_create).setOnClickListener(this);
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        fromType = intent.getIntExtra("from", 1);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 268435539: //  上传文件成功
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                if (result.retcode == 200) {
                    ResultItem res = result.data;
                    if (res != null) {
                        // An existing record has its media id updated in place; otherwise a new
                        // record is saved, tied to the current user's account id.
                        ResultItem item = (ResultItem) res.get("data");
                        mediaId = item.getString("id");
                        if (livingRecord != null) {
                            livingRecord.mediaid = mediaId;
                            livingRecord.update();
                        } else {
                            LivingBodyUserRecord temp = new LivingBodyUserRecord(mediaId, UserContext.getCurrentUser().getAccountId());
                            LivingBodyUserRecord.save(temp);
                        }
                    }
                    //上传活体验证
                    faceDetector.submitMediaIds(mediaId, 0, "", "");
                } else {
                    // A non-200 reply shows the server's message and closes the waiting dialog;
                    // nothing is submitted.
                    showToast(result.msg);
                    dismissDialog();
                }
                break;
            case 268435465: {//网络异常，隐藏等待图
                showToastRes(R.string.base_server_error_tip);
                dismissDialog();
            }
            break;
            case 27:
                // Opens ArchivesActivity with type 14, the same target exitPage uses.
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                break;
            case 28:
                showToastRes(R.string.base_server_error_tip);
                dismissDialog();
                break;
        }
    }

    @Override
    protected void initView() {
        imageUploader = ModuleRegistry.get(LoanRequestApi.class);
        faceDetector = ModuleRegistry.get(CardVerifyView.class);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it only opens the
        // leave-confirmation dialog.
        goToLogin();
    }

    /**
     * A new dialog is built on each call. Its message defaults to a fixed string, but when the
     * cached home_config_info is a HomeConfigInfo, the message is formatted with its
     * maxCreditline. Cancel leaves through exitPage, and OK keeps the user on this screen.
     */
    void goToLogin() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        Object info = DataCache.getInstance().getObject("home_config_info");
        String content = getString(R.string.identity_auto_dialog_message);
        if (info != null && info instanceof HomeConfigInfo) {
            HomeConfigInfo hcinfo = (HomeConfigInfo)info;
            content = String.format(getString(R.string.new_home_fragment_high_lable_50000_1), hcinfo.maxCreditline);
        }
        dialog.setMessage(content);
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                exitPage();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void exitPage() {
        if (fromType == 1 || fromType == 3) {
            FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
        }
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The create button starts the capture only once the camera permission is granted.
        // Otherwise it requests the permission with code 6, and onRequestPermissionsResult takes
        // over.
        int viewId = v.getId();
        if (viewId == R.id.header_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_btn_create) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
            } else {
                Intent intent = new Intent(this, LivenessTakeFaceActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only opType 4 is acted on, by relaunching the capture. The captured data itself is
        // picked up in onResume, not here.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            int opType = data.getIntExtra("opType", 0);
            switch (opType) {
                case 4:
                    Intent intent = new Intent(this, LivenessTakeFaceActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // An empty result, as from an interrupted request, is ignored. A permanent denial
            // opens the settings dialog, a plain denial asks again, and a grant starts the
            // capture.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
            } else {
                Intent intent = new Intent(this, LivenessTakeFaceActivity.class);
                startActivityForResult(intent, 100);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An entry whose flag is false is removed and reported as a failed face capture, so the
        // same failure is not shown again on the next resume.
        ByteData liveInfo = DataCache.getInstance().get("LIVENESS_INFO", ByteData.class);
        if (liveInfo != null) {
            if (liveInfo.flag) {
                //上传活体操作
                uploadLiveness();
            } else {
                DataCache.getInstance().remove("LIVENESS_INFO");
                showToast("拍摄人脸失败");
            }
        }
        // Closes the settings dialog once the user comes back with the camera permission granted.
        if (permissionDialog != null && permissionDialog.isShowing()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionDialog.dismiss();
        }
        // When this cached flag reads false, it is set to true before the permission dialog is
        // shown, so that dialog appears from this branch only once.
        boolean isCameraSuccess = DataCache.getInstance().getBoolean("IS_CAMERA_SUCCESS");
        if (!isCameraSuccess) {
            DataCache.getInstance().put("IS_CAMERA_SUCCESS", true);
            showPermissionDialog();
        }
    }

    /**
     * The entry is checked again and removed before any file work, so a later onResume cannot
     * upload it twice. Each early return, on a missing file or a failed save, ends silently
     * without showing the waiting dialog.
     */
    private void uploadLiveness() {
        ByteData liveInfo = DataCache.getInstance().get("LIVENESS_INFO", ByteData.class);
        if (liveInfo == null) return;
        if (!liveInfo.flag) return;
        DataCache.getInstance().remove("LIVENESS_INFO");
        //活体信息转图片
        File imageFile = createImageFile();
        if (imageFile == null) return;
        String filePatj = ImageUtils.saveBytesToFile(liveInfo.data, imageFile.getPath());
        if (!StringUtils.isEmpty(filePatj)) {
            File file = new File(filePatj);
            if (!file.exists()) {
                return; //文件不存在
            }
            List<File> fileList = new ArrayList<File>();
            fileList.add(new File(filePatj));
            showDialogRes(R.string.base_dialog_text_submit);
            // The waiting dialog stays up until onHandleMessage dismisses it on an error reply or
            // a server error.
            imageUploader.uploadFiles(fileList, 1, 3);
        }
    }

    /**
     * Returns null when the directory cannot be created. The name uses a yyyyMMdd_HHmmss
     * timestamp, so two calls within the same second produce the same path.
     */
    public File createImageFile() {
        //  创建目录
        File dir = new File(AppConstants.StoragePaths.livingDir);
        if (!dir.exists())
            if (!dir.mkdirs())
                return null;

        //  创建图片文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        String imageFileName = "LIVING_BODY_IMG_" + timeStamp + ".txt";
        return new File(dir.getPath() + File.separator + imageFileName);
    }

    /**
     * Built once and reused. Its OK button opens this app's system settings page and leaves the
     * dialog showing; onResume dismisses it once the permission is granted.
     */
    void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityNavigator.appDetailsSettingsIntent((Context) activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

}
