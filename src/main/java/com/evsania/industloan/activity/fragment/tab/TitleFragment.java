/*
 * Shows a title bar whose right icon forwards clicks to the host activity through TitleCallback.
 * Its right step text opens the income page in WebActivity, or LoginActivity when no user is
 * logged in. On each resume the red dot beside the icon follows the current user's message count,
 * but only while the icon is visible; the icon starts invisible.
 */
package com.evsania.industloan.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.utils.ActivityNavigator;

public class TitleFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "TitleFragment";
    private View rootView;
    private Activity activity;
    private View titleLayout;
    private TextView titleText;
    private TextView rightStepText;
    private ImageView rightIcon;
    private ImageView redDot;
    /**
     * Passed to setHeaderState from initViews.
     */
    private int mode = 1;
    private TitleCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls detach the kept root from its old parent so it can be
        // returned again.
        if(rootView==null){
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_title,null);
            initViews();
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }

        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TitleCallback, otherwise attaching fails with an
        // IllegalThreadStateException.
        if(!(activity instanceof TitleCallback)){
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TitleCallback接口!");
        }
        callback = (TitleCallback) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;

    }

    void initViews(){
        titleLayout = rootView.findViewById(R.id.title_layout);
        titleText = (TextView)rootView.findViewById(R.id.tv_title);

        rightIcon = (ImageView)rootView.findViewById(R.id.tv_title_right);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.INVISIBLE);

        redDot = (ImageView)rootView.findViewById(R.id.iv_msg_red_dot);
        redDot.setVisibility(View.GONE);


        rightStepText = (TextView)rootView.findViewById(R.id.header_right_step);
        rightStepText.setOnClickListener(this);
        // setHeaderState only hides the right step text, whatever arguments it gets, so the step
        // text starts hidden.
        setHeaderState(mode,"",0);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_title_right) {
            onRightIconClicked();

        } else if (i == R.id.header_right_step) {
            // Logged-in users get WebActivity with the URL from the myincome_url preference, the
            // tag income, a refresh flag and the income title.
            if (UserContext.isLoggedIn()) {
                Bundle bd = new Bundle();
                bd.putString("url", PreferenceStore.getString("myincome_url"));
                bd.putString("tag", "income");
                bd.putString("refresh", "true");
                String str_my_in_come_lable = activity.getString(R.string.my_in_come_lable);
                bd.putString("title", str_my_in_come_lable);
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bd, false);
            } else {
                ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, null, false);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onRightIconClicked() {
        // callback is set in onAttach and cleared in onDetach, so this needs the fragment to be
        // attached.
        callback.onTitleAction();
    }
    public void setHeaderVisible(boolean visible ){

    }
    public void setHeaderState(int newmode, String value, int resourceID){
        rightStepText.setVisibility(View.GONE);
    }

    public interface  TitleCallback{
        void onTitleAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRedDot();
    }

    private void updateRedDot() {
        // Logged out hides icon and dot as GONE. Logged in, the dot follows messagecount only
        // while the icon is visible; otherwise both are left as they are.
        if (UserContext.isLoggedIn()) {
            if (rightIcon != null && rightIcon.getVisibility() == View.VISIBLE) {
                int msgCount = UserContext.getCurrentUser().messagecount;
                if(msgCount > 0){
                    redDot.setVisibility(View.VISIBLE);
                }else{
                    redDot.setVisibility(View.GONE);
                }
            }
        }else {
            rightIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
        }
    }
}
