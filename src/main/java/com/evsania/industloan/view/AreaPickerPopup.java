/*
 * Keeps three caller-owned AreaRecord lists behind three wheels; turning the province wheel
 * reloads its cities and then the counties of the first city, and turning the city wheel reloads
 * the counties. Each reload clears and refills the same list object and sets a new adapter, so the
 * scroll listeners, which keep references to the lists, always see the current rows. show
 * positions the wheels from one area code, and OK reports the rows under the wheels once no wheel
 * is moving.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.AreaPickerAdapter;
import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.LocalRecordStore;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Bottom popup with three wheels, province / city / county, over the stored AreaRecord rows
 * (datalevel 1, 2, 3). Three-level sibling of CityPickerDialog. The lists passed in are the rows
 * of the first province and its first city; they are refilled in place as the wheels turn.
 */
public class AreaPickerPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Called only from OK; a missing row gives empty strings for its code and name.
     */
    public interface AreaSelectListener {
        void onAreaSelected(String provinceId, String province, String cityId, String city,
                            String countyId, String county);
    }

    private final Activity activity;
    private final View contentView;
    private final TextView titleView;
    private final List<AreaRecord> provinces;
    private final List<AreaRecord> cities;
    private final List<AreaRecord> counties;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView countyWheel;
    private AreaPickerAdapter provinceAdapter;
    private AreaPickerAdapter cityAdapter;
    private AreaPickerAdapter countyAdapter;
    private AreaSelectListener listener;
    /** Number of wheels still scrolling; OK and cancel wait for 0. */
    private int scrolling;

    /**
     * The three lists are kept and later changed in place, so the caller shares them with the
     * popup.
     */
    public AreaPickerPopup(Activity activity, List<AreaRecord> provinces, List<AreaRecord> cities,
                           List<AreaRecord> counties) {
        super(activity);
        this.activity = activity;
        this.provinces = provinces;
        this.cities = cities;
        this.counties = counties;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_area_picker, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A release above the panel closes the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on each touch, so it follows the current layout of the panel.
                int top = contentView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                // Touches on the content view are always consumed.
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming from show, whichever way the popup was closed.
                ActivityUtil.hideSoftInput(AreaPickerPopup.this.activity);
                setWindowAlpha(1f);
            }
        });

        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
        provinceWheel = (WheelView) contentView.findViewById(R.id.picker_province_wheel);
        cityWheel = (WheelView) contentView.findViewById(R.id.picker_city_wheel);
        countyWheel = (WheelView) contentView.findViewById(R.id.picker_county_wheel);

        // The initial lists are shown as given, all at row 0.
        provinceAdapter = setupWheel(provinceWheel, provinces, 0);
        cityAdapter = setupWheel(cityWheel, cities, 0);
        countyAdapter = setupWheel(countyWheel, counties, 0);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Counties are loaded after cities, since they are looked up under the new first
                // city.
                loadChildren(cities, 2, provinces, newValue);
                cityAdapter = setupWheel(cityWheel, cities, 0);
                loadChildren(counties, 3, cities, 0);
                countyAdapter = setupWheel(countyWheel, counties, 0);
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the counties change; the province and city wheels keep their rows.
                loadChildren(counties, 3, cities, newValue);
                countyAdapter = setupWheel(countyWheel, counties, 0);
            }
        });
        // Each listener gets its wheel's list object and adapter slot, so refills and new adapters
        // are seen when a scroll ends.
        provinceWheel.addScrollingListener(new IdleListener(provinces, 0));
        cityWheel.addScrollingListener(new IdleListener(cities, 1));
        countyWheel.addScrollingListener(new IdleListener(counties, 2));
    }

    public void setOnAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * An empty text keeps the layout's title.
     */
    public void setTitleText(String text) {
        if (!StringUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    /**
     * Dims the host window and turns the wheels to the area with the given code (a province,
     * city or county); an empty or unknown code leaves the wheels where they are.
     */
    public void show(String selectedId) {
        // Dimming happens before the lookup, so it also applies when the code is empty or unknown.
        setWindowAlpha(0.7f);
        AreaRecord record = StringUtils.isEmpty(selectedId) ? null : LocalRecordStore.findAreaByCode(selectedId);
        if (record == null) {
            return;
        }
        String countyCode = null;
        String cityCode = null;
        String provinceCode = record.areacode;
        // A county is climbed once to its city and a city to its province: for a county code,
        // countyCode is that code, cityCode its parent and provinceCode the parent's parent.
        if (record.datalevel >= 2) {
            if (record.datalevel == 3) {
                countyCode = record.areacode;
                // A county whose city row is missing leaves the wheels unchanged.
                record = LocalRecordStore.findAreaByCode(record.parentcode);
                if (record == null) {
                    return;
                }
            }
            cityCode = record.areacode;
            provinceCode = record.parentcode;
        }
        // Unknown codes fall back to row 0, so a province-level code puts the city and county
        // wheels on their first rows.
        int provinceIndex = indexOf(provinces, provinceCode);
        provinceWheel.setCurrentItem(provinceIndex);
        // Cities are reloaded here for the chosen province before the city index is looked up in
        // them.
        loadChildren(cities, 2, provinces, provinceIndex);
        int cityIndex = indexOf(cities, cityCode);
        cityAdapter = setupWheel(cityWheel, cities, cityIndex);
        loadChildren(counties, 3, cities, cityIndex);
        countyAdapter = setupWheel(countyWheel, counties, indexOf(counties, countyCode));
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while any wheel still scrolls, since its current row may still
        // change.
        if (scrolling > 0) {
            return;
        }
        if (v.getId() == R.id.picker_ok) {
            AreaRecord province = itemAt(provinces, provinceWheel);
            AreaRecord city = itemAt(cities, cityWheel);
            AreaRecord county = itemAt(counties, countyWheel);
            if (listener != null) {
                listener.onAreaSelected(codeOf(province), nameOf(province), codeOf(city), nameOf(city),
                        codeOf(county), nameOf(county));
            }
        }
        // Cancel only closes; OK closes after notifying.
        dismiss();
    }

    private AreaPickerAdapter setupWheel(WheelView wheel, List<AreaRecord> records, int currentItem) {
        // A new adapter over the same list is built each time, which is why the adapter fields are
        // reassigned after every refill.
        AreaPickerAdapter adapter = new AreaPickerAdapter(activity, records, 0, 16, 16);
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentItem);
        return adapter;
    }

    /**
     * Refills children with the rows of the given level under parents[parentIndex].
     */
    private static void loadChildren(List<AreaRecord> children, int level, List<AreaRecord> parents, int parentIndex) {
        // Cleared first, so an out-of-range parent index leaves the list empty.
        children.clear();
        if (parentIndex >= 0 && parentIndex < parents.size()) {
            // Looks up rows of the given datalevel whose parentcode is the parent's areacode.
            children.addAll(AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                    String.valueOf(level), parents.get(parentIndex).areacode));
        }
    }

    private static int indexOf(List<AreaRecord> records, String code) {
        if (!StringUtils.isEmpty(code)) {
            for (int i = 0; i < records.size(); i++) {
                if (code.equals(records.get(i).areacode)) {
                    return i;
                }
            }
        }
        // Also 0 for an empty code or an empty list.
        return 0;
    }

    private static AreaRecord itemAt(List<AreaRecord> records, WheelView wheel) {
        int index = wheel.getCurrentItem();
        // Guards against a wheel index beyond the list, for example when a refill left fewer rows;
        // such a wheel counts as no row.
        return index >= 0 && index < records.size() ? records.get(index) : null;
    }

    private static String codeOf(AreaRecord record) {
        return record == null ? "" : record.areacode;
    }

    private static String nameOf(AreaRecord record) {
        return record == null ? "" : record.areaname;
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Sets the opacity of the activity's whole window, not only of the popup.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Counts scrolling wheels and highlights a wheel's chosen row when it stops.
     */
    private class IdleListener implements OnWheelScrollListener {
        private final List<AreaRecord> records;
        private final int wheelIndex;

        IdleListener(List<AreaRecord> records, int wheelIndex) {
            this.records = records;
            this.wheelIndex = wheelIndex;
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {
            // Each wheel adds one when it starts and removes one when it stops, so OK and cancel
            // work only after all three have stopped.
            scrolling++;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Floored at 0 so a finish without a matching start cannot make the count negative.
            scrolling = Math.max(0, scrolling - 1);
            AreaRecord record = itemAt(records, wheel);
            if (record != null) {
                // The adapter is chosen at finish time, because a refill may have replaced it
                // since the listener was made.
                AreaPickerAdapter adapter = wheelIndex == 0 ? provinceAdapter
                        : wheelIndex == 1 ? cityAdapter : countyAdapter;
                ActivityNavigator.highlightWheelItem(record.areaname, adapter);
            }
        }
    }
}
