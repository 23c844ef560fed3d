/*
 * Binds a mixed feed where a null first item becomes a weather header, other null items become
 * loading rows, and the rest become news rows. News rows show a title, a date, the first image, a
 * subject and a video icon. The header looks up the stored city id in the local places table and
 * starts a WeatherLoader on its holder. Tapping a row other than the first, or the first row while
 * currentFilter is "Education" or "News", starts NewsDetailsActivity after a short delay. Tapping
 * the first row with an empty filter opens a searchable city picker that saves the choice and
 * reloads the header's weather.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.CommonFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.WeatherLoader;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;
import com.tallavia.emdadkeshavarz.viewholders.NewsViewHolder;
import com.tallavia.emdadkeshavarz.viewholders.WeatherViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommonFeedItem> feedItems;
    private Context context;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    /**
     * View types from getItemViewType: header for a null item at position 0, loading for any other
     * null item, and item for everything else.
     */
    private final int typeHeader = 0;
    private final int typeItem = 1;
    private final int typeLoading = 2;
    /**
     * Static, so every instance shares it. The click listener reads it to decide what the first
     * row does, and it is reset to empty when starting the details screen throws.
     */
    public static String currentFilter = "";
    /**
     * Names and codes of the cities in the picker, kept in step so that index pos in one matches
     * the other. Each search rebuilds both.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> cityCodes = new ArrayList<>();

    public FeedAdapter(Context context, List<CommonFeedItem> feedItems) {
        this.feedItems = feedItems;
        this.context = context;
        Application.getInstance().inject(this);

    }

    @Override
    public int getItemCount() {
        if (feedItems != null) {
            return feedItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // Any exception while binding is swallowed. The row keeps whatever its views already
        // showed, and the click listener below is still attached.
        try {
            if (holder instanceof NewsViewHolder) {
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                newsViewHolder.title.setText(TextFormatter.format(feedItems.get(position).getTitle()));
                newsViewHolder.date.setText(feedItems.get(position).getCreateDateApi());
                // Only the first entry of a comma-separated URL list is loaded, so "a.jpg,b.jpg"
                // loads a.jpg.
                imageLoader.displayImage(feedItems.get(position).getImageUrlApi().split(",")[0], newsViewHolder.image, displayOptions);

                // Falls back to the applicant name when the item has no subject.
                newsViewHolder.subject.setText((feedItems.get(position).getSubject() != null) ? feedItems.get(position).getSubject() : feedItems.get(position).getApplicantName());
                // A video URL longer than four characters puts the movie icon on the title.
                // Shorter URLs, including empty ones, get the empty icon.
                if (feedItems.get(position).getVideoUrl().length() > 4) {

                    AppUtils.setIcon(context, newsViewHolder.title, R.drawable.ic_movie);
                } else {

                    AppUtils.setIcon(context, newsViewHolder.title, R.drawable.ic_movie_empty);

                }
            } else if (holder instanceof WeatherViewHolder) {


                WeatherViewHolder wheaterViewHolder = (WeatherViewHolder) holder;
                // The city id comes from preferences under "CityId", with a fixed default, and is
                // matched against city_code.
                Cursor myWeatherCursur = Application.database.rawQuery("SELECT * from places where city_code = ?", new String[]{Application.preferences.getString("CityId", "2251945")});
                // If no city matches, no weather is loaded and the header stays as inflated.
                if (myWeatherCursur.getCount() > 0) {

                    myWeatherCursur.moveToFirst();
                    WeatherLoader weatherLoader = new WeatherLoader(context, myWeatherCursur.getString(myWeatherCursur.getColumnIndex("city_name")), myWeatherCursur.getString(myWeatherCursur.getColumnIndex("city_code")), wheaterViewHolder, null);
                    weatherLoader.loadWeather();
                }
                // Closed whether or not a city was found.
                myWeatherCursur.close();

            }
        } catch (Exception e) {

        }
        // The header outside Education and News opens the city picker; other rows open the details.
        holder.itemView.setOnClickListener(v -> {
            try {
                if (position != 0 || currentFilter.equals("Education") || currentFilter.equals("News")) {


                    // The details screen starts 100 ms later on a handler of the current thread.
                    // Position and holder are captured, so the list must still hold that index
                    // when the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                // The item is passed as a Serializable extra, so the cast throws
                                // unless the item is serializable.
                                bundle.putSerializable("feed", (Serializable) feedItems.get(position));
                                Intent intent = new Intent(context, NewsDetailsActivity.class);

                                // The row's image is the shared element named "splash_icon". The
                                // context must be an Activity and the holder a NewsViewHolder, or
                                // the cast throws and the catch below clears currentFilter.
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, ((NewsViewHolder) holder).image, "splash_icon");
                                intent.putExtras(bundle);
                                intent.putExtra("pos", position);


                                // Scene transitions are used only on Lollipop or later. Older
                                // versions start the activity without options.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    context.startActivity(intent, options.toBundle());
                                } else {
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                currentFilter = "";

                            }

                        }
                    }, 100);
                } else {

                    // At position 0, only an empty filter opens the picker. Any other filter value
                    // that reaches this branch does nothing.
                    if (position == 0 && currentFilter.equals("")) {


                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner2, cityNames);
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.dialog_select_city);
                        dialog.setCancelable(true);

                        final ListView cityListView = (ListView) dialog.findViewById(R.id.lv_city);
                        final EditText txtSearch = (EditText) dialog.findViewById(R.id.txt_city);

                        // Reads every city once. The first fill below and every search walk this
                        // same cursor.
                        final Cursor cursor = Application.database.rawQuery("SELECT city_name,city_code from places", null);

                        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                try {
                                    // Saves the chosen name and code. A failure while saving is
                                    // ignored, and the weather still reloads for the picked city.
                                    AppUtils.getInstance().putString("CityName", cityNames.get(pos));
                                    AppUtils.getInstance().putString(context.getString(R.string.CityId), cityCodes.get(pos));
                                } catch (Exception e) {

                                }
                                // Clears the old forecast views and shows a fixed placeholder
                                // location text while the new city's weather loads into the same
                                // header holder.
                                LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.ll_forcast);
                                linearLayout.removeAllViews();
                                WeatherLoader weatherLoader = new WeatherLoader(context, cityNames.get(pos), cityCodes.get(pos), ((WeatherViewHolder) holder), null);
                                weatherLoader.loadWeather();
                                TextView txtLocation = (TextView) holder.itemView.findViewById(R.id.txt_location);
                                txtLocation.setText("در حال دریافت اطلاعات ...");


                                dialog.dismiss();
                            }
                        });

                        txtSearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {


                                // Each edit rebuilds both lists from the whole cursor, keeping
                                // cities whose name contains the typed text. Typing "ab" keeps
                                // every name containing "ab", and an empty search keeps all
                                // cities. Matches are trimmed here, unlike in the first fill.
                                cityNames.clear();
                                cityCodes.clear();

                                for (int i = 0; i < cursor.getCount(); i++) {
                                    try {
                                        cursor.moveToPosition(i);
                                        if (cursor.getString(cursor.getColumnIndex("city_name")).contains(txtSearch.getText().toString())) {
                                            cityNames.add(cursor.getString(cursor.getColumnIndex("city_name")).trim());
                                            cityCodes.add(cursor.getString(cursor.getColumnIndex("city_code")).trim());
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // The ArrayAdapter holds cityNames itself, so notifying it shows
                                // the rebuilt list.
                                adapter.notifyDataSetChanged();
                                cityListView.setAdapter(adapter);


                            }
                        });
                        try {
                            cityNames.clear();
                            cityCodes.clear();
                            // The cursor starts before its first row, so moveToNext visits every
                            // city once. This first fill runs before any text is typed.
                            while (cursor.moveToNext()) {
                                cityNames.add(cursor.getString(cursor.getColumnIndex("city_name")));
                                cityCodes.add(cursor.getString(cursor.getColumnIndex("city_code")));
                            }
                            cityListView.setAdapter(adapter);

                            // Hides the header's progress view once the city list is filled.
                            View pb = holder.itemView.findViewById(R.id.pb);

                            pb.setVisibility(View.GONE);

                        } catch (Exception e) {

                        }

                        dialog.show();

                    }

                }

            } catch (Exception e) {

            }
        });
    }

    /**
     * Appends an item and notifies only the new last position. A null item becomes a loading row,
     * or the header if the list was empty.
     */
    public void addItem(final CommonFeedItem commonFeedItem) {
        feedItems.add(commonFeedItem);
        notifyItemInserted(feedItems.size() - 1);

    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [null, item, null] gives header, item, loading.
        if (position == 0 && feedItems.get(position) == null) {
            return typeHeader;
        }
        if (feedItems.get(position) == null) {
            return typeLoading;
        }
        return typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v;
        // Any other view type yields a null holder.
        if (viewType == typeHeader) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.wheather_header, null);
            v = new WeatherViewHolder(v1);
        } else if (viewType == typeItem) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, null);
            v = new NewsViewHolder(v1);
        } else if (viewType == typeLoading) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, null);
            v = new LoadingViewHolder(v1);
        } else {
            v = null;
        }
        return v;
    }
}
