/*
 * Lays children side by side, one layout width each, and moves between them by scrolling the whole
 * group. A drag is claimed in onInterceptTouchEvent once it is clearly horizontal, followed in
 * onTouchEvent and ended by snapToPage, which runs the Scroller that computeScroll steps each
 * frame and updates currentPage. The auto-scroll Runnable shares currentPage and the touch flags
 * with the gesture code and only turns the page while no finger is down.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager for the home banners: each child fills the layout and sits to the right of the
 * previous one. Pages follow the finger and snap on release (a fast fling turns the page), and
 * startAutoScroll turns them every few seconds, back to the first after the last when autoCircle
 * is set.
 */
public class AdHorizonScrollLayout extends ViewGroup {

    public interface OnTouchScrollListener {
        /** Horizontal scroll position changed from oldl to l. */
        default void onScrollChanged(int l, int oldl) {
        }

        /** Scroll position is now (scrollX, scrollY). */
        default void onScrolled(int scrollX, int scrollY) {
        }

        /**
         * Called from snapToPage only when the target differs from the current page, after
         * currentPage is updated and as the snap animation starts.
         */
        void onPageSelected(int position);

        /** The finger dragged the pages by (dx, dy) pixels. */
        void onTouchScroll(View view, float dx, float dy);
    }

    /**
     * Delay in ms before the first automatic turn and between later ones.
     */
    private static final long AUTO_SCROLL_INTERVAL = 3000;

    /** True while a finger drags the pages; cleared before the release is dispatched. */
    public boolean touchScrolling;
    /** True while a finger is down on the layout; cleared before the release is dispatched. */
    public boolean isTouching;

    /**
     * Drives the snap animation; its isFinished state also tells a new touch whether the pages are
     * still moving.
     */
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Obtained on the first event in onTouchEvent and recycled in endDrag, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    private OnTouchScrollListener listener;
    private boolean enableOverScroll = true;
    private boolean lockAllWhenTouch;
    private float scrollSlop = 1f;
    private boolean autoCircle;
    private int snapVelocity = 600;
    private int duration = 300;
    /**
     * Page the layout rests on or is snapping to; it changes when a snap starts, not when it ends.
     */
    private int currentPage;
    /**
     * Stays true across detach so onAttachedToWindow can repost the task.
     */
    private boolean autoScrolling;
    /**
     * Internal drag state, cleared by intercept on release and by endDrag.
     */
    private boolean dragging;
    /**
     * Down position, used by isHorizontalDrag to measure the whole distance from the press.
     */
    private float downX;
    private float downY;
    /**
     * Position of the previous drag event; each move scrolls by the difference from it.
     */
    private float lastX;
    private float lastY;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            // A finger on the banner postpones the turn.
            if (!isTouching && !dragging) {
                // With 3 pages on page 2, next is 3, which wraps to 0 under autoCircle and
                // otherwise stops the timer for good.
                int next = currentPage + 1;
                if (next >= getChildCount()) {
                    if (!autoCircle) {
                        autoScrolling = false;
                        return;
                    }
                    next = 0;
                }
                snapToPage(next);
            }
            // Reposted even when a touch skipped the turn, so the banner turns again one interval
            // after the finger lifts.
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AdHorizonScrollLayout(Context context) {
        this(context, null);
    }

    public AdHorizonScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // Platform minimum movement in pixels before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the first and last pages may be dragged past the edge. */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /** While dragging, keeps the parents (e.g. a vertical ScrollView) from taking the touch. */
    public void setLockAllWhenTouch(boolean lockAllWhenTouch) {
        this.lockAllWhenTouch = lockAllWhenTouch;
    }

    /** A drag counts as horizontal when its x distance exceeds its y distance times this. */
    public void setScrollSlop(float scrollSlop) {
        this.scrollSlop = scrollSlop;
    }

    public void setAutoCircle(boolean autoCircle) {
        this.autoCircle = autoCircle;
    }

    public void setOnTouchScrollListener(OnTouchScrollListener listener) {
        this.listener = listener;
    }

    /** Fling speed in px/s above which a release turns the page. */
    public void setSNAP_VELOCITY(int snapVelocity) {
        this.snapVelocity = snapVelocity;
    }

    /** Length in ms of the snap animation. */
    public void setDURATION(int duration) {
        this.duration = duration;
    }

    public void startAutoScroll() {
        removeCallbacks(autoScrollTask);
        // With 0 or 1 children there is nothing to turn, so the timer is not started.
        autoScrolling = getChildCount() > 1;
        if (autoScrolling) {
            postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(autoScrollTask);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        scroller.abortAnimation();
        // New children start on the first page; onPageSelected is not called for this reset.
        currentPage = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child is forced to the layout's full width so each page is exactly one width
        // apart.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact height wins over the tallest child; otherwise resolveSize caps the tallest
        // child at an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans x from i*width to (i+1)*width, so with width 1080 page 2 starts at
            // 2160, the scrollX that shows it.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.abortAnimation();
        // Keeps the current page in view after a resize: on page 2 with a new width of 720 the
        // scroll becomes 1440.
        scrollTo(currentPage * w, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared first, so an OnTouchListener sees the release as the end of the touch.
            isTouching = false;
            touchScrolling = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // A touch during the snap animation catches the pages.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    // Once this claims the gesture the child gets a cancel and later events go to
                    // onTouchEvent.
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reaching here means no child took the gesture, or intercept claimed it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // Returning true for the down asks for the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                if (dragging) {
                    // lastX was reset to downX by startDrag, so the first drag move also covers
                    // the slop distance and the page catches up to the finger; dx is positive when
                    // the finger moves left.
                    float dx = lastX - ev.getX();
                    float dy = lastY - ev.getY();
                    lastX = ev.getX();
                    lastY = ev.getY();
                    int target = getScrollX() + (int) dx;
                    if (!enableOverScroll) {
                        // With 3 pages of width 1000 the scroll is clamped to 0..2000.
                        target = Math.max(0, Math.min(target, maxScrollX()));
                    }
                    scrollTo(target, 0);
                    if (listener != null) {
                        listener.onTouchScroll(this, dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in px/s; a positive value means the finger moved right, toward the
                    // previous page.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    int page = nearestPage();
                    // A fast fling overrides the nearest page: on page 2 with velocity 900 and
                    // snapVelocity 600 the target is page 1.
                    if (velocityX > snapVelocity && currentPage > 0) {
                        page = currentPage - 1;
                    } else if (velocityX < -snapVelocity && currentPage < getChildCount() - 1) {
                        page = currentPage + 1;
                    }
                    snapToPage(page);
                }
                // A release without a drag, such as a tap, leaves the scroll position as it is.
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToPage(nearestPage());
                }
                endDrag();
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's position and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Both callbacks fire for every scroll change, whether from a drag, a snap or a
            // scrollTo.
            listener.onScrollChanged(l, oldl);
            listener.onScrolled(l, t);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            removeCallbacks(autoScrollTask);
            // Restarts the timer removed on detach, with a full interval before the next turn.
            postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // With touchSlop 16 and scrollSlop 1, a move of dx 20 and dy 10 is horizontal; dx 20 and
        // dy 25 is not.
        return dx > touchSlop && dx > dy * scrollSlop;
    }

    private void startDrag() {
        dragging = true;
        touchScrolling = true;
        // Reset so the first drag move measures from the press; lastY is left as it is.
        lastX = downX;
        if (lockAllWhenTouch && getParent() != null) {
            // Parents stop intercepting for the rest of this gesture only.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int maxScrollX() {
        // Zero for 0 or 1 children, so clamping pins the layout at 0.
        return Math.max(0, (getChildCount() - 1) * getWidth());
    }

    private int nearestPage() {
        int width = getWidth();
        if (width == 0) {
            return currentPage;
        }
        // Rounds to the closer page: with width 1080, scrollX 1700 gives page 2 and 1500 gives
        // page 1; integer division turns small negative overscroll into page 0.
        return (getScrollX() + width / 2) / width;
    }

    private void snapToPage(int page) {
        // Clamped into range; with no children the upper bound is -1 and the result is 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // The animation runs from the current scroll, so a half-dragged page finishes the move.
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        postInvalidateOnAnimation();
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageSelected(page);
            }
        }
    }
}
