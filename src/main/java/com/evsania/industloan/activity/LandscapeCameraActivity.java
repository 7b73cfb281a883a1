/*
 * Runs a two-step landscape capture of an identity card's front and back, uploads each shot, and
 * returns the resulting ids to the caller as the activity result. A tap on the capture button
 * takes a picture. onPictureTaken saves it with BitmapSaveTask, handler opens
 * PictureLandscapePreviewActivity, and onActivityResult either deletes a rejected file or records
 * its path and calls uploadPicture. Upload and recognition replies arrive in onHandleMessage,
 * which stores the image ids, asks faceDetector to read the front, and finishes the activity. A
 * back upload requested while the front is still uploading is held in backUploadPending until the
 * front's success or error message arrives.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.idcard.data.IDCardResult;
import com.evsania.industloan.helper.BitmapSaveTask;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.IDCardInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.CameraUtils;
import com.evsania.industloan.view.CameraSurfacePreview;
import com.evsania.industloan.view.CameraSurfaceVideoPreview;
import com.evsania.industloan.view.IdCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照类
 */
public class LandscapeCameraActivity extends BasicActivity implements Camera.PictureCallback, View.OnClickListener {

    /**
     * Hosts the camera: onClick captures through it and toggleFlash reads and writes its Camera
     * parameters.
     */
    private CameraSurfacePreview cameraPreview;
    /**
     * Set in initView from ModuleRegistry; uploadPicture sends every photo through it.
     */
    private LoanRequestApi uploader;
    private Activity activity = this;
    private ImageView skeletonImageView;

    private TextView takePictureButton;
    private TextView cancelButton;
    private ImageView flashButton;

    private TextView bottomView;
    private TextView titleView;
    /**
     * toggleFlash only ever stores 0 (off) or 2 (torch), and it treats any non-zero value as torch
     * on.
     */
    private int flashState = 0;

    /**
     * readIntentExtras may replace this value, and a first-time front shot advances it to 2, so it
     * always names the side currently being shot.
     */
    private int takeType = 1;              //拍摄类型，默认拍摄正面
    private String frontImagePath;         //正面照片本地路径
    private String backImagePath;          //反面照片本地路径
    /**
     * Filled from the upload reply in onHandleMessage and returned by goToLogin and
     * setTranslucentFlag; it stays null until that reply arrives.
     */
    private String frontImageId;           //正面远程照片id
    private String backImageId;            //反面远程照片id
    /**
     * Set only from a recognition result that carries card info, so it can still be null when the
     * activity finishes.
     */
    private IDCardInfo idCardInfo;

    /**
     * Overwritten by each uploadPicture call so the shared upload reply in onHandleMessage is
     * credited to the side sent most recently.
     */
    private boolean uploadFront = true;
    private boolean frontUploading = false;     //正面是否正在上传
    private boolean backUploadPending = false;  //反面是否等待正面上传结束后再上传
    /**
     * Makes sure only the first camera-ready callback shows the instruction dialog.
     */
    private boolean showDialogPending = true;
    private IdCardDialog dialog;

    private CardVerifyView faceDetector;

    /**
     * A retake uploads only the one side it was opened for and then finishes with
     * setTranslucentFlag(false).
     */
    private boolean isRetake = false;       //是否是重拍

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras runs before the preview is built, so takeType and isRetake are settled
        // before the camera-ready callback shows the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_camera);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void initView() {
        // uploadPicture and requestFaceDetect use these modules without null checks, so they must
        // be set before any upload starts.
        uploader = ModuleRegistry.get(LoanRequestApi.class);
        faceDetector = ModuleRegistry.get(CardVerifyView.class);
    }

    @Override
    protected void initStatusBar() {}

    private void initViews() {
        FrameLayout preview = (FrameLayout) findViewById(R.id.surfaceView);       //预览区
        cameraPreview = new CameraSurfacePreview(this);
        preview.addView(cameraPreview);
        cameraPreview.setCreateCallback(new CameraSurfaceVideoPreview.CreateCallback() {
            @Override
            public void onCameraReady(boolean isReady) {
                // A camera that fails to open still returns RESULT_OK, with cameraStatus set to
                // false, so the caller must check that extra rather than the result code.
                if (!isReady) {
                    Intent intent = new Intent();
                    intent.putExtra("cameraStatus", false);
                    setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }
                // Landscape is requested only when it is not already set, which avoids a needless
                // orientation change.
                int orientation = getRequestedOrientation();
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                if (showDialogPending) {
                    showDialogPending = false;
                    showTakeDialog();
                }
            }

            @Override
            public void onRecordingFinished() {
            }
        });

        skeletonImageView = (ImageView) findViewById(R.id.idcard_skeleton_imageView);

        takePictureButton = (TextView) findViewById(R.id.tv_takepicture);
        takePictureButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        cancelButton.setOnClickListener(this);

        flashButton = (ImageView) findViewById(R.id.iv_flash);
        flashButton.setOnClickListener(this);

        bottomView = (TextView) findViewById(R.id.tv_bottom_view);
        titleView = (TextView) findViewById(R.id.tv_title_view);
    }

    /**
     * The skeleton image's measured width and left offset exist only after layout. They are handed
     * to the dialog only if it already exists, so focus gained before the first showTakeDialog
     * changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Logger.debug("LandscapeCameraActivity", "测试宽度为" + skeletonImageView.getWidth() + "测试高度为" + skeletonImageView.getHeight());
            Logger.debug("LandscapeCameraActivity", "获取离左边的距离" + skeletonImageView.getLeft() + "top" + skeletonImageView.getTop() + "right" + skeletonImageView.getRight());
            int width = skeletonImageView.getWidth();
            int left = skeletonImageView.getLeft();
            if (dialog != null) {
                dialog.setScreenWidthAndMargin(width, left);
            }
        }
    }

    /**
     * takeType 1 selects the front guide image and texts, and any other value selects the back
     * ones. The dialog is created once and reused for both sides.
     */
    private void showTakeDialog() {
        if (dialog == null) {
            dialog = new IdCardDialog(activity);
        }
        if (takeType == 1) {
            skeletonImageView.setImageResource(R.mipmap.bg_id_card_take_on_front);
            showTitle(getString(R.string.idcard_front_text));
            dialog.setTitle(getString(R.string.idcard_take_dialog_title_front));
            dialog.setImageResource(R.mipmap.ic_idcard_dialog_front);
            dialog.setOkText(getString(R.string.idcard_take_btn_front));
        } else {
            skeletonImageView.setImageResource(R.mipmap.bg_id_card_take_on_back);
            showTitle(getString(R.string.idcard_back_text));
            dialog.setTitle(getString(R.string.idcard_take_dialog_title_back));
            dialog.setImageResource(R.mipmap.ic_idcard_dialog_back);
            dialog.setOkText(getString(R.string.idcard_take_btn_back));
        }
        dialog.show();
        // The OK button only dismisses the dialog; the capture itself starts from the on-screen
        // button.
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void showTitle(String t) {
        // The caller's text is wrapped in an orange font tag behind a fixed prompt and rendered by
        // Html.fromHtml.
        String text = "请拍摄<font color='#ff8200'>" + t;
        titleView.setText(Html.fromHtml(text + "</font>"));
    }

    /**
     * 3 acts as the "no side given" value. A missing extra gives 3, which becomes takeType 1 with
     * isRetake false. Any other value, for example 2, opens a retake of that side.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            takeType = getIntent().getIntExtra("takeType", 3);
            if (takeType != 3) {
                isRetake = true;
            } else {
                takeType = 1;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_takepicture) {
            // Disabled so a second tap cannot start another capture while one is saving. onResume
            // enables it again after the preview activity returns, and onPictureTaken enables it
            // again if it bails out early.
            takePictureButton.setEnabled(false);
            cameraPreview.takePicture(this);

        } else if (id == R.id.tv_cancle) {
            // Cancel finishes the activity with isCancel set and whatever front id and card info
            // already exist.
            setTranslucentFlag(true);
        } else if (id == R.id.iv_flash) {
            toggleFlash();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it finishes exactly as cancel does.
        setTranslucentFlag(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables capture after returning from the preview activity.
        takePictureButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0xca is the one handler uses to start the preview activity. Result 400
        // means the shot was rejected, so its file is deleted. Result 200 means it was accepted.
        // Any other code, including RESULT_CANCELED, does nothing and leaves the file on disk.
        if (requestCode == 0xca) {
            if (resultCode == 400) {
                // For results 400 and 200 the preview activity is expected to supply data with a
                // filePath extra, because data is used here without a null check.
                String path = data.getStringExtra("filePath");
                FileHelper.deleteFile(path);
            } else if (resultCode == 200) {
                // On a first pass, the front shot advances takeType to 2, caches its path, shows
                // the back dialog and starts the front upload in the background. A retake instead
                // shows the upload dialog and sends only the front.
                if (takeType == 1) {
                    frontImagePath = data.getStringExtra("filePath");
                    if (isRetake) {
                        showDialogRes(R.string.base_dialog_text_upload);
                        setShowLoading(false);
                        uploadPicture(true);
                    } else {
                        takeType = 2;
                        DataCache.getInstance().put("ID_CARD_FRONT_FILE_PATH", frontImagePath);
                        showTakeDialog();
                        Logger.info("LandscapeCameraActivity", "--> 拍摄正面照片返回，并开始默认上传正面身份照片...");
                        uploadPicture(true);
                    }

                } else if (takeType == 2) {
                    backImagePath = data.getStringExtra("filePath");
                    if (isRetake) {
                        showDialogRes(R.string.base_dialog_text_upload);
                        setShowLoading(false);
                        uploadPicture(false);
                    } else {
                        DataCache.getInstance().put("ID_CARD_BACK_FILE_PATH", backImagePath);
                        Logger.info("LandscapeCameraActivity", "--> 拍摄反面照片返回，并开始弹出dialog...");
                        showDialogRes(R.string.base_dialog_text_upload);
                        setShowLoading(false);
                        // The back shot waits if the front upload is still running;
                        // startPendingBackUpload sends it once the front reply comes in.
                        if (frontUploading) {
                            backUploadPending = true;
                        } else {
                            uploadPicture(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * The side is passed to uploadFiles as type 1 for front and 2 for back. Only a front upload
     * sets frontUploading, and startPendingBackUpload clears it.
     */
    private void uploadPicture(boolean isFront) {
        uploadFront = isFront;
        File file;
        int type;
        if (isFront) {
            frontUploading = true;
            file = new File(frontImagePath);
            type = 1;
        } else {
            file = new File(backImagePath);
            type = 2;
        }
        List<File> uploadList = new ArrayList<>();
        uploadList.add(file);
        uploader.uploadFiles(uploadList, 0, type);
    }

    /**
     * Called after any front upload reply, success or error. It clears frontUploading and sends at
     * most one held back upload.
     */
    private void startPendingBackUpload() {
        frontUploading = false;
        if (backUploadPending) {
            backUploadPending = false;
            uploadPicture(false);
        }
    }

    /**
     * 上传图片成功后才调用
     */
    private void requestFaceDetect(String imageId) {
        // Called only for the front image, after its upload succeeds; the answer returns as the
        // recognition message in onHandleMessage.
        faceDetector.recognizeIdCard(imageId);
    }

    /**
     * 拍照完成时回调
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The preview is stopped while the frame is saved and reviewed. If no file can be created,
        // the preview is restarted, the button is enabled again and the method returns.
        camera.stopPreview();
        File pictureFile = CameraUtils.createPhotoFile();
        if (pictureFile == null) {
            Logger.debug("LandscapeCameraActivity", "Error creating media file, check storage permissions: ");
            camera.startPreview();
            takePictureButton.setEnabled(true);
            return;
        }

        // The raw picture bytes are decoded into a Bitmap so BitmapSaveTask can write it to the
        // new file.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The saved path is passed through handler, so the preview activity is started on the
        // looper of the thread that built this activity, whatever thread onSaved runs on.
        new BitmapSaveTask(activity, pictureFile, new BitmapSaveTask.SaveCallback() {
            @Override
            public void onSaved(String filePath) {
                Message message = new Message();
                message.what = 0;
                message.obj = filePath;
                handler.sendMessage(message);
            }
        }).execute(bitmap);
    }

    /**
     * Message 0 carries the saved file path. The preview activity is started with request code
     * 0xca and told the side and whether this is a retake, so onActivityResult can match the
     * reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String filePath = msg.obj.toString();
                Intent intent = new Intent(activity, PictureLandscapePreviewActivity.class);
                intent.putExtra("isRetake", isRetake);
                intent.putExtra("filePath", filePath);
                intent.putExtra("takeType", takeType);
                startActivityForResult(intent, 0xca);
            }
        }
    };

    /**
     * Reads the current parameters, flips between torch and off, and writes them back to the same
     * camera.
     */
    private void toggleFlash() {
        Camera camera = cameraPreview.getCamera();
        Camera.Parameters params = camera.getParameters();
        if (flashState == 0) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashState = 2;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashState = 0;
        }
        cameraPreview.getCamera().setParameters(params);
    }

    /**
     * 接收消息
     *
     * @param msg 消息体
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // The upload reply is processed only when retcode is 200 and data is present.
            case 268435464: //  上传文件成功
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                if (result.retcode == 200) {
                    ResultItem res = result.data;
                    if (res != null) {
                        ResultItem item = (ResultItem) res.get("data");
                        String id = item.getString("id");
                        String url = item.getString("url");
                        String turl = item.getString("turl");
                        if (uploadFront) {
                            Logger.info("LandscapeCameraActivity", "-->正面上传成功，开始face ++ 获取...，图片ID = " + id);
                            frontImageId = id;
                            // turl replaces the local path cached earlier under the front key.
                            DataCache.getInstance().put("ID_CARD_FRONT_FILE_PATH", turl);
                            requestFaceDetect(frontImageId);
                        } else {
                            Logger.info("LandscapeCameraActivity", "-->反面上传成功，开始face ++ 获取...，图片ID = " + id);
                            backImageId = id;
                            DataCache.getInstance().put("ID_CARD_BACK_FILE_PATH", turl);
                            // A back upload ends the flow: a retake returns only the back id, and
                            // a first pass returns both ids through goToLogin.
                            dismissDialog();
                            if (isRetake) {
                                setTranslucentFlag(false);
                            } else {
                                goToLogin();
                            }
                        }
                    }
                }
                // Whatever the retcode, a front reply releases any held back upload so the back is
                // not stuck waiting.
                if (uploadFront) {
                    startPendingBackUpload();
                }
                break;
            // On an upload error nothing is retried; only a held back upload is released.
            case 268435465: {
                Logger.info("LandscapeCameraActivity", "--> 照片上传错误...");
                if (uploadFront) {
                    startPendingBackUpload();
                }
            }
            break;
            case 268435466:
                DynaCommonResult progressInfo = (DynaCommonResult) msg.obj;
                Logger.info("LandscapeCameraActivity", "--> progressInfo.completeSize-->" + progressInfo.progress.completeSize);
                break;

            // The card info is kept for goToLogin. A front retake has nothing left to wait for, so
            // it finishes here.
            case 805306371:
                IDCardResult cardResult = (IDCardResult) msg.obj;
                if (cardResult != null && cardResult.idCardInfo != null) {
                    idCardInfo = cardResult.idCardInfo;
                }
                if (isRetake) {
                    dismissDialog();
                    setTranslucentFlag(false);
                }
                Logger.info("LandscapeCameraActivity", "--> cardInfo success");
                break;
            default:
                break;
        }
    }

    /**
     * Returns both image ids and whatever card info has arrived so far; idCardInfo is null if no
     * recognition result came first.
     */
    void goToLogin() {
        Intent intent = new Intent();
        intent.putExtra("posimageid", frontImageId);
        intent.putExtra("oppimageid", backImageId);
        intent.putExtra("idCardInfo", idCardInfo);
        setResult(RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Always sets RESULT_OK and finishes. isCancle true returns the front id, card info and
     * isCancel. false returns the side that was just retaken: the front id with card info for
     * takeType 1, otherwise the back id.
     */
    void setTranslucentFlag(boolean isCancle) {
        Intent intent = new Intent();
        if (isCancle) {
            intent.putExtra("idcardId", frontImageId);
            intent.putExtra("idCardInfo", idCardInfo);
            intent.putExtra("isCancel", true);
        } else {
            if (takeType == 1) {
                intent.putExtra("idcardId", frontImageId);
                intent.putExtra("idCardInfo", idCardInfo);
            } else {
                intent.putExtra("idcardId", backImageId);
            }
        }
        setResult(RESULT_OK, intent);
        activity.finish();
    }
}
