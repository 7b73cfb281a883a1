// Stand-in for the kankan wheel widget library: the wheel's scrolling listener, under the short name the app uses.
package kankan.wheel.widget;

public interface d {

    /** The wheel started moving. */
    void a(WheelView wheel);

    /** The wheel came to rest on an item. */
    void b(WheelView wheel);
}
