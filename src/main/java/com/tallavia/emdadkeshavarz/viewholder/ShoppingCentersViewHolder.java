/*
 * Finds the expandable details area and its two text views once, when the row is created. The
 * holder stores no open or closed state, so a recycled row keeps whatever expansion the adapter
 * last left on expandableLayout.
 */
package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.tallavia.emdadkeshavarz.R;

/**
 * One shopping centre row of ShoppingCentersAdapter (item_shopping_centers): the name, and the
 * details that expand under it.
 */
public class ShoppingCentersViewHolder extends RecyclerView.ViewHolder {
    public ExpandableLinearLayout expandableLayout;
    public TextView detailsText, nameText;

    public ShoppingCentersViewHolder(View itemView) {
        super(itemView);
        expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
        detailsText = (TextView) itemView.findViewById(R.id.detailsText);
        nameText = (TextView) itemView.findViewById(R.id.nameText);
    }
}
