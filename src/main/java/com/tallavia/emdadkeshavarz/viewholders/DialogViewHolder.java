/*
 * Keeps the row's label and check box, found at creation. The check box's state stays on the
 * recycled view, so the adapter must set it on every bind.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * One checkable row of DialogAdapter (item_dialog_detailed).
 */
public class DialogViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public CheckBox checkBox;

    public DialogViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
    }
}
