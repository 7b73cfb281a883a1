/*
 * Shows a full-width sheet at the bottom of the screen that can be cancelled and offers to save
 * the image at imageUrl. Pressing save dismisses the sheet and downloads the image with
 * FileRequest into StoragePaths.dcimDir, named IMG_ plus a timestamp and .jpg. On success it shows
 * a toast and broadcasts a media scan for the file. On error or no network it shows the failure
 * toast. The context must be an Activity.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.StoragePaths;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.http.loader.FileRequest;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureSaveDialog extends TrackedDialog implements View.OnClickListener {

    private Activity hostActivity;
    private String imageUrl;
    /**
     * Default toast texts; the setters replace them only with non-empty text.
     */
    private String successMessage = "图片保存成功";
    private String failureMessage = "图片保存失败";
    private TextView saveButton;

    public PictureSaveDialog(Context context, String imageUrl) {
        super(context, R.style.SystemDialog);
        hostActivity = (Activity) context;
        this.imageUrl = imageUrl;
        initViews();
    }

    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        View view = inflater.inflate(R.layout.dialog_download_picture, null);
        this.setContentView(view);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Stretches the window to full width and pins it to the bottom centre, with the shared
        // enter and exit animation.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        bindListeners();
    }

    void bindListeners() {
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.dialog_save_picture);
        saveButton.setOnClickListener(this);
    }

    /**
     * Changes the save button's label, which is also the text getTitleText reports for tracking.
     */
    public void setMessage(String message) {
        saveButton.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_save_picture:
                // The sheet is dismissed first; the download and its toast continue after it
                // closes.
                dismiss();
                savePicture();
                break;
            default:
                break;
        }

    }

    private void savePicture() {
        // With no URL, nothing is downloaded and no toast is shown.
        if (StringUtils.isEmpty(imageUrl)) return;
        String fileName = "IMG_";
        // The name uses the current time in the form yyyyMMdd_HHmmss.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        final String filePath = StoragePaths.dcimDir + File.separator + fileName + timeStamp + ".jpg";
        FileRequest fileRequest = new FileRequest(imageUrl, filePath, new ResponseListener() {
            @Override
            public void onResponse(ResponseEvent event, DownloadResult data) {
                // Only SUCCESS, ERROR and NO_NETWORK produce a toast; other events are ignored.
                if (ResponseEvent.SUCCESS == event) {
                    showResult(0);
                    //在媒体库标记图片
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(filePath);
                    // Points the scan at the saved file, so the media library picks up the new
                    // image.
                    mediaScanIntent.setData(Uri.fromFile(file));
                    hostActivity.sendBroadcast(mediaScanIntent);
                } else if(ResponseEvent.ERROR == event || ResponseEvent.NO_NETWORK == event){
                    showResult(1);
                }
            }
        });
        fileRequest.execute();
    }

    /**
     * @param success 0 保存成功
     *                1 保存失败
     */
    private void showResult(final int success) {
        // Posts the toast to the activity's UI thread, so it can be called from the download
        // callback whatever thread that runs on.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success == 0) {
                    ToastUtils.showToast(hostActivity, successMessage);
                } else {
                    ToastUtils.showToast(hostActivity, failureMessage);
                }
            }
        });
    }

    /**
     * Null or empty text keeps the current message.
     */
    public void setSuccessMessage(String successMessage) {
        if (StringUtils.isNotEmpty(successMessage)) this.successMessage = successMessage;
    }

    public void setFailureMessage(String failureMessage) {
        if (StringUtils.isNotEmpty(failureMessage)) this.failureMessage = failureMessage;
    }

    @Override
    String getTitleText() {
        // Reports the save button's label as the title text.
        return saveButton.getText().toString();
    }

}
