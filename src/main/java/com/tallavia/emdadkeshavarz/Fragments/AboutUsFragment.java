/*
 * Builds the support screen once and keeps it in rootView, so later onCreateView calls return the
 * same view with its listeners still attached. The tag group's checked-change callback writes the
 * chosen category into the shared params map under "tagStr". When sending, click reads that map,
 * adds the trimmed title and content, and hands the map to EmdadMessageSender. The call button
 * builds a dialog whose buttons each start an Intent for a web page, mail, two social links or the
 * phone dialer. The back image pops the fragment back stack.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tallavia.emdadkeshavarz.CustomViews.GeoloTagGroup;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.EmdadMessageSender;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Support screen. The user picks a message category tag and fills in two fields, and the message
 * is sent through EmdadMessageSender. The call button opens a dialog of contact links.
 */
public class AboutUsFragment extends CoreFragment {


    /**
     * Request body shared by the tag callback and click: tagStr comes from tag selection, and
     * Title and Content come from a send that passes the checks. The map lives as long as the
     * fragment, so values from an earlier send stay in it.
     */
    Map<String, String> params = new HashMap<>();
    private View rootView = null;
    private GeoloTagGroup tagGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and wiring happen only on the first call; later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_support, container, false);
            // All three buttons share click, which branches on the view id.
            rootView.findViewById(R.id.btnCall).setOnClickListener(this::click);
            rootView.findViewById(R.id.btnSend).setOnClickListener(this::click);
            rootView.findViewById(R.id.img_back).setOnClickListener(this::click);
            tagGroup = (GeoloTagGroup) rootView.findViewById(R.id.tagTeam);
            tagGroup.setTags("ارسال پیشنهاد", "خطا در اپلیکیشن", "انتقاد و شکایت", "سفارش تبلیغ");
            tagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {

                @Override
                public void onAppend(GeoloTagGroup tagGroup, String tagStr) {
                    Log.d("AboutUsFragment", "onAppend() -- tag:" + tagStr);
                }

                @Override
                public void onCheckedChanged(GeoloTagGroup tagGroup, String tagStr, boolean b) {
                    Log.d("AboutUsFragment", "onCheckedChanged() -- tagStr:" + tagStr);
                    // The tag text is stored whether b is true or false, so once any tag has fired
                    // this callback, tagStr stays non-null for the life of the fragment.
                    params.put("tagStr", tagStr);
                }

                @Override
                public void onDelete(GeoloTagGroup tagGroup, String tag) {
                    Log.d("AboutUsFragment", "onDelete() -- tag:" + tag);
                }

            });
            // Tag clicks are only logged; the category for sending comes from onCheckedChanged.
            tagGroup.setOnTagClickListener(new GeoloTagGroup.OnTagClickListener() {

                @Override
                public void onTagClick(String tag) {
                    Log.d("AboutUsFragment", "onTagClick() -- tag:" + tag);
                }

            });
        }
        return rootView;
    }

    public void click(View v) {
        if (v.getId() == R.id.btnSend) {
            // The checks below run in the order tag, then edtTitle, then edtContent, and only the
            // first failure is shown.
            String msgTitle = ((EditText) rootView.findViewById(R.id.edtTitle)).getText().toString().trim();
            String msgContent = ((EditText) rootView.findViewById(R.id.edtContent)).getText().toString().trim();
            // A null tagStr means onCheckedChanged has not fired yet.
            if (params.get("tagStr") == null) {
                AppUtils.showMessage(getActivity(), "لطفا واحد مربوطه را انتخاب کنید");
            } else if (msgTitle.equals("")) {
                AppUtils.showMessage(getActivity(), "موضوع پیام خود را وارد نمایید");
            } else if (msgContent.equals("")) {
                AppUtils.showMessage(getActivity(), "موضوع متن پیام خود را وارد نمایید");
            } else {
                // The values stored are the same trimmed text already held in msgTitle and
                // msgContent.
                params.put("Title", ((EditText) rootView.findViewById(R.id.edtTitle)).getText().toString().trim());
                params.put("Content", ((EditText) rootView.findViewById(R.id.edtContent)).getText().toString().trim());
                // The sender gets the map itself, with tagStr, Title and Content in it.
                new EmdadMessageSender(getActivity(), params).sendMessage();
            }
        } else if (v.getId() == R.id.btnCall) {
            // One intent is made per dialog, and only the phone button fills in its data and flags
            // before starting it.
            final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            new PrettyDialog(getActivity())
                    .setTitle("تماس با ما")
                    .addButton("http://app.example", R.color.pdlg_color_white, R.color.colorPrimary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    // Each link button starts an ACTION_VIEW intent for its URI,
                                    // and the system picks the handler; if no app can handle the
                                    // URI, startActivity throws ActivityNotFoundException.
                                    Intent Intent_my = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example"));
                                    startActivity(Intent_my);
                                }
                            })
                    .addButton("info@app.example", R.color.pdlg_color_white, R.color.colorPrimary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    Intent Intent_my = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@app.example"));
                                    startActivity(Intent_my);
                                }
                            })
                    .addButton("تلگرام", R.color.pdlg_color_white, R.color.colorPrimary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    Intent Intent_my = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
                                    startActivity(Intent_my);
                                }
                            })
                    .addButton("اینستاگرام", R.color.pdlg_color_white, R.color.colorPrimary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    Intent Intent_my = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_page"));
                                    startActivity(Intent_my);
                                }
                            })
                    .addButton("02155501234", R.color.pdlg_color_white, R.color.colorPrimary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // does not place the call.
                                    dialIntent.setData(Uri.parse("tel:" + Uri.encode("02155501234")));
                                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(dialIntent);
                                }
                            })
                    .setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/IRANSansMedium.ttf")).setAnimationEnabled(true)
                    .show();
        } else if (v.getId() == R.id.img_back) {
            getFragmentManager().popBackStack();
        }
    }

}
