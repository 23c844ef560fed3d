/*
 * Shows question cards in a RecyclerView, with a null list entry standing for a loading row. Each
 * bound card shows the asker, title, date, a location line, HTML-rendered body and activity text,
 * and two images fetched through the injected loader. Tapping any row other than the loading row
 * opens the reply screen for that question's id. The static isMyQuestion flag is shared by every
 * instance and sent with each tap, so it has to be set before the list is tapped. addItem appends
 * to the caller's list and notifies the view of the new last row.
 */
package com.tallavia.emdadkeshavarz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.ReplyQuestionActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.QuestionFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.viewholder.LoadingViewHolder;
import com.tallavia.emdadkeshavarz.viewholder.QuestionViewHolder;

import java.util.List;

import javax.inject.Inject;

public class QuestionFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Because this is static, setting it from one screen changes what every adapter instance
     * sends.
     */
    public static String isMyQuestion = "";
    private final int QUESTION_TYPE = 1;
    private final int LOADING_TYPE = 2;

    private List<QuestionFeedItem> items;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayImageOptions;

    private Context context;

    public QuestionFeedAdapter(Context context, List<QuestionFeedItem> items) {
        this.items = items;
        this.context = context;
        // This fills the image loader and options before RecyclerView can bind a row.
        Application.getComponent().inject(this);
    }

    public static Spanned toSpanned(String str) {

        // From API 24 the overload that takes a flag is used with legacy mode; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rviewholder, int position) {
        if (rviewholder instanceof QuestionViewHolder) {
            // An exception in any of these steps is swallowed and ends binding at that step, while
            // the click listener below is still set.
            try {
                QuestionViewHolder holder = (QuestionViewHolder) rviewholder;

                // A name that is empty or only whitespace is replaced by a fixed placeholder
                // label.
                holder.applicantName.setText((items.get(position).getApplicantName().trim().equals("")) ? "ناشناس" : items.get(position).getApplicantName());
                holder.title.setText(items.get(position).getTitle());
                holder.createDate.setText(items.get(position).getCreateDatePersian());
                // The province field is parsed as an index into the location string array, so "3"
                // selects the fourth entry; a non-empty answer body is then appended after " / ".
                String city = context.getResources().getStringArray(R.array.location)[Integer.parseInt(items.get(position).getApplicantProvince())] +
                        ((!items.get(position).getAnswerBody().equals(""))?" / " + items.get(position).getAnswerBody() : "");
                holder.location.setText(city);
                holder.body.setText(toSpanned(items.get(position).getBody()));
                holder.activity.setText(toSpanned(items.get(position).getActivityId()));
                // Only the first of the comma-separated image ids is shown: "a.jpg,b.jpg" gives
                // "a.jpg", and a string with no comma is used whole.
                imageLoader.displayImage(items.get(position).getImageIds().split(",")[0], holder.image, displayImageOptions);
                AppUtils.checkUrl(items.get(position).getApplicantProfilePicUrl());
                imageLoader.displayImage(items.get(position).getApplicantProfilePicUrl(), holder.applicantImage, displayImageOptions);
                AppUtils.setTextViewIcon(context, holder.location, R.drawable.ic_place);
                AppUtils.setTextViewIcon(context, holder.activity, R.drawable.ic_subject);

            } catch (Exception ex) {
            }
        }


        // Attached outside the try and for every holder type, so it is set even when binding
        // fails. The loading row has no question to open.
        rviewholder.itemView.setOnClickListener(v -> {
            if (items.get(position) == null)
                return;
            Intent in = new Intent(context, ReplyQuestionActivity.class);
            in.putExtra("id", items.get(position).getId());
            in.putExtra("isMyQuestion", isMyQuestion);
            context.startActivity(in);
        });
    }

    public void addItem(QuestionFeedItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, which onCreateViewHolder builds from the loading
        // layout.
        if (items.get(position) == null) {
            return LOADING_TYPE;
        }
        return QUESTION_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only yields these two values; any other type returns null.
        if (viewType == QUESTION_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question, null);
            return new QuestionViewHolder(view);
        } else if (viewType == LOADING_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_item, null);
            return new LoadingViewHolder(view);
        }
        return null;
    }

}
