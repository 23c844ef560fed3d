/*
 * Shows product categories as rows, and each row's container is refilled with one ProductView card
 * per product of that category. onBindViewHolder reads each product's fields, builds price and
 * discount text with the same unit suffix, and forms the image URL from a fixed server base plus
 * the product's file path. createProductView then turns these values into a card whose image loads
 * through the injected ImageLoader. There is a single row type.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.ProductView;
import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ParentModel;
import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ProductList;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.viewholders.CategoryViewHolder;

import java.util.List;

import javax.inject.Inject;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewTypeItem = 1;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    private List<ParentModel> categories;
    private Context context;


    /**
     * inject fills imageLoader and displayOptions, which createProductView needs, so it must run
     * before the first bind.
     */
    public CategoryAdapter(Context context, List<ParentModel> categories) {
        this.categories = categories;
        this.context = context;
        Application.getComponent().inject(this);

    }

    @Override
    public int getItemCount() {
        if (categories != null)
            return categories.size();
        return 0;
    }

    /**
     * Builds a new card on every call; name, price and discount pass through TextFormatter.format,
     * and the image loads asynchronously into productImage.
     */
    public ProductView createProductView(String id, String name, String price, String discount, String imagePath) {

        ProductView product = new ProductView(context);
        product.productId = id;
        product.nameText.setText(TextFormatter.format(name));
        product.priceText.setText(TextFormatter.format(price));
        product.discountText.setText(TextFormatter.format(discount));
        imageLoader.displayImage(imagePath, product.productImage, displayOptions);

        return product;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder mHolder = (CategoryViewHolder) holder;


                // Each bind fills productsContainer afresh, as a recycled row still holds the cards
                // of the category it showed before. Elements are cast to ProductList, so any other
                // type throws ClassCastException.
                mHolder.productsContainer.removeAllViews();
                for (int i = 0; i < categories.get(position).getProductModel().size(); i++) {
                    String id = ((ProductList) categories.get(position).getProductModel().get(i)).getId();
                    String name = ((ProductList) categories.get(position).getProductModel().get(i)).getName();
                    // Price keeps its raw value with the suffix appended, while discount goes
                    // through AppUtils.formatPrice first.
                    String price = String.valueOf(((ProductList) categories.get(position).getProductModel().get(i)).getPrice() + " تومان");
                    String discount = String.valueOf(AppUtils.formatPrice(((ProductList) categories.get(position).getProductModel().get(i)).getDiscount()) + " تومان");
                    String imagePath = "http://203.0.113.10:1470/" + ((ProductList) categories.get(position).getProductModel().get(i)).getImageFilePath();
                    mHolder.productsContainer.addView(createProductView(id, name, price, discount, imagePath));

                }


        }


        // The handler body is empty, so tapping a row does nothing.
        holder.itemView.setOnClickListener(view -> {


        });
    }

    @Override
    public int getItemViewType(int position) {
        // Always the item type, so onCreateViewHolder always builds a CategoryViewHolder and vh is
        // never null.
        return viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder vh = null;
        if (viewType == viewTypeItem) {
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.product_category, null);
            vh = new CategoryViewHolder(rowView);

        }

        return vh;
    }


}
