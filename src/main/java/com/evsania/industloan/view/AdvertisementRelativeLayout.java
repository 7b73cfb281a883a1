/*
 * Builds a home-screen advertisement panel: a horizontally auto-scrolling banner carousel with a
 * dot indicator, above a rolling text strip of stored system messages. Construction inflates the
 * layout, configures the scroller, fills banners from homeTopAdverts and tips from saved
 * SystemMsgRecord rows, then computes visibility. The flags hasBanners, rollingVisible and
 * showSelf are shared state that updateVisibility reads, and each public setter changes one flag
 * and reruns it. A tapped banner looks up the AdvertRecord tagged on its image's parent and routes
 * on loginStatus and openmode. The touch listener pauses auto scroll during drags, and refresh
 * restarts it.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AdvertRecord;
import com.evsania.industloan.dao.SystemMsgRecord;
import com.evsania.industloan.platform.net.http.loader.ImageLoadListener;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementRelativeLayout extends RelativeLayout implements AdHorizonScrollLayout.OnTouchScrollListener {

    /**
     * Handed to the rolling text view before loadTips fills it; refresh hands it over again so the
     * loaded entries reach the view.
     */
    private List<String> tipList = new ArrayList();

    private AdHorizonScrollLayout scrollLayout;
    private RollingTextView rollingTextView;
    private DotGroup dotGroup;
    private View rollingView;

    private Context context;
    /**
     * Defaults assume both sections are shown until loadBanners and loadTips decide otherwise.
     */
    private boolean hasBanners = true;
    private boolean rollingVisible = true;
    private boolean showSelf = true;
    private boolean loadFailed;

    public AdvertisementRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AdvertisementRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AdvertisementRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Banners and tips must load before updateVisibility, because loading sets hasBanners and
     * rollingVisible.
     */
    void initView() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_advertisement, this);
        scrollLayout = (AdHorizonScrollLayout) findViewById(R.id.home_ad_autoscrollview);
        scrollLayout.setEnableOverScroll(false);
        scrollLayout.setLockAllWhenTouch(true);
        scrollLayout.setScrollSlop(1.75f);
        scrollLayout.setAutoCircle(true);
        scrollLayout.setOnTouchScrollListener(this);
        // bannerTouchListener is a field initializer, so it is already assigned when the
        // constructor body calls this method.
        scrollLayout.setOnTouchListener(bannerTouchListener);
        scrollLayout.setSNAP_VELOCITY(20);
        scrollLayout.setDURATION(100);
        dotGroup = (DotGroup) findViewById(R.id.home_dot_group);
        dotGroup.setTag("");
        rollingView = findViewById(R.id.ll_rolling_view);
        rollingTextView = (RollingTextView) findViewById(R.id.rtv_ad_msg);
        rollingTextView.setTipList(tipList);
        loadBanners();
        loadTips();
        updateVisibility();
    }

    private void updateVisibility() {
        // The divider appears only when both sections are present, e.g. no banners but some tips
        // gives a hidden divider.
        findViewById(R.id.view_banner_devider).setVisibility(showSelf && hasBanners && rollingVisible ? VISIBLE : GONE);

        // The whole panel is hidden when showSelf is false or neither section has content; with
        // tips only it stays visible.
        setVisibility(!showSelf || (!hasBanners && !rollingVisible) ? GONE : VISIBLE);
    }

    /**
     * Any exception here is printed and the remaining steps are skipped, so auto scroll and the
     * dots may not be set up.
     */
    private void loadBanners() {
        try {
            List<AdvertRecord> adList = AdvertisementRelativeLayoutAlone.homeTopAdverts();
            scrollLayout.removeAllViews();
            // With no adverts the banner container is hidden and auto scroll is never started.
            if (adList.size() == 0) {
                findViewById(R.id.rel_banner_container).setVisibility(GONE);
                hasBanners = false;
                return;
            } else {
                hasBanners = true;
            }

            for (int i = 0; i < adList.size(); i++) {
                AdvertRecord model = adList.get(i);
                // Records the page index on the model before it is attached to the view as a tag.
                model.position = i;
                if (i == 0) {
                    // Marks the first page as selected before any page is added; the dot count is
                    // only set after the loop.
                    onPageSelected(i);
                }
                View layout = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
                BannerHolder bHolder = new BannerHolder();
                bHolder.picture = (ImageView) layout.findViewById(R.id.iv_banner_ad_pic);
                ImageLoader.getInstance().loadImage(context,
                        model.adverturl,
                        bHolder.picture,
                        R.drawable.bg_img_loadig,
                        R.drawable.bg_img_loadig_fail, new ImageLoadListener() {
                            @Override
                            public void onBitmapLoaded(Object o, ImageView iv, Bitmap b) {

                                // loadFailed is one field shared by all banners, so it holds the
                                // outcome of whichever image callback ran last.
                                if (b == null) {
                                    loadFailed = true;
                                } else {
                                    loadFailed = false;
                                    iv.setImageBitmap(b);
                                }
                            }
                        });
                ((View) bHolder.picture.getParent()).setTag(model);
                bHolder.picture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvertRecord record = (AdvertRecord) ((View) v.getParent()).getTag();
                        // Login-gated adverts send a logged-out user to the login screen with
                        // request code 1; the cast requires the context to be an Activity.
                        if (record.loginStatus == 1 && !UserContext.isLoggedIn()) {
                            ActivityNavigator.navigateToLogin((Activity) context, 1);
                        } else if (record.openmode == 1) { //1：H5
                            // Adverts with empty opencontent are ignored.
                            if (StringUtils.isNotEmpty(record.opencontent)) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", record.opencontent);
                                context.startActivity(intent);
                            }
                        } else if (record.openmode == 2) { //2：客户端
                        } else if (record.openmode == 3) { //3：app落地页
                            if (StringUtils.isNotEmpty(record.opencontent)) {
                                try {
                                    // Opens opencontent with ACTION_VIEW; a failure such as no
                                    // matching handler is caught and printed.
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(record.opencontent));
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                scrollLayout.addView(layout);
            }
            // Started only after every page is added so the carousel cycles through the full set.
            scrollLayout.startAutoScroll();
            dotGroup.setDotCount(adList.size());
            dotGroup.setCurrentDot(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTips() {
        // Each call appends to tipList, so the list fills from stored messages only once, during
        // construction.
        List<SystemMsgRecord> tips = SystemMsgRecord.listAll(SystemMsgRecord.class);
        if (tips != null && tips.size() > 0) {
            for (SystemMsgRecord sr : tips) {
                tipList.add(sr.msgcontent);
            }
            rollingVisible = true;
        } else {
            rollingView.setVisibility(GONE);
            rollingVisible = false;
        }
    }

    /**
     * Resumes the carousel, for example after stopAutoScroll, and hands the tip list to the
     * rolling view again.
     */
    public void refresh() {
        rollingTextView.setTipList(tipList);
        scrollLayout.startAutoScroll();
    }

    public void stopAutoScroll() {
        scrollLayout.stopAutoScroll();
    }

    @Override
    public void onScrollChanged(int l, int oldl) {
    }

    @Override
    public void onPageSelected(int position) {
        // Null check covers calls before initView has found the dot group; dots change only while
        // the group is visible.
        if (dotGroup != null) {
            if (dotGroup.getVisibility() == VISIBLE) {
                dotGroup.setCurrentDot(position);
            }
        }
    }

    @Override
    public void onTouchScroll(View view, float x, float y) {
    }

    public void setRollingViewVisiable(boolean visible) {
        rollingView.setVisibility(visible ? VISIBLE : GONE);
        rollingVisible = visible;
        updateVisibility();
    }

    public void setShowSelf(boolean showSelf) {
        this.showSelf = showSelf;
        updateVisibility();
    }

    // Pauses auto scrolling while the banner is dragged and resumes it on release
    private OnTouchListener bannerTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any move, or any event while the scroller reports it is being dragged, stops auto
            // scroll; a plain release restarts it.
            if (event.getAction() == MotionEvent.ACTION_MOVE || scrollLayout.touchScrolling) {
                scrollLayout.stopAutoScroll();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollLayout.startAutoScroll();
            }
            // Returning false leaves the event unconsumed so the scroll layout still handles the
            // drag itself.
            return false;
        }
    };

    private class BannerHolder {
        ImageView picture;
    }
}
