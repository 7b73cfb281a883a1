/*
 * Lists SendSyncInfo entries, each with a description and a selectable status mark, and lets the
 * user switch that status. Tapping an unselected status selects it on the spot. Tapping a selected
 * one opens a dialog with the item's tips, where cancelling clears the selection and redraws while
 * confirming leaves it on. Tapping the description opens WebActivity with the entry's link when it
 * has one. The isSelected flag lives on each SendSyncInfo, so it survives row recycling and is
 * reapplied in bind.
 */
package com.evsania.industloan.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.model.SendSyncInfo;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.view.AffirmCancelDialog;

import java.util.ArrayList;
import java.util.List;

public class SendSyncAdapter extends RecyclerView.Adapter {

    private List<SendSyncInfo> items;
    private Context context;

    public SendSyncAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public SendSyncViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_sync, parent, false);

        return new SendSyncViewHolder(itemView);
    }

    public void bindViewHolder(SendSyncViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return SignUtil.isEmptyObject(items) ? 0 : items.size();
    }

    /**
     * Appends to the existing entries rather than replacing them, then redraws the list.
     */
    public void addItems(List<SendSyncInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    void showTipsDialog(final SendSyncInfo info) {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(context);
        dialog.setMessage(info.tips);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setTitleVisible(false);
        dialog.setCancelButton(context.getString(R.string.send_sync_dialog_cancel_apply),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is written to the data object and the list redrawn, since
                        // bind is what copies isSelected onto the status view.
                        info.isSelected = false;
                        notifyDataSetChanged();
                        dismissDialog(dialog);
                    }
                });
        dialog.setOkButton(context.getString(R.string.send_sync_dialog_apply),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming keeps the item selected and only closes the dialog.
                        dismissDialog(dialog);
                    }
                });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class SendSyncViewHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        TextView nameText;

        /**
         * Set in bind. The listeners made once in the constructor read this field, so they act on
         * the entry the holder currently shows.
         */
        SendSyncInfo info;

        SendSyncViewHolder(View itemView) {
            super(itemView);

            statusText = (TextView) itemView.findViewById(R.id.tv_send_sync_status);
            nameText = (TextView) itemView.findViewById(R.id.tv_send_sync_name);

            // statusClickListener is a field initializer, which runs before this constructor body,
            // so it is already set here. The container view shares the same listener, so tapping
            // either target behaves the same.
            statusText.setOnClickListener(statusClickListener);
            itemView.findViewById(R.id.ll_send_sync_status).setOnClickListener(statusClickListener);

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries without a link ignore the tap; the page opens with the app name as
                    // its title.
                    if (info != null && StringUtils.isNotEmpty(info.link)) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("title", context.getString(R.string.app_name));
                        intent.putExtra("url", info.link);
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void bind(SendSyncInfo info) {
            this.info = info;

            statusText.setSelected(this.info.isSelected);
            nameText.setText(this.info.desc);
        }

        View.OnClickListener statusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    // The view's selected state stands for the entry's isSelected flag, which bind
                    // keeps in step; selecting updates both directly without a redraw.
                    if (statusText.isSelected()) {
                        showTipsDialog(info);
                    } else {
                        statusText.setSelected(true);
                        info.isSelected = true;
                    }
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SendSyncViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
