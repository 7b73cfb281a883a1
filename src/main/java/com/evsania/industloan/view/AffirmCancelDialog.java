/*
 * Builds a confirm/cancel dialog from a layout and looks up its title, message, ok and cancel
 * views once, inside the constructor. Setters then change the text, visibility and click handlers
 * of those views. By default both buttons send their clicks to onClick, which only dismisses the
 * dialog. setOkButton, setOkListener and setCancelButton replace that handler, so a listener
 * passed to them must call dismiss itself if the dialog should close. The back key closes the
 * dialog, but a touch outside it does not.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

/**
 * 自定义确认取消对话框
 */
public class AffirmCancelDialog extends TrackedDialog implements View.OnClickListener {
    private TextView titleView, cancelView, okView, messageView;

    public AffirmCancelDialog(Context context) {
        this(context, R.layout.dialog_affirm_cancel);
    }

    /**
     * The layout must hold the views dialog_title, dialog_message, dialog_ok and dialog_cancel.
     */
    protected AffirmCancelDialog(Context context, int layoutResId) {
        super(context, R.style.SystemDialog);
        initView(layoutResId);
    }

    /**
     * 注册监听事件等
     */
    private void initView(int layoutResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        cancelView.setOnClickListener(this);
        okView = (TextView) findViewById(R.id.dialog_ok);
        okView.setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.dialog_message);
    }

    public void setTitle(String text){
        titleView.setText(text);
    }

    public void setTitleVisible(boolean visible){
        if(visible){
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
    }


    public void setMessage(String text){
        messageView.setText(text);
    }
    public void setMessageGravity(int gravity){
        messageView.setGravity(gravity);
    }
    /**
     * 设置取消按钮
     */
    public void setCancelButton(String text, View.OnClickListener listener){
        // Empty or null text hides the cancel button entirely. The listener is still set, so a
        // later call with text shows the button with that handler.
        if(!StringUtils.isEmpty(text)) {
            cancelView.setText(text);
            cancelView.setVisibility(View.VISIBLE);
        }else{
            cancelView.setVisibility(View.GONE);
        }
        cancelView.setOnClickListener(listener);
    }

    /**
     * 设置确认按钮
     */
    public void setOkButton(String text,View.OnClickListener listener){
        // Empty text keeps the label from the layout or from an earlier call, and the button stays
        // visible, unlike setCancelButton.
        if(!StringUtils.isEmpty(text)) {
            okView.setText(text);
        }
        okView.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener){
        okView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //取消按钮
            case R.id.dialog_cancel:
                dismiss();
                break;
            //确认按钮
            case R.id.dialog_ok:
                dismiss();
                break;
        }
    }

    @Override
    String getTitleText() {
        return messageView.getText().toString();
    }
}
