// Stand-in for the LRecyclerView library (com.github.jdsjlzx.interfaces), which no registry here serves:
// only the members this app calls.
package com.github.jdsjlzx.interfaces;

/** Told when the list is pulled down to refresh. */
public interface OnRefreshListener {

    void onRefresh();
}
