// Stand-in for the IRecyclerView library's OnRefreshListener: told when the user asks for a refresh.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
