/*
 * Looks up the four text views and two images of a past-call row once, at creation, so each bind
 * only assigns values. The holder sets neither onlineIndicator nor expertImage, leaving the
 * adapter to choose what each shows for every row.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One past call of CallLogAdapter (item_calllog).
 */
public class CallLogViewHolder extends RecyclerView.ViewHolder {
    public TextView expertNameText, groupNameText, dateText, callTimeText;
    public ImageView expertImage, onlineIndicator;

    public CallLogViewHolder(View itemView) {
        super(itemView);
        expertNameText = (TextView) itemView.findViewById(R.id.expertNameText);
        groupNameText = (TextView) itemView.findViewById(R.id.groupNameText);
        dateText = (TextView) itemView.findViewById(R.id.dateText);
        callTimeText = (TextView) itemView.findViewById(R.id.callTimeText);
        expertImage = (ImageView) itemView.findViewById(R.id.expertImage);
        onlineIndicator = (ImageView) itemView.findViewById(R.id.onlineIndicator);
    }
}
