/*
 * Bottom dialog for walking a tree of borrow-info records, read from a local table one level at a
 * time, until the user picks a record that has no children. showLevel loads one level for a data
 * type. onSelect pushes the tapped record's name and code onto parallel stacks, then either shows
 * its children or, when it has none, reports the leaf's code and name to the listener and
 * dismisses. The back view pops both stacks and reloads the parent level. updateNavigation swaps
 * the title for the last chosen name whenever the depth is beyond level 1. Dismissing resets the
 * level to 0 and clears the names.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.RegisterBorrowInfoAdapter;
import com.evsania.industloan.dao.JFBorrowInfoRecord;

import java.util.ArrayList;

public class BorrowInfoDialog extends TrackedDialog implements View.OnClickListener, RegisterBorrowInfoAdapter.OnBorrowInfoSelectListener {

    private Context context;
    /**
     * Share of screen height given to the window; on a 2000px-tall display this gives 900px.
     */
    private float ratio = 0.45f;
    private ImageView cancelIcon;
    private View backView;
    private RecyclerView recyclerView;
    private RegisterBorrowInfoAdapter adapter;
    private TextView titleText;
    private TextView leftText;
    private int dataType;
    /**
     * Current depth. It is set from the tapped record's dataLevel plus 1, and is reset to 0 on
     * dismiss.
     */
    private int level = 0;
    private OnBorrowInfoSelectedListener listener;
    /**
     * Parallel stacks holding the code and name of each record chosen so far, one entry per level
     * walked; the back view pops both together.
     */
    private ArrayList<String> codes = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    public BorrowInfoDialog(@NonNull Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_register_borrow_info);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window w = getWindow();
        WindowManager.LayoutParams layoutParams = w.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * ratio);
        // Anchors the sheet to the bottom edge at full width.
        layoutParams.gravity = Gravity.BOTTOM;
        w.setAttributes(layoutParams);
        w.setWindowAnimations(R.style.dialog_enter_exit_style);

        bindViews();
        initAdapter();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                level = 0;
                names.clear();
            }
        });
    }

    private void bindViews()  {
        backView = findViewById(R.id.view_back);
        leftText = findViewById(R.id.tv_left);
        titleText = findViewById(R.id.tv_title);
        cancelIcon = findViewById(R.id.img_cancel);
        recyclerView = findViewById(R.id.recy_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        backView.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel:
                dismiss();
                break;

            case R.id.view_back:
                // Only depths beyond level 1 have a chosen parent to pop; at level 1, back does
                // nothing.
                if (level > 1) {
                    names.remove(names.size() - 1);
                    codes.remove(codes.size() - 1);
                    level--;
                    // Level 1 reloads with an empty parent code; otherwise the parent is the code
                    // now on top of the stack. For example, codes [A, B] at level 3 become [A] at
                    // level 2, and the children of A are reloaded.
                    showLevel(dataType, level, level == 1 ? "" : codes.get(codes.size() - 1));
                    updateNavigation();
                }
                break;
        }
    }

    private void initAdapter() {
        adapter = new RegisterBorrowInfoAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示当前级别的借款信息
     */
    public void showLevel(int type, int dataLevel, String parent) {
        // Kept so that onSelect and back navigation query the same type.
        dataType = type;
        ArrayList<JFBorrowInfoRecord> records = queryRecords(type, dataLevel, parent);
        adapter.setRecords(records);

        // Types below 1 skip the title, since type - 1 would be a negative array index; type 2
        // uses array element 1.
        if (type < 1) {
            return;
        }
        String[] typeArray = context.getResources().getStringArray(R.array.jf_loan_info_array);
        String title = typeArray[type - 1];

        titleText.setText(title);

        setLoading(false);
    }

    private void setLoading(boolean visible) {
    }

    /**
     * 在每一层的借款信息, 直接显示
     */
    public void showRecords(ArrayList<JFBorrowInfoRecord> items) {
        adapter.setRecords(items);
        setLoading(true);
    }

    private void updateNavigation() {
        // The left label shows the name chosen most recently.
        if (names.size() > 0) {
            leftText.setText(names.get(names.size() - 1));
        }
        titleText.setVisibility(level > 1 ? View.GONE : View.VISIBLE);
        backView.setVisibility(level > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelect(JFBorrowInfoRecord record) {
        // The depth follows the tapped record's own dataLevel, not the previous value of level.
        level = record.dataLevel + 1;
        names.add(record.name);
        codes.add(record.code);
        ArrayList<JFBorrowInfoRecord> next = queryRecords(dataType, level, record.code);
        // Children found means the user goes one level deeper; no children means the record is a
        // leaf and the selection ends.
        if (next.size() > 0) {
            showRecords(next);
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < names.size(); i++) {
                buffer.append(names.get(i));
            }
            // Reports the leaf's code together with its name, which is the last one pushed; the
            // listener must already be set.
            listener.onBorrowInfoSelected(record.code,  names.get(names.size() - 1));
            // Returns the level to the leaf's own depth before dismissing, and the dismiss
            // listener then resets it to 0.
            level--;
            dismiss();
        }
        // Runs in both branches, so the back view and title match the new depth.
        updateNavigation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    private ArrayList<JFBorrowInfoRecord> queryRecords(int type, int dataLevel, String parent) {
        // Matches on all three columns, with the numbers passed as strings for the ? placeholders.
        return (ArrayList<JFBorrowInfoRecord>) JFBorrowInfoRecord.find(JFBorrowInfoRecord.class, "dataType = ? and " +
                "dataLevel = ? and parentCode = ?", String.valueOf(type), String.valueOf(dataLevel), parent);
    }

    @Override
    String getTitleText() {
        return titleText.getText().toString();
    }
    
    public interface OnBorrowInfoSelectedListener {
        /**
         * 钩子, 选择到了最后一级
         */
        void onBorrowInfoSelected(String code, String name);
    }

    public void setListener(OnBorrowInfoSelectedListener listener) {
        this.listener = listener;
    }

}
