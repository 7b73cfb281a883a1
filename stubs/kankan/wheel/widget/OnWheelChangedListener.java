// Stand-in for the kankan wheel widget library: the clear-named "item changed" listener, the same callback as b.
package kankan.wheel.widget;

public interface OnWheelChangedListener extends b {

    void onChanged(WheelView wheel, int oldValue, int newValue);

    @Override
    default void a(WheelView wheel, int oldValue, int newValue) {
        onChanged(wheel, oldValue, newValue);
    }
}
