/*
 * Adapts a list of BankRecord entries for the kankan wheel base class: a() reports the list size
 * and a(int) returns each record's bankname, passed through String.valueOf, as the text for that
 * index.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.BankRecord;

import java.util.List;

public class BankPickerAdapter extends kankan.wheel.widget.a.b {

    private List<BankRecord> bankList;

    public BankPickerAdapter(Context context, List<BankRecord> items, int current, int maxsize,
            int minsize) {

        super(context, R.layout.item_text_picker, 0, current, maxsize, minsize);
        // Kept by reference, not copied; a null list makes a() and a(int) throw.
        this.bankList = items;

        d(R.id.tv_picker_val);
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        return super.a(index, cachedView, parent);
    }

    @Override
    public int a() {
        return bankList.size();
    }

    @Override
    protected CharSequence a(int index) {
        return String.valueOf(bankList.get(index).bankname);
    }
}
