/*
 * Shows a dialog listing supported banks in a three-column grid, filled by an adapter the caller
 * provides. The window is sized and placed as fractions of the screen height by applyLayout, which
 * the constructor calls with the default ratios and callers may call again. A close icon dismisses
 * it, and its title text is reported through getTitleText.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.BankSupportAdapter;
import com.evsania.industloan.helper.FullyGridLayoutManager;
import com.evsania.industloan.utils.DisplayUtils;

public class SupportBankDialog extends TrackedDialog implements View.OnClickListener {

    private Activity activity;
    private TextView titleView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private BankSupportAdapter adapter;
    /**
     * Default fractions of screen height: 0.6 for the dialog's height and 0.15 for its gap from
     * the top. applyLayout also falls back to them when given values out of range.
     */
    private double heightRatio = 0.6;
    private double offsetRatio = 0.15;
    private String tag = this.getClass().getSimpleName();

    public SupportBankDialog(Context context, BankSupportAdapter adapter) {

        super(context, R.style.SystemDialog);

        this.adapter = adapter;
        this.activity = (Activity) context;
        initViews();
        // onInit runs after the views are set up, so an override of this empty hook can use
        // titleView, recyclerView and the adapter.
        onInit();
    }

    private void initViews() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support_bank);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // applyLayout is called after setContentView, so the window attributes apply to the
        // inflated layout.
        applyLayout(heightRatio, offsetRatio);

        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_support_bank);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);
    }

    /** 按屏幕高度的比例设置对话框高度和顶部偏移，超出 (0, 1] 的值使用默认比例 */
    public void applyLayout(double heightPart, double offset) {

        // Zero, negative or values above 1 use the defaults, so applyLayout(1.5, -1) behaves like
        // applyLayout(0.6, 0.15).
        if (heightPart <= 0 || heightPart > 1) {
            heightPart = heightRatio;
        }

        if (offset <= 0 || offset > 1) {
            offset = offsetRatio;
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With a screen height of 1920 and the defaults, height is (int)(1920 * 0.6) = 1152 and y
        // is (int)(1920 * 0.15) = 288; the int cast drops any fraction.
        wl.height = (int) (screenHeight * heightPart);
        wl.gravity = Gravity.TOP;
        wl.y = (int) (screenHeight * offset);
        //设置进场和退场动画
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    void onInit() {

    }

    void dismissDialog() {

        dismiss();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_close:
                dismissDialog();
                break;
        }
    }

    @Override
    String getTitleText() {
        // Reads the title view, which is only assigned inside initViews, so it must not be called
        // before the constructor finishes.
        return titleView.getText().toString();
    }
}
