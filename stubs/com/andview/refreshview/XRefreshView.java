// Stand-in for the XRefreshView pull-to-refresh library: a layout around a list (its content child, e.g. a
// RecyclerView). Pulling down at the top of the list brings in the custom header; released past the header's height
// it refreshes. Reaching the end of the list loads more, shown in the footer of the list's BaseRecyclerAdapter.
package com.andview.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends FrameLayout {

    /** Refresh listener: a() refreshes, a(isSilence) loads more. */
    public interface a {
        void a();

        void a(boolean isSilence);
    }

    private a listener;
    private View headerView;
    private com.andview.refreshview.a.b header;
    private RecyclerView recyclerView;
    private ValueAnimator animator;

    private int pinnedTime = 1000;
    private boolean moveForHorizontal;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean pinnedContent;

    private boolean refreshing;
    private boolean loading;
    private boolean loadComplete;
    private boolean pulling;
    private boolean ready;
    /** Pixels of header pulled into view. */
    private int pull;
    private float downX;
    private float downY;
    private float pullStartY;
    private final int touchSlop;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
            if (dy > 0 && !list.canScrollVertically(1)) {
                reachedEnd();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How long the finished header stays before it slides away (ms). */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /** When true, a mostly horizontal drag is left to the content instead of pulling the header. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** When false, reaching the end only tells the footer, and a tap on the footer loads more. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** When true, the content stays in place and the header slides in over it; otherwise the content moves down. */
    public void setPinnedContent(boolean pinnedContent) {
        this.pinnedContent = pinnedContent;
    }

    /** The header; it must implement com.andview.refreshview.a.b. */
    public void setCustomHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        header = (com.andview.refreshview.a.b) view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        header.a();
    }

    public void setXRefreshViewListener(a listener) {
        this.listener = listener;
    }

    /** Refresh done: the header shows "finished" for the pinned time, then slides away. */
    public void e() {
        if (!refreshing) {
            return;
        }
        header.a(true);
        header.setRefreshTime(System.currentTimeMillis());
        postDelayed(this::hideHeader, pinnedTime);
    }

    /** Load more done. */
    public void f() {
        loading = false;
        com.andview.refreshview.a.a footer = footer();
        if (footer != null) {
            footer.a(true);
            footer.a();
        }
    }

    /** True: nothing more to load until the next refresh. */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete) {
            loading = false;
        }
        com.andview.refreshview.a.a footer = footer();
        if (footer != null) {
            if (complete) {
                footer.d();
            } else {
                footer.a();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        list();
    }

    /** The first RecyclerView inside, watched for reaching its end. */
    private RecyclerView list() {
        if (recyclerView == null) {
            recyclerView = findList(this);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
        return recyclerView;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The content child (the first child that is not the header). */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private com.andview.refreshview.a.a footer() {
        RecyclerView list = list();
        if (list != null && list.getAdapter() instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter) list.getAdapter()).getFooterView();
            if (footer instanceof com.andview.refreshview.a.a) {
                return (com.andview.refreshview.a.a) footer;
            }
        }
        return null;
    }

    private void reachedEnd() {
        com.andview.refreshview.a.a footer = footer();
        if (autoLoadMore) {
            startLoadMore();
        } else if (footer != null) {
            footer.a(this);
            ((View) footer).setOnClickListener(v -> startLoadMore());
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || refreshing || loading || loadComplete || listener == null) {
            return;
        }
        loading = true;
        com.andview.refreshview.a.a footer = footer();
        if (footer != null) {
            footer.b();
        }
        listener.a(false);
    }

    private void startRefresh() {
        refreshing = true;
        setLoadComplete(false);
        header.e();
        animatePull(headerHeight(), null);
        if (listener != null) {
            listener.a();
        }
    }

    private void hideHeader() {
        animatePull(0, () -> {
            if (pull == 0 && !pulling) {
                header.a();
                refreshing = false;
            }
        });
    }

    private int headerHeight() {
        int height = header.getHeaderHeight();
        if (height <= 0) {
            int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = headerView.getMeasuredHeight();
        }
        return Math.max(height, 1);
    }

    /** Shows pull pixels of the header (up to three header heights). */
    private void setPull(int value) {
        int height = headerHeight();
        pull = Math.max(0, Math.min(value, 3 * height));
        headerView.setTranslationY(pull - height);
        View content = content();
        if (content != null) {
            content.setTranslationY(pinnedContent ? 0 : pull);
        }
        header.a((double) pull / height, pull, height);
        if (pulling && ready != (pull >= height)) {
            ready = pull >= height;
            if (ready) {
                header.d();
            } else {
                header.c();
            }
        }
    }

    private void animatePull(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(pull, target).setDuration(250);
        animator.addUpdateListener(animation -> setPull((Integer) animation.getAnimatedValue()));
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    /** Watches a gesture and starts pulling on a downward drag while the content is at its top. */
    private boolean shouldPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        View target = list() != null ? list() : content();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || header == null || !pullRefreshEnable || refreshing
                || dy < touchSlop || (moveForHorizontal && Math.abs(dx) > dy)
                || (target != null && target.canScrollVertically(-1))) {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        pulling = true;
        ready = false;
        pullStartY = ev.getY() - 2 * pull;
        header.b();
        header.c();
        setPull(pull);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pulling || shouldPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return shouldPull(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setPull((int) ((ev.getY() - pullStartY) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (ready) {
                    startRefresh();
                } else {
                    hideHeader();
                }
                break;
        }
        return true;
    }
}
