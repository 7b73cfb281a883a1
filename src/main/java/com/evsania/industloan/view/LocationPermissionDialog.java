/*
 * Asks the user about location access. A fixed title and refusal message come from resources, and
 * two buttons, cancel and open-GPS, take labels and click handlers from the caller. The dialog
 * closes on back or on an outside tap.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

public class LocationPermissionDialog extends TrackedDialog {

    private TextView titleView;
    private TextView cancelButton;
    private TextView openGpsButton;

    public LocationPermissionDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gps_permission);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.gps_title);
        TextView messageView = (TextView) findViewById(R.id.tv_msg);
        messageView.setText(R.string.gps_refuse_message);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        openGpsButton = (TextView) findViewById(R.id.tv_open_gps);
    }

    /**
     * An empty label keeps the layout's text; the listener is always set, so passing null clears
     * any earlier one.
     */
    public void setCancelButton(String cancelText,View.OnClickListener listener){
        if(!StringUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(listener);
    }


    /**
     * Follows the same rule as setCancelButton, for the open-GPS button.
     */
    public void setOpenGpsButton(String openGpsText, View.OnClickListener listener) {
        if(!StringUtils.isEmpty(openGpsText)){
            openGpsButton.setText(openGpsText);
        }
        openGpsButton.setOnClickListener(listener);
    }



    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }
}
