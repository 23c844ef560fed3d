/*
 * Holds the receipt row's expandable layout and its five text views, looked up once at creation.
 * The holder keeps no expanded state of its own, so whether a recycled row opens expanded depends
 * on what the adapter does with expandableLayout on each bind.
 */
package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.tallavia.emdadkeshavarz.R;

/**
 * One receipt row of AgriServicesAdapter (item_receipt): a summary that expands to the details.
 */
public class ReceiptViewHolder extends RecyclerView.ViewHolder {
    public ExpandableLinearLayout expandableLayout;
    public TextView detailsText, valueText, totalPriceText, nameText, dateText;

    public ReceiptViewHolder(View itemView) {
        super(itemView);
        expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
        detailsText = (TextView) itemView.findViewById(R.id.detailsText);
        valueText = (TextView) itemView.findViewById(R.id.valueText);
        totalPriceText = (TextView) itemView.findViewById(R.id.totalPriceText);
        nameText = (TextView) itemView.findViewById(R.id.nameText);
        dateText = (TextView) itemView.findViewById(R.id.dateText);
    }
}
