/*
 * Runs a time-limited questionnaire. The question list and deadline come either from the "askInfo"
 * extra or from a load request whose reply arrives as a message. Either way, startCountDown then
 * arms a timer that closes the screen at the deadline, and setupFragments places the question
 * fragments. Fragments call saveAnswer, getAnswer, showQuestion and selectTopQuestion, which keep
 * one answer per question index. submitAnswers turns the stored answers into a JSON array for the
 * QuestionView, and the reply comes back through handleMessage2 under its message code.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.QuestionAnswerFragment;
import com.evsania.industloan.activity.fragment.QuestionTopFragment;
import com.evsania.industloan.activity.fragment.QuestioniHomeFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.user.data.AskResult;
import com.evsania.industloan.user.QuestionView;
import com.evsania.industloan.model.QuestionInfo;
import com.evsania.industloan.model.StringPair;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskActivity extends BasicFragmentActivity {

    /**
     * Public so other classes can read it; each load reply clears it and refills it.
     */
    public List<QuestionInfo> questionInfos = new ArrayList<>();

    private QuestionView submitter;

    private String expectTime;

    /**
     * countDown is expectMillis minus serverTimeMillis, so the time left is measured against the
     * server's clock, not the device's.
     */
    private long expectMillis, serverTimeMillis, countDown;

    private ExpiryTimer expiryTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar();
        setContentView(R.layout.activity_ask);

        initData();
        initViews();
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            AskResult result = (AskResult) intent.getSerializableExtra("askInfo");
            if (result != null) {
                questionInfos.addAll(result.questionInfos);
                expectTime = result.expectTime;
                // Both times use the same pattern. For example, an expectTime of 10:30:00 against
                // a servertime of 10:00:00 gives a countDown of 1,800,000 ms.
                expectMillis = DateUtil.parseTimeMillis(expectTime, "yyyy-MM-dd HH:mm:ss");
                serverTimeMillis = DateUtil.parseTimeMillis(result.servertime, "yyyy-MM-dd HH:mm:ss");

                // Must run before setupFragments, because setupFragments passes countDown to the
                // home fragment.
                startCountDown();
                setupFragments();
                return;
            }
        }
        // Without an extra, the questions are requested through submitter, which initView sets.
        // The reply is handled under code 536870929.
        submitter.loadQuestions();
    }

    @Override
    protected void initView() {
        submitter = ModuleRegistry.get(QuestionView.class);
    }

    void initViews(){

    }

    /**
     * The top fragment always starts at index 0 and its frame starts hidden.
     * commitAllowingStateLoss lets the commit go through even if the reply arrives after the
     * activity's state was saved, at the cost of that commit being lost on restore.
     */
    void setupFragments(){

        topFragment = new QuestionTopFragment();
        Bundle args = new Bundle();
        args.putInt("question_index", 0);
        topFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question_top, topFragment).commitAllowingStateLoss();
        findViewById(R.id.frame_question_top).setVisibility(View.GONE);

        QuestioniHomeFragment homeFragment = new QuestioniHomeFragment();
        Bundle homeArgs = new Bundle();
        homeArgs.putString("expectTime", expectTime);
        homeArgs.putLong("countDown", countDown);
        homeFragment.setArguments(homeArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question, homeFragment).commitAllowingStateLoss();
    }


    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);

        // Reply to submitAnswers. A retcode other than 200 shows the server's message and keeps
        // the screen open; on success the app goes to MainActivity.
        if (msg.what == 536870931) {

            dismissDialog();

            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }

            showToast("问卷调查已经填写");

            ActivityNavigator.startActivityThenFinish(AskActivity.this, MainActivity.class, null,true);

        } else if (msg.what == 536870932) {

            dismissDialog();

            showToastRes(R.string.base_server_error_tip);
            finish();

        } else if (msg.what == 1000007) {

            dismissDialog();

        } else if (msg.what == 536870929) {

            AskResult result = (AskResult) msg.obj;
            if (result.retcode != 200) {
                Logger.debug(tag, result.msg);
                return;
            }

            List<QuestionInfo> questionInfos = result.questionInfos;
            if (questionInfos == null) {
                Logger.debug(tag, "没有返回调查问卷列表");
                finish();
                return;
            }

            // Replaces the earlier questions instead of appending to them, so a second load
            // doesn't produce duplicates.
            this.questionInfos.clear();
            this.questionInfos.addAll(questionInfos);

            expectTime = result.expectTime;
            expectMillis = DateUtil.parseTimeMillis(expectTime, "yyyy-MM-dd HH:mm:ss");
            serverTimeMillis = DateUtil.parseTimeMillis(result.servertime, "yyyy-MM-dd HH:mm:ss");

            // A repeated load restarts the timer and places fresh fragments.
            startCountDown();
            setupFragments();

        }
    }

    private long lastBackPressTime = 0L;

    @Override
    public void onBackPressed() {

        // A second press within 2000 ms exits. For example, presses at t and t+1500 exit, while a
        // press at t+2500 only shows the tip again and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime < 2000L) {

            Intent intent = getIntent();
            // The flag goes back on the launching intent, so the caller can tell a deliberate exit
            // apart from the expiry finish, which sets no result.
            intent.putExtra("exit", true);
            setResult(Activity.RESULT_OK, intent);

            finish();

        } else {

            showToastRes(R.string.exit_app_tips);
            lastBackPressTime = System.currentTimeMillis();

        }
    }

    void startCountDown() {
        countDown = expectMillis - serverTimeMillis;

        // Any running timer is cancelled first, so only one timer can call finish. CountDownTimer
        // calls onFinish at once when the time is zero or less, so a deadline that has already
        // passed closes the screen immediately.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        expiryTimer = new ExpiryTimer(countDown, 1000L);
        expiryTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps onFinish from calling finish on an activity that is already being
        // destroyed.
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Keyed by question index. Saving the same index again overwrites the earlier answer.
     */
    private Map<Integer, StringPair> answers = new HashMap<>();

    /**
     * Each answer becomes an object holding "bocquestioncode" and "bocanswercode", in HashMap
     * iteration order rather than index order. A JSONException drops only that one entry.
     */
    public void submitAnswers() {

        showDialogRes(R.string.base_dialog_text_submit);

        JSONArray array = new JSONArray();

        for (Map.Entry<Integer, StringPair> entry : answers.entrySet()) {
            StringPair s = entry.getValue();

            JSONObject object = new JSONObject();
            try {
                object.put("bocquestioncode", s.key);
                object.put("bocanswercode", s.value);

                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String json = array.toString();

        submitter.submitAnswers(json);
    }

    public void saveAnswer(int questionIndex, String questionCode, String answerCode) {
        StringPair answer = new StringPair(questionCode, answerCode);
        this.answers.put(questionIndex, answer);
    }

    /**
     * Returns null for a question with no saved answer.
     */
    public StringPair getAnswer(int questionIndex) {
        if (this.answers.containsKey(questionIndex)) {
            return this.answers.get(questionIndex);
        }
        return null;
    }

    private QuestionTopFragment topFragment;

    public void selectTopQuestion(int index) {
        // topFragment stays null until setupFragments has run.
        topFragment.refreshIndicators(index);
    }

    /**
     * Replaces whatever is in frame_question, at first the home fragment, with an answer fragment
     * for the given index.
     */
    public void showQuestion(int index) {
        QuestionAnswerFragment answerFragment = new QuestionAnswerFragment();
        Bundle args = new Bundle();
        args.putInt("question_index", index);
        answerFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question, answerFragment).commitAllowingStateLoss();
    }

    /**
     * Plays the slide-out on the current question view only. The listener's methods are empty, so
     * nothing follows when the animation ends.
     */
    public void slideOutQuestion() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_out_to_left);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_question);
        View view = fragment.getView();

        if (view != null) {

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            view.startAnimation(animation);
        }
    }

    // 问卷到期后关闭页面
    class ExpiryTimer extends CountDownTimer {

        /**
         * onTick does nothing, so the 1000 ms interval has no visible effect; only onFinish
         * matters.
         */
        public ExpiryTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Closes the questionnaire when the deadline is reached.
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }
}
