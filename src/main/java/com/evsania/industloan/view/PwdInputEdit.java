/*
 * A masked PIN-style input that keeps the EditText's real text invisible and paints its own cells
 * over the view. The constructor reads styled attributes, then init turns off focus, cursor,
 * selection and long-press, and caps input with a length filter. onTextChanged copies the latest
 * content into a field that onDraw reads. onMeasure makes height follow width when height is
 * AT_MOST. onDraw splits the width into length equal cells, draws a border for strokeType 1 or 2,
 * and then draws either the characters or dots and dashes.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsania.industloan.R;

import java.util.ArrayList;

/**
 * 自定义密码输入框
 */

public class PwdInputEdit extends AppCompatEditText {

    /**
     * 密码文字颜色
     */
    private int pwdTxtColor;
    /**
     * 密码文字大小
     */
    private int pwdTxtSize;
    /**
     * 密码长度
     */
    private int length;
    /**
     * 密码输入框左右间隔
     */
    private int widthSpace;
    /**
     * 密码输入框上下间隔
     */
    private int heightSpace;
    /**
     * 密码输入框绘制模式：0-圆点，1-圆角矩形,2-底线
     */
    private int strokeType;
    /**
     * 密码输入框是否填充
     */
    private boolean fill;
    /**
     * 密码输入框描边宽度
     */
    private int strokeWidth;

    /**
     * 密码输入框描边颜色
     */
    private int strokeColor;

    /**
     * 圆点半径大小
     */
    private int circleRadius;

    /**
     * Paint for the rectangle stroke
     */
    private Paint strokePaint;
    /**
     * Paint for the text in the TextBox
     */
    private Paint textPaint;

    /**
     * Latest content copied in onTextChanged; onDraw reads its length and characters on every
     * draw.
     */
    private String text;
    /**
     * 密码长度文字的rect集合
     */
    private ArrayList<Rect> rects = new ArrayList<Rect>();

    public PwdInputEdit(Context context) {
        this(context, null);
    }

    public PwdInputEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so attribute reading and init run once per
     * instance.
     */
    public PwdInputEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their index in the PwdInputEdit styleable array, so each number
        // must match the attribute order declared there.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwdInputEdit, defStyle, 0);
        length = 6;
        pwdTxtColor = ta.getColor(6, Color.parseColor("#333333"));
        // Defaults are given in dp and converted to pixels with the current display metrics, e.g.
        // 18dp becomes 54px at density 3.
        pwdTxtSize = ta.getDimensionPixelSize(8, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        // Number of cells; it also sets the input limit in init, and it must be non-zero because
        // onMeasure and onDraw divide by it.
        length = ta.getInt(2, 6);
        widthSpace = ta.getDimensionPixelSize(9, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        heightSpace = ta.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        // 0 or below draws a dot per entered character and a dash per empty cell, 1 draws rounded
        // boxes, 2 draws bottom lines; in modes 1 and 2 the characters themselves are drawn, and
        // other positive values draw characters with no border.
        strokeType = ta.getInt(4, 0);
        fill = ta.getBoolean(1, false);
        strokeWidth = ta.getDimensionPixelSize(5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        strokeColor = ta.getColor(3, Color.parseColor("#999999"));
        circleRadius = ta.getDimensionPixelSize(7, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        // Recycled only after every attribute has been read; the TypedArray must not be touched
        // afterwards.
        ta.recycle();
        init();
    }

    private void init() {
        strokePaint = new Paint();
        textPaint = new Paint();
        //设置背景为null
        setBackgroundDrawable(null);
        setLongClickable(false);//取消长按事件
        setCursorVisible(false); //取消光标
        setTextIsSelectable(false);//设置文本不可选取
        // The view cannot take focus, so text reaches it through calls such as setText rather than
        // typed input.
        setFocusableInTouchMode(false);//取消焦点
        setFocusable(false);
        textPaint.setStyle(Paint.Style.FILL); //Paint.Style.FILL表示填充, FILL_AND_STROKE
        // The base class still draws the text, but it is transparent, so only what onDraw paints
        // is visible.
        setTextColor(Color.TRANSPARENT);//Set the text color to transparent, so the characters cannot be seen

        //Make sure there cannot be more than {length} characters in the EditText
        InputFilter[] FilterArray = new InputFilter[1];
        // The limit uses length as read from the attributes; setLength later changes only how many
        // cells are drawn, not this filter.
        FilterArray[0] = new InputFilter.LengthFilter(length);
        this.setFilters(FilterArray);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String s = text.toString();
        // Only stored here; onDraw reads it on the next draw.
        this.text = s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;
        // With an exact height both spec sizes are used as given.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is one cell wide, e.g. width 600 with 6 cells gives height 100, so cells come
            // out square.
            height = width / length;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is set to STROKE when fill is false and to FILL otherwise, so fill=true
        // draws solid boxes.
        if (!fill) {
            strokePaint.setStyle(Paint.Style.STROKE);
        } else {
            strokePaint.setStyle(Paint.Style.FILL);
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);

        textPaint.setAntiAlias(true);
        textPaint.setColor(pwdTxtColor);
        textPaint.setTextSize(pwdTxtSize);
        // This stroke width is what the mode-2 bottom line uses.
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);// 设置Paint的对齐方式为居中

        //每个格子的宽度，不超过控件高度
        int rectWidth = Math.min(getMeasuredHeight(), getMeasuredWidth() / length);
        int rectHeight = this.getMeasuredHeight();
        // Cleared each draw so the list holds exactly length rects in cell order for the text
        // pass.
        rects.clear();
        for (int i = 0; i < length; i++) {
            // With rectWidth 80 and widthSpace 5, cell 0 spans x 5 to 75 and cell 1 spans x 85 to
            // 155.
            Rect singleRect = new Rect(i * rectWidth + widthSpace,
                    heightSpace,
                    (i + 1) * rectWidth - widthSpace,
                    rectHeight - heightSpace);
            if (strokeType > 0) {
                switch (strokeType) {
                    case 1:
                        //绘制圆角矩形 设置x、y轴上的圆角半径
                        RectF rectF = new RectF(singleRect);
                        // Corner radius is a fixed 10px and does not scale with density.
                        canvas.drawRoundRect(rectF, 10, 10, strokePaint);
                        break;
                    // The line is drawn with textPaint, so it takes the password text color, not
                    // strokeColor.
                    case 2:
                        //绘制底线
                        canvas.drawLine(
                                i * rectWidth + widthSpace,// startX
                                rectHeight -  heightSpace,// startY(相对于布局原点(0,0)的左上角定点) 注：自定义View默认单位是px
                                (i + 1) * rectWidth - widthSpace,// stopX
                                rectHeight -  heightSpace,// stopY(相对于布局原点(0,0)的右下角顶点)
                                textPaint);
                        break;
                    default:
                        break;
                }
            }
            //Add field rect to list, so we can draw the texts later
            rects.add(singleRect);
        }

        for (int i = 0; i < length; i++) {
            if (strokeType > 0) {
                if (i < text.length()) {
                    // Baseline = centerY - (top + bottom) / 2; e.g. centerY 40, top -20, bottom 5
                    // gives 40 + 10 - 2.5 = 47.5, cast to 47, which centers the glyph box in the
                    // cell.
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float top = fontMetrics.top;//为基线到字体上边框的距离
                    float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
                    //计算文字baseline
                    int baseLineY = (int) (rects.get(i).centerY() - top / 2 - bottom / 2);
                    canvas.drawText(String.valueOf(text.toCharArray()[i]),// 显示输入内容
                            rects.get(i).centerX(),// 横坐标（相对于布局原点(0,0)的左上角定点）
                            baseLineY,// 纵坐标
                            textPaint);
                }
            } else {
                if (i < text.length()) {
                    // Filled dot, because textPaint uses FILL style.
                    canvas.drawCircle(rects.get(i).centerX(), rects.get(i).centerY(), circleRadius, textPaint);
                } else {
                    // The color change stays for the rest of this loop, which only matters for
                    // later empty cells; the setColor call at the top of onDraw restores it on the
                    // next draw.
                    textPaint.setColor(strokeColor);
                    canvas.drawLine(rects.get(i).centerX() - circleRadius,
                            rects.get(i).centerY(),
                            rects.get(i).centerX() + circleRadius,
                            rects.get(i).centerY(),
                            textPaint);
                }
            }
        }
    }

    public int getPwdTxtColor() {
        return pwdTxtColor;
    }

    public void setPwdTxtColor(int pwdTxtColor) {
        this.pwdTxtColor = pwdTxtColor;
    }

    public int getPwdTxtSize() {
        return pwdTxtSize;
    }

    public void setPwdTxtSize(int pwdTxtSize) {
        this.pwdTxtSize = pwdTxtSize;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getWidthSpace() {
        return widthSpace;
    }

    public void setWidthSpace(int widthSpace) {
        this.widthSpace = widthSpace;
    }

    public int getHeightSpace() {
        return heightSpace;
    }

    public void setHeightSpace(int heightSpace) {
        this.heightSpace = heightSpace;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
