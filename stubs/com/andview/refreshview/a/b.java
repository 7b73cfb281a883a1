// Stand-in for the XRefreshView pull-to-refresh library: what a custom header view does, under the short names the app uses.
package com.andview.refreshview.a;

public interface b {

    /** Pulled less than the header height: "pull down to refresh". */
    void c();

    /** Pulled past the header height: "release to refresh". */
    void d();

    /** Refreshing. */
    void e();

    /** Refresh finished. */
    void a(boolean success);

    /** The header moved: fraction of its height shown, pixels shown, header height. */
    void a(double fraction, int offset, int headerHeight);

    void setRefreshTime(long lastRefreshTime);

    /** Hide the header. */
    void a();

    /** Show the header. */
    void b();

    int getHeaderHeight();
}
