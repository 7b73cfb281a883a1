/*
 * Lists loan orders. Each row shows the formatted amount, a date line with the instalment count,
 * and a coloured status label. Orders accumulate through addOrders. clearOrders empties the list
 * without redrawing, and getOrders hands out the live backing list. A tap anywhere on a row goes
 * to one OrderItemClickListener, along with the holder's position.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.industloan.R;
import com.evsania.industloan.model.LoanItem;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseRecyclerAdapter {

    private List<LoanItem> orders;
    private Context context;

    public OrderAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder a(View view) {
        return createHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindHolder((OrderViewHolder) holder, position, isItem);
    }

    public OrderViewHolder createHolder(View itemView) {
        return new OrderViewHolder(itemView, false);
    }

    public OrderViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view, true);
    }

    public void bindHolder(OrderViewHolder holder, int position, boolean isItem) {
        LoanItem item = orders.get(position);
        holder.amountView.setText(StringUtils.formatYuan(item.amount));
        // The title field is passed to DateUtil.formatChineseDate with the pattern "yyyy-MM-dd
        // HH:mm:ss", and the result heads the date line.
        String publishTime = DateUtil.formatChineseDate(item.title, "yyyy-MM-dd HH:mm:ss");
        // For example, sortOrder 6 with note "4" appends "借(共6期 服务分期)", while any other note gives
        // "借(共6期)". A null note throws NullPointerException, because equals is called on it.
        holder.dateView.setText(publishTime.concat("借(共" + item.sortOrder + "期" + (item.note.equals("4") ? " 服务分期" : "") + ")"));
        // statusText also sets the text colour as a side effect, so it must receive this holder's
        // own statusView.
        String statusText = statusText(holder.statusView, item.type);
        holder.statusView.setText(statusText);
    }

    @Override
    public int f() {
        return orders.size();
    }

    public void addOrders(List<LoanItem> items) {
        // This appends and then redraws. A null list makes addAll throw NullPointerException.
        this.orders.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * This is the internal list itself. Edits made through it change the rows only after a later
     * notify.
     */
    public List<LoanItem> getOrders() {
        return orders;
    }

    public void clearOrders() {
        // No notify is issued; the rows still show old data until addOrders or another notify.
        orders.clear();
    }

    /**
     * Types 1 to 4 each set a label and a colour. Any other type returns "" and leaves the colour
     * from the view's previous use, since holders are recycled.
     */
    String statusText(TextView statusView, int type) {
        String text = "";
        switch (type) {
            case 1:
                text = "待还款";
                statusView.setTextColor(context.getResources().getColor(R.color.color_333333));
                break;
            case 2:
                text = "处理中";
                statusView.setTextColor(context.getResources().getColor(R.color.color_333333));
                break;
            case 3:
                text = "已逾期";
                statusView.setTextColor(context.getResources().getColor(R.color.color_ff4151));
                break;
            case 4:
                text = "已结束";
                statusView.setTextColor(context.getResources().getColor(R.color.color_999999));
                break;
        }
        return text;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;
        TextView statusView;
        TextView dateView;

        OrderViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                this.amountView = (TextView) itemView.findViewById(R.id.tv_borrow_money);
                this.statusView = (TextView) itemView.findViewById(R.id.tv_status);
                this.dateView = (TextView) itemView.findViewById(R.id.tv_datetime);
                // The whole row is the click target. The position comes from the holder at click
                // time, not from the one used at bind time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
            }
        }
    }

    private OrderItemClickListener listener = null;

    public interface OrderItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OrderItemClickListener onIetmClickListener) {
        this.listener = onIetmClickListener;
    }
}
