package com.evsania.industloan.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.platform.util.Logger;

/**
 * Vertical GridLayoutManager that measures every row and reports their summed height, so a grid
 * inside a ScrollView or dialog wraps its content. Grid counterpart of FullyLinearLayoutManager.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private static final String TAG = FullyGridLayoutManager.class.getSimpleName();
    /**
     * Scratch buffer reused by measureChild: [0] is width and [1] is height, both including
     * margins.
     */
    private int[] measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int spanCount = getSpanCount();
        int itemCount = getItemCount();
        // Each cell gets an equal share of the known width; without one the cells measure freely.
        int cellWidthSpec = widthMode == View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec((widthSize - getPaddingLeft() - getPaddingRight()) / spanCount,
                View.MeasureSpec.EXACTLY);
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            if (!measureChild(recycler, i, cellWidthSpec, measuredSize)) {
                continue;
            }
            rowWidth += measuredSize[0];
            rowHeight = Math.max(rowHeight, measuredSize[1]);
            // A row ends after spanCount cells or at the last item.
            if ((i + 1) % spanCount == 0 || i == itemCount - 1) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        Logger.verbose(TAG, "onMeasure items " + itemCount + " -> " + width + "x" + height);
        // An EXACTLY spec wins; AT_MOST and UNSPECIFIED take the summed size.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    /**
     * Measures the item at position into measuredDimension; false if it could not be measured.
     */
    private boolean measureChild(RecyclerView.Recycler recycler, int position, int cellWidthSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(cellWidthSpec, p.leftMargin + p.rightMargin, p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    p.topMargin + p.bottomMargin, p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // Hands the view back to the recycler so layout can reuse it.
            recycler.recycleView(view);
            return true;
        } catch (Exception e) {
            Logger.verbose(TAG, "measure item " + position + " failed: " + e.getMessage());
            return false;
        }
    }
}
