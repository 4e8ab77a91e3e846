// Stand-in for the LRecyclerView library (com.github.jdsjlzx.interfaces), which no registry here serves:
// only the members this app calls.
package com.github.jdsjlzx.interfaces;

/** Told when the list is scrolled to its end and should load the next page. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
