/*
 * LinearLayoutManager that sizes the RecyclerView to its content. onMeasure measures every adapter
 * item through measureChild: for horizontal orientation it sums the widths, for vertical it sums
 * the heights, and it takes the cross-axis size from the first item. A dimension whose spec is
 * EXACTLY keeps the parent's size instead. measureChild writes into the shared measuredSize array,
 * so each item's result overwrites the previous one.
 */
package com.evsania.industloan.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.platform.util.Logger;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = FullyLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch [width, height] buffer reused for every item; if measuring an item throws, the
     * buffer keeps the previous item's values, and those are added again.
     */
    private int[] measuredSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        Logger.verbose(TAG, "onMeasure called. \nwidthMode " + widthMode + " \n"
                + "heightMode " + heightMode + " \n"
                + "widthSize " + widthSize + " \n"
                + "heightSize " + heightSize + " \n"
                + "getItemCount() " + getItemCount());
        for (int i = 0; i < getItemCount(); i++) {
            // Both specs are UNSPECIFIED, so no size limit from the parent constrains the item.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            // For example, a vertical list whose items are 40, 60 and 50 px tall, margins
            // included, gives a height of 150 and the first item's width.
            if (getOrientation() == HORIZONTAL) {
                width += measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // Only EXACTLY keeps the given size; AT_MOST is treated like UNSPECIFIED, so the content
        // size is used even when it exceeds the limit.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);// 取当前位置item的view来测量
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The layout manager's padding is taken from the available space before the
                // child's own layout width or height is applied.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returns the measured view to the recycler so it can be reused.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // 测量失败时忽略
        }
    }
}
