package com.tallavia.emdadkeshavarz.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallavia.emdadkeshavarz.R;

/**
 * The specialist services card of AgriServicesAdapter (item_agri_services): one button per
 * service. The adapter passes its context too; finding the buttons does not need it.
 */
public class AgriServicesViewHolder extends RecyclerView.ViewHolder {
    public View inquiryButton, wheatButton, oilseedsButton, placesButton;

    public AgriServicesViewHolder(View itemView, Context context) {
        super(itemView);
        inquiryButton = itemView.findViewById(R.id.inquiryButton);
        wheatButton = itemView.findViewById(R.id.wheatButton);
        oilseedsButton = itemView.findViewById(R.id.oilseedsButton);
        placesButton = itemView.findViewById(R.id.placesButton);
    }
}
