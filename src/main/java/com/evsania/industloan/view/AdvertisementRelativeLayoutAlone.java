/*
 * Builds a self-scrolling advert banner from stored AdvertRecord rows chosen by login state, one
 * page per row, with a DotGroup marking the current page. init inflates the layout, sets up the
 * scroller and loads the pages, and setSmall rebuilds them with the alternate item layout. Each
 * page's image comes from ImageLoader, and the load result sets a flag that reloadIfFailed checks
 * before rebuilding. A click sends an optional statistics event, goes to login when the advert
 * requires it, and otherwise opens the advert's content by its openmode. A touch listener pauses
 * auto-scroll during a drag and resumes it on release.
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
import com.evsania.industloan.platform.net.http.loader.ImageLoadListener;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.statissdk.tracking.StatisApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementRelativeLayoutAlone extends RelativeLayout implements AdHorizonScrollLayout.OnTouchScrollListener {
    private Context context;
    private AdHorizonScrollLayout scrollLayout;
    private DotGroup dotGroup;
    private boolean small;
    /**
     * Statistics event id sent at the start of each banner click; when it is null or empty, no
     * click event is sent.
     */
    private String eventMessage;
    /**
     * Shared by all pages and written by whichever image callback runs last, so one success after
     * a failure clears it.
     */
    private boolean imageLoadFailed;

    public AdvertisementRelativeLayoutAlone(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdvertisementRelativeLayoutAlone(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdvertisementRelativeLayoutAlone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * scrollLayout and dotGroup must be looked up before loadBanners, because loadBanners adds
     * pages to the first and onPageSelected updates the second.
     */
    void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_advertisement_alone, this);
        scrollLayout = (AdHorizonScrollLayout) findViewById(R.id.home_ad_autoscrollview);

        scrollLayout.setEnableOverScroll(false);
        scrollLayout.setLockAllWhenTouch(true);
        scrollLayout.setScrollSlop(1.75f);
        scrollLayout.setAutoCircle(true);
        scrollLayout.setOnTouchScrollListener(this);
        scrollLayout.setOnTouchListener(touchListener);
        scrollLayout.setSNAP_VELOCITY(20);
        scrollLayout.setDURATION(100);

        dotGroup = (DotGroup) findViewById(R.id.home_dot_group);
        dotGroup.setTag("");
        loadBanners();
        updateBannerHeight();

    }

    /**
     * The page layout depends on small, so the pages are rebuilt. When small is true,
     * updateBannerHeight leaves the height as the layout file sets it.
     */
    public void setSmall(boolean small) {
        this.small = small;
        loadBanners();
        updateBannerHeight();
    }

    /**
     * The banner height is half the screen width, so a 1080 px wide screen gives a 540 px banner.
     * The container's own params object gets the new height and is then assigned to scrollLayout.
     * The context must be an Activity for the cast to succeed.
     */
    private void updateBannerHeight() {
        if (small) return;
        int screenWidth = DisplayUtils.getScreenWidth((Activity) context);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.rel_banner_container).getLayoutParams();
        layoutParams.height = screenWidth / 2;
        scrollLayout.setLayoutParams(layoutParams);
    }

    /**
     * The home-top adverts for the current login state; AdvertisementRelativeLayout shows the same.
     */
    static List<AdvertRecord> homeTopAdverts() {
        // Both queries use appPlace 2. Logged-in users get rows with isLogin 1, and logged-out
        // users get rows with isLogin 2.
        if (UserContext.isLoggedIn()) {
            return AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2), String.valueOf(1));
        } else {
            return AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2), String.valueOf(2));
        }
    }

    /**
     * Existing pages are removed first, so repeated calls do not stack duplicates. An empty result
     * hides the container with INVISIBLE, which keeps its space, and returns before auto-scroll or
     * dots are touched. Any exception is printed, which can leave the banner partly built.
     */
    private void loadBanners() {
        try {
            List<AdvertRecord> list = homeTopAdverts();
            scrollLayout.removeAllViews();
            if (list.size() == 0) {
                findViewById(R.id.rel_banner_container).setVisibility(View.INVISIBLE);
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                final AdvertRecord advert = list.get(i);
                // Stores the page index on the in-memory record.
                advert.position = i;//写入更新后的位置

                // Moves the dot marker back to page 0 when rebuilding begins.
                if (i == 0) {
                    onPageSelected(i);
                }
                View bannerView;
                // Large banners use the home item layout; small ones use the bottom-banner layout.
                if (!small) {
                    bannerView = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
                } else {
                    bannerView = LayoutInflater.from(context).inflate(R.layout.item_home_bottom_banner, null);
                }
                BannerHolder holder = new BannerHolder();
                holder.imageView = (ImageView) bannerView.findViewById(R.id.iv_banner_ad_pic);

                //加载网络图片
                ImageLoader.getInstance().loadImage(context, advert.adverturl, holder.imageView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail, new ImageLoadListener() {
                    @Override
                    public void onBitmapLoaded(Object o, ImageView imageView, Bitmap bitmap) {
                        if (bitmap == null) {
                            imageLoadFailed = true;
                        } else {
                            imageLoadFailed = false;
                            imageView.setImageBitmap(bitmap);
                            JSONObject params = new JSONObject();
                            try {
                                // putOpt skips the key when the URL is null, so the params can be
                                // an empty JSON object.
                                params.putOpt("imgURL", advert.adverturl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Map<String, String> maps = new HashMap<>();
                            maps.put("currEventParams", params.toString());
                            StatisApi.load(small ? "LZ_load2_001" : "LZ_load1_001", maps);
                        }
                    }
                });

                ((View) holder.imageView.getParent()).setTag(advert);
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isNotEmpty(eventMessage)) {
                            StatisApi.clickEvent(eventMessage);
                        }
                        AdvertRecord ad = (AdvertRecord) ((View) v.getParent()).getTag();
                        // An advert with loginStatus 1 sends a logged-out user to the login screen
                        // and opens nothing.
                        if (ad.loginStatus == 1) {
                            if (!UserContext.isLoggedIn()) {
                                ActivityNavigator.navigateToLogin((Activity) context, 1);
                                return;
                            }
                        }
                        // openmode 1 opens opencontent in WebActivity. openmode 3 sends an
                        // ACTION_VIEW intent for it as a URI in a new task, and a failed start is
                        // caught and printed. Mode 2 and all other values do nothing. An empty
                        // opencontent also does nothing.
                        if (ad.openmode != 1) {
                            if (ad.openmode == 2) {
                                // mode 2 opens nothing here
                            } else if (ad.openmode == 3) {
                                if (StringUtils.isNotEmpty(ad.opencontent)) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.opencontent));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (StringUtils.isNotEmpty(ad.opencontent)) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", ad.opencontent);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                scrollLayout.addView(bannerView);
            }

            // This runs once all pages are added, so the dot count matches the page count. Three
            // adverts, for example, give three dots with the first highlighted.
            scrollLayout.startAutoScroll();
            dotGroup.setDotCount(list.size());
            dotGroup.setCurrentDot(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single failed image rebuilds every page, not just the failed one.
     */
    public void reloadIfFailed() {
        if (imageLoadFailed) {
            loadBanners();
        }
    }

    public void startAutoScroll() {
        scrollLayout.startAutoScroll();
    }

    public void stopAutoScroll() {
        scrollLayout.stopAutoScroll();
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {

    }

    @Override
    public void onTouchScroll(View v, float dx, float dy) {

    }

    /**
     * Any move event, or any event while the scroller reports it is being touched, stops
     * auto-scroll. An up event outside that state restarts it. Returning false lets the scroller
     * still handle the event itself.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE || scrollLayout.isTouching) {
                AdvertisementRelativeLayoutAlone.this.scrollLayout.stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                AdvertisementRelativeLayoutAlone.this.scrollLayout.startAutoScroll();
            }
            return false;
        }
    };

    /**
     * Called both by the scroller and by loadBanners for page 0. The dot is moved only while the
     * dot group is visible.
     */
    @Override
    public void onPageSelected(int position) {
        if (dotGroup != null && dotGroup.getVisibility() == VISIBLE)
            dotGroup.setCurrentDot(position);
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    /**
     * Used only during page building to carry the page's image view.
     */
    private class BannerHolder {
        ImageView imageView;
    }
}
