package com.tallavia.emdadkeshavarz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Models.CustomGallery;
import com.tallavia.emdadkeshavarz.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private ArrayList<CustomGallery> items = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean selectionMode;
    private Context context;

    public GalleryAdapter(Context c, ImageLoader imageLoader) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        this.imageLoader = imageLoader;

        // Uses a transparent placeholder while loading, memory and disk caching, exact scaling and
        // RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public CustomGallery getGalleryItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the entries, so later changes to the argument do not show. A null argument makes
     * addAll throw; that is caught, the list stays empty and the refresh still runs.
     */
    public void setItems(ArrayList<CustomGallery> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean f) {
        selectionMode = f;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getGalleryItem(position);
    }

    @Override
    public long getItemId(int id) {
        // Uses the position as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.galleryitem, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.selectedBadge = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            // The badge is set up only when a row is first inflated, so rows reused after
            // setSelectionMode keep their original icon.
            if (selectionMode)
                holder.selectedBadge.setVisibility(View.VISIBLE);
            else {
                holder.selectedBadge.setVisibility(View.VISIBLE);
                holder.selectedBadge.setImageResource(android.R.drawable.ic_delete);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.thumbnail.setTag(position);
        try {
            if (!items.get(position).sdcardPath.toLowerCase().contains("http://"))
                imageLoader.displayImage("file://" + items.get(position).sdcardPath, holder.thumbnail, displayOptions);
            else
                imageLoader.displayImage(items.get(position).sdcardPath, holder.thumbnail, displayOptions);
            if (selectionMode) {
                holder.selectedBadge.setSelected(items.get(position).isSeleted);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView thumbnail;
        ImageView selectedBadge;
    }
}
