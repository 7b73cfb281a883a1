/*
 * Shows the user's bank cards in a list. The adapter keeps its own list of BankInfo, filled by
 * addItems and emptied by clear, and getView draws one card per entry, reusing rows through a view
 * holder stored in the row's tag. Each card shows the bank name, the card type, a masked number, a
 * logo loaded with Glide and an optional background loaded with ImageLoader. Tapping the modify
 * text calls the single OnModifyListener set through setListener.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsania.industloan.R;
import com.evsania.industloan.model.BankInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.http.loader.ImageLoadListener;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;

import java.util.ArrayList;

/**
 * 我的银行卡
 */
public class BankCardAdapter extends BaseAdapter {

    private ArrayList<BankInfo> items;
    private Context context;

    private int homeStatus;

    public OnModifyListener listener;

    public BankCardAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        this.homeStatus = PreferenceStore.getInt("home_status");
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder holder;
        View view;

        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // holder saved in its tag, so every value set below must be set on every call or values
        // from another card remain.
        if (convertView == null) {
            holder = new BankCardViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_bank_card_info, null);
            holder.bankNameText = (TextView) view.findViewById(R.id.tv_bank_name);
            holder.typeText = (TextView) view.findViewById(R.id.tv_bank_type);
            holder.numberText = (TextView) view.findViewById(R.id.tv_bank_number);
            holder.iconImage = (ImageView) view.findViewById(R.id.iv_bank_icon);
            holder.modifyText = (TextView) view.findViewById(R.id.tv_modify_bank);

            holder.backgroundImage = (ImageView) view.findViewById(R.id.iv_bank_bg);

            holder.capView = view.findViewById(R.id.view_cap);
            holder.capNameText = (TextView) view.findViewById(R.id.tv_cap_name);
            holder.capImage = (ImageView) view.findViewById(R.id.iv_cap);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BankCardViewHolder) view.getTag();
        }

        BankInfo item = items.get(position);
        holder.bankNameText.setText(item.bankName);
        // Any bankType other than 1, including 0 or unknown values, is shown as a credit card.
        if (item.bankType == 1) { // 1 资金账户(借记卡)
            holder.typeText.setText(R.string.bank_type_deposit_card);
        } else { // 信用卡(贷记卡)
            holder.typeText.setText(R.string.bank_type_credit_card);
        }
        holder.numberText.setText(maskCardNumber(item.bankNumber));

        // With no logo URL, a built-in loading drawable is loaded by resource id, so a recycled
        // row does not keep another bank's logo.
        if (!TextUtils.isEmpty(item.bankLogo)) {
            Glide.with(context)
                    .load(item.bankLogo)
                    .error(R.drawable.bg_img_loadig_fail)
                    .into(holder.iconImage);
        } else {
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.bg_img_loadig))
                    .into(holder.iconImage);
        }

        if (TextUtils.isEmpty(item.bankBackground)) {
            holder.backgroundImage.setVisibility(View.INVISIBLE);
        } else {
            // Visibility changes only in the callback, so a recycled row hidden for an earlier
            // card stays hidden until this bitmap arrives; a null bitmap hides it again.
            ImageLoader.getInstance()
                    .load(context, item.bankBackground, holder.backgroundImage, new ImageLoadListener() {
                        @Override
                        public void onBitmapLoaded(Object self, ImageView imageView, Bitmap bitmap) {
                            if (bitmap == null) {
                                imageView.setVisibility(View.INVISIBLE);
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        if (item.isUpdate) {
            holder.modifyText.setVisibility(View.VISIBLE);
        } else {
            holder.modifyText.setVisibility(View.INVISIBLE);
        }

        // The listener is not told which card was tapped. setListener must be called before any
        // tap, since a null listener throws here.
        holder.modifyText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onModify();
            }
        });

        return view;
    }

    /**
     * Neither addItems nor clear calls notifyDataSetChanged, so the caller must call it afterwards
     * for the list to redraw.
     */
    public void addItems(ArrayList<BankInfo> items) {
        this.items.addAll(items);
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public void setListener(OnModifyListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏4位数之前的卡号数量
     */
    private String maskCardNumber(String number) {
        // Keeps only the last four characters behind a fixed mask, so "6222021234567890" becomes
        // "**** **** **** 7890". A number shorter than four characters makes substring throw, and
        // a null number throws too.
        StringBuilder buffer = new StringBuilder();
        buffer.append("**** **** **** ");
        String lastNumber = number.substring(number.length() - 4);
        buffer.append(lastNumber);
        return buffer.toString();
    }

    private class BankCardViewHolder {
        TextView bankNameText;
        TextView typeText;
        TextView numberText;
        ImageView iconImage;
        TextView modifyText;

        ImageView backgroundImage;

        View capView;
        TextView capNameText;
        ImageView capImage;
    }

    /**
     * Single callback fired when any card's modify text is tapped.
     */
    public interface OnModifyListener {
        void onModify();
    }
}
