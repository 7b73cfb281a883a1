/*
 * Lets the user pick one MenuOptionInfo from a five-row wheel in a full-width popup and reports
 * the chosen option's code, name and orderNo to a listener. The constructor inflates the picker
 * layout, wires touch-outside and dismiss handling, and then initViews binds the buttons, the
 * title and the wheel with the inner MenuOptionAdapter. setTitle, selectByName and selectIndex
 * each dim the host window to 0.7 alpha, which the dismiss listener resets to 1. The idle flag
 * keeps OK and Cancel inactive between the two wheel callbacks.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.model.MenuOptionInfo;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.d;

public class MenuOptionPickerPopup extends PopupWindow implements View.OnClickListener{


    private WheelView wheelView;

    private View contentView;
    private Activity activity;
    private List<MenuOptionInfo> records;
    private WindowManager.LayoutParams layoutParams;
    private OnMenuOptionSelectedListener listener;
    private MenuOptionAdapter menuAdapter;
    private TextView titleView;

    /**
     * Cleared by the first wheel callback and set again by the second; onClick ignores both
     * buttons while it is false.
     */
    private boolean idle =true;

    public MenuOptionPickerPopup(Activity activity, List<MenuOptionInfo> records){
        super(activity);
        this.activity=activity;
        this.records=records;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_bank_picker,  null);

        this.setContentView(this.contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        this.setAnimationStyle(R.style.dialog_enter_exit_style);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger above the top of pop_layout closes the popup. For example, with
                // pop_layout at top 500 px, a release at y 300 dismisses and a release at y 520
                // does not. All touches that reach the root view are consumed.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity to the host window after the dimming done by setTitle or
                // selectIndex, after calling ActivityUtil.hideSoftInput.
                ActivityUtil.hideSoftInput(MenuOptionPickerPopup.this.activity);
                layoutParams = MenuOptionPickerPopup.this.activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                MenuOptionPickerPopup.this.activity.getWindow().setAttributes(layoutParams);
            }
        });

        initViews();
    }

    public void setListener(OnMenuOptionSelectedListener listener) {
        this.listener = listener;
    }

    void initViews(){
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
        wheelView= (WheelView) contentView.findViewById(R.id.picker_bank_wheel);

        wheelView.setVisibleItems(5);
        menuAdapter=new MenuOptionAdapter(activity,records,0,16,16);
        wheelView.setViewAdapter(menuAdapter);
        wheelView.setCurrentItem(0);

        wheelView.a(new d() {
            @Override
            public void a(WheelView wheelView) {
                idle=false;
            }

            @Override
            public void b(WheelView wheelView) {
                // Hands the current option's name and the adapter to highlightWheelItem, then
                // re-enables the buttons.
                ActivityNavigator.highlightWheelItem(records.get(wheelView.getCurrentItem()).name, menuAdapter);
                idle=true;
            }
        });

    }

    /**
     * Dims the host window even when the title is null or empty; in that case the layout's title
     * text stays.
     */
    public void setTitle(String title){
        layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);

        if(titleView != null && !StringUtils.isEmpty(title)){
            titleView.setText(title);
        }

    }
    public void selectByName(String selectedName){
        // An empty or unmatched name selects index 0.
        selectIndex(indexOfName(selectedName));
    }
    /**
     * idx must lie within records, since it goes to the adapter and the wheel without a check.
     */
    public void selectIndex(int idx){
        layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);
        menuAdapter.c(idx);
        wheelView.setCurrentItem(idx);
    }

    /**
     * Linear match on name where the first hit wins, so duplicate names always resolve to the
     * earliest entry.
     */
    int indexOfName(String selectedName) {
        if(StringUtils.isEmpty(selectedName)){
            return 0;
        }
        for(int i=0;i<records.size();i++){
            if(selectedName.equals(records.get(i).name)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Reads code, name and orderNo from the record at the wheel's current index; a
                // listener must be set beforehand, since it is not checked.
                if(this.idle){
                    String name=records.get(wheelView.getCurrentItem()).name;
                    String code = records.get(wheelView.getCurrentItem()).code;
                    int orderNo = records.get(wheelView.getCurrentItem()).orderNo;
                    listener.onSelected(code,name,orderNo);
                    dismiss();
                }
                break;
            case R.id.picker_cancel:
               if(this.idle){
                    dismiss();
               }
                break;
        }
    }

    /**
     * Wheel adapter over the option list using the item_text_picker row layout. Its count is the
     * list size, and each row's text is the option's name.
     */
    private class MenuOptionAdapter extends kankan.wheel.widget.a.b {
        private List<MenuOptionInfo> items;
        public MenuOptionAdapter(Context context, List<MenuOptionInfo> items, int minValue, int maxValue, int defaultValue) {
            super(context, R.layout.item_text_picker, 0, minValue, maxValue, defaultValue);
            this.items=items;
            d(R.id.tv_picker_val);
        }
        @Override
        public View a(int index, View cachedView, ViewGroup parent) {
            return super.a(index, cachedView, parent);
        }

        @Override
        public int a() {
            return items.size();
        }

        @Override
        protected CharSequence a(int i) {
            String text = items.get(i).name;
            // A null name renders as an empty row instead of failing.
            return text == null ? "" : text;
        }

    }

    /**
     * Arguments arrive as code first, then name, then orderNo.
     */
    public interface OnMenuOptionSelectedListener {
        public void onSelected(String code,String name,int orderNo);
    }
}
