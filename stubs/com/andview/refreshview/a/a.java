// Stand-in for the XRefreshView pull-to-refresh library: what a custom footer view does, under the short names the app uses.
package com.andview.refreshview.a;

import com.andview.refreshview.XRefreshView;

public interface a {

    /** The end of the list was reached while automatic loading is off. */
    void a(XRefreshView refreshView);

    /** Idle, ready to load more. */
    void a();

    /** Loading more. */
    void b();

    /** Pulled far enough to load more on release. */
    void c();

    /** Loading finished. */
    void a(boolean success);

    /** Nothing more to load. */
    void d();

    /** Show or hide the footer content. */
    void b(boolean show);

    /** Whether the footer content is shown. */
    boolean e();

    int getFooterHeight();
}
