/*
 * Drives the market screens under Robolectric against the base class's test server. It checks the
 * market fragment opened from the drawer's dialog, its category rows and product cards, and
 * ActivityShow, the product page with its slider, similar products, share link and basket sheet.
 * Tests open screens through the base class, wait on visible state with waitUntil and runFor, and
 * read started intents with nextStarted. The two helpers fix the order the screens need: for the
 * market, the drawer item and then the dialog's confirm button; for the product page, a wait until
 * its content shows, before any view is read.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.EmdadMarket.ActivityShow;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.CustomViews.ProductView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Fragments.EmdadMarketFragment;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The market's categories and product cards, and a product's page, basket sheet and share link. */
public class MarketTest extends AppTestBase {

    @Test
    public void drawerMarketDialogOpensCategoriesWhoseCardsOpenTheProduct() throws Exception {
        MainActivity main = openMain();
        while (nextStarted() != null) ;
        drawerItem(main, NavItem.EDIT_JOBS).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The drawer item shows a SweetAlert dialog, and its confirm button puts the market
        // fragment on the main screen.
        assertEquals("امداد مارکت", text(dialog, cn.pedant.SweetAlert.R.id.title_text));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Fragment market = shownFragment(main);
        assertTrue(market instanceof EmdadMarketFragment);
        RecyclerView categories = market.getView().findViewById(R.id.rv_market);
        // Before the categories load, the list holds another adapter. The wait below therefore
        // checks the adapter type as well as the count of three.
        assertFalse(categories.getAdapter() instanceof CategoryAdapter);
        waitUntil(() -> categories.getAdapter() instanceof CategoryAdapter && categories.getAdapter().getItemCount() == 3);
        runFor(50);

        ViewGroup seeds = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.productsContainer);
        // The first category holds two cards. The price shows Persian digits with no grouping,
        // while the discount has a comma every three digits.
        assertEquals(2, seeds.getChildCount());
        ProductView card = (ProductView) seeds.getChildAt(0);
        assertEquals("بذر گندم پیشتاز", card.nameText.getText().toString());
        assertEquals("۴۵۰۰۰ تومان", card.priceText.getText().toString());
        assertEquals("۴۲,۰۰۰ تومان", card.discountText.getText().toString());
        // The third row's first card checks that each row gets its own category's products.
        ViewGroup tools = categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.productsContainer);
        assertEquals("قیچی هرس", ((ProductView) tools.getChildAt(0)).nameText.getText().toString());
        card.performClick();
        Intent product = nextStarted();
        assertEquals(ActivityShow.class.getName(), product.getComponent().getClassName());
        // A card opens ActivityShow with the product's id: 401 for the first card.
        assertEquals("401", product.getStringExtra("id"));
    }

    @Test
    public void scrolledCategoryRowsShowOnlyTheirOwnProducts() throws Exception {
        // Eight categories, ids 4 to 11, each get one product named after the category's number.
        // With the 3 categories already on the server, the list has 11 rows.
        for (int i = 4; i <= 11; i++) {
            JsonObject category = new JsonObject();
            category.addProperty("Id", String.valueOf(i));
            category.addProperty("Name", "گروه " + i);
            server.addRow("productCategories", category);
            JsonObject product = new JsonObject();
            for (String key : new String[]{"Price", "Discount", "ImageFilePath", "Description"})
                product.addProperty(key, "1000");
            product.addProperty("Id", String.valueOf(500 + i));
            product.addProperty("CategoryId", String.valueOf(i));
            product.addProperty("Name", "محصول " + i);
            server.addRow("products", product);
        }
        RecyclerView categories = shownFragment(marketFromDrawer()).getView().findViewById(R.id.rv_market);
        waitUntil(() -> categories.getAdapter() instanceof CategoryAdapter && categories.getAdapter().getItemCount() == 11);
        runFor(50);
        // A scroll far past the end makes the list reuse rows. Each row still on screen must then
        // hold only its own category's single card.
        categories.scrollBy(0, 100000);
        runFor(50);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            ViewGroup cards = row.findViewById(R.id.productsContainer);
            assertEquals(1, cards.getChildCount());
            // Position p holds category p + 1. For example, the row at position 10 shows product
            // 11, formatted by TextFormatter as the card text is.
            assertEquals(TextFormatter.format("محصول " + (categories.getChildAdapterPosition(row) + 1)),
                    ((ProductView) cards.getChildAt(0)).nameText.getText().toString());
        }
    }

    @Test
    public void productPageShowsItsInfoSlidesSimilarProductsAndShareLink() throws Exception {
        ActivityShow show = shown(new Intent(app, ActivityShow.class).putExtra("id", "401"));
        // The page asks getProductinfo with the id from its intent.
        assertEquals("401", server.lastParams("getProductinfo").get("id"));
        assertEquals("بذر گندم پیشتاز", text(show, R.id.showTitle));
        assertEquals("اضافه کردن به سبد خرید(۴۵۰۰۰ تومان)", text(show, R.id.showPrice));
        assertEquals("بذر گواهی شده، بسته ۲۵ کیلویی", text(show, R.id.showDesc));
        // The slider has two pictures. The similar products show one card, and that card opens its
        // own product, 402.
        assertEquals(2, ((SliderLayout) show.findViewById(R.id.sliderShow)).getAdapter().getCount());

        ViewGroup similar = show.findViewById(R.id.linear_similarProduct);
        assertEquals(1, similar.getChildCount());
        assertEquals("نهال سیب گلاب", ((ProductView) similar.getChildAt(0)).nameText.getText().toString());
        similar.getChildAt(0).performClick();
        assertEquals("402", nextStarted().getStringExtra("id"));

        show.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share goes through a chooser whose inner intent carries the product link ending in the
        // id.
        assertEquals("http://shop.example/api/home/product/401", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productPageTellsAnUnknownProductAndAFailedConnection() throws Exception {
        ActivityShow unknown = open(ActivityShow.class, new Intent(app, ActivityShow.class).putExtra("id", "999"));
        waitUntil(() -> "محصول یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        // Whether the product is unknown or the server unreachable, the progress ends hidden and a
        // toast tells which case occurred.
        assertEquals(View.GONE, unknown.findViewById(R.id.pb).getVisibility());

        server.stop();
        ActivityShow offline = open(ActivityShow.class, new Intent(app, ActivityShow.class).putExtra("id", "401"));
        waitUntil(() -> "خطا در اتصال به اینترنت.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, offline.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void shareLinkOpensItsOwnProduct() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/api/home/product/403"));
        // The package manager resolves this link to ActivityShow. The id the page then asks for is
        // the link's last path segment, 403.
        assertEquals(ActivityShow.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Setting the class opens the activity with the link as its data.
        ActivityShow show = shown(link.setClassName(app, ActivityShow.class.getName()));
        assertEquals("403", server.lastParams("getProductinfo").get("id"));
        assertEquals("کود اوره", text(show, R.id.showTitle));
    }

    @Test
    public void basketSheetCountsFromOneUpAndKeepsTheAddedCount() throws Exception {
        ActivityShow show = shown(new Intent(app, ActivityShow.class).putExtra("id", "401"));
        show.findViewById(R.id.linearAddBasket).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("بذر گندم پیشتاز", text(sheet, R.id.txtProductTitle));
        assertEquals("45000", text(sheet, R.id.txtProductPrice));
        sheet.findViewById(R.id.decrease).performClick();
        // Decreasing at 1 keeps the count at 1.
        assertEquals("1", text(sheet, R.id.integer_number));
        sheet.findViewById(R.id.increase).performClick();
        sheet.findViewById(R.id.increase).performClick();
        assertEquals("۳", text(sheet, R.id.integer_number));
        // Two increases take the count to 3 and the total to 3 × 45000 = 135000; one decrease then
        // gives 2 × 45000 = 90000.
        assertEquals("۱۳۵۰۰۰", text(sheet, R.id.txtProductPrice));
        sheet.findViewById(R.id.decrease).performClick();
        assertEquals("۹۰۰۰۰", text(sheet, R.id.txtProductPrice));
        sheet.findViewById(R.id.btnAddBasket).performClick();
        sheet.dismiss();

        // The added count is kept. Reopening the sheet starts at 2 with 90000, shown in Latin
        // digits as the first opening showed 45000.
        show.findViewById(R.id.linearAddBasket).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("۲", text(again, R.id.integer_number));
        assertEquals("90000", text(again, R.id.txtProductPrice));
    }

    // ---- helpers ----

    /** The market that the drawer's market dialog opens in the main screen. */
    private MainActivity marketFromDrawer() {
        MainActivity main = openMain();
        // These are the same steps the first test checks one by one: the drawer item, then the
        // dialog's confirm button.
        drawerItem(main, NavItem.EDIT_JOBS).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return main;
    }

    /** Opens the product page and waits until its content replaces the spinner. */
    private ActivityShow shown(Intent intent) throws Exception {
        ActivityShow show = open(ActivityShow.class, intent);
        // The wait is on the coordinator layout turning visible. The runFor then lets its child
        // views bind before tests read them.
        waitUntil(() -> show.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        runFor(50);
        return show;
    }
}
