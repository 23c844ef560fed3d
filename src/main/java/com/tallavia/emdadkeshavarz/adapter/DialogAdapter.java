/*
 * Lists selectable items as checkbox rows with alternating white and grey backgrounds. Each item's
 * checked state is kept on the model as the string "1" or "0". A tap flips the row's checkbox,
 * writes the new state back to the item, and then tells the DialogSelectionListener whether the
 * item was checked or unchecked. The listener therefore always receives the already updated model.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavia.emdadkeshavarz.Interfaces.DialogSelectionListener;
import com.tallavia.emdadkeshavarz.Models.DialogDetailedModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.viewholders.DialogViewHolder;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DialogDetailedModel> items;
    /**
     * The only view type used for rows. onCreateViewHolder builds a holder only for this value and
     * returns null for any other.
     */
    private final int viewType = 1;
    DialogSelectionListener listener;

    public DialogAdapter(List<DialogDetailedModel> items, DialogSelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof DialogViewHolder) {
            DialogViewHolder dialogViewHolder = (DialogViewHolder) holder;

            // Each item's ischecked value must be non-null, because bind compares it with "1". Any
            // value other than "1" shows the row unchecked.
            dialogViewHolder.name.setText(items.get(position).getName());
            // The check is kept on the item, as a recycled row still shows the last one's.
            dialogViewHolder.checkBox.setChecked(items.get(position).getIschecked().equals("1"));

            // Even positions are white and odd positions light grey, so position 3 gets #ededed.
            holder.itemView.setBackgroundColor(Color.parseColor((position % 2 == 0) ? "#ffffff" : "#ededed"));
            holder.itemView.setOnClickListener(v -> {
                // The checkbox is toggled first, and the new state decides the callback: checked
                // calls onItemChecked and unchecked calls onItemUnchecked.
                dialogViewHolder.checkBox.setChecked(!dialogViewHolder.checkBox.isChecked());
                // Writing the state to the model is what lets a later bind restore it, since bind
                // reads getIschecked back.
                items.get(position).setIschecked(dialogViewHolder.checkBox.isChecked() ? "1" : "0");
                if (dialogViewHolder.checkBox.isChecked()) {
                    listener.onItemChecked(items.get(position));
                } else {
                    listener.onItemUnchecked(items.get(position));
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeHolder) {
        RecyclerView.ViewHolder v;
        if (viewTypeHolder == viewType) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_detailed, null);
            v = new DialogViewHolder(v1);
        } else {
            v = null;
        }

        return v;
    }
}
