/*
 * Runs the face liveness capture screen on top of the shared liveness detection base activity and
 * reports the outcome back through returnResult. Detection starts once the SDK initialises; when a
 * capture is ready, LoadImageTask pulls the frames off the UI thread, caches them under
 * "LIVENESS_INFO", writes the bytes to a timestamped file and uploads it. The upload reply carries
 * a media id, which is saved in a local LivingBodyUserRecord and then submitted for verification.
 * Replies reach handleMessage: a successful submit ends with opType 0, and each failure ends with
 * opType 5 through reportFailure. Stopping the screen finishes it, so a capture never resumes
 * after leaving.
 */
package com.evsania.industloan.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.libcommon.utility.LogUtil;
import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.LivingBodyUserRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.ByteData;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.DeviceBrand;
import com.evsania.industloan.utils.ImageUtils;
import com.evsania.industloan.utils.MIUIUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.LoadingDialog;
import com.evsania.statissdk.tracking.StatisApi;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description:活体拍脸
 */

public class LivenessTakeFaceActivity extends LivenessDetectionMainActivity implements View.OnClickListener {
    public static final String TAG = "LivenessTakeFaceActivity";

    /**
     * Its selected state always matches the base class's stepSelected flag; onCreate starts it
     * selected.
     */
    private TextView stepButton;
    private ImageView backButton;
    /**
     * Created lazily in LoadImageTask.onPreExecute, and dismissed and nulled in onPause so the
     * next capture builds a new one.
     */
    private LoadingDialog loadingDialog;
    private HomeView homeView;
    /**
     * Null until the first successful upload in this instance; later uploads update this same
     * record instead of saving a new one.
     */
    private LivingBodyUserRecord userRecord;
    /**
     * Written on the background thread with the verification data of the latest frames.
     */
    private byte[] buffer;
    private LoanRequestApi mFileService;
    private CardVerifyView cardVerifyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // Sets dark status bar text on specific device families after setupStatusBar has made the
        // bar translucent.
        if (MIUIUtils.isMIUI()) {
            ActivityNavigator.setXiaomiStatusBarDark(true, this);
        }
        if (DeviceBrand.isMeizu()) {
            ActivityNavigator.setMeizuStatusBarDark(true, this);
        }
        backButton = (ImageView) findViewById(R.id.header_back);
        backButton.setOnClickListener(this);
        stepButton = (TextView) findViewById(R.id.header_step);
        stepButton.setOnClickListener(this);
        stepButton.setSelected(true);
        // The capture listener only starts the background task; caching, upload and submit all
        // follow from that task's result.
        setLivenessStartListener(new LivenessStartListener() {
            @Override
            public void onCaptureReady() {
                new LoadImageTask().execute();
            }
        });
    }

    // 开启沉浸式为系统状态栏着色
    @Override
    protected void setupStatusBar() {
        // 4.4及以上
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager sbt = new SystemBarTintManager(this);
            sbt.setStatusBarTintEnabled(true);
            sbt.setNavigationBarTintEnabled(true);

            if (DeviceBrand.isOppo()) {
                sbt.setTintColor(Color.parseColor("#B9B9B9"));
            } else {
                sbt.setTintColor(getResources().getColor(R.color.color_transparent));
            }
        }
    }

    // 设置透明状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        super.startDetection();
    }

    @Override
    public void onInitializeFail(Throwable error) {
        super.onInitializeFail(error);
        LogUtil.e(TAG, "无法初始化活体检测...", error);
        Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();

        DataCache.getInstance().put("LIVENESS_INFO", new ByteData(false, null));
        returnResult(0, "500", "无法初始化活体检测...");

    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        stopDetection();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames, OliveappFaceInfo AverageScoresInfo) {
        LogUtil.e(TAG, "[JUMP] onLivenessSuccess old");
    }

    /**
     * 活体检测成功
     */
    @Override
    public void onLivenessSuccess(OliveappFaceInfo AverageScoresInfo) {
        super.onLivenessSuccess(null, AverageScoresInfo);
        LogUtil.e(TAG, "[JUMP] onLivenessSuccess new");
    }

    /**
     * 活体检测失败
     */
    @Override
    public void onLivenessFail(int errorCode, LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessFail(errorCode, livenessDetectionFrames);
    }

    @Override
    protected void handleMessage(Message msg) {
        // 上传活体图片结果
        if (msg.what == 268435539) {
            final DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem file = result.data;
                String mediaFileId = "";
                if (null != file) {
                    // The id is read from the nested "data" object; if result.data is null the id
                    // stays "" and no record is saved, but the submit below still runs.
                    mediaFileId = ((ResultItem) file.get("data")).getString("id");

                    // The first upload saves a new record tied to the current account id; later
                    // ones overwrite mediaid and update it.
                    if(null!=userRecord){
                        userRecord.mediaid=mediaFileId;
                        userRecord.update();
                    }else{
                        userRecord=new LivingBodyUserRecord(mediaFileId, UserContext.getCurrentUser().getAccountId());
                        LivingBodyUserRecord.save(userRecord);
                    }
                }
                // The loading dialog stays up for the submit step; its result dismisses it.
                showDialogRes(R.string.base_dialog_text_loading);
                cardVerifyService.submitMediaIds(mediaFileId, 0, "", "");
            } else {
                dismissDialog();
                reportFailure(result.retcode, result.msg);
            }

        } else if (msg.what == 268435465) {
            dismissDialog();
            reportFailure(500, getString(R.string.base_server_error_tip));
        } else if (msg.what == 27) {
            // 提交认证结果
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                // The cached liveness data is cleared only once the submit succeeds. Then come the
                // home update broadcast with 4, the location permission request and the result
                // with opType 0 for the caller.
                DataCache.getInstance().remove("LIVENESS_INFO");
                TalkingDataAppCpa.onCustEvent1();
                ActivityNavigator.sendHomeUpdateBroadcast(this, 4);
                ActivityNavigator.requestLocationPermission(this);
                dismissDialog();
                returnResult(0, Integer.toString(result.retcode), result.msg);
            } else {
                dismissDialog();
                reportFailure(result.retcode, result.msg);
            }
        } else if (msg.what == 28) {
            dismissDialog();
            reportFailure(500, getString(R.string.base_server_error_tip));
        } else if (msg.what == 1000007) {
            dismissDialog();
            reportFailure(500, getString(R.string.base_no_network));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.header_back) {
            StatisApi.clickEvent("LZ_click8_001");
            exitDetection(3);
        } else if (id == R.id.header_step) {
            StatisApi.clickEvent("LZ_click8_002");
            if (stepButton.isSelected()) {
                stepSelected = false;
                stepButton.setSelected(false);
            } else {
                stepSelected = true;
                stepButton.setSelected(true);
            }
            handler.sendEmptyMessage(520);
        }

    }

    /**
     * 上传活体图片
     */
    private void uploadFrames(ByteData bd) {
        // An upload starts only for a successful capture whose bytes were written to an existing
        // file. If the bytes cannot be written, the screen ends with a failure result.
        if (null != bd && bd.flag) {
            // getImageDir returns null when the folder cannot be created, which leads to the
            // failure branch.
            File dir = getImageDir();
            String file = null == dir ? null : ImageUtils.saveBytesToFile(bd.data, dir.getPath());
            // A null or empty path, or a path whose file does not exist, counts as a failed
            // capture.
            if (!StringUtils.isEmpty(file) && new File(file).exists()) {
                showDialogRes(R.string.base_dialog_text_loading);
                List<File> list = new ArrayList<File>();
                list.add(new File(file));
                // The reply arrives in handleMessage as the upload success or upload failure
                // message.
                mFileService.uploadFiles(list, 1, 3);
            } else {
                // Only the task's loadingDialog is closed here; it is still showing from
                // onPreExecute.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                reportFailure(500, "拍摄人脸失败");
            }
        }
    }

    /**
     * onPreExecute shows the dialog and onPostExecute handles the result, both on the UI thread;
     * doInBackground only reads the frames.
     */
    private class LoadImageTask extends AsyncTask<Void, Integer, ByteData> {

        @Override
        protected ByteData doInBackground(Void... arg0) {
            ByteData bd;
            LivenessDetectionFrames frames = getDetectionFrames();
            // Missing frames become a failed ByteData rather than null, so onPostExecute always
            // takes one of its two branches.
            if (frames == null) {
                bd = new ByteData(false, null);
            } else {
                buffer = frames.verificationData;
                bd = new ByteData(true, buffer);
            }

            return bd;
        }

        @Override
        protected void onPostExecute(ByteData result) {
            // The result is cached before branching; the failure branch removes it again right
            // away.
            DataCache.getInstance().put("LIVENESS_INFO", result);
            if (null != result) {
                if (result.flag) {
                    uploadFrames(result);
                } else {
                    // On failure the screen stays open, reloads the home status and shows a toast;
                    // no result is returned.
                    showDialogRes(R.string.base_dialog_text_loading);
                    homeView.loadStatus();
                    DataCache.getInstance().remove("LIVENESS_INFO");
                    showToast("拍摄人脸失败");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(LivenessTakeFaceActivity.this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setTitle("正在处理...");
            }
            loadingDialog.show();
        }

    }

    /**
     * Despite the name, returns a file path under livingDir named LIVING_BODY_IMG_ plus a
     * yyyyMMdd_HHmmss stamp and ".txt", so two calls in the same second give the same path;
     * uploadFrames passes this path to saveBytesToFile.
     */
    public File getImageDir() {
        File folder = new File(AppConstants.StoragePaths.livingDir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        return new File(folder.getPath() + File.separator + "LIVING_BODY_IMG_" + timeStamp + ".txt");
    }

    @Override
    protected void initServices() {
        homeView = ModuleRegistry.get(HomeView.class);
        mFileService = ModuleRegistry.get(LoanRequestApi.class);
        cardVerifyService=ModuleRegistry.get(CardVerifyView.class);
    }

    /**
     * Every failure returns opType 5 with the code as text, so 500 becomes "500".
     */
    private void reportFailure(int code,String msg){
        returnResult(5,Integer.toString(code),msg);
    }

}
