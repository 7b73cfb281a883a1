/*
 * Permission notice dialog that closes neither on back nor on an outside tap, so closing depends
 * on the OK and close listeners the caller supplies. A phone-related notice view is hidden on API
 * level Q and later, and shown on earlier versions.
 */
package com.evsania.industloan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

public class PermissionDialog extends Dialog {

	private TextView titleText;
	private TextView messageText;
	private ImageView closeButton;
	private TextView okButton;

	public PermissionDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_permissions);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		titleText = (TextView) findViewById(R.id.dialog_title);
		okButton = (TextView) findViewById(R.id.dialog_ok);
		messageText = (TextView) findViewById(R.id.dialog_message);
		closeButton = (ImageView) findViewById(R.id.dialog_close);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			findViewById(R.id.tv_permission_red_phone).setVisibility(View.GONE);
		} else  {
			findViewById(R.id.tv_permission_red_phone).setVisibility(View.VISIBLE);
		}

	}

	public void setOkButton(String text, View.OnClickListener listener) {
		// Empty text keeps the layout's own label, but the listener is replaced every time,
		// including when it is null.
		if (!StringUtils.isEmpty(text)) {
			okButton.setText(text);
		}
		okButton.setOnClickListener(listener);
	}

	public void setCloseListener(View.OnClickListener listener) {
		// A null listener leaves any earlier close listener in place.
		if (listener != null) {
			closeButton.setOnClickListener(listener);
		}
	}
}
