package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A loading row at the end of a paged list; it has nothing to bind. Every paged adapter uses this
 * one class, including FeedAdapter and CallLogAdapter.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
