/*
 * Shows a bottom popup with a province wheel and a linked city wheel, and reports the chosen
 * province and city to a listener. Both lists are kept by reference and changed in place.
 * loadCities clears the city list and refills it from the AreaRecord table. promoteProvince and
 * promoteCity move a record to index 0 and select it. Turning the province wheel reloads the
 * cities and builds a new city adapter. selectArea dims the window and places both wheels, using
 * either the codes passed in or the stored GPS_AD_CODE; firstLoad separates the first call from
 * later ones. OK and cancel are ignored unless both wheels are idle.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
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
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.LocalRecordStore;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 地区选择popuWindow
 * 创建时填入省份列表
 * 调用selectArea,传入默认选择项重
 * 页面初始化选择框时调用loadCities传入省份统一编号,加载该省份的城市集合
 */
public class CityPickerDialog extends PopupWindow implements View.OnClickListener {

    //省份wheel
    private WheelView provinceWheel;
    //省份adapter
    private AreaPickerAdapter provinceAdapter;
    //城市wheel
    private WheelView cityWheel;
    //滚动停止监听
    private boolean provinceIdle = true;
    /**
     * Together with provinceIdle, gates onClick so that presses during a scroll are ignored.
     */
    private boolean cityIdle = true;
    //城市adapter
    private AreaPickerAdapter cityAdapter;
    //选择结果监听
    private OnAreaSelectedListener listener;
    //view中的省份集合， 构造函数传入
    private List<AreaRecord> provinces;
    //view中的城市集合
    private List<AreaRecord> cities;
    /**
     * Holds the activity's window attributes while the popup dims and restores the window.
     */
    private WindowManager.LayoutParams windowParams;
    private View contentView;
    private Activity activity;
    //选中的初始城市
    private String provinceCode = null;
    //选中的初始城市
    private String cityCode = null;
    //是否是第一次加载
    private boolean firstLoad = true;
    /**
     * Kept so that setTitleText can replace the default title.
     */
    private TextView titleView;

    //城市选择结果监听接口
    public interface OnAreaSelectedListener {
        /**
         * The city code and name are empty strings when the city list is empty at the time OK is
         * pressed.
         */
        void onAreaSelected(String provinceId, String province, String cityId, String city);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's lists are changed by this dialog: cities is cleared and refilled, and both
     * lists are reordered when an item is promoted.
     */
    public CityPickerDialog(Activity activity, List<AreaRecord> provinces, List<AreaRecord> cities) {
        super(activity);
        this.activity = activity;
        this.provinces = provinces;
        this.cities = cities;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_city_picker, null);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of pop_layout dismisses the popup. Every touch is
                // consumed, so none pass through to views below.
                View popView = contentView.findViewById(R.id.pop_layout);
                int height = popView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // Hides the soft keyboard and sets the window alpha back to 1, undoing selectArea.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ActivityUtil.hideSoftInput(CityPickerDialog.this.activity);
                windowParams = CityPickerDialog.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1f;
                CityPickerDialog.this.activity.getWindow().setAttributes(windowParams);
            }
        });
        initTitleViews();
        initWheels();
    }


    /**
     * Routes OK and cancel to onClick and sets the default title text.
     */
    void initTitleViews() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) this.contentView.findViewById(R.id.picker_title);
        titleView.setText(R.string.bank_bind_dialog_city_title);
    }

    /**
     * The province change listener uses cityWheel, which is assigned further down. It is
     * registered after the province wheel's first setCurrentItem(0), so it cannot run before
     * cityWheel exists.
     */
    private void initWheels() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.picker_province_wheel);
        provinceAdapter = new AreaPickerAdapter(activity, provinces, 0, 16, 16);
        setupWheel(provinceWheel, provinceAdapter, 0);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Looks up the province at the wheel's current position and reloads the shared
                // cities list for it.
                String provinceCode = provinces.get(wheel.getCurrentItem()).areacode;
                loadCities(provinceCode);

                // A fresh adapter is built over the refilled list. setupWheel below attaches it to
                // the city wheel.
                cityAdapter = new AreaPickerAdapter(activity, cities, 0, 16, 16);

                // Runs only during the first selectArea call, before firstLoad is cleared. The
                // city index comes from the provinceCode field, which getInitialSelection sets to
                // the located record's areacode. If that field is empty, the index comes from the
                // cityCode stored by selectArea. That city is then moved to the front.
                if (firstLoad) {
                    //加载城市数据
                    int cityIndex = 0;
                    if (!StringUtils.isEmpty(CityPickerDialog.this.provinceCode)) {
                        cityIndex = indexOfCity(CityPickerDialog.this.provinceCode);
                    } else {
                        if (!StringUtils.isEmpty(cityCode)) {
                            cityIndex = indexOfCity(cityCode);
                        }
                    }
                    promoteCity(cityIndex);
                }
                // Attaches the new adapter and selects item 0. On first load this is the promoted
                // city; otherwise it is the first city loaded for the province.
                setupWheel(cityWheel, cityAdapter, 0);
            }
        });

        // Tracks scrolling on the province wheel for onClick, and highlights the province the
        // wheel settles on.
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                provinceIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                ActivityNavigator.highlightWheelItem(provinces.get(wheel.getCurrentItem()).areaname, provinceAdapter);
                provinceIdle = true;
            }
        });


        // Starts with the cities list passed to the constructor, until a province change replaces
        // the adapter.
        cityWheel = (WheelView) contentView.findViewById(R.id.picker_city_wheel);
        cityAdapter = new AreaPickerAdapter(activity, cities, 0, 16, 16);
        setupWheel(cityWheel, cityAdapter, 0);
        // Does nothing; the city is read from the wheel only when OK is pressed.
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        // Tracks scrolling on the city wheel for onClick, and highlights the city the wheel
        // settles on.
        cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                cityIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                ActivityNavigator.highlightWheelItem(cities.get(wheel.getCurrentItem()).areaname, cityAdapter);
                cityIdle = true;
            }
        });
    }

    /**
     * Attaches the adapter, shows five rows and selects the given item. Replacing the adapter is
     * what makes the wheel show a reloaded list.
     */
    private void setupWheel(WheelView wheel, AreaPickerAdapter adapter, int currentItem) {
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentItem);
    }

    /**
     * @param areaCode 根据省份areacode加载城市
     */
    public void loadCities(String areaCode) {
        // Empties and refills the same list object, so adapters built over cities see the new
        // data. A query with no results leaves the list empty.
        if (cities != null) {
            cities.clear();
        }
        // Selects level-2 area records whose parentcode equals the given province code; the level
        // is passed as the string "2".
        List<AreaRecord> queryCities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2), areaCode);
        cities.addAll(queryCities);
    }

    /**
     * 选择城市
     * @param parentId 省份id,也可为城市上级id
     * 如果城市id存在, 则加载城市列表,设置城市,parentId不能为空
     * 不存在,直接选择城市,不会加载城市列表
     */
    public void selectArea(String parentId, String areaId) {

        //窗口遮光
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);

        // Both indexes default to 0, meaning the first province and the first city.
        int provinceIndex = 0, cityIndex = 0;

        //如果不存在城市id,搜索定位
        if (StringUtils.isEmpty(areaId)) {
            // With no city code, the position comes from the stored GPS area code; see
            // getInitialSelection.
            int[] autoPositions = getInitialSelection();
            provinceIndex = autoPositions[0];
            cityIndex = autoPositions[1];
        } else {
            //城市id存在
            cityCode = areaId;
            provinceIndex = indexOfProvince(parentId);
            cityIndex = indexOfCity(areaId);
        }
        // The current cities list is searched, so the index is only correct if that list already
        // holds this city's siblings.
        provinceAdapter.setTextSize(16);
        cityAdapter.setTextSize(16);

        // The wheel is moved to provinceIndex, and then promoteProvince moves that province to
        // index 0 and selects item 0. For example, with provinceIndex 4 the wheel goes from 0 to 4
        // and then back to 0. Each move fires the change listener, and both times the same
        // province is read, so its cities are loaded.
        provinceAdapter.setCurrentIndex(provinceIndex);
        provinceWheel.setCurrentItem(provinceIndex);
        promoteProvince(provinceIndex);

        if (firstLoad) {
            //首次加载，省份更换城市列表会更改定位，第一次不需要执行城市提前
            if (provinceIndex == 0) {
                // The province wheel stays at item 0, so the province-change listener does not run.
                loadCities(provinces.get(0).areacode);
                // Builds an adapter over the cities just loaded for province 0, promotes the
                // remembered city, and attaches the adapter at item 0.
                cityAdapter = new AreaPickerAdapter(activity, cities, 0, 16, 16);
                promoteCity(indexOfCity(StringUtils.isEmpty(provinceCode) ? cityCode : provinceCode));
                setupWheel(cityWheel, cityAdapter, 0);
            }
            // Later calls take the else branch, because the province listener no longer promotes a
            // city once this flag is false.
            firstLoad = false;
        } else {
            // The province listener no longer promotes a city after the first call, so the target
            // city is moved to the front here. It comes from the GPS lookup or from
            // indexOfCity(areaId).
            promoteCity(StringUtils.isEmpty(areaId) ? getInitialSelection()[1] : indexOfCity(areaId));
        }
    }

    /**
     * 城市提前
     */
    private void promoteCity(int cityIndex) {
        // cityIndex must be within cities. For example, index 3 in [a,b,c,d] gives [d,a,b,c] with
        // item 0 selected. An empty cities list is left as is.
        if (cities.isEmpty()) return;
        AreaRecord city = cities.get(cityIndex);
        cities.remove(cityIndex);
        cities.add(0, city);
        // Keeps the adapter's highlight and the wheel's selection both on the promoted row.
        cityAdapter.setCurrentIndex(0);
        cityWheel.setCurrentItem(0);
    }

    /**
     * 省份提前
     */
    private void promoteProvince(int provinceIndex) {
        // Rotates the chosen province to the front; for example, index 2 in [p0,p1,p2] gives
        // [p2,p0,p1]. Setting the wheel to 0 afterwards can fire the province change listener.
        if (provinces != null) {
            AreaRecord province = provinces.get(provinceIndex);
            provinces.remove(provinceIndex);
            provinces.add(0, province);
            provinceAdapter.setCurrentIndex(0);
            provinceWheel.setCurrentItem(0);
        }
    }

    /**
     * Returns 0 for an empty code or a code that is not found, and the first index on duplicates.
     */
    private int indexOfProvince(String areaId) {
        if(StringUtils.isEmpty(areaId)) return 0;
        for (int i = 0; i < provinces.size(); i++) {
            if (areaId.equals(provinces.get(i).areacode)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Searches whatever the cities list holds at the moment of the call. It returns 0 for an empty
     * code or a code that is not found.
     */
    private int indexOfCity(String areaId) {
        if(StringUtils.isEmpty(areaId)) return 0;
        for (int i = 0; i < cities.size(); i++) {
            if (areaId.equals(cities.get(i).areacode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Finds the wheel positions from the GPS_AD_CODE preference. That code is mapped through
     * LocalRecordStore.getAreaParentCode, and the record with the resulting code is fetched. The
     * province position comes from that record's parentcode, and the city position from its own
     * areacode in the current cities list. If any step yields nothing, both positions stay 0. On
     * first load it also stores the record's areacode in provinceCode, which the province listener
     * and the firstLoad branch of selectArea then use.
     */
    private int[] getInitialSelection() {
        int provincePosition = 0, cityPosition = 0;
        String adCode = PreferenceStore.getString("GPS_AD_CODE");
        if (!StringUtils.isEmpty(adCode)) {
            String cityAreaCode = LocalRecordStore.getAreaParentCode(adCode);
            if (!StringUtils.isEmpty(cityAreaCode)) {
                // 查询城市的记录
                AreaRecord areaRecord = LocalRecordStore.findAreaByCode(cityAreaCode);
                if (areaRecord != null) {
                    // 找到省的位置
                    provincePosition = indexOfProvince(areaRecord.parentcode);
                    if (firstLoad) {
                        provinceCode = areaRecord.areacode;
                    }
                    // 找到县城的位置
                    cityPosition = indexOfCity(areaRecord.areacode);
                }
            }
        }
        return new int[]{provincePosition, cityPosition};
    }

    /**
     * An empty or null text keeps the current title.
     */
    public void setTitleText(String text) {
        if (!StringUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picker_cancel:
                // Cancel is ignored while either wheel is scrolling.
                if (cityIdle && provinceIdle) {
                    this.dismiss();
                }
                break;
            case R.id.picker_ok:
                if (cityIdle && provinceIdle) {
                    // Both wheels have been promoted to item 0 at setup, but after scrolling the
                    // current items are read at click time.
                    String provinceCode = provinces.get(provinceWheel.getCurrentItem()).areacode;
                    String province = provinces.get(provinceWheel.getCurrentItem()).areaname;
                    String cityId = "";
                    String city = "";
                    // An empty city list sends empty strings for the city instead of reading from
                    // the list.
                    if (cities != null && cities.size() > 0) {
                        cityId = cities.get(cityWheel.getCurrentItem()).areacode;
                        city = cities.get(cityWheel.getCurrentItem()).areaname;
                    }
                    listener.onAreaSelected(provinceCode, province, cityId, city);
                    this.dismiss();
                }
                break;
        }
    }
}
