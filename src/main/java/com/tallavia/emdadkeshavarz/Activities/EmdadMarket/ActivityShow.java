/*
 * Shows one market product. The product id comes from the path of the launching intent's data URI,
 * or from its "id" extra, and is sent through ProductInfoLoader. The loader's callback fills in
 * the title, price, description, image slider and a row of similar-product cards, then swaps the
 * progress bar for the content. Tapping the add-to-basket row opens a bottom sheet where the user
 * picks a quantity; the total price is recomputed on each step, and the sheet's add button writes
 * the count into the in-memory basket. The sheet reads the quantity, productPrice and basket
 * fields, so its price maths depends on the load having already set productPrice.
 */
package com.tallavia.emdadkeshavarz.Activities.EmdadMarket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alirezaafkar.sundatepicker.components.PersianDigits;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.BaseActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.ProductView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.BaseSliderView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.ImageSlider;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ProductList;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.product.ProductInfoLoader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click handler for the share, favourite, back and basket icons, and the
 * slider's click listener.
 */
public class ActivityShow extends BaseActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    TextView priceView;
    TextView colorView;
    LinearLayout similarProductLayout;
    ArrayList<String>similarTitles, similarIds;
    Toolbar toolbar;
    CoordinatorLayout coordinatorLayout;
    ResponseCallbacks.ProductInfoCallback responseListener;
    ImageView shareButton, favButton;
    Context context2;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    public TextView moreTextView;
    SliderLayout sliderLayout;
    ArrayList<String> imageUrls;
    AppBarLayout appBarLayout;
    ImageView basketButton, backButton;
    LinearLayout addBasketLayout;
    TextView titleView, descView;
    /**
     * Because quantity is a field, it carries over between openings of the sheet; it is reset only
     * when the basket already holds this product.
     */
    int quantity = 1;
    /**
     * These stay empty strings until the load callback sets name, price and description; onCreate
     * sets productId before the request is made.
     */
    String productName = "", productPrice = "", productDescription = "", productColor = "", productTag = "", productId = "";
    /**
     * The basket exists only in memory for this activity instance and holds objects with string
     * "Id" and "Count" values.
     */
    JSONArray basket = new JSONArray();
    /**
     * onCreate puts the resolved product id here under "id", and ProductInfoLoader receives this
     * map.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Stores the sheet's counter text, passed through toEnglishNumber, as this product's "Count":
     * an existing entry is overwritten, otherwise a new one is appended. Any exception is
     * swallowed, so the basket is then left as it was.
     */
    private void saveBasketCount(TextView txtIntegerCount) {
        try {


            String count = AppUtils.getInstance().toEnglishNumber(txtIntegerCount.getText().toString());
            for (int i = 0; i < basket.length(); ++i) {
                if (basket.getJSONObject(i).getString("Id").equals(productId)) {
                    basket.getJSONObject(i).put("Count", count);
                    break;
                }
                // The loop appends when it reaches the last entry without a match. For example,
                // with basket [{Id "7"}] and productId "9", the append happens at i = 0; the
                // length grows to 2, and at i = 1 the new entry matches and the loop breaks.
                if (i == basket.length() - 1) {

                    JSONObject productObject = new JSONObject();
                    productObject.put("Id", productId);
                    productObject.put("Count", count);
                    basket.put(productObject);
                }
            }
            // An empty basket never enters the loop, so this branch adds the first entry.
            if (basket.length() == 0) {
                JSONObject productObject = new JSONObject();
                productObject.put("Id", productId);
                productObject.put("Count", count);
                basket.put(productObject);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout.
     */
    private void initViews() {
        shareButton = (ImageView) findViewById(R.id.btnShare);
        favButton = (ImageView) findViewById(R.id.btnFav);
        shareButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.showTitle);
        descView = (TextView) findViewById(R.id.showDesc);
        priceView = (TextView) findViewById(R.id.showPrice);
        colorView = (TextView) findViewById(R.id.showColor);
        moreTextView = (TextView) findViewById(R.id.txtMore);
        similarProductLayout = (LinearLayout) findViewById(R.id.linear_similarProduct);
        addBasketLayout = (LinearLayout) findViewById(R.id.linearAddBasket);
        sliderLayout = (SliderLayout) findViewById(R.id.sliderShow);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onClick(View v) {
        // The share and back icons have cases here; other ids fall through with no action.
        switch (v.getId()) {
            case R.id.btnFav:
                break;

            case R.id.btnShare:
                try {
                    // The link to share is built by appending productId to the shop's product
                    // path. The subject is the product name followed by a fixed line of text.
                    String link = "http://shop.example/api/home/product/" + productId;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, productName + "\n" + "را در فروشگاه نمونه ببین");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                    // Any exception from building or starting the chooser is swallowed, so the
                    // screen stays open.
                    startActivity(Intent.createChooser(sharingIntent, null));
                } catch (Exception e) {

                }

                break;

            case R.id.back:

                finish();
                break;


        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        // Injection has to happen before the callback runs, because the callback uses imageLoader
        // and displayOptions for the similar-product cards.
        Application.getComponent().inject(this);
        context2 = this;
        initViews();
        // The callback appends to this list, and afterwards it feeds the slider.
        imageUrls = new ArrayList<>();

        responseListener = new ResponseCallbacks.ProductInfoCallback() {

            @Override
            public void onDataLoaded(String productInfo, String imagesJsonString, String similarProducts) throws Exception {
                Gson gson = new Gson();
                // Each of the three parts of the response is parsed in its own try block, so bad
                // image JSON does not stop the similar products or the main product from showing.
                try {

                    JSONArray imagesArray = new JSONArray(imagesJsonString);
                    for (int i = 0; i < imagesArray.length(); i++) {
                        String image = imagesArray.get(i).toString();
                        // The image JSON holds relative paths, and each one is prefixed with the
                        // shop's root address.
                        image = "http://shop.example/" + image;
                        imageUrls.add(image);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Gson maps the similar-products JSON to a ProductList array. For each entry,
                    // a ProductView card gets the id, name, price and image, and is appended to
                    // the horizontal row.
                    ProductList[] productLists = gson.fromJson(similarProducts, ProductList[].class);
                    for (int i = 0; i < productLists.length; i++) {

                        String id = productLists[i].getId();
                        String name = productLists[i].getName();
                        String price = productLists[i].getPrice();
                        // a card per similar product, opening that product
                        ProductView similarView = new ProductView(ActivityShow.this);
                        similarView.productId = id;
                        similarView.nameText.setText(name);
                        // The price and currency suffix are joined first and then converted to
                        // Persian digits, so "1500" is shown with Persian numerals.
                        similarView.priceText.setText(PersianDigits.toPersian(price + " تومان"));
                        imageLoader.displayImage("http://shop.example/" + productLists[i].getImageFilePath(), similarView.productImage, displayOptions);
                        similarProductLayout.addView(similarView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // These fields are stored as well as displayed, because the basket sheet and
                    // the toolbar title read productName and productPrice later.
                    ProductList product = gson.fromJson(productInfo, ProductList.class);
                    productName = product.getName();
                    productPrice = product.getPrice();
                    productDescription = product.getDescription();
                    titleView.setText(PersianDigits.toPersian(productName));
                    priceView.setText("اضافه کردن به سبد خرید" + "(" + PersianDigits.toPersian(productPrice + " تومان") + ")");
                    descView.setText(Html.fromHtml(productDescription));
                    colorView.setText(Html.fromHtml(productColor));

                } catch (Exception e) {

                }

                // If image parsing failed or returned no items, the list is empty and no slides
                // are added.
                for (int i = 0; i < imageUrls.size(); i++) {
                    ImageSlider imageSlider = new ImageSlider(ActivityShow.this);
                    imageSlider
                            .image(imageUrls.get(i))
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(ActivityShow.this);
                    //add your extra information
                    imageSlider.bundle(new Bundle());
                    sliderLayout.addSlider(imageSlider);
                }
                // This step sits outside any try block, so the progress bar is hidden and the
                // content revealed even if every parse above failed.
                ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
                coordinatorLayout.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) throws Exception {
                // No product to show: the spinner stops and the message tells why.
                findViewById(R.id.pb).setVisibility(View.GONE);
                AppUtils.showMessage(ActivityShow.this, message);
            }
        };

        Intent intent = getIntent();

        try {
            Uri data = intent.getData();
            // A leading "/" yields an empty first element, so index 4 is the fourth path segment.
            // For example, "/a/b/c/d" splits to ["", "a", "b", "c", "d"] and gives "d". If there
            // is no data URI, or the path has too few segments, the code falls back to the "id"
            // extra.
            String path = data.getEncodedPath();
            String[] split = path.split("/");
            productId = split[4];


        } catch (Exception e) {
            // This fallback runs whenever reading the URI path throws, for example when there is
            // no data or too few segments.
            productId = getIntent().getExtras().getString("id");

        }
        requestParams.put("id", productId);

        // The loader sends the results to responseListener, so the listener must be built before
        // this call.
        new ProductInfoLoader(responseListener, requestParams).load();
        similarIds = new ArrayList<>();
        similarTitles = new ArrayList<>();

        moreTextView.setOnClickListener(v -> {
            // The label doubles as the toggle state: the first label expands the description to
            // wrap its content and switches to the second label, and the second label restores the
            // fixed height.
            if (moreTextView.getText().equals("ادامه مطلب")) {
                descView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                moreTextView.setText("بستن");
            } else {
                // The collapsed description is 400 pixels tall.
                descView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 400));
                moreTextView.setText("ادامه مطلب");
            }

        });
        addBasketLayout.setOnClickListener(v -> {
            // Each tap builds a new dialog and new listeners, but quantity and basket are fields,
            // so they are shared across every dialog.
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_show_detail_market, null);
            TextView txtProductName = (TextView) sheetView.findViewById(R.id.txtProductTitle);
            Button btnPlus = (Button) sheetView.findViewById(R.id.increase);
            Button btnMin = (Button) sheetView.findViewById(R.id.decrease);
            TextView txtIntegerCount = ((TextView) sheetView.findViewById(R.id.integer_number));
            TextView txtProductPrice = ((TextView) sheetView.findViewById(R.id.txtProductPrice));
            Button btnAddBasket = ((Button) sheetView.findViewById(R.id.btnAddBasket));
            try {
                // The price starts as the unit price. If the basket already has this product, the
                // saved count sets quantity, the counter and the price, for example Count "3" at
                // unit price 1500 gives 4500.
                txtProductPrice.setText(PersianDigits.toPersian(String.valueOf(Integer.parseInt(productPrice))));
                for (int i = 0; i < basket.length(); ++i) {
                    if (basket.getJSONObject(i).getString("Id").equals(productId)) {
                        quantity = Integer.parseInt(basket.getJSONObject(i).getString("Count"));
                        txtIntegerCount.setText(PersianDigits.toPersian((basket.getJSONObject(i).getString("Count"))));
                        txtProductPrice.setText(PersianDigits.toPersian((basket.getJSONObject(i).getInt("Count") * Integer.parseInt(productPrice)) + ""));
                        break;
                    }

                }
            } catch (Exception e) {

            }

            // Each step recomputes the total from the unit price, for example quantity 2 becomes 3
            // and price 1500 gives 4500.
            btnPlus.setOnClickListener(v1 -> {
                quantity++;
                txtIntegerCount.setText(PersianDigits.toPersian(quantity + ""));
                txtProductPrice.setText(PersianDigits.toPersian((quantity * Integer.parseInt(productPrice)) + ""));

            });

            btnMin.setOnClickListener(v12 -> {
                // The count never goes below 1, so a tap at 1 does nothing.
                if (quantity > 1) {
                    quantity--;
                    txtIntegerCount.setText(PersianDigits.toPersian(quantity + ""));
                    txtProductPrice.setText(PersianDigits.toPersian((quantity * Integer.parseInt(productPrice)) + ""));
                }
            });

            txtProductName.setText(PersianDigits.toPersian(productName));
            // This sets the price text again as quantity times the unit price, after the basket
            // lookup above.
            txtProductPrice.setText((Integer.parseInt(productPrice) * quantity) + "");
            // Only this button writes to the basket; closing the sheet keeps quantity changed but
            // leaves the basket as it was.
            btnAddBasket.setOnClickListener(v13 -> saveBasketCount(txtIntegerCount));

            mBottomSheetDialog.setContentView(sheetView);
            // The sheet's parent view carries the BottomSheetBehavior, and its peek height is 300
            // dp converted to pixels for the device.
            BottomSheetBehavior.from((View) sheetView.getParent())
                    .setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                            getResources().getDisplayMetrics()));

            mBottomSheetDialog.show();

        });

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        basketButton = (ImageView) findViewById(R.id.wbasket);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        basketButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.trancToolbar);
        // The offset is 0 when the bar is expanded and negative as it collapses. At an offset of
        // -800, -i is 800, which is at least 760, so the toolbar title shows the product name;
        // smaller scrolls clear it.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, i) -> {
            //  Vertical offset == 0 indicates appBarLayout is fully visible (aka expanded).
            if (-i >= 760) {
                ((TextView) findViewById(R.id.toolbar_title)).setText(PersianDigits.toPersian(productName));

            } else {
                ((TextView) findViewById(R.id.toolbar_title)).setText("");

            }
        });


    }

}
