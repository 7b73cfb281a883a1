/*
 * Draws a four-tab bottom bar, marks the selected tab by icon and text colour, shows a red dot per
 * tab from counters in DataCache, and reports clicks to the host activity through
 * TabSelectCallback. Tabs are numbered 1 to 4 in selectedTab and the callback, and indexed 0 to 3
 * in currentIndex, displayedIndex and the view arrays. selectTab maps the number to the index, and
 * updateTabStyle restyles only the previous and the new tab. Titles and icon URLs come from stored
 * TabRecord rows and are used only when there are exactly four; otherwise built-in strings and
 * mipmaps apply. The root view is inflated once and reused.
 */
package com.evsania.industloan.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsania.industloan.R;
import com.evsania.industloan.dao.TabRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.ui.BaseFragment;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment implements View.OnClickListener {

    private View homeTab, openBoxTab, limitTab, myTab;
    private Activity activity;
    private ArrayList<String> tabNames;
    private List<String> selectedIcons;
    private List<String> unselectedIcons;
    /**
     * Built-in icons per tab index, pressed for the selected tab and normal for the rest; they
     * also serve as Glide's placeholder and error images.
     */
    private int[] pressedIcons;
    private int[] normalIcons;
    private ImageView homeRedDot;
    private ImageView openRedDot;
    private ImageView limitRedDot;
    private ImageView meRedDot;
    private TabSelectCallback callback;
    /**
     * Index of the tab currently drawn as selected; it starts at 0 to match the tab that initViews
     * styles by hand.
     */
    private int displayedIndex;
    /**
     * Upper bound used to clamp both indices in updateTabStyle.
     */
    private int tabCount = 4;
    /**
     * True only when four selected and four unselected icon URLs were loaded; icons then come from
     * Glide instead of the views' selected state.
     */
    private boolean useRemoteIcons = false;
    /**
     * 1-based number of the selected tab, the value passed to TabSelectCallback.
     */
    private int selectedTab = 1;
    private View rootView;

    private TextView[] tabTexts = null;
    private ImageView[] tabIcons = null;

    /**
     * 0-based index matching selectedTab; getCurrentTab returns this, not the 1-based number.
     */
    private int currentIndex = 0;


    @Override
    protected void initView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls detach the kept root from its old parent so it can be
        // returned again.
        if (rootView == null) {
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab, null);
            initViews();
            loadTabs();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TabSelectCallback, otherwise attaching fails with an
        // IllegalThreadStateException.
        if (!(activity instanceof TabSelectCallback)) {
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TabSelectCallback接口!");
        }
        callback = (TabSelectCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onClick needs callback, so clicks after detach would find it null.
        callback = null;
    }

    private void initViews() {

        homeTab = rootView.findViewById(R.id.rl_home);
        openBoxTab = rootView.findViewById(R.id.rl_open_box);
        limitTab = rootView.findViewById(R.id.rl_limit);
        myTab = rootView.findViewById(R.id.rl_my);
        homeRedDot = (ImageView) rootView.findViewById(R.id.iv_home_red_dot);
        openRedDot = (ImageView) rootView.findViewById(R.id.iv_open_red_dot);
        limitRedDot = (ImageView) rootView.findViewById(R.id.iv_limit_red_dot);
        meRedDot = (ImageView) rootView.findViewById(R.id.iv_me_red_dot);

        homeTab.setOnClickListener(this);
        openBoxTab.setOnClickListener(this);
        limitTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        tabTexts = new TextView[4];
        tabTexts[0] = (TextView) rootView.findViewById(R.id.tv_home);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.tv_class);
        tabTexts[2] = (TextView) rootView.findViewById(R.id.tv_showcart);
        tabTexts[3] = (TextView) rootView.findViewById(R.id.tv_me);
        // Tab 0 is styled as selected by hand because displayedIndex and currentIndex both start
        // at 0. The selectTab call below, with selectedTab 1, maps to index 0 and updateTabStyle
        // returns early.
        tabTexts[0].setTextColor(ActivityNavigator.getColor(activity, R.color.color_333333));

        tabIcons = new ImageView[4];
        tabIcons[0] = (ImageView) rootView.findViewById(R.id.iv_home);
        tabIcons[1] = (ImageView) rootView.findViewById(R.id.iv_class);
        tabIcons[2] = (ImageView) rootView.findViewById(R.id.iv_showcart);
        tabIcons[3] = (ImageView) rootView.findViewById(R.id.iv_me);
        tabIcons[0].setSelected(true);

        selectTab(selectedTab);
    }

    void loadTabs() {

        tabNames = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        unselectedIcons = new ArrayList<>();

        normalIcons = new int[4];
        pressedIcons = new int[4];
        pressedIcons[0] = R.mipmap.ic_tab_home_pressed;
        pressedIcons[1] = R.mipmap.ic_tab_mh_pressed;
        pressedIcons[2] = R.mipmap.ic_tab_limit_pressed;
        pressedIcons[3] = R.mipmap.ic_tab_me_pressed;

        normalIcons[0] = R.mipmap.ic_tab_home_normal;
        normalIcons[1] = R.mipmap.ic_tab_mh_normal;
        normalIcons[2] = R.mipmap.ic_tab_limit_normal;
        normalIcons[3] = R.mipmap.ic_tab_me_normal;

        // Records are taken in stored order. Null records are skipped, but null names or URLs
        // inside a record are still added and count toward the four.
        List<TabRecord> all_local = TabRecord.listAll(TabRecord.class);
        if (all_local != null && all_local.size() > 0) {
            for (TabRecord tabRecord : all_local) {
                if (tabRecord != null) {
                    tabNames.add(tabRecord.name);
                    selectedIcons.add(tabRecord.icon_select);
                    unselectedIcons.add(tabRecord.icon_unselect);
                }
            }
        }
        // Remote icons need exactly four URLs in both lists; with three or five records the
        // built-in icons are used.
        if ((SignUtil.isNotNullOrEmpty(unselectedIcons) && unselectedIcons.size() == 4) && (SignUtil.isNotNullOrEmpty(selectedIcons) && selectedIcons.size() == 4)) {
            useRemoteIcons = true;
            loadTabIcons();
        } else {
            useRemoteIcons = false;
        }

        updateTabTitles();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRedDots();
    }

    public void refreshRedDots() {
        // A counter above zero shows its dot. Zero or negative hides it as INVISIBLE, keeping its
        // space, while a click hides it as GONE.
        int tabTopNum = DataCache.getInstance().getInt("tabTopNum");
        int tabRichNum = DataCache.getInstance().getInt("tabRichNum");
        int tabAmountNum = DataCache.getInstance().getInt("tabAmountNum");
        int tabMyNum = DataCache.getInstance().getInt("tabMyNum");
        if (tabTopNum > 0) {
            homeRedDot.setVisibility(View.VISIBLE);
        } else {
            homeRedDot.setVisibility(View.INVISIBLE);
        }
        if (tabRichNum > 0) {
            openRedDot.setVisibility(View.VISIBLE);
        } else {
            openRedDot.setVisibility(View.INVISIBLE);
        }
        if (tabAmountNum > 0) {
            limitRedDot.setVisibility(View.VISIBLE);
        } else {
            limitRedDot.setVisibility(View.INVISIBLE);
        }
        if (tabMyNum > 0) {
            meRedDot.setVisibility(View.VISIBLE);
        } else {
            meRedDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // tag becomes the DataCache key of the clicked tab's counter.
        String tag = "";
        int i = v.getId();
        if (i == R.id.rl_home) {
            // Clicking the already selected tab does nothing: no restyle, no callback and no
            // counter change.
            if (selectedTab == 1) return;
            selectedTab = 1;
            homeRedDot.setVisibility(View.GONE);
            tag = "tabTopNum";
        } else if (i == R.id.rl_open_box) {
            if (selectedTab == 2) return;
            selectedTab = 2;
            openRedDot.setVisibility(View.GONE);
            tag = "tabRichNum";
        } else if (i == R.id.rl_limit) {
            if (selectedTab == 3) return;
            selectedTab = 3;
            limitRedDot.setVisibility(View.GONE);
            tag = "tabAmountNum";
        } else if (i == R.id.rl_my) {
            if (selectedTab == 4) return;
            selectedTab = 4;
            meRedDot.setVisibility(View.GONE);
            tag = "tabMyNum";
        }
        // The tab is restyled first, then the activity is told, then the counter is cleared, so
        // the bus message carries the new selectedTab.
        selectTab(selectedTab);
        callback.onTabSelected(selectedTab);
        clearRedDotCount(tag);
    }

    /**
     * Restyles the previously displayed tab as unselected and the new one as selected, then
     * records the new index; nothing happens when the two are equal. Both indices are clamped to
     * tabCount - 1. Example: with displayedIndex 0 and currentIndex 2, tab 0 gets its unselected
     * URL (or loses the selected state) and color_999999, tab 2 gets its selected URL and
     * color_333333, and displayedIndex becomes 2.
     */
    private void updateTabStyle() {
        if (displayedIndex == currentIndex) return;

        int i = 0;
        if (displayedIndex > tabCount - 1) {
            i = tabCount - 1;
        } else {
            i = displayedIndex;
        }
        int j = 0;
        if (currentIndex > tabCount - 1) {
            j = tabCount - 1;
        } else {
            j = currentIndex;
        }
        if (useRemoteIcons) {
            Glide.with(activity).load(unselectedIcons.get(i)).
                    placeholder(normalIcons[i]).error(normalIcons[i]).into(tabIcons[i]);
            Glide.with(activity).load(selectedIcons.get(j)).
                    placeholder(pressedIcons[j]).error(pressedIcons[j]).into(tabIcons[j]);
        } else {
            tabIcons[i].setSelected(false);
            tabIcons[j].setSelected(true);
        }
        tabTexts[i].setTextColor(ActivityNavigator.getColor(activity, R.color.color_999999));
        tabTexts[j].setTextColor(ActivityNavigator.getColor(activity, R.color.color_333333));
        displayedIndex = currentIndex;
    }

    /**
     * Maps 1–4 to indices 0–3. Any other value is still stored in selectedTab but leaves
     * currentIndex, and so the styling, unchanged.
     */
    public void selectTab(int i) {
        selectedTab = i;
        switch (i) {
            case 1:
                currentIndex = 0;
                break;
            case 2:
                currentIndex = 1;
                break;
            case 3:
                currentIndex = 2;
                break;
            case 4:
                currentIndex = 3;
                break;
        }
        updateTabStyle();
    }

    /**
     * With exactly four names, each non-empty name replaces its tab's text and an empty one leaves
     * the text as it is. Any other count uses the four string resources.
     */
    public void updateTabTitles() {
        if (SignUtil.isNotNullOrEmpty(tabNames) && tabNames.size() == 4) {
            for (int i = 0; i < tabNames.size(); i++) {
                String tabName = tabNames.get(i);
                if (StringUtils.isNotEmpty(tabName)) {
                    tabTexts[i].setText(tabName);
                }
            }
        } else {
            tabTexts[0].setText(getString(R.string.tab_home_lable));
            tabTexts[1].setText(getString(R.string.tab_mh_lable));
            tabTexts[2].setText(getString(R.string.tab_limit_lable));
            tabTexts[3].setText(getString(R.string.tab_me_label));
        }
    }

    /**
     * First drawing of the remote icons: tab 0 gets its selected URL to match the initial
     * selection, and the others get their unselected URLs, each with the matching built-in icon as
     * placeholder and error image.
     */
    private void loadTabIcons() {
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == 0) {
                Glide.with(activity).load(selectedIcons.get(i)).
                        placeholder(R.mipmap.ic_tab_home_pressed).error(R.mipmap.ic_tab_home_pressed).into(tabIcons[0]);
            } else {
                Glide.with(activity).load(unselectedIcons.get(i)).
                        placeholder(normalIcons[i]).error(normalIcons[i]).into(tabIcons[i]);
            }
        }
    }

    public int getCurrentTab() {
        return currentIndex;
    }

    /**
     * Only a positive counter is reset, to -1, which keeps the dot hidden in refreshRedDots. The
     * reset sends message 9999999 with the 1-based selectedTab; a counter at zero or below sends
     * nothing.
     */
    void clearRedDotCount(String tag) {
        int cache_num = DataCache.getInstance().getInt(tag);
        if (cache_num > 0) {
            DataCache.getInstance().put(tag, -1);
            MessageBus.getInstance().send(9999999, selectedTab);
        }
    }

    /**
     * Receives the 1-based tab number after each click that changes the tab.
     */
    public interface TabSelectCallback {
        void onTabSelected(int tabIndex);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Message 555555 reruns onResume, which refreshes the red dots from DataCache.
        if (msg.what == 555555) {
            onResume();
        }
    }
}
