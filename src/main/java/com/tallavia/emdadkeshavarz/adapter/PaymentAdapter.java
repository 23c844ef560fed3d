/*
 * Shows payment records in a RecyclerView, where a null entry in the list stands for a loading row
 * at that position. getItemViewType picks each row's type from its entry, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only payment rows. The constructor
 * stores the caller's list by reference, so the caller's later changes appear once the adapter is
 * notified.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavia.emdadkeshavarz.Models.PaymentItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;
import com.tallavia.emdadkeshavarz.viewholder.PaymentViewHolder;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final int ITEM_TYPE = 1;
    private final int LOADING_TYPE = 2;
    private List<PaymentItem> payments;

    public PaymentAdapter(List<PaymentItem> payments) {
        this.payments = payments;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (payments != null) {
            return payments.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,final int i)
    {
        if (viewHolder instanceof PaymentViewHolder) {
            PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
            // Each value gets a fixed label prefix, and the price also gets a currency suffix
            // after the number.
            holder.date.setText("تاریخ : "+payments.get(i).getCreateDate());
            holder.price.setText("مبلغ : "+payments.get(i).getPrice()+" تومان");
            holder.refId.setText("شماره تراکنش : "+payments.get(i).getRefId());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so the list can end in a placeholder while more data
        // is fetched.
        if (payments.get(position) == null) {
            return LOADING_TYPE;
        }
        return ITEM_TYPE;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType)
    {
        // getItemViewType only yields these two values; any other type falls through to null.
        if(viewType == ITEM_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_item,null);
            return new PaymentViewHolder(view);
        } else if(viewType == LOADING_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_item,null);
            return new LoadingViewHolder(view);
        }
        return null;
    }
}
