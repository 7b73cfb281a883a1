/*
 * Pull-to-refresh header that shows an arrow, a hint text and a time label, and swaps the arrow
 * for a spinner while loading. The refresh library drives it through the overridden letter-named
 * methods: c and d while pulling and ready to release, e when loading starts, and a(boolean) when
 * it ends. The loading flag, set by e and cleared by a(boolean), is what a(double, int, int) reads
 * on each pull update to choose between arrow and spinner.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.DateUtil;

/**
 * 列表下拉视图
 */
public class CustomerHeaderView extends LinearLayout implements com.andview.refreshview.a.b {
    private RelativeLayout contentLayout;
    private ImageView arrowImage;
    private TextView hintText;
    private TextView timeText;
    private TextView lastUpdateText;
    private ProgressBar progressBar;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private boolean loading = false;// 标志位:正在加载

    public CustomerHeaderView(Context context) {
        this(context, null);
    }

    public CustomerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化View
     * @param context
     */
    private void initView(Context context) {
        // Inflated with this as root, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_xrefreshview_header, this);

        contentLayout = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
        arrowImage = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
        hintText = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
        timeText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        lastUpdateText = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

        // Fills the time label at construction with DateUtil.formatNow using the HH:mm:ss pattern.
        timeText.setText(DateUtil.formatNow("HH:mm:ss"));

        // Both rotations pivot on the arrow's centre, and fillAfter keeps the final angle after
        // 150 ms, so the arrow stays flipped until clearAnimation.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);

    }

    @Override
	public void c() {
        // Cancelling the animation returns the arrow to its unrotated pose.
        arrowImage.clearAnimation();
        hintText.setText(R.string.pull_down_text);
	}

	@Override
	public void d() {
        arrowImage.clearAnimation();
        arrowImage.startAnimation(rotateUpAnimation);
        hintText.setText(R.string.pull_release_text);
	}

    @Override
    public void e() {
        loading = true;

        arrowImage.clearAnimation();
        // GONE here, but the next pull update sets the arrow INVISIBLE again while loading.
        arrowImage.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        hintText.setText(R.string.pull_load_more_ongoing_text);
    }

    @Override
    public void a(boolean success) {
        // Clearing loading here means the next a(double, int, int) call brings the arrow back.
        loading = false;

        arrowImage.clearAnimation();
        arrowImage.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        hintText.setText(R.string.pull_to_refresh_finish);
    }

	@Override
	public void a(double fraction, int maxHeader, int headerHeight) {
        if (loading){
            // INVISIBLE keeps each view's space, so the header does not shift while pulling.
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else{
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void setRefreshTime(long lastRefreshTime) {
        timeText.setText(DateUtil.formatNow("HH:mm:ss"));
	}

	@Override
	public void a() {
        setVisibility(GONE);
	}

	@Override
	public void b() {
        setVisibility(VISIBLE);
	}
	
	@Override
	public int getHeaderHeight() {
		// Returns 0 before layout, since getHeight is 0 then; the 60 dp fallback applies only when
		// contentLayout is null and gives, for example, 180 px at density 3.
		if(contentLayout != null){
			return contentLayout.getHeight();
		}else{
			return (int) (getResources().getDisplayMetrics().density * 60);
		}
	}

}
