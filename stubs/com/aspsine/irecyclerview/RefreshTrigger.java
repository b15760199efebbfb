// Stand-in for the IRecyclerView library's RefreshTrigger: the refresh header's hooks through one pull.
package com.aspsine.irecyclerview;

public interface RefreshTrigger {
    /** A pull starts; headerHeight is the distance that triggers a refresh. */
    void onStart(boolean isRefreshing, int headerHeight, int finalHeight);

    /** The header moved; currentPos is how far it is pulled out. */
    void onMove(boolean isRefreshing, boolean isPulling, int currentPos);

    /** The refresh runs. */
    void onRefresh();

    /** The finger let go. */
    void onRelease();

    /** The refresh has finished. */
    void onComplete();

    /** The header is back at rest. */
    void onReset();
}
