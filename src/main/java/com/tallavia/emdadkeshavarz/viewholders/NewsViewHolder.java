/*
 * Finds a news row's title, date, subject and picture views once, when the holder is made.
 * FeedAdapter can then rebind a recycled row without searching its layout; nothing is set here.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One news row of FeedAdapter (item_news).
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    public TextView title, date, subject;
    public ImageView image;

    public NewsViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        date = (TextView) itemView.findViewById(R.id.date);
        subject = (TextView) itemView.findViewById(R.id.subject);
        image = (ImageView) itemView.findViewById(R.id.image);
    }
}
