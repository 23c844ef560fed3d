/*
 * Keeps the tile's title and photo views, found once at creation. The holder sets neither, so each
 * bind has to supply both or a recycled tile shows old content.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One consultation category tile of CategoryAdapter2 (row_multiphoto_item).
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView photo;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        photo = (ImageView) itemView.findViewById(R.id.photo);
    }
}
