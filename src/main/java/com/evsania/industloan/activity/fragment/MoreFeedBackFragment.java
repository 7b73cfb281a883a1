/*
 * Builds a feedback screen where the user picks a help type, writes feedback and an optional
 * contact, and submits it. Help types are read from the local HelpTypeRecord table and shown two
 * ways: as a grid of tags, three per row, and through a bottom popup picker. Both write the same
 * selectedTypeId, so whichever was used last decides what is sent. The root view is inflated once
 * and cached, and on that first pass views are bound, listeners attached and tags built, in that
 * order, since tag building needs tagLayout. Submission goes through the presenter, and its
 * outcome arrives asynchronously in handleMessage4.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.dao.HelpTypeRecord;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.view.HelpTypePickerPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 */
public class MoreFeedBackFragment extends BasicFragment implements OnClickListener {
    private Activity activity;
    private View rootView;
    private EditText feedBackInput, contactInput;
    private LinearLayout tagLayout;
    private TextView feedBackTypeView;
    /**
     * Index into tagViews of the highlighted tag; -1 until the first selectTag call, so there is
     * nothing to un-highlight then.
     */
    private int selectedTagIndex = -1;
    private List<HelpTypeRecord> helpTypes;
    /**
     * Help type id sent with the feedback, written by loadHelpTypes, tag clicks and the popup
     * listener; it stays unset when no help types exist, which blocks submission.
     */
    private String selectedTypeId;
    /**
     * Tags in creation order, invisible padding tags included, so a tag's position here equals its
     * grid index.
     */
    private List<TextView> tagViews = new ArrayList<TextView>();
    /**
     * Created on first use and reused afterwards.
     */
    private HelpTypePickerPopup typePopup;

    private LoanRequestApi presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused across onCreateView calls, so view binding and
        // tag creation run only the first time.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_more_feed_back, null);
            redirectToLogin();
            initListeners();
            loadHelpTypes();
        } else {
            // A reused root view may still be attached to its previous container, and a view can
            // have only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    protected void initView() {
        // Presenter used by submitFeedBack; it must be set before a submission is made.
        presenter = ModuleRegistry.get(LoanRequestApi.class);
    }

    /**
     * Binds the inputs, type label and tag container, and registers the submit button;
     * initListeners and loadHelpTypes rely on these fields being set first.
     */
    private void redirectToLogin() {
        feedBackInput = (EditText) rootView.findViewById(R.id.et_more_feed_back);
        contactInput = (EditText) rootView.findViewById(R.id.et_more_feed_contact_way);
        rootView.findViewById(R.id.tv_more_feed_back).setOnClickListener(this);
        feedBackTypeView = (TextView) rootView.findViewById(R.id.tv_feed_back_type);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.layout_tag);
    }

    private void initListeners() {
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.more_feed_back);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        feedBackTypeView.setOnClickListener(this);
    }


    private void loadHelpTypes() {
        helpTypes = new ArrayList<>();
        // When the table is empty nothing is built and selectedTypeId stays unset, so
        // submitFeedBack shows the type prompt.
        List<HelpTypeRecord> dbHelpTypes = HelpTypeRecord.listAll(HelpTypeRecord.class);
        if (dbHelpTypes.size() > 0) {
            helpTypes.addAll(dbHelpTypes);
            // The first type is preselected to match the selectTag(0) call below.
            selectedTypeId = helpTypes.get(0).helptypeid;
            // 创建标签
            int liTag = 0;
            // Rows needed for three tags per row, rounded up: 7 types give 7/3 + 1 = 3 rows, that
            // is 9 slots with 2 padding tags.
            liTag = helpTypes.size() % 3 == 0 ? helpTypes.size() / 3 : (helpTypes.size() / 3) + 1;
            for (int i = 0; i < liTag; i++) {
                LinearLayout rowLayout = new LinearLayout(activity);
                for (int j = 0; j < 3; j++) {
                    // Flat position of the cell; slots past the last type get an empty, invisible
                    // tag so each row keeps three equal-weight cells.
                    final int tIndex = i * 3 + j;
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                            DisplayUtils.dpToPx(activity, 80),
                            DisplayUtils.dpToPx(activity, 36));
                    flp.weight = 1;
                    flp.setMargins(0, 0, 0, DisplayUtils.dpToPx(activity, 8));
                    if (tIndex >= helpTypes.size()) {
                        rowLayout.addView(createTagView("", tIndex), flp);
                    } else {
                        rowLayout.addView(createTagView(helpTypes.get(tIndex).typename, tIndex), flp);
                    }
                }
                tagLayout.addView(rowLayout);
            }
            // Works only because tagViews was filled by the loop above.
            selectTag(0);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back:
                trackEvent("LZ_click14_003");
                activity.finish();
                break;
            case R.id.tv_feed_back_type:// 切换问题类型
                ActivityUtil.hideSoftInput(activity);
                showTypePopup();
                break;
            case R.id.tv_more_feed_back:// 提交反馈
                trackEvent("LZ_click14_002");
                submitFeedBack();
                break;
        }
    }

    /**
     * Inflates one tag cell, stores its grid index as the view tag, and attaches a click listener
     * that highlights the cell, selects its help type and sends a tracking event with the tag text
     * as btnName.
     */
    private View createTagView(final String tag, final int index) {
        View view = View.inflate(getContext(), R.layout.view_tag_list, null);
        TextView tagView = (TextView) view.findViewById(R.id.lbl_tag);
        tagView.setText(tag);
        tagView.setOnClickListener(this);
        tagView.setTag(index);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(index);
                // index is in range for helpTypes here, because the only tags beyond the list are
                // invisible padding tags, which receive no clicks.
                selectedTypeId = helpTypes.get(index).helptypeid;

                JSONObject jsonObject = new JSONObject();
                try {
                    // putOpt skips a null value, and the exception is only logged, so the tracking
                    // call still runs.
                    jsonObject.putOpt("btnName", tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("currEventParams", jsonObject.toString());
                trackEventWithParams("LZ_click14_001", map);
            }
        });

        // Padding cells keep their space in the row but are not shown.
        if (StringUtils.isEmpty(tag)) {
            tagView.setVisibility(View.INVISIBLE);
        }
        tagViews.add(tagView);
        return view;
    }

    /**
     * Restores the previous tag to the grey outline style if its index is in range, then gives the
     * new tag the white-on-red style. Reselecting the current index does nothing, and with no tags
     * even selectedTagIndex stays unchanged.
     */
    private void selectTag(int index) {
        if (selectedTagIndex == index) {
            return;
        }
        if (tagViews.size() > 0) {
            if (selectedTagIndex >= 0 && selectedTagIndex < tagViews.size()) {
                tagViews.get(selectedTagIndex).setTextColor(getResources().getColor(R.color.color_999999));
                tagViews.get(selectedTagIndex).setBackgroundResource(R.drawable.square_frame_e6e6e6_r100);
            }
            selectedTagIndex = index;
            tagViews.get(selectedTagIndex).setTextColor(getResources().getColor(R.color.white));
            tagViews.get(selectedTagIndex).setBackgroundResource(R.drawable.fillet_square_ff4251_r24);
        }
    }

    // 展示问题类别
    private void showTypePopup() {
        // The popup keeps the helpTypes list it was built with. Its listener overwrites
        // selectedTypeId and shows the chosen name in the type label, leaving the tag highlight as
        // it is.
        if (typePopup == null) {
            typePopup = new HelpTypePickerPopup(activity, helpTypes);
            typePopup.setListener(new HelpTypePickerPopup.OnHelpTypeSelectedListener() {
                @Override
                public void onSelected(String item, String id) {
                    selectedTypeId = id;
                    feedBackTypeView.setTextColor(Color.parseColor("#333333"));
                    feedBackTypeView.setText(item);
                }
            });
        }
        // Marks the current id in the picker each time it opens, so a choice made through the tags
        // also shows there.
        typePopup.selectHelpType(selectedTypeId);
        typePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 提交反馈
     */
    private void submitFeedBack() {
        String content = feedBackInput.getText().toString().trim();
        // The type is checked before the content, so when both are missing only the type prompt
        // appears.
        if (StringUtils.isEmpty(selectedTypeId)) {
            showToastRes(R.string.more_feed_back_type);
            return;
        }
        if (SignUtil.isEmptyObject(content)) {
            showToastRes(R.string.more_feed_back_message_null);
            feedBackInput.requestFocus();
            return;
        }
        // The contact is optional and may be sent empty.
        String contact = contactInput.getText().toString().trim();
        // Nothing is handled here; the response arrives later in handleMessage4.
        presenter.submitFeedback(content, contact, selectedTypeId);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Responses are told apart by msg.what. This code carries a DynaCommonResult: retcode 200
        // shows success and closes the screen, and any other retcode shows the server message and
        // keeps the input.
        if (msg.what == 268435471) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToastRes(R.string.more_feed_back_commit_success);
                activity.finish();
            }
        } else if (msg.what == 268435472) {
            // This code shows a generic failure toast and leaves the form unchanged.
            showToastRes(R.string.more_feed_back_commit_failed);
        }
    }
}
