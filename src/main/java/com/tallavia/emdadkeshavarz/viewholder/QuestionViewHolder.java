/*
 * Caches the question row's six text views and two images when the holder is created, so binding a
 * recycled row only sets values. Nothing is filled here, so the adapter must reset every field on
 * each bind, or a recycled row shows the previous question's text and images.
 */
package com.tallavia.emdadkeshavarz.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One question row of QuestionFeedAdapter (item_question).
 */
public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView applicantName, title, createDate, location, body, activity;
    public ImageView image, applicantImage;

    public QuestionViewHolder(View itemView) {
        super(itemView);
        applicantName = (TextView) itemView.findViewById(R.id.applicantName);
        title = (TextView) itemView.findViewById(R.id.title);
        createDate = (TextView) itemView.findViewById(R.id.createDate);
        location = (TextView) itemView.findViewById(R.id.location);
        body = (TextView) itemView.findViewById(R.id.body);
        activity = (TextView) itemView.findViewById(R.id.activity);
        image = (ImageView) itemView.findViewById(R.id.image);
        applicantImage = (ImageView) itemView.findViewById(R.id.applicantImage);
    }
}
