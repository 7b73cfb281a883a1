/*
 * Adapts a list of HelpTypeRecord entries for the kankan wheel base class: a() reports the list
 * size and a(int) returns each record's typename as text through String.valueOf.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.HelpTypeRecord;

import java.util.List;

public class HelpTypePickerAdapter extends kankan.wheel.widget.a.b {

    private List<HelpTypeRecord> helpTypeList;

    public HelpTypePickerAdapter(Context context, List<HelpTypeRecord> items, int current,
            int maxsize, int minsize) {

        super(context, R.layout.item_text_picker, 0, current, maxsize, minsize);
        // Kept by reference, not copied, so the caller's later edits to the list show through; a
        // null list makes a() throw.
        this.helpTypeList = items;

        d(R.id.tv_picker_val);
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        return super.a(index, cachedView, parent);
    }

    @Override
    public int a() {
        return helpTypeList.size();
    }

    @Override
    protected CharSequence a(int index) {
        return String.valueOf(helpTypeList.get(index).typename);
    }
}
