package com.tallavia.emdadkeshavarz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * Looks up the card's views once per holder. The fields are package-private so the adapter reads
 * them directly.
 */
class PlaceViewHolder extends RecyclerView.ViewHolder
{
    TextView title, city, typeUnitName;
    ImageView image;

    public PlaceViewHolder(View view)
    {
        super(view);
        title = (TextView)view.findViewById(R.id.title);
        city = (TextView)view.findViewById(R.id.txt_city);
        typeUnitName = (TextView)view.findViewById(R.id.txt_view);
        image = (ImageView)view.findViewById(R.id.imageView1);
    }
}
