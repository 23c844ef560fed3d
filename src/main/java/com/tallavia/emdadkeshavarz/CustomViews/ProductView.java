package com.tallavia.emdadkeshavarz.CustomViews;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.EmdadMarket.ActivityShow;
import com.tallavia.emdadkeshavarz.R;

/**
 * One product card of the market rows: image, name, price and discount. CategoryAdapter fills the
 * views and productId; a tap opens ActivityShow for that product.
 */
public class ProductView extends LinearLayout {
    public String productId;
    public ImageView productImage;
    public TextView nameText, priceText, discountText;

    public ProductView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_product, this);
        productImage = (ImageView) findViewById(R.id.productImage);
        nameText = (TextView) findViewById(R.id.nameText);
        priceText = (TextView) findViewById(R.id.priceText);
        discountText = (TextView) findViewById(R.id.discountText);
        // ActivityShow reads the product under the "id" extra.
        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ActivityShow.class);
            intent.putExtra("id", productId);
            getContext().startActivity(intent);
        });
    }
}
