// Stand-in for the XRefreshView pull-to-refresh library: the list adapter the app's adapters extend. It adds an
// optional footer view (the load-more footer) as the last row after the f() data rows.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = -2; // -1 is RecyclerView.INVALID_TYPE
    private View footerView;

    /** Holder for the footer view. */
    public abstract RecyclerView.ViewHolder a(View view);

    /** Holder for a data row. */
    public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType, boolean isItem);

    /** Binds the data row at position. */
    public abstract void a(RecyclerView.ViewHolder holder, int position, boolean isItem);

    /** Number of data rows. */
    public abstract int f();

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public int getItemCount() {
        return f() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return footerView != null && position == f() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? a(footerView) : a(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < f()) {
            a(holder, position, true);
        }
    }
}
