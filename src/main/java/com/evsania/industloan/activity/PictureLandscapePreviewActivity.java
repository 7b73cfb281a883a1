/*
 * Shows a captured ID-card photo, whose file path comes from the intent, for the user to confirm
 * or retake. takeType 2 shows the hint for the emblem side, and any other value shows the hint for
 * the portrait side. Confirming returns result code 200 with the path, while retaking or pressing
 * back returns 400 with the path. An empty path shows a toast and finishes without setting a
 * result.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.LoadImageView;

/**
 * @Description 横屏预览
 */

public class PictureLandscapePreviewActivity extends Activity implements View.OnClickListener {

    private String filePath;
    private int takeType;
    private boolean isRetake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_landscape_preview);
        filePath = getIntent().getStringExtra("filePath");
        // Defaults to 1; only the value 2 changes the hint text.
        takeType = getIntent().getIntExtra("takeType", 1);
        isRetake = getIntent().getBooleanExtra("isRetake", false);

        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(this, "图片数据为空");
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        findViewById(R.id.button_takephoto_success).setOnClickListener(this);
        findViewById(R.id.button_takephoto_retake).setOnClickListener(this);
        TextView bottomView = (TextView) findViewById(R.id.bottom_view);
        // Html.fromHtml renders the side name and "信息" in orange inside the sentence.
        String showMessage = "请保持<font color='#ff8200'>" + (takeType == 2 ? "身份证国徽面" : "身份证人像面") + "信息</font>清晰、无遮挡";
        bottomView.setText(Html.fromHtml(showMessage));
        //直接加载图片
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        LoadImageView iv_phone_show = (LoadImageView) findViewById(R.id.iv_pic_show);
        // FIT_XY stretches the photo to fill the view without keeping its aspect ratio.
        iv_phone_show.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_phone_show.setImageBitmap(bitmap);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_takephoto_retake:
                //重拍
                retakePhoto();
                break;
            case R.id.button_takephoto_success:
                if (takeType == 2) {
                    returnPhotoResult();
                } else {
                    if (isRetake) {
                        returnPhotoResult();
                    } else {
                        returnPhotoResult();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // retakePhoto sets result 400 and finishes before the default back handling runs.
        retakePhoto();
        super.onBackPressed();
    }

    private void returnPhotoResult() {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        // Callers must compare against the custom codes 200 and 400, not the standard activity
        // result constants.
        setResult(200, intent);
        finish();

    }

    private void retakePhoto() {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(400, intent);
        finish();
    }

}
