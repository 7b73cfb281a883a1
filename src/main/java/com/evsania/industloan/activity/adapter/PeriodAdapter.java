/*
 * Shows period options of which at most one is marked selected. The adapter shares the caller's
 * PeriodInfo list and writes isSelected straight into those objects, so the caller reads the
 * choice from its own list. A tap on a row's name calls selectPeriod with the position stored at
 * bind time. selectPeriod sets only that entry's flag, clears the rest and redraws all rows.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.model.PeriodInfo;
import com.evsania.industloan.platform.util.SignUtil;

import java.util.List;

public class PeriodAdapter extends RecyclerView.Adapter {

    private List<PeriodInfo> periods;
    private Context context;

    public PeriodAdapter(Context context, List<PeriodInfo> periods) {
        this.context = context;
        // The list is shared, not copied. getItemCount reports 0 whenever SignUtil.isEmptyObject
        // says it is empty.
        this.periods = periods;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((PeriodViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public PeriodViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_period, parent, false);
        return new PeriodViewHolder(view);
    }

    public void bindHolder(PeriodViewHolder holder, int position) {
        holder.bind(periods.get(position));
        // The position is stored for the click handler and rewritten on every bind, because a
        // recycled holder moves between positions.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return SignUtil.isEmptyObject(periods) ? 0 : periods.size();
    }

    class PeriodViewHolder extends RecyclerView.ViewHolder {

        PeriodInfo period;
        TextView nameView;
        int position;

        PeriodViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_period_name);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // period is null until the first bind, so taps before that are ignored.
                    if(period != null) {
                        selectPeriod(position);
                    }
                }
            });
        }

        public void bind(PeriodInfo info) {
            this.period = info;
            nameView.setSelected(period.isSelected);
            nameView.setText(period.name);
            // The selected state and the text colour both follow isSelected, so one flag drives
            // both looks.
            nameView.setTextColor(period.isSelected ? context.getResources().getColor(R.color.yellow_general_lable) :
                    context.getResources().getColor(R.color.gray_general_hint));
        }
    }

    public void selectPeriod(int position) {
        // A position at or past the count leaves every flag unchanged but still redraws. A
        // negative position passes the check and clears all flags: -1 matches no index, so every
        // entry becomes false.
        if(getItemCount() > 0 && position < getItemCount()) {
            for(int i = 0; i < periods.size(); i++) {
                periods.get(i).isSelected = (i == position);
            }
        }
        // A full redraw is needed because the previously selected row changes too, not just the
        // tapped one.
        notifyDataSetChanged();
    }
}
