// Stand-in for the kankan wheel widget library: a vertical picker wheel. It shows its adapter's items with the
// current one in the middle band; a drag or fling scrolls it, it settles on the nearest item, and a tap on an item
// scrolls to it. Listeners hear each change of the current item and the start and end of every scroll.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the kankan library's WheelView, a View that draws its items itself, this stub is a
 * ViewGroup that places the adapter's item views as children. It has no cyclic mode, so scrolling
 * always stops at the first and last items. It marks the centre band with two light grey lines
 * instead of the library's centre drawable and top and bottom shadows.
 */
public class WheelView extends ViewGroup {

    private kankan.wheel.widget.a.b adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** Pixels the wheel has moved past the centred current item (positive: towards later items). */
    private int offset;
    private int itemHeight;
    private int itemWidth;

    private final List<b> changingListeners = new ArrayList<>();
    private final List<d> scrollingListeners = new ArrayList<>();

    /** Item views on screen by index, and views off screen kept for reuse. */
    private final SparseArray<View> shown = new SparseArray<>();
    private final List<View> spare = new ArrayList<>();

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean scrolling;
    private boolean snapped;
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollItems(y - lastScrollY);
                lastScrollY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (offset != 0 && !snapped) {
                snapped = true;
                startScroll(-offset, 200);
            } else {
                offset = 0;
                fillItems(false);
                scrolling = false;
                for (d listener : scrollingListeners) {
                    listener.b(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** Shows the adapter's items; the current item is kept when it is still in range. */
    public void setViewAdapter(kankan.wheel.widget.a.b adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        shown.clear();
        spare.clear();
        itemHeight = 0;
        offset = 0;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        fillItems(true);
        requestLayout();
    }

    /** Selects index (ignored when out of range); listeners hear the change if it is a different item. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= count()) {
            return;
        }
        offset = 0;
        if (index != currentItem) {
            changeCurrent(index);
        }
        fillItems(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(b listener) {
        changingListeners.add(listener);
    }

    public void a(b listener) {
        addChangingListener(listener);
    }

    public void addScrollingListener(d listener) {
        scrollingListeners.add(listener);
    }

    public void a(d listener) {
        addScrollingListener(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.a();
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        for (b listener : changingListeners) {
            listener.a(this, old, index);
        }
    }

    /** Height of one item, measured from a sample item view (40dp while there are no items). */
    private int itemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (count() == 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        View sample = shown.size() > 0 ? shown.valueAt(0) : adapter.a(0, null, this);
        if (shown.indexOfValue(sample) < 0) {
            spare.add(sample);
        }
        sample.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        itemHeight = Math.max(1, sample.getMeasuredHeight());
        itemWidth = sample.getMeasuredWidth();
        return itemHeight;
    }

    /** Puts the items around the current one on screen; rebind refreshes the texts of those already shown. */
    private void fillItems(boolean rebind) {
        int count = count();
        int h = itemHeight();
        int half = Math.max(getHeight(), h * visibleItems) / h / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = shown.size() - 1; i >= 0; i--) {
            int index = shown.keyAt(i);
            if (index < first || index > last) {
                removeViewInLayout(shown.valueAt(i));
                spare.add(shown.valueAt(i));
                shown.removeAt(i);
            }
        }
        for (int index = first; index <= last; index++) {
            View old = shown.get(index);
            if (old != null && !rebind) {
                continue;
            }
            View cached = old != null ? old : spare.isEmpty() ? null : spare.remove(spare.size() - 1);
            View view = adapter.a(index, cached, this);
            if (view != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = view.getLayoutParams();
                addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
                shown.put(index, view);
            }
        }
        int top = getHeight() / 2 - h / 2 - offset;
        for (int i = 0; i < shown.size(); i++) {
            View view = shown.valueAt(i);
            int y = top + (shown.keyAt(i) - currentItem) * h;
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, y, getWidth(), y + h);
        }
        invalidate();
    }

    /** Moves the wheel by dy pixels, stepping the current item on the way and stopping at both ends. */
    private void scrollItems(int dy) {
        int count = count();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        offset += dy;
        while (offset > h / 2 && currentItem < count - 1) {
            offset -= h;
            changeCurrent(currentItem + 1);
        }
        while (offset < -h / 2 && currentItem > 0) {
            offset += h;
            changeCurrent(currentItem - 1);
        }
        if ((currentItem == count - 1 && offset > 0) || (currentItem == 0 && offset < 0)) {
            offset = 0;
        }
        fillItems(false);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (d listener : scrollingListeners) {
                listener.a(this);
            }
        }
    }

    private void startScroll(int distance, int duration) {
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        postOnAnimation(step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = itemHeight();
        setMeasuredDimension(resolveSize(Math.max(itemWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(h * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fillItems(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int h = itemHeight();
        float top = getHeight() / 2f - h / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(step);
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    scrollItems((int) (lastY - event.getY()));
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snapped = false;
                lastScrollY = 0;
                int h = itemHeight();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, 0, 0, -velocity, 0, 0, -(currentItem * h + offset),
                                (count() - 1 - currentItem) * h - offset);
                    }
                    postOnAnimation(step);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int target = currentItem + Math.round((event.getY() - getHeight() / 2f + offset) / h);
                    target = Math.max(0, Math.min(count() - 1, target));
                    if (target != currentItem || offset != 0 || scrolling) {
                        startScrolling();
                        snapped = true;
                        startScroll((target - currentItem) * h - offset, 300);
                    }
                } else if (scrolling) {
                    postOnAnimation(step);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
