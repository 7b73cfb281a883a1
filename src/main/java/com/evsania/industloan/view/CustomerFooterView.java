/*
 * Footer for an XRefreshView list that switches between a loading hint with spinner, a failure
 * text, a completion text and a hidden state, and collapses or expands its content area by setting
 * its height. The refresh library calls the overridden letter-named methods. b(boolean) is the
 * only one that changes contentVisible and the content height, and e reports that flag back.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.industloan.R;

/**
 * 列表通用底部View
 *
 */
public class CustomerFooterView extends LinearLayout implements com.andview.refreshview.a.a {

    private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintTextView;
    private RecyclerView recyclerView;

    private boolean contentVisible = false;// 标志位:底部View可见性

    public CustomerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomerFooterView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 设置RecyclerView
     * @param recyclerView
     */
    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    @Override
    public void a(XRefreshView xRefreshView) {
        if (recyclerView != null){
            // Runs only once setRecyclerView has supplied a list, and the boolean returned for
            // that list decides content visibility.
            b(com.andview.refreshview.c.b.a(recyclerView));
        }
    }

    @Override
    public void a() {
        hintTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void b() {
        hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Showing the loading state also expands the content.
        b(true);
    }

    @Override
    public void c() {
        hintTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(boolean success) {
        if(success){
            hintTextView.setText(R.string.pull_load_more_ongoing_text);
        }else{
            hintTextView.setText(R.string.xrefreshview_footer_hint_fail);
        }

        // Both outcomes keep the spinner visible.
        hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void d() {
        hintTextView.setText(R.string.xrefreshview_footer_hint_complete);

        hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // 延迟500毫秒后，显示底部内容
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                b(true);
            }
        }, 500);
    }

    @Override
    public void b(boolean visible) {
        contentVisible = visible;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Height 0 collapses the content without changing its View visibility, and WRAP_CONTENT
        // restores its natural height.
        lp.height = visible ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
        contentView.setLayoutParams(lp);
    }

    @Override
    public boolean e() {
        return contentVisible;
    }

    /**
     * FooterView初始化
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // params below apply to the footer itself.
        ViewGroup moreView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.layout_xrefreshview_footer, this);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xrefreshview_footer_content);
        progressBar = moreView.findViewById(R.id.pull_to_load_footer_progressbar);
        hintTextView = (TextView) moreView.findViewById(R.id.pull_to_load_footer_hint_textview);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the view has been measured.
        return getMeasuredHeight();
    }

}
