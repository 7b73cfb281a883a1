/*
 * Shows the newest stored notice at most once per calendar day. The constructors call initView,
 * which inflates the layout, wires the click listeners and calls showNoticeIfNeeded. That method
 * compares today's date with the date saved in PreferenceStore, and on a new day with at least one
 * NoticeRecord it fills the scrolling text, stores the record's url, opens a TipDialog and saves
 * today's date. The view then sets itself GONE on every path. Tapping the text, or the dialog's OK
 * button, opens WebActivity when url is not empty.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.dao.NoticeRecord;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeMarqueeView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for starting WebActivity and building the dialog.
     */
    private Context context;
    private TipDialog dialog;
    private TextView contentView;
    /**
     * Set only when a notice is shown; otherwise it stays null and taps on the text do nothing.
     */
    private String url;


    public NoticeMarqueeView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    void initView(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_notice_marquee, this);
        contentView = (TextView) findViewById(R.id.tv_notice_content);
        contentView.setOnClickListener(this);
        findViewById(R.id.iv_notice_close).setOnClickListener(this);

        showNoticeIfNeeded();
    }

    // Shows the latest notice at most once per day.
    void showNoticeIfNeeded() {
        String lastTime = PreferenceStore.getString("is_show_notice_view_time", "");
        // Compared at day granularity in the default time zone; a second construction on the same
        // day finds equal strings and skips the notice.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sd.format(new Date());
        if (!lastTime.equals(nowTime)) {
            List<NoticeRecord> recList = NoticeRecord.listAll(NoticeRecord.class);
            // Only the first record is used; with no records the date is not saved, so the next
            // construction checks again.
            if (recList != null && recList.size() > 0) {
                NoticeRecord rec = recList.get(0);
                contentView.setText(rec.summary);
                setTextMarquee(contentView);
                url = rec.url;
                showNoticeDialog(rec.summary, rec.url);
                PreferenceStore.put("is_show_notice_view_time", nowTime);
            }
        }
        // Set GONE on every path, including after a notice was shown, so the dialog is what the
        // user sees.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_notice_content:
                // The page opens with the title "公告", and only when a url was stored.
                if (StringUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "公告");
                    context.startActivity(intent);
                }
                break;
        }
    }


    private void showNoticeDialog(String noticeInfo, final String url) {
        // Each call builds a new dialog and replaces the field, so dismissDialog reaches only the
        // latest one.
        dialog = new TipDialog(context);
        // Back presses and outside touches cannot close it, so the buttons are the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(noticeInfo);
        String s = StringUtils.isEmpty(url) ? context.getString(R.string.dialog_btn_i_know)
                : getContext().getString(R.string.dialog_btn_i_see);
        // OK always dismisses, and opens WebActivity with url only when url is not empty; its
        // label depends on whether url is empty.
        dialog.setOkButton(s, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (StringUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "橙子速借");
                    context.startActivity(intent);
                }
            }
        });
        // A cancel button is added only when there is a page to decline; otherwise OK is the only
        // button.
        if (StringUtils.isNotEmpty(url)) {
            dialog.setCancelButton(context.getString(R.string.base_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if(!dialog.isShowing()) dialog.show();
    }

    void setTextMarquee(TextView text) {
        if (text != null) {
            // The marquee scrolls only on a single line and while the view is selected, so all
            // three calls are needed together.
            text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text.setSingleLine(true);
            text.setSelected(true);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
        }
    }

    public void dismissDialog() {
        // Does nothing when no notice dialog was ever created.
        if (dialog!= null) dialog.dismiss();
    }
}
