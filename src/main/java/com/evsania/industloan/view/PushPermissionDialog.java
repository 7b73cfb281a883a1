/*
 * Asks the user to turn on push notifications in system settings. Cancel dismisses the dialog. The
 * set button dismisses it and then opens the app-details settings screen, built from an intent
 * supplied by ActivityNavigator. Back closes the dialog, but an outside tap does not.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.ActivityNavigator;

public class PushPermissionDialog extends TrackedDialog implements View.OnClickListener {

    private TextView messageText;
    private TextView button;
    private TextView cancelButton;
    private Context context;

    public PushPermissionDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_push_permission);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        cancelButton = (TextView) findViewById(R.id.dialog_tv_cancel);
        messageText = (TextView) findViewById(R.id.dialog_message);
        cancelButton.setOnClickListener(this);
        button = (TextView) findViewById(R.id.dialog_tv_set);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_tv_cancel:
                dismiss();
                break;

            case R.id.dialog_tv_set:
                // Dismisses first, so the dialog is already closed when the settings screen opens.
                dismiss();
                openSettings();
                break;
        }
    }

    private void openSettings() {
        Intent localIntent = ActivityNavigator.appDetailsSettingsIntent(context);
        context.startActivity(localIntent);
    }

    @Override
    String getTitleText() {
        // The message text also serves as the title.
        return messageText.getText().toString();
    }
}
