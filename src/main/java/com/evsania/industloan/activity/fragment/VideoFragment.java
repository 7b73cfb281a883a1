/*
 * Runs the video-recording step. On creation it loads the account's stored video record, shows its
 * thumbnail, and sets the pass or reject state from ErrorInfoCache. Recording goes through
 * ArchivesActivity, started for result with request 4096 after camera and audio permissions are
 * granted. Submitting works in two stages. First, uploadService.uploadFiles sends a new local
 * video, with progress messages driving VideoUploadDialog. Its response supplies the mediaId,
 * which is then passed to videoService.uploadImage. mediaSubmitted and videoSaved record which
 * stage has finished, so a retry resumes at the unfinished stage. On final success the record is
 * stored, the video directory is cleared, and the activity finishes.
 */
package com.evsania.industloan.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.presenter.media.ImageUploadContract;
import com.evsania.industloan.dao.MediaRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.helper.ErrorInfoCache;
import com.evsania.industloan.model.ErrorDetailInfo;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.api.base.SizeInfo;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.LoadRoundImage;
import com.evsania.industloan.view.OpenAccountFlagLinearLayout;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.VideoUploadDialog;
import com.evsania.industloan.view.AffirmCancelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoFragment extends BasicFragment implements View.OnClickListener{
    private View rootView21;
    private Activity activity;
    private TextView takeButton,failedText;
    private ImageView tagImage;
    private View videoBgView;
    private View maskLayer;
    private OpenAccountFlagLinearLayout flagLayout;
    private ImageUploadContract videoService;
    private LoanRequestApi uploadService;
    /**
     * localVideoPath holds a newly recorded file path, and after the file upload it holds the
     * returned "turl". remoteVideoUrl and thumbnailUrl come from the stored record.
     */
    private String localVideoPath,remoteVideoUrl,thumbnailUrl;
    /**
     * Loaded in redirectToLogin. On success, handleMessage4 replaces its contents with the single
     * new record.
     */
    private List<MediaRecord> mediaRecords;
    private String mediaId;
    private AffirmCancelDialog permissionDialog;
    private VideoUploadDialog progressDialog;
    /**
     * True once the file upload has returned an id. A new recording or a failed upload resets it,
     * so the next submit uploads the file again.
     */
    private boolean mediaSubmitted=false;
    private LoadRoundImage thumbnailImage;
    /**
     * True after the second-stage call succeeds, and false after its failure message.
     */
    private boolean videoSaved=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the record loading in redirectToLogin also runs
        // only on the first call.
        if (rootView21 == null) {
            activity = getActivity();
            rootView21 = activity.getLayoutInflater().inflate(R.layout.fragment_video_data,null);
            initViews();
            redirectToLogin();
        }else{
            ViewGroup parent = (ViewGroup) rootView21.getParent();
            if(parent!=null){
                parent.removeView(rootView21);
            }
        }
        return rootView21;
    }

    private void initViews() {
        rootView21.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleText = (TextView) rootView21.findViewById(R.id.header_title);
        titleText.setText(R.string.video_fragment_title);
        flagLayout=(OpenAccountFlagLinearLayout) rootView21.findViewById(R.id.open_flag_view);

        rootView21.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView21.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);

        thumbnailImage = (LoadRoundImage) rootView21.findViewById(R.id.iv_video_fragment);;
        videoBgView = rootView21.findViewById(R.id.view_video_fragment_bg);
        maskLayer = rootView21.findViewById(R.id.view_video_mask_laye_bg);
        takeButton=(TextView) rootView21.findViewById(R.id.tv_video_fragment_take);
        takeButton.setOnClickListener(this);
        // Stays unselected until showRecordState marks it selected for re-recording.
        takeButton.setSelected(false);
        tagImage =(ImageView) rootView21.findViewById(R.id.iv_video_fragment_tag);
        failedText=(TextView)rootView21.findViewById(R.id.tv_video_fragment_failed);
        failedText.setVisibility(View.GONE);

        rootView21.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    void redirectToLogin() {
        if(activity.getIntent()!=null){
            // The "from" extra defaults to 2. Later it chooses where to go after saving or
            // leaving.
            int from = activity.getIntent().getIntExtra("from", 2);
            flagLayout.setFrom(from);
            flagLayout.setProgress(1004);
        }
        // Every record of the account is scanned but only mediatype 2 is used. If several match,
        // the last one's values remain.
        mediaRecords= MediaRecord.find(MediaRecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        if(mediaRecords.size()>0){
            Iterator<MediaRecord> iter=mediaRecords.iterator();
            while (iter.hasNext()){
                MediaRecord record=iter.next();
                if(record.mediatype==2){
                    mediaId=record.mediaid;
                    remoteVideoUrl=record.mediaurl;
                    thumbnailUrl=record.mediathumurl;
                    // With no stored thumbnail, the stored mediaurl is treated as a local file for
                    // frame extraction. localVideoPath then equals remoteVideoUrl, so submitVideo
                    // takes its equal-paths branch and calls uploadImage directly.
                    if(!StringUtils.isEmpty(thumbnailUrl)){
                        ImageLoader.getInstance().loadImage(activity,thumbnailUrl,thumbnailImage,R.drawable.bg_img_loadig,R.drawable.bg_img_loadig_fail);
                    }else{
                        localVideoPath=record.mediaurl;
                        thumbnailImage.setImageBitmap(extractThumbnail());
                    }
                    refreshRecordStatus();
                }

            }
        }else {
            // With no stored records there is nothing to preview, so the thumbnail and tag are
            // hidden.
            thumbnailImage.setVisibility(View.GONE);
            tagImage.setVisibility(View.GONE);
        }
    }

    void refreshRecordStatus() {
        // Error info for key 4 decides the tag. A non-empty first detail description gives the
        // reject tag plus that text. Otherwise status 2 gives the reject tag alone. Anything else,
        // or no info, gives the recorded tag.
        ErrorInfo errorInfo= ErrorInfoCache.getInstance().getErrorInfo(4);
        if(errorInfo!=null){
            if(errorInfo.errorDetails!=null&&errorInfo.errorDetails.size()>0){
                ErrorDetailInfo errorDetailInfo=errorInfo.errorDetails.get(0);
                if(!StringUtils.isEmpty(errorDetailInfo.desc)){
                    showRecordState(true);
                    showFailure(true,errorDetailInfo.desc);
                    return;
                }
            }
            if(errorInfo.status==2){
                showRecordState(true);
                return;
            }
        }
        showRecordState(false);

    }

    /**
     * Shows the preview state in either case. The argument only chooses between the reject
     * background and the recorded background for the tag.
     */
    void showRecordState(boolean error){
        thumbnailImage.setVisibility(View.VISIBLE);
        videoBgView.setVisibility(View.GONE);
        maskLayer.setVisibility(View.VISIBLE);
        tagImage.setVisibility(View.VISIBLE);
        if(error){
            tagImage.setBackgroundResource(R.mipmap.bg_video_not_pass);
        }else {
            tagImage.setBackgroundResource(R.mipmap.bg_video_record);
        }
        takeButton.setText(R.string.video_fragment_re_recording);
        takeButton.setTextColor(getResources().getColor(R.color.white));
        takeButton.setSelected(true);

    }

    void showFailure(boolean show,String message){
        if(show){
            failedText.setVisibility(View.VISIBLE);
            failedText.setText(message);
        }else {
            failedText.setVisibility(View.GONE);
        }
    }
    void openRecorder () {

        Intent intent = new Intent(activity, ArchivesActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 17);
        // The same request code 4096 is reused when VerifyActivity is started, so both results go
        // through onActivityResult.
        startActivityForResult(intent, 4096);

    }

    @Override
    public void onResume() {
        super.onResume();
        if(permissionDialog!=null&&permissionDialog.isShowing()){

            int cameraPermission=ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int recordPermission=ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            // The settings dialog closes on return only when both camera and audio report 0
            // (granted).
            if(cameraPermission==0&&recordPermission==0) {
                permissionDialog.dismiss();
            }
        }

    }

    @Override
    public void goBack() {
        // Unless step 1004 is in rejected status, the user is asked to confirm before leaving; a
        // rejected step leaves at once.
        if(!ArchiveStatusManager.getInstance().isStatusRejected(1004)){
            showRecordingHint();
        }else {
            finishWithResult();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                goBack();
                break;
            case R.id.tv_video_fragment_take:
                // When this returns true the recorder opens at once. The 33333 branch of
                // onRequestPermissionsResult also opens it after a grant.
                if(PermissionHelper.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},33333)){
                    openRecorder();
                }
                break;
            case R.id.tv_submit:
                submitVideo();
                break;
            case R.id.header_faq:
                Bundle b = new Bundle();
                b.putString("title", activity.getString(R.string.h5_help_detail));
                // The help page URL comes from PreferenceStore under "faq_credit_media_url".
                b.putString("url", PreferenceStore.getString("faq_credit_media_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, b, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // opType selects the action: 1 takes a new video, 2 starts VerifyActivity with the same
        // request code, 3 shows the settings dialog, and 4 shows an error tip. Other values, or a
        // cancelled result, do nothing.
        if (requestCode == 4096&& resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("opType", -1);
            if (type == 1) {
                localVideoPath = data.getStringExtra("videoPath");
                // A new recording must be uploaded again, so the first-stage flag is cleared.
                mediaSubmitted = false;
                if(extractThumbnail()!=null){
                    if(extractThumbnail()!=null){
                        thumbnailImage.setImageBitmap(extractThumbnail());
                    }else {
                        thumbnailImage.setImageResource(R.drawable.bg_img_loadig_fail);
                    }
                }
                // A fresh recording always shows the normal recorded tag and hides any earlier
                // reject text.
                showRecordState(false);
                showFailure(false,null);
            } else if (type == 2) {
                Intent intent = new Intent(activity, VerifyActivity.class);
                intent.putExtra("isRecord", true);
                intent.putExtra("FRAGMNET_TYPE",17);
                startActivityForResult(intent, 4096);
            } else if (type == 3) {
                showSettingsDialog(getString(R.string.permission_camera_dialog));
            } else if (type == 4) {
                final TipDialog tipDialog = new TipDialog(activity);
                tipDialog.setMessage("录制过程中，出现错误，请重新录制！");
                tipDialog.setOkButton(getString(R.string.base_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
                tipDialog.show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 33333:
                if (grantResults.length == 0) {
                    return;
                }
                // The results follow the request order, with camera at index 0 and audio at index
                // 1. With only one result, audio counts as granted. A permanent denial of either
                // shows the named settings hint and stops. Any other denial requests both again,
                // and full grant opens the recorder.
                boolean isCameraPermissionGranted =false;
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    isCameraPermissionGranted = true;
                } else {
                    boolean isNotRemindPermission = PermissionHelper.isPermanentlyDenied(activity, permissions[0]);
                    if (isNotRemindPermission) {
                        showPermissionDeniedHint(permissions[0]);
                        return;
                    }
                }
                boolean isRecordPermissionGranted=true;
                if(grantResults.length>1) {
                    if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        boolean isNotRemindPermission = PermissionHelper.isPermanentlyDenied(activity, permissions[1]);
                        if (isNotRemindPermission) {
                            showPermissionDeniedHint(permissions[1]);
                            return;
                        }
                        isRecordPermissionGranted = false;
                    }
                }
                if(!isCameraPermissionGranted||!isRecordPermissionGranted){
                    PermissionHelper.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},33333);
                }else {
                    openRecorder();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // On this code with retcode 200 the step is saved and the screen leaves. A non-200 retcode
        // only shows the server message, and the progress is already dismissed.
        if (msg.what == 1879048193) {
            dismissProgress();
            dismissProgress2();
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            if (dynaCommonResult.retcode == 200) {
                showToastRes(R.string.video_fragment_video_success);
                videoSaved=true;
                // The local path, which after a file upload is the "turl", is used for both the
                // video and thumbnail fields. When it is empty, the stored remote URL and
                // thumbnail URL are reused.
                String videoPath = localVideoPath;
                String thumbPath=localVideoPath;
                if(StringUtils.isEmpty(localVideoPath)){
                    videoPath=remoteVideoUrl;
                    thumbPath=thumbnailUrl;
                }
                MediaRecord record = new MediaRecord(UserContext.getCurrentUser().getAccountId(), mediaId, 2, videoPath);
                record.mediathumurl=thumbPath;
                // Each account keeps one video record: the old ones are deleted before the new one
                // is saved in a transaction.
                if(mediaRecords.size()>0){
                    mediaRecords.clear();
                    MediaRecord.deleteAll(MediaRecord.class, "accountId = ?",UserContext.getCurrentUser().getAccountId());
                }
                mediaRecords.add(record);
                MediaRecord.saveInTx(mediaRecords);
                int homeStatus=PreferenceStore.getInt("home_status");
                // A "from" of 1 always reopens ArchivesActivity with type 14. A "from" of 3, the
                // IS_MODIFY_FOR_NO_REASON flag, or a home_status of 5 sends home update 5 and also
                // reopens it unless "from" is 2. For example, from 2 with home_status 5 broadcasts
                // only.
                if(flagLayout.getFrom()==1){
                    FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                }else if(flagLayout.getFrom()==3||DataCache.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")
                        ||homeStatus==5){
                    ActivityNavigator.sendHomeUpdateBroadcast(activity,5);
                    if(flagLayout.getFrom()!=2){
                        FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                    }
                }
                // The video directory is cleared on a background thread while the activity
                // finishes without waiting for it.
                deleteTempFile();
                activity.finish();
            } else {
                showToast(dynaCommonResult.msg);
            }
        } else if (msg.what == 1879048194) {
            videoSaved=false;
            showToastRes(R.string.base_server_error_tip);
            dismissProgress();
            dismissProgress2();
        }else  if (msg.what == 268435464) {
            // The file upload answer swaps the upload dialog for submit progress and keeps the
            // returned id. It then chains straight into the second stage; mediaSubmitted lets a
            // later retry skip re-uploading.
            dismissProgress2();
            showProgress(R.string.base_dialog_text_submit);
            DynaCommonResult responseResults = (DynaCommonResult) msg.obj;
            if (responseResults.retcode == 200) {
                if (null != responseResults.data) {
                    ResultItem item = responseResults.data;
                    ResultItem data = (ResultItem) item.get("data");
                    mediaId = data.getString("id");
                    localVideoPath=data.getString("turl");
                    videoService.uploadImage(mediaId,"");
                    mediaSubmitted=true;
                }
            } else {
                mediaSubmitted=false;
                showToast(responseResults.msg);
                dismissProgress();
                dismissProgress2();
            }
        }else if(msg.what== 268435465){
            showToastRes(R.string.base_server_error_tip);
            dismissProgress();
            dismissProgress2();
        }else if(msg.what==268435466){
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            Logger.debug(tag,"--> progressInfo.completeSize-->"+dynaCommonResult.progress.completeSize);
            updateUploadProgress(dynaCommonResult.progress);
        }else if(msg.what==1000007){
            dismissProgress2();
            dismissProgress();
        }

    }

    void updateUploadProgress(SizeInfo progressInfo) {

        if (progressInfo != null) {
            long completeSize = progressInfo.completeSize;
            long totalSize = progressInfo.totalSize;

            // The percent is computed with doubles, for example 512 of 2048 gives 25. A zero
            // totalSize gives Infinity, which casts to Integer.MAX_VALUE and is shown as 100; 0 of
            // 0 gives NaN, which casts to 0.
            int progressPercent = (int) ((double) completeSize / (double) totalSize * 100);

            if (progressPercent >= 100) {
                progressDialog.showProgress(100);
            } else {
                progressDialog.showProgress(progressPercent);
            }

            // When the upload reaches 100 %, the upload dialog is replaced after 200 ms by the
            // submit progress until the server's answer arrives.
            if (progressPercent >= 100) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress2();
                        showProgress(R.string.base_dialog_text_submit);
                    }
                }, 200);
            }

        }
    }

    void dismissProgress2() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void initView() {
        videoService=ModuleRegistry.get(ImageUploadContract.class);
        uploadService=ModuleRegistry.get(LoanRequestApi.class);

    }

    private void submitVideo() {
        // With neither a local nor a stored video there is nothing to submit.
        if(StringUtils.isEmpty(localVideoPath)&&StringUtils.isEmpty(remoteVideoUrl)){
            showToastRes(R.string.video_fragment_video_null);
        }else {
            // When step 1004 has status 3, no new recording has been made and
            // IS_MODIFY_FOR_NO_REASON is not set, the unchanged video is refused with the
            // not-modified tip.
            if (flagLayout.getStepStatus(1004)==3&&StringUtils.isEmpty(localVideoPath)&&!DataCache.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {
                showToastRes(R.string.base_not_modify_tips);
            }else if(StringUtils.isEmpty(localVideoPath)&&!StringUtils.isEmpty(remoteVideoUrl)){
                showProgress(R.string.base_dialog_text_submit);
                videoService.uploadImage(mediaId,"");
            }else if(!StringUtils.isEmpty(localVideoPath)&&!StringUtils.isEmpty(remoteVideoUrl)&&localVideoPath.equals(remoteVideoUrl)){
                showProgress(R.string.base_dialog_text_submit);
                videoService.uploadImage(mediaId,"");
            } else{
                // For a new local video, an already uploaded file only repeats the second stage,
                // and shows no progress. A file not yet uploaded opens the upload dialog and sends
                // it. When both stages are done, nothing is sent.
                if(mediaSubmitted&&!videoSaved){
                    videoService.uploadImage(mediaId,"");
                }else if(!mediaSubmitted){
                    setLoadingEnabled(false);
                    if(progressDialog==null){
                        progressDialog=new VideoUploadDialog(activity);
                    }
                    progressDialog.show();
                    List<File> mediaFiles=new ArrayList<>();
                    mediaFiles.add(new File(localVideoPath));
                    uploadService.uploadFiles(mediaFiles,1,4);
                }

            }
        }
    }

    /**
     * Reads a representative frame of the video at localVideoPath. It returns null on any failure,
     * including an empty path, and the retriever is released in every case.
     */
    private Bitmap extractThumbnail() {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(localVideoPath);
            return  media.getFrameAtTime();
        } catch(Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    void finishWithResult() {
        // A "from" of 1 or 3 reopens ArchivesActivity with type 14 before this screen closes;
        // other values just close it.
        if(flagLayout.getFrom()==1||flagLayout.getFrom()==3){
            FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
        }
        deleteTempFile();
        activity.finish();
    }

    /**
     * The message defaults to a fixed text. When the cache holds a HomeConfigInfo, the message is
     * formatted with its maxCreditline. The cancel-side button leaves through finishWithResult,
     * and the OK-side button keeps the user on this screen.
     */
    void showRecordingHint() {
        final AffirmCancelDialog dialog=new AffirmCancelDialog(activity);
        Object obj=DataCache.getInstance().getObject("home_config_info");
        String dialogMessage=getString(R.string.identity_auto_dialog_message);
        if(obj!=null&&obj instanceof HomeConfigInfo){
            HomeConfigInfo configInfo=(HomeConfigInfo)obj;
            dialogMessage= String.format(getString(R.string.new_home_fragment_high_lable_50000_1),configInfo.maxCreditline);
        }
        dialog.setMessage(dialogMessage);
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(dialog!=null &&dialog.isShowing()){
                    dialog.dismiss();
                }
                finishWithResult();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on),new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void showPermissionDeniedHint(String permission) {
        // Names camera or audio in the settings text, depending on which permission was
        // permanently denied.
        showSettingsDialog(String.format(getString(R.string.permission_dialog),permission.equals(Manifest.permission.CAMERA)?getString(R.string.permission_camera):getString(R.string.permission_audio)));

    }

    void showSettingsDialog(String message) {

        // One dialog is built and reused, with its message replaced on each call. Both the plain
        // camera text and the named-permission text therefore share it, and onResume can close it
        // once the permissions are granted.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setOkButton(this.getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 Intent intent= ActivityNavigator.appDetailsSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }

        permissionDialog.setMessage(message);
        permissionDialog.show();
    }

    /**
     * Deletes the whole videoDir on a background thread, so callers finishing the activity do not
     * wait for the file work.
     */
    void deleteTempFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppConstants.StoragePaths.videoDir);
                FileHelper.deleteFile(dir);
            }
        }).start();

    }
}
