/*
 * Fetches one advertisement from the server, shows its image full-width in the WebView passed to
 * the constructor, and turns a tap on that WebView into a dialog of contact actions. The
 * constructor stores the context and WebView and fills the Retrofit field through the application
 * component, so loadAdvertisement can be called right after construction. The response body is
 * parsed with Gson into an AdvertisementItem, which both the rendered HTML and the touch listener
 * read. A View holds one touch listener, so each successful load replaces the previous listener
 * and the item it captured. Transport failures are retried only while AppUtils reports a network
 * connection.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Models.AdvertisementItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import javax.inject.Inject;

import libs.mjn.prettydialog.PrettyDialog;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdvertisementLoader {

    /**
     * Package-private and non-final so injection can assign it; it is null until the constructor's
     * inject call returns.
     */
    @Inject
    Retrofit retrofit;
    /**
     * Used to build the dialog, read the font asset, check the network and start the activity for
     * each contact action.
     */
    private Context context;
    private WebView webView;

    public AdvertisementLoader(Context c, WebView wv) {
        this.context = c;
        this.webView = wv;
        Application.getAppComponent().inject(this);
    }

    /**
     * Each call enqueues a new request, and Retrofit on Android runs these callbacks on the main
     * thread, so the WebView and dialog work below happens there. Any exception while reading,
     * parsing or rendering is caught and dropped, which leaves the WebView as it was.
     */
    public void loadAdvertisement() {
        retrofit.create(ApiInterface.class).GetAdvertise().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> request, Response<ResponseBody> response) {
                try {
                    // A non-2xx response renders nothing, installs no listener and is not retried.
                    if (response.isSuccessful()) {
                        // string() consumes the body, so it can be read only once; malformed JSON
                        // throws here and ends in the empty catch below.
                        final AdvertisementItem advertisement = new Gson().fromJson(response.body().string(), AdvertisementItem.class);
                        // The asset base URL lets relative references resolve against app assets.
                        // The image URL is HTML-encoded, so a quote or ampersand cannot end the
                        // src attribute early; for example, "a&b" becomes "a&amp;b".
                        webView.loadDataWithBaseURL("file:///android_asset/", "<html><head><style type=\"text/css\">" +
                                "body {text-align: center;width:100%;margin:0px;}" +
                                "</style></head>" +
                                "<body  dir=\"inherit\"><img style=\"width:100%;height:100%;\" src=\"" + TextUtils.htmlEncode(advertisement.getImageUrl()) + "\"><br /><hr /></body>" +
                                "</html>", "text/html", "charset=utf-8", null);
                        // Tapping the banner opens a dialog with the advertiser's contact options
                        webView.setOnTouchListener((view, event) -> {
                            // Acting only on ACTION_UP gives one dialog per gesture instead of one
                            // for each down and move event; the lift at the end of a scroll is
                            // also an ACTION_UP, so it opens the dialog too.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                final PrettyDialog pDialog = new PrettyDialog(context);
                                pDialog.setTitle(advertisement.getTitle());
                                // Unlike the checks below, this length is taken before trimming: "
                                // abc " has length 6 and shows "abc", while "hello" has length 5
                                // and shows no message.
                                if (advertisement.getDescription().length() > 5) {
                                    pDialog.setMessage(advertisement.getDescription().trim());
                                }
                                // A button is added only when the trimmed value has more than five
                                // characters; for example " 12345 " trims to length 5 and gets no
                                // button. The label keeps the untrimmed text, and ACTION_DIAL
                                // opens the dialer with the number filled in without placing the
                                // call.
                                if (advertisement.getPhone().trim().length() > 5) {
                                    pDialog.addButton(advertisement.getPhone(),
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimary,
                                            () -> {
                                                // Trimming here keeps surrounding spaces out of the
                                                // tel: URI.
                                                String number = "tel:" + advertisement.getPhone().trim();
                                                Uri call = Uri.parse(number);
                                                Intent dialIntent = new Intent(Intent.ACTION_DIAL, call);
                                                context.startActivity(dialIntent);
                                                pDialog.dismiss();
                                            });
                                }
                                // Same length rule and dial action as the phone button, applied to
                                // the mobile number.
                                if (advertisement.getMobile().trim().length() > 5) {
                                    pDialog.addButton(advertisement.getMobile(),
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimary,
                                            () -> {
                                                String mobile = "tel:" + advertisement.getMobile().trim();
                                                Uri call = Uri.parse(mobile);
                                                Intent dialIntent = new Intent(Intent.ACTION_DIAL, call);
                                                context.startActivity(dialIntent);
                                                pDialog.dismiss();
                                            });
                                }
                                // The length test trims the email, but the mailto URI below is
                                // built from the untrimmed value.
                                if (advertisement.getEmail().trim().length() > 5) {
                                    pDialog.addButton(advertisement.getEmail(),
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimary,
                                            () -> {
                                                final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("mailto:" + advertisement.getEmail()));
                                                context.startActivity(emailIntent);
                                                pDialog.dismiss();
                                            });
                                }
                                // The website string goes into the Intent data untrimmed, exactly
                                // as the server sent it.
                                if (advertisement.getWebsite().trim().length() > 5) {
                                    pDialog.addButton(advertisement.getWebsite(),
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimary,
                                            () -> {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(advertisement.getWebsite()));
                                                context.startActivity(i);
                                                pDialog.dismiss();
                                            });
                                }
                                // The address text serves only as the button label; tapping it
                                // stores category "Centers" and id "11" in the shared
                                // AgriSelectionManager singleton before StatisticsActivity is
                                // started.
                                if (advertisement.getAddress().trim().length() > 5) {
                                    pDialog.addButton(advertisement.getAddress(),
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimary,
                                            () -> {
                                                final Intent statisticsIntent = new Intent(context, StatisticsActivity.class);
                                                AgriSelectionManager.getInstance().setCategory("Centers");
                                                AgriSelectionManager.getInstance().setCategoryId("11");
                                                context.startActivity(statisticsIntent);
                                                pDialog.dismiss();
                                            });
                                }
                                // The font is loaded from the assets again on every tap.
                                pDialog.setTypeface(
                                        Typeface.createFromAsset(context.getResources().getAssets(), "fonts/IRANSansMedium.ttf")
                                );
                                pDialog.setAnimationEnabled(true);
                                pDialog.show();
                            }
                            // Returning false leaves the event unconsumed, so the WebView still
                            // receives it and handles scrolling as usual.
                            return false;
                        });
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No counter limits this: each failure re-enqueues the request while the network
                // check passes, and it stops silently when the check fails.
                if (AppUtils.isNetworkAvailable(context))
                    loadAdvertisement();
            }
        });
    }
}
