// Stand-in for the kankan wheel widget library: the text item adapter the app's wheel adapters extend.
// Each item is inflated from a layout and its text view gets the item text; the current index uses the larger size.
package kankan.wheel.widget.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class b {

    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    /** Every item text view made so far, each once. */
    private final ArrayList<View> textViews = new ArrayList<>();

    protected b(Context context, int itemResource, int itemTextResource, int currentIndex,
            int maxTextSize, int minTextSize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /** Number of items. */
    public abstract int a();

    /** Text of the item at index. */
    protected abstract CharSequence a(int index);

    /** Sets the id of the text view inside the item layout (0: the layout root is the text view). */
    public void d(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Returns the view of the item at index, reusing cachedView when given. */
    public View a(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= a()) {
            return null;
        }
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        if (!textViews.contains(text)) {
            textViews.add(text);
        }
        text.setText(a(index));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentIndex ? maxTextSize : minTextSize);
        return view;
    }

    /** The item text views made so far. */
    public ArrayList<View> b() {
        return textViews;
    }

    /** Text size (sp) of the items other than the current one. */
    public void b(int size) {
        minTextSize = size;
    }

    public void setTextSize(int size) {
        b(size);
    }

    /** The index shown in the larger text size. */
    public void c(int index) {
        currentIndex = index;
    }

    public void setCurrentIndex(int index) {
        c(index);
    }
}
