/*
 * Finds the payment row's three text views once, at creation, so the adapter only sets their text
 * per bind; an id absent from the layout leaves its field null.
 */
package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One payment row of PaymentAdapter (payment_item).
 */
public class PaymentViewHolder extends RecyclerView.ViewHolder {
    public TextView date, price, refId;

    public PaymentViewHolder(View itemView) {
        super(itemView);
        date = (TextView) itemView.findViewById(R.id.date);
        price = (TextView) itemView.findViewById(R.id.price);
        refId = (TextView) itemView.findViewById(R.id.refId);
    }
}
