/*
 * Shows a home-screen page with a progress button, an advertisement banner and a tip text whose
 * middle part is a tappable link. Tapping the link copies the fixed text exampleaccount to the
 * clipboard, confirms the copy by reading it back, shows a hint and posts message 1002 on
 * MessageBus after three seconds. handleMessage4 reacts to 1002 by launching the com.tencent.mm
 * package. If that package is missing, a toast asks the user to install it instead.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.AdvertisementRelativeLayout;

public class QuestionTimeoutFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView tipsView;
    private AdvertisementRelativeLayout adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_timeout, null);
            redirectToLogin();
            initAdLayout();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void redirectToLogin() {
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        tipsView = (TextView) rootView.findViewById(R.id.tv_question_timeout_desc_3);
        String content = getString(R.string.question_time_out_tips_4);
        final SpannableString ss = new SpannableString(content);
        // Characters 6 up to, but not including, 15 of the resource string become the link, so the
        // text must be at least 15 characters long, and the range must move with any rewording.
        ss.setSpan(new WechatFollowSpan(), 6, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span would
        // not respond.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initAdLayout() {
        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adLayout is set by initAdLayout during the first onCreateView; the null check covers a
        // resume before that has happened.
        if (adLayout != null)
            adLayout.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.progress_borrow_detail_title));
                // Besides the title, type 1 is passed to the progress screen, which the progress
                // buttons of the other home pages do not send.
                bundle.putInt("type", 1);
                FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
                break;
        }
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // 1002 is the code WechatFollowSpan posts with a 3000 ms delay, so the app opens a few
        // seconds after the copy hint.
        if (msg.what == 1002) {
            openWechat();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onDestroy() {
        // The banner's auto-scroll is stopped before the base teardown runs.
        if (adLayout != null) {
            adLayout.stopAutoScroll();
        }
        super.onDestroy();
    }

    private void openWechat() {
        // Any exception from looking up or starting the launch intent is treated as the package
        // not being installed.
        try {
            Intent wintent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            activity.startActivity(wintent);
        } catch (Exception e) {
            e.printStackTrace();
            //没有安装微信
            ToastUtils.showToast(activity, activity.getString(R.string.install_wechat_first));
        }
    }


    private class WechatFollowSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Checked first so that the copy and the delayed launch happen only when the package
            // is present.
            if (!ActivityUtil.isPackageInstalled(activity, "com.tencent.mm")) {
                ToastUtils.showToast(activity, activity.getString(R.string.install_wechat_first));
                return;
            }
            if (StringUtils.isNotEmpty("exampleaccount")) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("wechat", "exampleaccount"));
                // The clip is read back and compared, so the hint and the delayed launch happen
                // only if the clipboard really holds the copied text.
                ClipData cd = cmb.getPrimaryClip();
                if (cd.getItemCount() > 0) {
                    String wechat = cd.getItemAt(0).getText().toString();
                    if (wechat.equals("exampleaccount")) {
                        ToastUtils.showToast(activity, activity.getString(R.string.follow_on_wechat_tip));
                        MessageBus.getInstance().sendEmptyDelayed(1002, 3000L);
                    }
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the link is drawn in this colour
            // without the default underline.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }
}
