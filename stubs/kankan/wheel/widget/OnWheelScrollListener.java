// Stand-in for the kankan wheel widget library: the clear-named scrolling listener, the same callbacks as d.
// Callers override either the clear names or a/b, so all four have bodies.
package kankan.wheel.widget;

public interface OnWheelScrollListener extends d {

    default void onScrollingStarted(WheelView wheel) {
    }

    default void onScrollingFinished(WheelView wheel) {
    }

    @Override
    default void a(WheelView wheel) {
        onScrollingStarted(wheel);
    }

    @Override
    default void b(WheelView wheel) {
        onScrollingFinished(wheel);
    }
}
