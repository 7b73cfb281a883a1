/*
 * Row of page-indicator dots: setDotCount rebuilds the ImageViews, then setCurrentDot marks one
 * dot selected and the rest normal. The set of images comes from the view's tag, which is read as
 * a String on each setCurrentDot call.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsania.industloan.R;

import java.util.ArrayList;

/**
 * 触点组
 */
public class DotGroup extends LinearLayout {
    private ArrayList<ImageView> dots;// 存储每个点的ImageView列表
    /**
     * Empty means the default style, and the last tag seen is kept if the tag is later cleared.
     */
    private String dotStyle = "";// 用于判断点Style的标志位

    public DotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDots();
    }

    public DotGroup(Context context) {
        super(context);
        initDots();
    }

    private void initDots(){
        dots = new ArrayList<ImageView>();
    }

    /**
     * 设置点组中当前点
     * @param index 当前点在触点组中的序列
     */
    public void setCurrentDot(int index){
        // A single dot or none gets no images at all.
        if (dots.size() <= 1){
            return;
        }
        int count = dots.size();

        if (getTag() != null){
            // The tag must be a String, or the cast throws.
            dotStyle = (String) getTag();
        }
        // 点的状态随着index进行改变
        for (int i = 0; i < count; i++){
            if (i == index){
                if (dotStyle.equalsIgnoreCase("guide")){
                    dots.get(i).setImageResource(R.mipmap.ic_main_dot_guide_selected);
                }else if (dotStyle.equalsIgnoreCase("big")){
                    dots.get(i).setImageResource(R.mipmap.ic_home_top_big_selected);
                }else{
                    // The default style sets the background, not the image drawable.
                    dots.get(i).setBackgroundResource(R.mipmap.ic_main_dot_selected);
                }
            }else{
                if (dotStyle.equalsIgnoreCase("guide")){
                    dots.get(i).setImageResource(R.mipmap.ic_main_dot_guide_normal);
                }else if (dotStyle.equalsIgnoreCase("big")){
                    dots.get(i).setImageResource(R.mipmap.ic_home_top_big_normal);
                }else{
                    dots.get(i).setBackgroundResource(R.drawable.shape_doc_33ffffff);
                }
            }
        }
    }

    /**
     * 设置点组中点的数量
     * @param count 点数量
     */
    public void setDotCount(int count){
        removeAllViews();
        dots.clear();
        // Zero or one dot leaves the group empty, matching setCurrentDot's early return.
        if (count <= 1){
            return;
        }

        int rightPadding = getResources().getDimensionPixelSize(R.dimen.header_message_dot_right_padding);

        LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every dot shares this one params object, with equal margins on both sides.
        lp.leftMargin = rightPadding;
        lp.rightMargin = rightPadding;

        for ( int i = 0; i < count; i++){
            ImageView dotImg = new ImageView(getContext());
            addView(dotImg, lp);
            dots.add(dotImg);
        }
    }
}
