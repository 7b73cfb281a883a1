/*
 * Lists every stored BankRecord as a numbered line of text. The records are read once in the
 * constructor through BankRecord.listAll, so later changes to the store appear only in a newly
 * created adapter. The overrides named a and f forward to createHolder, inflateHolder and
 * bindHolder, and return the record count.
 */
package com.evsania.industloan.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.industloan.R;
import com.evsania.industloan.dao.BankRecord;

import java.util.List;

public class BankSuperAdapter extends BaseRecyclerAdapter {

    /**
     * This snapshot is taken at construction and never reloaded.
     */
    private List<BankRecord> records;

    public BankSuperAdapter() {
        records = BankRecord.listAll(BankRecord.class);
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
        bindHolder((BankViewHolder) holder, position, isItem);
    }

    public BankViewHolder createHolder(View itemView) {
        return new BankViewHolder(itemView, false);
    }

    public BankViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_super, parent, false);
        return new BankViewHolder(view, true);
    }

    public void bindHolder(BankViewHolder holder, int position, boolean isItem) {
        BankRecord record = records.get(position);
        // Numbering is 1-based: position 0 with bankname X gives "1、X". A null bankname makes
        // String.concat throw NullPointerException.
        holder.nameView.setText(String.valueOf(position + 1).concat("、").concat(record.bankname));
    }

    @Override
    public int f() {
        return records.size();
    }

    class BankViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public BankViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // Holders built with isItem false keep a null nameView and must not reach bindHolder.
            if (isItem) {
                this.nameView = (TextView) itemView.findViewById(R.id.tv_bank_name);
            }
        }
    }
}
