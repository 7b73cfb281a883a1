/*
 * Shows an image-code prompt with a title, an input field, a code image, and cancel and submit
 * buttons whose labels and click handlers the caller supplies. loadImage downloads and decodes the
 * image on a new thread and posts the result to imageHandler, which updates the ImageView on the
 * thread that created the dialog. getCode and clearCode read and reset the typed code. focusInput
 * focuses the field and asks for the keyboard.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageCodeDialog extends TrackedDialog {

    private TextView titleView;
    private EditText codeInput;
    private ImageView codeImage;
    private TextView cancelButton;
    private TextView submitButton;

    public ImageCodeDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_code);
        setCancelable(true);
        // The back key can close the dialog, but outside taps cannot.
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        codeInput = (EditText) findViewById(R.id.et_dialog_image_code);
        codeImage = (ImageView) findViewById(R.id.iv_dialog_image_code);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_image_code_cancel);
        submitButton = (TextView) findViewById(R.id.tv_dialog_image_code_submit);
    }

    /**
     * Each call starts a new thread that posts exactly one message. With several calls
     * outstanding, the last message handled decides the image.
     */
    public void loadImage(final String imageUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = imageHandler.obtainMessage();
                InputStream in = null;
                try {
                    in = new URL(imageUrl).openStream();
                    // decodeStream returns null for data it cannot decode. That still posts 200
                    // with a null bitmap, which the handler ignores, so the previous image stays.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    msg.what = 200;
                    msg.obj= bitmap;
                } catch (Exception e) {
                    // Any failure, including a malformed URL or an I/O error, posts -1 so the
                    // bg_img_loadig_fail drawable is shown.
                    msg.what = -1;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                imageHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Created by the no-argument constructor while the dialog is constructed, so it binds to the
     * constructing thread's Looper. The dialog must be built on a Looper thread, normally the UI
     * thread, for handleMessage to touch the views.
     */
    private Handler imageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 200){
                Bitmap bitmap = (Bitmap) msg.obj;
                if(bitmap != null){
                    codeImage.setImageBitmap(bitmap);
                }
            }else if(msg.what == -1){
                codeImage.setImageResource(R.drawable.bg_img_loadig_fail);
            }
        }
    };


    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }

    public String getCode(){
        return codeInput.getText().toString();
    }

    public void clearCode(){
        codeInput.setText("");
    }

    /**
     * An empty label keeps the layout's text, but the listener is always replaced, even with null.
     */
    public void setCancelButton(String cancelText,View.OnClickListener listener){
        if(!StringUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(listener);
    }

    public void setSubmitButton(String submitText, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        submitButton.setOnClickListener(listener);
    }

    public void setImageClickListener(View.OnClickListener listener){
        codeImage.setOnClickListener(listener);
    }

    public void focusInput(){
        //设置光标可见
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        // 请求获取焦点
        codeInput.requestFocus();

        Window window = getWindow();
        //设置软键盘的显示模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
