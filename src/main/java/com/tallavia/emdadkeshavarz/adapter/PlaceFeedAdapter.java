/*
 * Shows place cards in a RecyclerView, loading each card's picture through an injected image
 * loader and opening a detail screen when a card is tapped. The constructor has the app component
 * fill the loader and display options, so they are ready before any row is bound. With no
 * getItemViewType override, every row gets the base default type 0, which equals PLACE_TYPE, and
 * is built as a place card. addItem appends to the same list the caller passed in and tells the
 * view about the new last row.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.PlaceDetailsActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;

import java.util.List;

import javax.inject.Inject;

public class PlaceFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final int PLACE_TYPE = 0;
    private final int LOADING_TYPE = 1;
    private List<PlaceFeedItem> items;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayImageOptions;
    private Context context;
    public PlaceFeedAdapter(Context context,List<PlaceFeedItem> items) {
        this.items = items;
        this.context = context;
        // This must run in the constructor so imageLoader and displayImageOptions are set before
        // RecyclerView calls onBindViewHolder.
        Application.getComponent().inject(this);
    }

    @Override
    public int getItemCount()
    {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rviewHolder,final int position)
    {
        if (rviewHolder instanceof PlaceViewHolder) {
            try {
                PlaceViewHolder viewHolder = (PlaceViewHolder) rviewHolder;
                // A failure in any of these setters skips the rest of them but still lets the
                // click listener below be attached.
                try {
                    viewHolder.title.setText(items.get(position).getName());
                    viewHolder.city.setText(items.get(position).getCity());
                    viewHolder.typeUnitName.setText(items.get(position).getTypeUnitName());
                    imageLoader.displayImage(items.get(position).getImageUrl(), viewHolder.image, displayImageOptions);
                } catch (Exception e) { }

                    // On tap, the listener reads the item at the bound position and passes it
                    // whole to the detail screen as a Serializable extra under the key "feed".
                    viewHolder.itemView.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("feed", items.get(position));
                        Intent in = new Intent(context, PlaceDetailsActivity.class);
                        in.putExtras(bundle);
                        context.startActivity(in);
                    });

            } catch (Exception ex) {
            }
        }
    }

    public void addItem(PlaceFeedItem item) {
        // The new item sits at index size - 1, so with four items before the add, the view is told
        // of an insertion at 4.
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType)
    {
        if(viewType == PLACE_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_place_item,null);
            return new PlaceViewHolder(view);
        } else if(viewType == LOADING_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_item,null);
            return new LoadingViewHolder(view);
        }
        return null;
    }
}
