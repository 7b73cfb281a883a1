/*
 * Lists JFBorrowInfoRecord entries by name in a RecyclerView and reports the one the user taps.
 * setRecords replaces the whole list and redraws, and each BorrowInfoViewHolder binds by position
 * against that list. A tap on a row's text passes its record to the listener given through
 * setListener.
 */
package com.evsania.industloan.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.JFBorrowInfoRecord;

import java.util.ArrayList;

public class RegisterBorrowInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JFBorrowInfoRecord> borrowInfoList = new ArrayList<>();

    private OnBorrowInfoSelectListener listener;

    public void setListener(OnBorrowInfoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BorrowInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_register_borrow_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BorrowInfoViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return borrowInfoList.size();
    }

    /**
     * The records are copied into the adapter's own list, so a null argument throws, and later
     * changes to the caller's list need another setRecords call.
     */
    public void setRecords(ArrayList<JFBorrowInfoRecord> records) {
        borrowInfoList.clear();
        borrowInfoList.addAll(records);
        notifyDataSetChanged();
    }

    private class BorrowInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;

        public BorrowInfoViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }

        private void bind(int position) {
            final JFBorrowInfoRecord record = borrowInfoList.get(position);
            contentText.setText(record.name);
            // The click handler captures the record bound at this moment. setListener must have
            // been called before a tap, since a null listener throws.
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(record);
                }
            });
        }
    }

    public interface OnBorrowInfoSelectListener {
        void onSelect(JFBorrowInfoRecord info);
    }
}
