/*
 * Builds a vertical intro tutorial on top of VerticalIntro: addIntroItems registers nine pages,
 * each with the same background color plus its own icon, title and body text, then sets skip,
 * button labels, text color and a typeface loaded from the app assets. The parent class drives the
 * paging and calls back into the overridden hooks. Page changes and skip presses are only logged,
 * and pressing done finishes the activity.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.tallavia.emdadkeshavarz.CustomViews.verticalintrolibrary.VerticalIntro;
import com.tallavia.emdadkeshavarz.CustomViews.verticalintrolibrary.VerticalIntroItem;
import com.tallavia.emdadkeshavarz.R;

public class HelpActivity extends VerticalIntro {
    /**
     * Writes the new page index to the error log under the tag onFragmentChanged; nothing else
     * here reacts to paging.
     */
    @Override
    protected void onFragmentChanged(int pos) {
        Log.e("onFragmentChanged ", pos + "");
    }

    /**
     * Hands the parent a color resource id (R.color.colorPrimary) rather than a resolved ARGB
     * value.
     */
    @Override
    protected Integer getPrimaryColor() {
        return R.color.colorPrimary;
    }

    /**
     * Skipping only writes a log entry; unlike onDonePressed, this override does not finish the
     * activity.
     */
    @Override
    protected void onSkipPressed(View view) {
        Log.e("onSkipPressed ", "onSkipPressed");
    }

    /**
     * Done closes the help screen with finish(), removing it from the back stack.
     */
    @Override
    protected void onDonePressed() {
        HelpActivity.this.finish();
    }

    @Override
    protected void addIntroItems() {
        // Pages appear in the order of these addIntroItem calls. All nine share the bg_screen3
        // background and differ only in icon, title and text, where a \n in the text forces a line
        // break.
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_nav_expert).title("لیست کارشناسان").text("هر کسی با هر تخصصی\nدر این لیست همه هستند...").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_weather).title("وضعیت آب و هوا").text("سراسر ایران ... شهر به شهر ...\n ما هر لحظه از وضعیت آب و هوا با خبر بشید").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_nav_books).title("مطالب آموزشی").text("با ما به روز باشید\nبه روز ترین مقالات کشاورزی در دستان شماست").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_help).title("پرسش و پاسخ").text("سوال از شما\nپاسخ از ما").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_location_linear).title("مکان یاب کشاورزی").text("نزدیکترین مراکز کشاورزی رو روی نقشه ببینین").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_nav_inquiry).title("استعلام گندم و دانه های روغنی").text("کشاورزان عزیز،\nاز وضعیت فروش کالای خود به بازرگانی دولتی با خبر شوید").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_contact).title("مدیریت تماس ها").text("با متخصصین ما تماس بگیرید و\n تماس هاتون رو مدیریت کنین").build());
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_notification2).title("اعلان ها").text("با ما باشید\nما شما رو از آخرین اخبار کشاورزی با خبر می کنیم").build());
        // This page's title and text are written as Unicode escapes instead of literal characters,
        // but the item is built the same way as the others.
        addIntroItem(new VerticalIntroItem.Builder().backgroundColor(R.color.bg_screen3)
                .image(R.drawable.ic_contact_us2).title("\u062a\u0645\u0640\u0627\u0633 \u0648 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0634\u0646\u0647\u0640\u0627\u062f").text("\u0645\u0634\u06a9\u0640\u0644 \u062e\u0627\u0635\u06cc \u067e\u06cc\u0634 \u0627\u0648\u0645\u062f\u0647\u061f \u0686\u0637\u0648\u0631 \u0645\u06cc\u062a\u0648\u0646\u06cc\u0640\u0645 \u06a9\u0645\u06a9 \u06a9\u0646\u06cc\u0645 \u0628\u0647\u062a\u0648\u0646\u061f\u0633\u0648\u0627\u0644\u06cc \u062f\u0627\u0631\u06cc\u062f\u061f... \u062f\u0631 \u062e\u062f\u0645\u06cc\u062a\u0640\u0645...").build());
        // Settings are applied after the items are added; enabling skip lets the user leave before
        // the last page.
        setSkipEnabled(true);
        setTextColor(R.color.black);
        setNextText("نکته بعدی");
        setDoneText("عالی بود.تمام");
        setSkipText("عبور از این مرحله");
        // Typeface.createFromAsset throws if assets/fonts/IRANSansMedium.ttf is missing, so this
        // path must match the bundled font file.
        setCustomTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRANSansMedium.ttf"));
    }
}
