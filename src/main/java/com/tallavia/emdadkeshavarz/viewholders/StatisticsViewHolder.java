/*
 * Caches the expandable section and the five text views of a statistics row, all found once when
 * the holder is created. The holder only looks these views up and keeps no expansion state between
 * binds, so the adapter decides on every bind whether expandableLayout is open.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.tallavia.emdadkeshavarz.R;

/**
 * One statistics row of StatisticsAdapter (item_statistics): the row count, and the values that
 * expand under it.
 */
public class StatisticsViewHolder extends RecyclerView.ViewHolder {
    public ExpandableLinearLayout expandableLayout;
    public TextView titleView, valueView, weightView, priceView, unitView;

    public StatisticsViewHolder(View itemView) {
        super(itemView);
        expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        valueView = (TextView) itemView.findViewById(R.id.valueView);
        weightView = (TextView) itemView.findViewById(R.id.weightView);
        priceView = (TextView) itemView.findViewById(R.id.priceView);
        unitView = (TextView) itemView.findViewById(R.id.unitView);
    }
}
