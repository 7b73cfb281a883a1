/*
 * Draws a vertical timeline of ProgressItem rows in a RecyclerView. onCreateViewHolder and
 * onBindViewHolder forward to inflateViewHolder and bindViewHolder; the bind path casts to
 * TimeLineViewHolder, the only holder type this adapter creates. bindViewHolder styles each row by
 * its place in the list, highlighting the first entry and hiding the connecting line above the
 * first row and below the last. setItems replaces the whole list and redraws, and taps on a row's
 * description go to the optional OnOperationClickListener with the row position.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.model.ProgressItem;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter {

    private List<ProgressItem> items;
    private LayoutInflater inflater;

    private Context context;
    private OnOperationClickListener listener = null;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TimeLineViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ProgressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    public TimeLineViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_progress, parent, false);
        return new TimeLineViewHolder(view);
    }

    public void bindViewHolder(final TimeLineViewHolder holder, int position) {
        final ProgressItem item = items.get(position);
        // Four cases pick the style: a lone item, the first row, the last row, and any middle row.
        // Each case sets all seven styled properties, so a recycled holder never keeps the look of
        // another position. For three items, row 0 gets the as_cj dot, a red period badge and only
        // a bottom line, row 1 both lines and grey colours, and row 2 the aq dot, only a top line
        // and no divider.
        if (items.size() == 1 && position == 0) {
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.dotIcon.setImageResource(R.mipmap.as_cj);
            holder.descText.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.divider.setVisibility(View.GONE);
            holder.periodText.setBackgroundColor(context.getResources().getColor(R.color.color_ff4151));
        } else if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.periodText.setBackgroundColor(context.getResources().getColor(R.color.color_ff4151));
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.dotIcon.setImageResource(R.mipmap.as_cj);
            holder.descText.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_666666));
        } else if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.dotIcon.setImageResource(R.mipmap.aq);
            holder.descText.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.periodText.setBackgroundColor(context.getResources().getColor(R.color.color_666666));
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.dotIcon.setImageResource(R.mipmap.aq);
            holder.descText.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.periodText.setBackgroundColor(context.getResources().getColor(R.color.color_666666));
        }
        // An empty or null sortOrder hides the period badge; otherwise the badge reads like "第3期"
        // for a sortOrder of "3".
        if (TextUtils.isEmpty(item.sortOrder)) {
            holder.periodText.setVisibility(View.GONE);
        } else {
            holder.periodText.setText("第" + item.sortOrder + "期");
            holder.periodText.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(item.code);
        holder.descText.setText(item.amount);
        holder.descText.setEnabled(true);
    }

    @Override public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not shown until setItems is called again; a null list throws.
     */
    public void setItems(List<ProgressItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {

        public TextView topLine;
        public TextView bottomLine;
        public ImageView dotIcon;
        public TextView descText;
        public TextView timeText;
        public TextView operationText;
        public TextView periodText;
        public View divider;

        public TimeLineViewHolder(View itemView) {
            super(itemView);

            topLine = (TextView) itemView.findViewById(R.id.tv_top_line);
            bottomLine = (TextView) itemView.findViewById(R.id.tv_bottom_line);
            dotIcon = (ImageView) itemView.findViewById(R.id.iv_dot);
            descText = (TextView) itemView.findViewById(R.id.tv_progress_desc);
            periodText= (TextView) itemView.findViewById(R.id.tv_progress_period);
            // The position is read with getPosition when the tap happens, not captured at bind
            // time. Taps are ignored while no listener is set.
            descText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onOperationClick(v, getPosition());
                    }
                }
            });

            timeText = (TextView) itemView.findViewById(R.id.tv_progress_time);
            operationText = (TextView) itemView.findViewById(R.id.tv_progress_operation);

            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    public interface OnOperationClickListener {
        void onOperationClick(View v, int position);
    }

    /**
     * May be set or replaced at any time, since each tap reads the field; passing null turns taps
     * off.
     */
    public void setOnOperationClickListener(OnOperationClickListener listener) {
        this.listener = listener;
    }
}
