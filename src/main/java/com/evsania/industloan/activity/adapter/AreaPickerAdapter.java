/*
 * Adapts a list of AreaRecord entries for the kankan wheel base class: a() reports the list size
 * and a(int) returns each record's areaname as the text for that index.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.AreaRecord;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerAdapter extends kankan.wheel.widget.a.b {

    private List<AreaRecord> areaList = new ArrayList<>();

    public AreaPickerAdapter(Context context, List<AreaRecord> items, int current, int maxsize,
            int minsize) {

        super(context, R.layout.item_text_picker, 0, current, maxsize, minsize);
        // The caller's list replaces the empty initial list and is held by reference, not copied,
        // so later changes to it show up in a() and a(int); a null list makes both throw.
        this.areaList = items;

        d(R.id.tv_picker_val);
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        return super.a(index, cachedView, parent);
    }

    @Override
    public int a() {
        return areaList.size();
    }

    @Override
    protected CharSequence a(int index) {
        return areaList.get(index).areaname;
    }
}
