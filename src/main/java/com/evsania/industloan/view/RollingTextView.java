package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends FrameLayout {

    /**
     * These are static, so a change made in setRightOffset applies to every RollingTextView built
     * afterwards.
     */
    private static String tipColor = "#666666";
    private static int tipTextSize = 14;

    private TextView firstTextView;
    private TextView secondTextView;
    private Animation enterAnim;
    private Animation exitAnim;
    private List<String> tips;//滚动条消息
    private int tipIndex = 0;//轮询index
    private Drawable leftIcon;
    private Drawable rightIcon;
    private long lastSwitchTime;//上次切换时间
    private int rightOffset = 0;

    /**
     * Scratch list used only to insert the two halves of a split message. It is cleared right
     * after use.
     */
    private ArrayList<String> splitParts;//存储一条消息断了的情况

    private int textWidth;
    private Context context;

    public RollingTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initAnimations();
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAnimations();
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initAnimations();
    }

    /**
     * Rebuilds both text views and the animations so the new offset and style take effect. Text
     * already shown is dropped.
     */
    public void setRightOffset(int offset){
        this.rightOffset = offset;
        tipColor = "#999999";
        tipTextSize = 12;
        removeAllViews();
        initViews();
        initAnimations();
    }

    private void initViews() {
        leftIcon = loadIcon(R.mipmap.ic_bugle);
        rightIcon = loadIcon(R.mipmap.ic_bugle);
        // The icons are loaded first because createTextView reads the width of leftIcon.
        firstTextView = createTextView();
        secondTextView = createTextView();
        // secondTextView is added first, so firstTextView starts on top.
        addView(secondTextView);
        addView(firstTextView);
        splitParts = new ArrayList<>();
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(layoutParams);
        //设置合适的padding
        textView.setCompoundDrawablePadding(20);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        //根据手机分辨率判断
        if(DisplayUtils.getScreenDensity((Activity)context) <= 2) {
            textView.setPadding(10,10,0,10);
        }else{
            textView.setPadding(10,20,0,20);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor(tipColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tipTextSize);

        //可显示文字的宽度
        this.textWidth = AppConfig.screenWidth - textView.getCompoundDrawablePadding()
                - leftIcon.getMinimumWidth() - textView.getPaddingLeft() - rightOffset;

        return textView;
    }

    private Drawable loadIcon(int resId) {
        Drawable tipIcon = getResources().getDrawable(resId);
        tipIcon.setBounds(0, 0, tipIcon.getMinimumWidth(), tipIcon.getMinimumHeight());
        return tipIcon;
    }

    private void initAnimations() {
        // The exit animation moves the old view up by its own height (0 to -1). The enter
        // animation brings the new view in from below (1 to 0).
        exitAnim = createSlideAnimation(0, -1);
        enterAnim = createSlideAnimation(1, 0);
        // Only enterAnim drives the loop. Each time it ends, the next swap starts, so the tips
        // keep rotating without a timer.
        enterAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tryAdvance();
            }
        });
    }

    private Animation createSlideAnimation(float from, float to) {
        Animation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        // Each switch runs 1s after a 3s pause, so each tip stays about 4s.
        slideAnim.setDuration(1000);
        slideAnim.setStartOffset(3000);
        slideAnim.setInterpolator(new DecelerateInterpolator());
        return slideAnim;
    }

    private void tryAdvance() {
        //防止切换过快
        final long current = System.currentTimeMillis();
        // Animation ends arriving within 1s of the last swap are ignored, so no extra swap starts.
        if (current - lastSwitchTime >= 1000) {
            lastSwitchTime = current;
            swapTips();
        }
    }

    private void swapTips() {
        // An even tipIndex fills and slides in firstTextView, an odd one fills secondTextView. The
        // outgoing view is brought to the front.
        if (tipIndex % 2 == 0) {
            setTipText(firstTextView);
            secondTextView.startAnimation(exitAnim);
            firstTextView.startAnimation(enterAnim);
            bringChildToFront(secondTextView);
        } else {
            setTipText(secondTextView);
            firstTextView.startAnimation(exitAnim);
            secondTextView.startAnimation(enterAnim);
            bringChildToFront(firstTextView);
        }
    }

    private void setTipText(TextView textView) {
        final String tip = getNextTip();
        if (!TextUtils.isEmpty(tip)) {
            // An empty or null tip leaves the previous text in place.
            textView.setText("" + tip);
        }
    }

    /**
     * 判断消息长度，应用自适应滚动
     * 滚动条消息和长度有关，截断消息之后，需要跟新滚动条消息，否则有单独一条被截断的数据
     * @return 下一条要显示的消息，没有消息时为null
     */
    private String getNextTip() {
        if (isListEmpty(tips)) {
            return null;
        }
        //当前消息显示的index
        int tagIndex = tipIndex++ % tips.size();
        String tagTitle = tips.get(tagIndex);

        //动态判断文字展示长度，不超过指定文字长度
        TextView tv = createTextView();
        // A fresh TextView supplies a Paint with the current text size. breakText returns how many
        // characters fit within textWidth minus 8px.
        int breakCount = tv.getPaint().breakText(
                tagTitle, 0, tagTitle.length(), true, textWidth - 8, null);
        //说明有断的
        if(breakCount < tagTitle.length()){
            String split = tagTitle.substring(0,breakCount);
            String endTitle = tagTitle.substring(breakCount);
            //更新消息
            splitParts.add(split);
            splitParts.add(endTitle);
            tips.remove(tagIndex);
            tips.addAll(tagIndex,splitParts);
            splitParts.clear();
            return split;
        }
        return tagTitle;
    }

    public static boolean isListEmpty(List<?> items) {
        return items == null || items.isEmpty();
    }


    /**
     * Keeps and modifies the caller's list. Resetting the index and swapping at once starts the
     * rotation; later swaps come from the end of enterAnim.
     */
    public void setTipList(List<String> tips) {
        this.tips = tips;
        tipIndex = 0;
        setTipText(firstTextView);
        swapTips();
    }

}
