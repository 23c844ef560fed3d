package com.tallavia.emdadkeshavarz.di;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;
import me.toptas.fancyshowcase.FancyShowCaseView;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * The app's helpers for messages, dialogs, preferences, navigation, view animations, fonts, icons,
 * images and the values sent to the server. A singleton; the members that callers also reach
 * without the instance are static. Where the code names one job in several ways, every name stays
 * and they share one body.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final int ANIMATION_DURATION = 300;
    /** How many times a request that fails in transport is sent before its failure is shown. */
    public static final int MAX_ATTEMPTS = 3;
    private static AppUtils instance;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Nothing needs setting up beyond the instance.
     */
    public static void init() {
        getInstance();
    }

    // Messages and dialogs

    /**
     * A short Toast, so any context will do, the application's included.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }

    /**
     * Shows the dialog; a caller that calls show() on it again only shows it once.
     */
    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    /**
     * Shows a "please wait" dialog that the user cannot dismiss, and returns it for the caller to
     * dismiss.
     */
    public Dialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public Dialog showLoadingDialog(Context context, String message) {
        return showProgressDialog(context, message);
    }

    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    /**
     * Explains why the app draws over other apps during a call, then opens the system setting that
     * grants it.
     */
    public void requestOverlayPermission(final Activity activity) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("دسترسی نمایش روی برنامه ها")
                .setContentText("برای نمایش مشخصات کارشناس هنگام تماس، این دسترسی را صادر نمایید.")
                .setConfirmText("تنظیمات")
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())));
                });
        dialog.show();
    }

    public void showOverlayPermissionDialog(Activity activity) {
        requestOverlayPermission(activity);
    }

    /**
     * A hint over the view, shown only the first time for each id.
     */
    public void showGuide(Activity activity, View view, String text, String id) {
        new FancyShowCaseView.Builder(activity)
                .focusOn(view)
                .title(text)
                .showOnce(id)
                .build()
                .show();
    }

    // Preferences: all go through Application's one editor.

    public void savePreference(String key, String value) {
        Application.editor.putString(key, value).apply();
    }

    public void saveValue(String key, String value) {
        savePreference(key, value);
    }

    public void saveString(String key, String value) {
        savePreference(key, value);
    }

    public void putString(String key, String value) {
        savePreference(key, value);
    }

    // Navigation

    public void openActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public void startActivity(Context context, Class<?> activityClass) {
        openActivity(context, activityClass);
    }

    /**
     * Shows the fragment in the activity's R.id.container.
     */
    public void replaceFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    public void openFragment(FragmentActivity activity, Fragment fragment) {
        replaceFragment(activity, fragment);
    }

    // Network

    public static boolean isNetworkAvailable(Context context) {
        return NetworkChecker.isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isConnected(context);
    }

    public boolean isConnected(Context context) {
        return NetworkChecker.isConnected(context);
    }

    // View animations

    /**
     * Fades the view in.
     */
    public void showView(Context context, View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Fades the view out, then removes it from the layout with its opacity restored.
     */
    public void hideView(Context context, final View view) {
        view.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }

    public void revealView(Context context, View view) {
        showView(context, view);
    }

    public void concealView(Context context, View view) {
        hideView(context, view);
    }

    public void animateOut(Context context, View view) {
        hideView(context, view);
    }

    /**
     * Opens the view by growing its height from nothing to what its content needs.
     */
    public void expandView(Context context, final View view) {
        final int layoutHeight = view.getLayoutParams().height;
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = layoutHeight;
                view.requestLayout();
            }
        });
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animator.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Closes the view by shrinking its height to nothing, then removes it from the layout.
     */
    public void collapseView(Context context, final View view) {
        final int layoutHeight = view.getLayoutParams().height;
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = layoutHeight;
                view.requestLayout();
            }
        });
        animator.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Makes the view usable again: enabled and shown.
     */
    public void resetView(Context context, View view) {
        view.setEnabled(true);
        view.setVisibility(View.VISIBLE);
    }

    public void enableButton(Context context, View view) {
        resetView(context, view);
    }

    public void showEmptyView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the floating button's frame away.
     */
    public void hideFab(FrameLayout fabLayout) {
        fabLayout.animate().scaleX(0f).scaleY(0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Grows the floating button's frame back to its size.
     */
    public static void showFab(FrameLayout fabLayout) {
        fabLayout.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION);
    }

    // Fonts

    /**
     * Sets the typeface on every TextView in the view's tree.
     */
    public void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * The same with the app's font.
     */
    public void applyFont(Context context, View view) {
        applyFont(view, Application.typeface);
    }

    public void setupView(View view, Typeface typeface) {
        applyFont(view, typeface);
    }

    /**
     * The text in the app's font, for places that take a CharSequence, such as a chooser's title.
     */
    public CharSequence getStyledText(Context context, String text) {
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new CalligraphyTypefaceSpan(Application.typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    public CharSequence getLocalizedText(Context context, String text) {
        return getStyledText(context, text);
    }

    public CharSequence toStyledText(Context context, String text) {
        return getStyledText(context, text);
    }

    // Icons: the drawable goes to the right of a TextView's text, or into an ImageView.

    public static void setIcon(Context context, View view, int drawableRes) {
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, drawableRes), null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        }
    }

    public static void setTextViewIcon(Context context, TextView textView, int drawableRes) {
        setIcon(context, textView, drawableRes);
    }

    public static void setTextIcon(Context context, TextView textView, int drawableRes) {
        setIcon(context, textView, drawableRes);
    }

    public static void setTextDrawable(Context context, TextView textView, int drawableRes) {
        setIcon(context, textView, drawableRes);
    }

    public static void setTextViewDrawable(Context context, TextView textView, int drawableRes) {
        setIcon(context, textView, drawableRes);
    }

    // Images

    /**
     * Drops the URL's image from the image loader's memory and disk caches, so that it is fetched
     * again.
     */
    public static void clearImageCache(String url) {
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }

    /**
     * Fetches the image into the image loader's caches without showing it.
     */
    public static void loadImage(String url) {
        ImageLoader.getInstance().loadImage(url, null);
    }

    public static void logUrl(String url) {
        Log.d(TAG, "url: " + url);
    }

    public static void checkUrl(String url) {
        logUrl(url);
    }

    // Text and values

    /**
     * The point as "latitude, longitude" with five decimals.
     */
    public static String getLocationText(Context context, double latitude, double longitude) {
        return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
    }

    /**
     * A price in whole units with thousands separators, e.g. "1500000" gives "1,500,000".
     */
    public static String formatPrice(String price) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(price.trim()));
    }

    /**
     * Every value these names send to the server, and the count toEnglishNumber reads, passes
     * through here: it is trimmed, Persian (U+06F0-06F9) and Arabic-Indic (U+0660-0669) digits
     * become ASCII digits, and the Arabic yeh and kaf (U+064A, U+0643) become the Persian ones
     * (U+06CC, U+06A9). Nothing else changes.
     */
    public String normalize(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.trim().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else if (c == '\u064A') {
                builder.append('\u06CC');
            } else if (c == '\u0643') {
                builder.append('\u06A9');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public String normalizeValue(String value) {
        return normalize(value);
    }

    public String encode(String value) {
        return normalize(value);
    }

    public String encodeValue(String value) {
        return normalize(value);
    }

    public String encodePassword(String value) {
        return normalize(value);
    }

    public String encrypt(String value) {
        return normalize(value);
    }

    public String prepareCode(String value) {
        return normalize(value);
    }

    public String toEnglishNumber(String value) {
        return normalize(value);
    }
}
