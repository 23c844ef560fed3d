/*
 * Lists unit items, each row showing the item's name and an expandable details panel that a tap
 * fills with its unit type, status, humidity type, phone and address. Items arrive through addUnit
 * and are removed together by clearAll, which also drops the per-position caches of details text
 * and open state that the bind code and the tap handler share. getItemViewType gives every
 * position its own view type, so a holder is bound only at the position it was created for.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.tallavia.emdadkeshavarz.Models.UnitItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholder.ShoppingCentersViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCentersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Open state per position; positions never stored read as false, so rows start collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Details text last built by each row's tap, keyed by position and restored on bind and on
     * reopening.
     */
    private Map<Integer, String> texts = new HashMap<>();
    private List<UnitItem> units = new ArrayList<>();

    public ShoppingCentersAdapter() {
    }

    private void toggleLayout(ExpandableLinearLayout mLLView) {
        mLLView.toggle();
    }

    @Override
    public int getItemCount() {
        if (units != null)
            return units.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ShoppingCentersViewHolder){
            ShoppingCentersViewHolder shoppingCentersViewHolder = (ShoppingCentersViewHolder) holder;

            // Uses the same order as receipt rows: the panel state and cached text are restored
            // first, then the name and background are set.
            holder.setIsRecyclable(false);
            shoppingCentersViewHolder.expandableLayout.setInRecyclerView(true);
            shoppingCentersViewHolder.expandableLayout.setExpanded(expandedStates.get(position));
            shoppingCentersViewHolder.detailsText.setText(texts.get(position));

            // A failing name lookup is ignored, and the name field keeps its inflated text.
            try {
                shoppingCentersViewHolder.nameText.setText(units.get(position).getName());
            }catch (Exception e){

            }
            try {
                // Even positions are white, odd ones light gray.
                if (position % 2 == 0)
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                else
                    holder.itemView.setBackgroundColor(Color.parseColor("#ededed"));
            }catch (Exception e){

            }
            shoppingCentersViewHolder.detailsText.setLines(6);

            shoppingCentersViewHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    expandedStates.put(position, true);
                    shoppingCentersViewHolder.detailsText.setText(texts.get(position));
                }

                @Override
                public void onPreClose() {
                    expandedStates.put(position, false);
                }
            });
            // A null phone or address prints as an empty string. If building the formatted text
            // throws, the fallback shows only the first three fields, unformatted.
            holder.itemView.setOnClickListener(l -> {
                try {
                    shoppingCentersViewHolder.detailsText.setText(TextFormatter.format(
                            "نوع واحد سازمانی : " + units.get(position).getUnitTypeName() +
                                    "\n" +
                                    "وضعیت : " + units.get(position).getActiveStatusName() +
                                    "\n" +
                                    "وضعیت رطوبی : " + units.get(position).getHumidityTypeName() +
                                    "\n" +
                                    "تلفن : " + (units.get(position).getTel() == null ? "" : units.get(position).getTel()) +
                                    "\n" +
                                    "آدرس : " + (units.get(position).getAddress() == null ? "" : units.get(position).getAddress())
                    ));
                }catch (Exception e){
                    shoppingCentersViewHolder.detailsText.setText(
                            "نوع واحد سازمانی : " + units.get(position).getUnitTypeName() +
                                    "\n" +
                                    "وضعیت : " + units.get(position).getActiveStatusName() +
                                    "\n" +
                                    "وضعیت رطوبی : " + units.get(position).getHumidityTypeName()
                    );
                }

                // Cached before toggling so that onPreOpen shows this text.
                texts.put(position, shoppingCentersViewHolder.detailsText.getText().toString());
                toggleLayout(shoppingCentersViewHolder.expandableLayout);
            });
        }
    }

    public void addUnit(UnitItem unitItem){
        units.add(unitItem);
        notifyItemInserted(units.size()-1);
    }

    /**
     * The caches are cleared along with the list, so rows added afterwards at positions 0, 1 and
     * so on start collapsed, with no text carried over from the old list.
     */
    public void clearAll(){
        units.clear();
        notifyDataSetChanged();
        texts.clear();
        expandedStates.clear();
    }

    /**
     * Using the position as the view type puts each position in a pool of its own; position 5, for
     * example, gets type 5. onCreateViewHolder ignores the type and always inflates the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_centers, null);
        return new ShoppingCentersViewHolder(view);
    }
}
