package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.tallavia.emdadkeshavarz.R;

/**
 * One market category row of CategoryAdapter (product_category); the adapter adds a ProductView
 * per product to productsContainer.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout productsContainer;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        productsContainer = (LinearLayout) itemView.findViewById(R.id.productsContainer);
    }
}
