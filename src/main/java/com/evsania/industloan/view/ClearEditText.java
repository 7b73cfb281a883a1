/*
 * Edit text that shows a clear icon at its right edge only while it has focus and holds text, and
 * empties itself when that edge is touched. The view passes itself both as the base class's focus
 * listener and as its own TextWatcher. The focused flag, set on each focus change, decides whether
 * text changes may show the icon. The icon is swapped in and out as the right compound drawable,
 * which is also what onTouchEvent checks.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.DisplayUtils;

/**
 * 带有删除按钮的EdittextView
 */
public class ClearEditText extends BaseEventEditText implements BaseEventEditText.OnFocusChangedListener, TextWatcher {
    private Drawable clearIcon;//删除的菜单图片
    private FocusChangeListener focusListener;//焦点监听
    /**
     * Last focus state passed to notifyFocusChanged.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        //获取EditText的DrawableRight，假如没有设置就使用默认图标
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources()
                    .getDrawable(R.mipmap.ic_clear_btn);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are fixed here to a
        // 13 dp square.
        clearIcon.setBounds(0, 0, DisplayUtils.dpToPx(getContext(),13), DisplayUtils.dpToPx(getContext(),13));
//        设置不显示删除图标
        setClearIconVisible(false);

//        注意传入this
        setmFocusChangeListener(this);
//        注意传入this
        addTextChangedListener(this);
    }


    /**
     * 手指抬起或者按下的时候，判断点击位置
     * 是否在删除按钮内，如果是的话就执行清空动作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is currently showing.
        if (getCompoundDrawables()[2] != null) {
            //事件为手指抬起或按下，且手指按下的X轴位置在控件右侧内边距区域内
            boolean isInnerWidth = event.getX() > (getWidth() - getTotalPaddingRight());
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == event.ACTION_UP) {
                if (isInnerWidth) {
                    //将所有值设置为空
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化时候,输入框里面有字符显示清楚删除菜单，
     * 没有显示就不显示
     */
    @Override
    public void notifyFocusChanged(View v, boolean hasFocus) {
        // An outside listener is told about the focus change before the icon is updated.
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    /**
     * 设置清除图标可见性
     *
     * @param visible
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框内容改变的时候出发
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while the view is unfocused leaves the icon hidden.
        if (this.focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setShakeAnimation() {
        // With counts 5 the view shakes five times in one second.
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @return
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves 0 to 10 px along x, and CycleInterpolator turns that into a sine wave, so the view
        // swings between -10 and +10 px counts times over 1000 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }


    public static interface FocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus);
    }


    /**
     * 设置EditText焦点监听
     *
     * @param listener
     */
    public void setClearEditTextFocusListener(FocusChangeListener listener) {
        this.focusListener = listener;
    }
}
