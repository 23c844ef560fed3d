/*
 * Looks up the expert row's views once, when the holder is created, so the adapter can bind each
 * expert without searching the layout again. The constructor only finds views and sets no text,
 * image or listener, so the adapter must fill every field on each bind or a recycled row keeps the
 * previous expert. Each cast assumes the layout's id holds that view type; any other type throws
 * ClassCastException when the holder is built, while a missing id leaves the field null.
 */
package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.CustomViews.properratingbar.ProperRatingBar;
import com.tallavia.emdadkeshavarz.R;

/**
 * One expert row of ExpertFeedAdapter (item_rooms_eghamat): the expert's details, rating and the
 * request, call and camera buttons with their icons.
 */
public class ExpertViewHolder extends RecyclerView.ViewHolder {
    /**
     * Typed as plain View with no cast, so any view type in the layout fits these three.
     */
    public View requestButton, callButton, cameraButton;
    public TextView nameText, educationText, cityText, callCountText, replyCountText, rateText;
    public ImageView expertImage;
    public ProperRatingBar ratingBar;
    public TextView callIcon, cameraIcon, requestIcon;

    public ExpertViewHolder(View itemView) {
        super(itemView);
        requestButton = itemView.findViewById(R.id.requestButton);
        callButton = itemView.findViewById(R.id.callButton);
        cameraButton = itemView.findViewById(R.id.cameraButton);
        nameText = (TextView) itemView.findViewById(R.id.nameText);
        educationText = (TextView) itemView.findViewById(R.id.educationText);
        cityText = (TextView) itemView.findViewById(R.id.cityText);
        callCountText = (TextView) itemView.findViewById(R.id.callCountText);
        replyCountText = (TextView) itemView.findViewById(R.id.replyCountText);
        rateText = (TextView) itemView.findViewById(R.id.rateText);
        expertImage = (ImageView) itemView.findViewById(R.id.expertImage);
        ratingBar = (ProperRatingBar) itemView.findViewById(R.id.ratingBar);
        callIcon = (TextView) itemView.findViewById(R.id.callIcon);
        cameraIcon = (TextView) itemView.findViewById(R.id.cameraIcon);
        requestIcon = (TextView) itemView.findViewById(R.id.requestIcon);
    }
}
