// Stand-in for the XRefreshView pull-to-refresh library: its list helper, under the short names the app uses.
package com.andview.refreshview.c;

import android.support.v7.widget.RecyclerView;

public class b {

    /** Whether the list's content is taller than the list, so that it scrolls. */
    public static boolean a(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }
}
