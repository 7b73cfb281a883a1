/*
 * Drives a guide pager. The constructor inflates one page per banner image and registers the
 * adapter as the ViewPager's page-change listener, which keeps the DotGroup on the current page.
 * instantiateItem fills a page with its banner and, for positions 0 to 2, a title and tip; it
 * shows the account button only on the last page. Tapping that button stores a true flag in
 * PreferenceStore, starts MainActivity with a custom transition and finishes the hosting activity.
 */
package com.evsania.industloan.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.view.DotGroup;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Activity activity;
    /**
     * Pages are created once and reused. destroyItem only detaches them, so each position always
     * maps to the same View instance.
     */
    private List<View> pages = new ArrayList<>();
    private DotGroup dotGroup;
    private int[] bannerImages;

    public GuideAdapter(Activity activity, ViewPager viewPager, DotGroup dotGroup, int[] bannerImages) {
        this.activity = activity;
        this.dotGroup = dotGroup;
        this.bannerImages = bannerImages;
        // Registration happens here, so the adapter must be built with the same pager it serves.
        // setOnPageChangeListener replaces any listener set earlier on that pager.
        viewPager.setOnPageChangeListener(this);

        for (int i = 0; i < this.bannerImages.length; i++) {
            // The page count equals bannerImages.length, which must also be the number of dots the
            // DotGroup can show.
            View page = LayoutInflater.from(this.activity).inflate(R.layout.item_guide, null);
            pages.add(page);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object argument is ignored; pages.get(position) is the same instance that
        // instantiateItem returned for that position.
        container.removeView(pages.get(position));//删除页卡
    }

    @Override
    public int getCount() {
        // the number of all views
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);

        ImageView bannerView = (ImageView) page.findViewById(R.id.iv_guide_banner);
        TextView accountView = (TextView) page.findViewById(R.id.guide_account);

        bannerView.setImageResource(bannerImages[position]);
        // The click listener is set on every page, but only the last page's button is visible to
        // receive taps.
        accountView.setOnClickListener(this);

        container.addView(page, 0);

        // For example, with 3 banners only position 2 shows the button. INVISIBLE on the other
        // pages keeps its space in the layout.
        if (position == bannerImages.length - 1) {
            accountView.setVisibility(View.VISIBLE);
        } else {
            accountView.setVisibility(View.INVISIBLE);
        }
        setGuideText(page, position);
        // The page View itself is the key object, which isViewFromObject matches by identity.
        return pages.get(position);
    }

    /**
     * 按页码设置标题和提示文字
     */
    private void setGuideText(View page, int position) {
        TextView labelTV = (TextView) page.findViewById(R.id.guide_title_tv);
        TextView tipTV = (TextView) page.findViewById(R.id.guide_tip_tv);
        // Positions above 2 get no text here and keep whatever the item_guide layout defines.
        switch (position){
            case 0:

                labelTV.setText(R.string.guide_borrow);
                tipTV.setText(R.string.guide_borrow_tip);

                break;
            case 1:

                labelTV.setText(R.string.guide_repay);
                tipTV.setText(R.string.guide_repay_tip);

                break;
            case 2:

                labelTV.setText(R.string.guide_quick_flush);
                tipTV.setText(R.string.guide_quick_flush_tip);

                break;
        }

    }

    private void finishGuide() {

        // The flag is written before navigating, so it is stored even though the activity finishes
        // immediately after.
        PreferenceStore.put("KEY_SHOW_GUIDER_1_2", true);

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // This must run after startActivity so that it applies to that transition.
        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        activity.finish();
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The dot index follows the page index one to one.
        dotGroup.setCurrentDot(position);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_account:

                finishGuide();
                break;

            default:
                break;
        }
    }
}
