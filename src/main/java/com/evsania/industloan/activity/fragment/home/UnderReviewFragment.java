/*
 * Shows the under-review screen with an advertisement banner and a link to the loan progress page.
 * When homeStatus.askStatus is ASKING, it asks the QuestionView presenter to load questions. The
 * reply arrives in handleMessage4, which opens AskActivity with the result, and that activity's
 * answer can close the host activity. The banner is refreshed on each resume, and its auto-scroll
 * is stopped on destroy.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.AskActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.api.user.data.AskResult;
import com.evsania.industloan.user.QuestionView;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.view.AdvertisementRelativeLayout;

/**
 * 审核中界面
 */
public class UnderReviewFragment extends BaseHomeFragment implements View.OnClickListener {

    private View rootView;
    private Activity activity;

    private TextView progressText;
    /**
     * Assigned in initView; redirectToLogin calls it when askStatus is ASKING, so it must be set
     * before onCreateView.
     */
    private QuestionView presenter;

    // 问卷调查
    private int askRequestCode = 5555;

    private AdvertisementRelativeLayout adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            LayoutInflater inflater1 = activity.getLayoutInflater();
            rootView = inflater1.inflate(R.layout.fragment_under_review, null);
            redirectToLogin();
        } else {
            // A view can have only one parent, so the cached view is detached before it is
            // returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Binds the progress link and the banner, then starts the questionnaire load only for ASKING;
     * NOASK, COMPLETE, EXPIRED, any other value and a missing homeStatus or askStatus do nothing.
     */
    private void redirectToLogin() {
        progressText = (TextView) rootView.findViewById(R.id.tv_view_progress);
        progressText.setOnClickListener(this);

        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);

        if (homeStatus == null) {
            return;
        }
        if (homeStatus.askStatus == null) {
            return;
        }
        if (homeStatus.askStatus.equals("ASKING")) {
            presenter.loadQuestions();
        } else if (homeStatus.askStatus.equals("NOASK") || homeStatus.askStatus.equals("COMPLETE")) {
        } else if (homeStatus.askStatus.equals("EXPIRED")) {
        }
    }

    @Override
    protected void handleMessage4(Message msg) {
        // A non-200 retcode or a missing question list is only logged; otherwise the whole
        // AskResult is passed to AskActivity as askInfo.
        if (msg.what == 536870929) {
            AskResult ret = (AskResult) msg.obj;
            if (ret.retcode != 200) {
                Logger.debug(tag, ret.msg);
                return;
            }
            if (ret.questionInfos == null) {
                Logger.debug(tag, "没有返回调查问卷列表");
                return;
            }
            Intent intent = new Intent(activity, AskActivity.class);
            intent.putExtra("askInfo", ret);
            startActivityForResult(intent, askRequestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adLayout is set in onCreateView, which runs before onResume.
        adLayout.refresh();
    }

    @Override
    protected void initView() {
        presenter = ModuleRegistry.get(QuestionView.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_view_progress) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.progress_borrow_detail_title));
            // Opens VerifyActivity as type 22, with the progress-detail title in the bundle.
            FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class
                    , 22, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == askRequestCode) {
            if (data != null) {
                // Only an exit flag of true closes the host activity; a result without data is
                // ignored.
                if (data.getBooleanExtra("exit", false)) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (adLayout != null) {
            adLayout.stopAutoScroll();
        }
    }
}
