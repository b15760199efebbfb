// Stand-in for the IRecyclerView library's refresh-header trigger, kept under its shortened name: the header's hooks through one pull.
package com.aspsine.irecyclerview;

public interface d {
    /** A pull starts; headerHeight is the distance that triggers a refresh. */
    void a(boolean isRefreshing, int headerHeight, int finalHeight);

    /** The header moved; currentPos is how far it is pulled out. */
    void a(boolean isRefreshing, boolean isPulling, int currentPos);

    /** The refresh runs. */
    void a();

    /** The finger let go. */
    void b();

    /** The refresh has finished. */
    void c();

    /** The header is back at rest. */
    void d();
}
