package com.tallavia.emdadkeshavarz.Interfaces;

/**
 * Called by a paged list when it has scrolled to its end and the next page should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
