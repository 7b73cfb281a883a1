/*
 * Lets the user pick one help-type record from a five-row wheel inside a full-width popup, then
 * passes the chosen record's typename and helptypeid to a listener. The constructor inflates the
 * picker layout, installs touch-outside and dismiss handling, and then calls initViews to bind the
 * wheel and buttons. selectHelpType dims the host activity's window to 0.7 alpha and moves the
 * wheel to a given id. The dismiss listener restores alpha 1. The idle flag is cleared and set
 * again by the two wheel callbacks, and OK and Cancel do nothing while it is false.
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
import com.evsania.industloan.activity.adapter.HelpTypePickerAdapter;
import com.evsania.industloan.dao.HelpTypeRecord;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.b;
import kankan.wheel.widget.d;

public class HelpTypePickerPopup extends PopupWindow implements View.OnClickListener{


    private WheelView wheelView;

    private View contentView;
    private Activity activity;
    private List<HelpTypeRecord> records;
    private WindowManager.LayoutParams layoutParams;
    private OnHelpTypeSelectedListener listener;
    private HelpTypePickerAdapter helpTypeAdapter;

    /**
     * False between the two wheel callbacks registered in initViews; while false, onClick ignores
     * both buttons, so neither acts until the second callback has run.
     */
    private boolean idle =true;

    public HelpTypePickerPopup(Activity activity, List<HelpTypeRecord> records){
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

        // Translucent black (alpha 0xb0) backdrop behind the picker panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger above the top edge of pop_layout closes the popup. For example,
                // with pop_layout at top 600 px, a release at y 400 dismisses and a release at y
                // 700 does not. Returning true consumes every touch that reaches the root view.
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
                // Undoes the dimming applied in selectHelpType by resetting the host window alpha
                // to 1, after calling ActivityUtil.hideSoftInput for the host activity.
                ActivityUtil.hideSoftInput(HelpTypePickerPopup.this.activity);
                layoutParams = HelpTypePickerPopup.this.activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                HelpTypePickerPopup.this.activity.getWindow().setAttributes(layoutParams);
            }
        });

        initViews();
    }

    public void setListener(OnHelpTypeSelectedListener listener) {
        this.listener = listener;
    }

    void initViews(){
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

        wheelView= (WheelView) contentView.findViewById(R.id.picker_bank_wheel);

        wheelView.setVisibleItems(5);
        helpTypeAdapter=new HelpTypePickerAdapter(activity,records,0,16,16);
        wheelView.setViewAdapter(helpTypeAdapter);
        wheelView.setCurrentItem(0);
        wheelView.a(new b() {
            @Override
            public void a(WheelView wheelView, int i, int i1) {
            }
        });
        wheelView.a(new d() {
            @Override
            public void a(WheelView wheelView) {
                idle=false;
            }

            @Override
            public void b(WheelView wheelView) {
                // Passes the typename of the record at the wheel's current position, with the
                // adapter, to highlightWheelItem, then re-enables the buttons.
                ActivityNavigator.highlightWheelItem(records.get(wheelView.getCurrentItem()).typename, helpTypeAdapter);
                idle=true;
            }
        });
        TextView tv= (TextView) contentView.findViewById(R.id.picker_title);
        tv.setText(R.string.more_feed_back_pop_title);
    }

    /**
     * Dims the host window to 0.7 alpha, which is undone on dismiss, and positions the wheel on
     * the record whose helptypeid matches. A null or empty id, or one not found, selects index 0.
     */
    public void selectHelpType(String helptypeid){
        layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);
        int index=0;
        if(StringUtils.isNotEmpty(helptypeid)){
            index= indexOfHelpType(helptypeid);
        }
        helpTypeAdapter.b(16);
        helpTypeAdapter.c(index);
        wheelView.setCurrentItem(index);
    }

    /**
     * Linear scan by helptypeid that falls back to 0 rather than -1, so an unknown id selects the
     * first record. The caller only passes a non-empty id.
     */
    private int indexOfHelpType(String helptypeid) {
        for(int i=0;i<records.size();i++){
            if(helptypeid.equals(records.get(i).helptypeid)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Reads both fields from the record at the wheel's current index. records must be
                // non-empty and a listener must be set before OK is tapped, since neither is
                // checked here.
                if(this.idle){
                    String typename=records.get(wheelView.getCurrentItem()).typename;
                    String helptypeid =records.get(wheelView.getCurrentItem()).helptypeid;
                    listener.onSelected(typename,helptypeid);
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
     * Receives the selected record's typename first, then its helptypeid.
     */
    public interface OnHelpTypeSelectedListener {
        public void onSelected(String psersonName,String helpTypeId);
    }
}
