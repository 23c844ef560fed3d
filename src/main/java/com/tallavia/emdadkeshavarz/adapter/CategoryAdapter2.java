/*
 * Shows category items as rows with a title and an image drawn by the injected image loader.
 * Tapping a row opens PhoneConferenceActivity with that item's id under the "CategoryId" extra.
 * The application's injector fills the loader and display options in the constructor, so they are
 * set before any bind.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.CategoriesFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.viewholders.PhotoViewHolder;

import java.util.List;

import javax.inject.Inject;

public class CategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<CategoriesFeedItem> categories;
    private Context context;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;

    public CategoryAdapter2(Context context, List<CategoriesFeedItem> categories) {
        this.categories = categories;
        this.context = context;
        // Fills imageLoader and displayOptions, which onBindViewHolder uses, so it has to run
        // before the first bind.
        Application.getInstance().inject(this);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        if (categories != null) {
            return categories.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            photoViewHolder.title.setText(categories.get(position).getTitle());
            imageLoader.displayImage(categories.get(position).getPhotoUrl(), photoViewHolder.photo, displayOptions);
        }
        // The listener keeps the bound position and reads the list only when tapped, so the list
        // must still hold that index at click time.
        holder.itemView.setOnClickListener(v -> {

            Intent intent = new Intent(context, PhoneConferenceActivity.class);
            intent.putExtra("CategoryId", categories.get(position).getId());
            context.startActivity(intent);

        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView pools holders per position and
        // never gives one row's holder to another. onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the row layout's root are not applied.
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multiphoto_item, null));
    }
}
