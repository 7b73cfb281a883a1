/*
 * A banner layout that inflates a rolling-text layout into itself and, during construction, copies
 * the content of every stored SystemMsgRecord into a tip list. When no records exist the container
 * is hidden. refreshTips hands that list to the RollingTextView, and updateMargin gives it a right
 * offset from a dimension resource. Records are read once, at construction, so later refreshTips
 * calls reuse the same list.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.SystemMsgRecord;
import com.evsania.industloan.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RollingRelativeLayout extends RelativeLayout {
    private Context context;
      private List<String> tips = new ArrayList<>();//滚动条消息

    private View container;
    private ImageView tagView;
    private RollingTextView tipView;

    public RollingRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public RollingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RollingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here; inflating with this as root attaches the children, so the
     * findViewById calls below find them.
     */
    void init(Context context){
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_rolling_text,this);
        container = findViewById(R.id.rl_rolling_container);
        tipView = (RollingTextView) findViewById(R.id.rtv_ad_msg);
        tagView = (ImageView) findViewById(R.id.iv_rolling_tag);
        loadMessages();
    }

    void loadMessages(){
        // Reads every stored record on the constructing thread.
        List<SystemMsgRecord> records = SystemMsgRecord.listAll(SystemMsgRecord.class);
        // The list is not cleared first, so calling this again would append every message a second
        // time.
        if(records != null && records.size() > 0){
            for (SystemMsgRecord r :
                    records) {
                tips.add(r.msgcontent);
            }
        }else{
            // Only the container is hidden; tips stays empty and refreshTips would still pass the
            // empty list on.
            container.setVisibility(GONE);
        }
    }

    public void refreshTips(){
        if(tipView != null){
            tipView.setTipList(tips);
        }
    }

    /**
     * Sets the tip view's right offset to the margin_15 dimension, resolved to pixels.
     */
    public void updateMargin(){
        if(tipView != null){
            int m = getResources().getDimensionPixelSize(R.dimen.margin_15);
            tipView.setRightOffset(m);
        }
    }
}
