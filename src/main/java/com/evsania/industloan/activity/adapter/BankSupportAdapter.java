/*
 * Shows a caller-supplied list of bank records, each with a name and a logo, and answers lookups
 * by bank code over that same list. The constructor keeps the caller's list reference, not a copy.
 * When the argument is null, an empty list stands in, so the count and both lookups still work.
 * Because the reference is shared, edits the caller makes to its list change what the lookups
 * return, but rows are only redrawn on a later notify.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.industloan.R;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BankSupportAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * It starts empty so that a null constructor argument leaves a usable, zero-length list.
     */
    private List<BankRecord> bankRecords = new ArrayList<>();

    public BankSupportAdapter(int group, Context context, List<BankRecord> bankRecords) {
        this.context = context;
        if(bankRecords != null) {
            this.bankRecords = bankRecords;
        }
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
        bindHolder((BankSupportViewHolder) holder, position, isItem);
    }

    public BankSupportViewHolder createHolder(View itemView) {
        return new BankSupportViewHolder(itemView, false);
    }

    public BankSupportViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_support, parent, false);
        return new BankSupportViewHolder(view, true);
    }

    public void bindHolder(BankSupportViewHolder holder, int position, boolean isItem) {
        BankRecord record = bankRecords.get(position);
        // An empty or null name is shown as "". The logo is loaded from record.icon through the
        // shared ImageLoader, with bg_img_loading_s passed in both drawable slots.
        holder.nameView.setText(StringUtils.isNotEmpty(record.bankname) ? record.bankname : "");
        ImageLoader.getInstance().loadImage(context, record.icon, holder.logoView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
    }

    @Override
    public int f() {
        return bankRecords.size();
    }

    class BankSupportViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView logoView;

        public BankSupportViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if(isItem) {
                this.nameView = (TextView) itemView.findViewById(R.id.tv_bank_name);
                this.logoView = (ImageView) itemView.findViewById(R.id.tv_bank_logo);
            }
        }
    }

    /**
     * This is a linear scan where the first match wins. An empty code returns false without
     * scanning. A record with a null bankcode throws NullPointerException, because equals is
     * called on the record's field.
     */
    public boolean containsBankCode(String code) {
        if(StringUtils.isEmpty(code)) {
            return false;
        }
        for(BankRecord record : bankRecords) {
            if(record.bankcode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the first record whose code matches. It returns "" both for an empty
     * code and for no match, so callers cannot tell those cases apart by the result.
     */
    public String getBankName(String code) {
        if(StringUtils.isEmpty(code)) {
            return "";
        }
        for(BankRecord record : bankRecords) {
            if(record.bankcode.equals(code)) {
                return record.bankname;
            }
        }
        return "";
    }
}
