/*
 * Shows a non-cancelable dialog with a percentage label and a 0 to 100 progress bar for an app
 * update download. showProgress may be called from any thread, because it posts its view changes
 * to the owning Activity's UI thread.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsania.industloan.R;

public class UpdateDownloadDialog extends TrackedDialog {


    private ProgressBar progressBar;
    private TextView progressText;
    private final Context context;

    public UpdateDownloadDialog(Context context) {

        super(context, R.style.SystemDialog);

        this.context = context;

        initView();
    }

    private void initView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View myView = LayoutInflater.from(context).inflate(R.layout.dialog_update_download_layout, null);
        setContentView(myView);
        Window window = getWindow();
        ViewGroup.LayoutParams myViewLayoutParams = myView.getLayoutParams();
        // Sizes the window to the width and height declared on the inflated root view.
        window.setLayout(myViewLayoutParams.width, myViewLayoutParams.height);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        progressText = (TextView) findViewById(R.id.update_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        progressBar.setMax(100);
    }

    /**
     * Casts the constructor's context to Activity, so that context must be an Activity.
     */
    public void showProgress(final int precent) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressText.setText(precent + "%");
                progressBar.setProgress(precent);

                // Values above 100 are shown as 100. For example, 130 first sets "130%" and then
                // replaces it with "100%" and a full bar.
                if (precent >= 100) {
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }
            }
        });
    }

    @Override
    String getTitleText() {

        // Uses the inherited activity field and returns an empty string when it is null.
        return activity != null ? activity.getString(R.string.app_update_soft) : "";
    }
}
