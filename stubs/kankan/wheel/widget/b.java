// Stand-in for the kankan wheel widget library: the wheel's "item changed" listener, under the short name the app uses.
package kankan.wheel.widget;

public interface b {

    /** The wheel's current item moved from oldValue to newValue. */
    void a(WheelView wheel, int oldValue, int newValue);
}
