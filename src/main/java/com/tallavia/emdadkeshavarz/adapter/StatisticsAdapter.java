/*
 * Lists statistic rows that expand to show a value, weight, total price and unit, with numbers
 * grouped by thousands. Two maps keyed by position keep each row's expanded state and its
 * row-count title, so both survive a rebind. Bind restores them, the expand listener records the
 * state, and a tap sets the title and toggles the row. addItem adds rows one at a time, clearItems
 * empties the list and both maps, and sumTotalPrice and sumValues total the columns.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.tallavia.emdadkeshavarz.Models.StaticticsModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholders.StatisticsViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StaticticsModel> items;
    /**
     * Keyed by adapter position. A position that was never toggled reads as false, meaning
     * collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Title text per position, stored on the first tap. Until then get returns null for that
     * position.
     */
    private Map<Integer, String> rowCountTexts = new HashMap<>();

    public StatisticsAdapter(){
        items = new ArrayList<>();
    }

    private void toggleLayout(final ExpandableLinearLayout expandableLayout) {
        expandableLayout.toggle();
    }
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    // Groups the integer part with thousands separators and keeps the fraction as it is.
    public String formatNumber(String number) {
        try {
            String formatted = "";
            // For example, "1234567.89" becomes "1,234,567.89", using the default locale's
            // separator. The integer part must fit in a long.
            if (number.contains(".")) {
                String s = "";
                s = number.substring(0, number.indexOf("."));
                s = String.format("%,d", Long.parseLong(String.valueOf(new BigDecimal(s).toBigIntegerExact()))) + "." + number.substring(number.indexOf(".") + 1, number.length());
                return s;
            } else {
                formatted = String.format("%,d", Long.parseLong(String.valueOf(new BigDecimal(number).toBigIntegerExact())));
            }
            return formatted;
        } catch (Exception e) {
            Log.i("Eror", e.getMessage());
        }


        // Any failure, including null or non-numeric input, ends here and the method returns ";".
        return ";";
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StatisticsViewHolder) {
            final StatisticsViewHolder statisticsViewHolder = (StatisticsViewHolder) holder;
            // Holders are kept out of the recycling pool, so a holder's expandable layout state is
            // never passed to another row.
            holder.setIsRecyclable(false);
            statisticsViewHolder.expandableLayout.setInRecyclerView(true);
            // Restores this position's saved expanded state.
            statisticsViewHolder.expandableLayout.setExpanded(expandedStates.get(position));

            statisticsViewHolder.titleView.setText(rowCountTexts.get(position));

            // Value and weight failures are caught separately, so one bad field leaves only that
            // view unset.
            try {
                statisticsViewHolder.valueView.setText(TextFormatter.format(formatNumber(items.get(position).getValue())));
            } catch (Exception e) {

            }
            try {
                statisticsViewHolder.weightView.setText(TextFormatter.format(formatNumber(items.get(position).getBoxerNetWeightLoss())));
            } catch (Exception e) {
            }
            statisticsViewHolder.priceView.setText(TextFormatter.format(formatNumber(items.get(position).getTotalPrice())));
            // Prefers the unit type name and falls back to the unit name when it is null.
            statisticsViewHolder.unitView.setText((items.get(position).getUnitTypeName() != null) ? items.get(position).getUnitTypeName() : items.get(position).getUnitName());

            try {
                holder.itemView.setBackgroundColor(Color.parseColor((position % 2 == 0) ? "#ffffff" : "#ededed"));
            } catch (Exception e) {

            }
            statisticsViewHolder.titleView.setLines(1);

            // Before opening, the state is saved and the stored title is shown again. Before
            // closing, only the state is saved.
            statisticsViewHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    expandedStates.put(position, true);
                    statisticsViewHolder.titleView.setText(rowCountTexts.get(position));
                }

                @Override
                public void onPreClose() {
                    expandedStates.put(position, false);
                }
            });

            // Shows the row count as the title and toggles the details.
            holder.itemView.setOnClickListener(v -> {
                // The row count is grouped like formatNumber, so "12345" shows as 12,345 after the
                // label. A count that is not a whole number throws from toBigIntegerExact.
                statisticsViewHolder.titleView.setText(TextFormatter.format("تعداد ثبت شده : " + String.format("%,d", Long.parseLong(String.valueOf(new BigDecimal(items.get(position).getRowCount()).toBigIntegerExact())))));

                // Stored so that later binds and onPreOpen show the same title.
                rowCountTexts.put(position, statisticsViewHolder.titleView.getText().toString());
                toggleLayout(statisticsViewHolder.expandableLayout);
            });
        }

    }

    public void addItem(final StaticticsModel staticticsModel) {
        items.add(staticticsModel);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. onCreateViewHolder ignores it and always inflates
        // the statistics row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            default:
                return new StatisticsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics, null));
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
        // Both maps are keyed by position, so they are cleared along with the items and cannot
        // carry old state to new rows at the same positions.
        rowCountTexts.clear();
        expandedStates.clear();
    }

    /**
     * Each value is parsed as a double and only the whole sum is truncated to long. For example,
     * 1.9 and 1.9 sum to 3. A null or non-numeric value throws.
     */
    public long sumTotalPrice() {
        double result = 0;
        for (int i = 0; i < items.size(); i++) {
            result += Double.parseDouble(items.get(i).getTotalPrice());
        }
        return (long) result;
    }

    /**
     * Works like sumTotalPrice but over getValue, truncating only the final sum.
     */
    public long sumValues() {
        double result = 0;
        for (int i = 0; i < items.size(); i++) {
            result += Double.parseDouble(items.get(i).getValue());
        }
        return (long) result;
    }
}
