/*
 * Shows category filter items in a ListView and handles a tap on each row. A tap either opens a
 * CategoriesFilterFragment for that category's children, pushed on the back stack into
 * R.id.layoutFragment, or returns the category's id and name as RESULT_OK and finishes the
 * activity. Rows that have children are marked with an arrow icon.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Fragments.CategoriesFilterFragment;
import com.tallavia.emdadkeshavarz.Models.FilterFeedItem;
import com.tallavia.emdadkeshavarz.R;

import java.util.List;

public class FilterFeedAdapter extends BaseAdapter {

    private Context context = null;
    List<FilterFeedItem> filterItems;
    private LayoutInflater inflater;

    /**
     * The context must be a FragmentActivity: row taps cast it to one for fragment transactions
     * and to Activity for setting the result.
     */
    public FilterFeedAdapter(Context context, List<FilterFeedItem> items) {
        try {
            this.context = context;
            inflater = (LayoutInflater) context.
                    getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            filterItems = items;
        } catch (Exception exp) {
        }
    }

    @Override
    public int getCount() {
        // A null list makes size() throw, and the catch turns that into zero rows.
        try {
            return filterItems.size();
        } catch (Exception exp) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FilterFeedItem at that position.
        try {
            return position;
        } catch (Exception exp) {
            return true;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Recycled row views are reused; a new one is inflated only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_filter, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
                // The has-child flag is compared with the exact string "true", so any other value,
                // including "True", shows no arrow.
                if(filterItems.get(position).getHaschild().equals("true")) {
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrowright, 0, 0, 0);
                }
                else   {
                    // The arrow is cleared here because a recycled view may still carry it from a
                    // row shown earlier.
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            try {
                title.setText(filterItems.get(position).getName());
            } catch (Exception e) {
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap drills down when the item has children and Application.requestCode is
                    // "123", or whenever the item's id is "17". Every other tap returns the
                    // category to the caller.
                    if((filterItems.get(position).getHaschild().equals("true") && Application.requestCode.equals("123")) || filterItems.get(position).getId().equals("17")) {
                        // Children are looked up in the categories table by parent_id; if none are
                        // found, the tap does nothing.
                        Cursor chield = Application.database.rawQuery("SELECT id from categories where parent_id = ?",
                                new String[]{String.valueOf(filterItems.get(position).getId())});
                        if (chield.getCount() > 0) {
                            // The new fragment gets the tapped id under filter_item_pos and
                            // replaces the current one with slide animations, which run in reverse
                            // on back.
                            CategoriesFilterFragment fragment = new CategoriesFilterFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("filter_item_pos", filterItems.get(position).getId());
                            fragment.setArguments(bundle);
                            android.support.v4.app.FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                            transaction.addToBackStack(fragment.getClass().getSimpleName());
                            transaction.replace(R.id.layoutFragment, fragment);
                            transaction.commit();
                            chield.close();


                        }
                    } else {
                        // The caller reads the choice from the CategoryId and Title extras.
                        Intent intent=new Intent();
                        intent.putExtra("CategoryId",filterItems.get(position).getId());
                        intent.putExtra("Title",filterItems.get(position).getName());
                        ((Activity)context).setResult(Activity.RESULT_OK,intent);
                        ((Activity)context).finish();
                    }
                }
            });
            return convertView;

        } catch (Exception exp) {
                // On any failure, the list gets a null view for this row.
                return null;
        }
    }
}
