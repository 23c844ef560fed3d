/*
 * Lets the user pick a category from the local categories table, one level at a time. onCreateView
 * lists the children of the parent id passed as "filter_item_pos". When no arguments are set,
 * getArguments() is null and the exception leads to the fallback query for rows whose parent_id is
 * the text 'null'. Clicking a row either pushes a new instance of this fragment for its children,
 * or returns the row's id and name to the activity and finishes it. A text watcher added in
 * onStart replaces the list with every category whose name contains the typed text, at any level.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.FilterFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.FilterFeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFilterFragment extends Fragment {
    private Cursor cursor;
    private View rootView = null;
    private EditText searchField;
    /**
     * Shared with the adapter: each refill clears it in place and then notifies the adapter.
     */
    private List<FilterFeedItem> items = new ArrayList<>();
    private FilterFeedAdapter adapter;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the list are rebuilt on every onCreateView, so returning to this level
        // through the back stack runs the query again.
        rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        items.clear();
        searchField = (EditText) rootView.findViewById(R.id.editTextSearch);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new FilterFeedAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        try {
            cursor = Application.database.rawQuery("SELECT id,name,has_child from categories where parent_id = ? ", new String[]{getArguments().getString("filter_item_pos")});
        } catch (Exception e) {
            // The fallback compares parent_id with the text 'null'; rows holding SQL NULL would
            // not match it.
            cursor = Application.database.rawQuery("SELECT id,name,has_child from categories where parent_id = 'null' ", null);
        }
        while (cursor.moveToNext()) {
            FilterFeedItem item = new FilterFeedItem();
            item.setId(cursor.getString(cursor.getColumnIndex("id")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            // has_child is kept as a string, and the click handler compares it with "true".
            item.setHasChild(cursor.getString(cursor.getColumnIndex("has_child")));
            items.add(item);
        }
        adapter.notifyDataSetChanged();
        cursor.close();


        listView.setOnItemClickListener((parent, view, position, id) -> {
            // && binds tighter than ||, so this opens a sublevel when (has_child is "true" and
            // requestCode is "123") or when the id is "17". Any other click returns the item.
            if (items.get(position).getHaschild().equals("true") && Application.requestCode.equals("123") || items.get(position).getId().equals("17")) {
                // open the subcategories of the chosen item, if any
                Cursor cursor = Application.database.rawQuery("SELECT id from categories where parent_id = ? ", new String[]{String.valueOf(items.get(position).getId())});
                // Children are only counted here. With none, the click does nothing, so a row with
                // id "17" and no children neither opens a level nor returns.
                if (cursor.getCount() > 0) {
                    Fragment fragment = new CategoriesFilterFragment();
                    Bundle args = new Bundle();
                    // The new instance gets this row's id as its parent filter.
                    args.putString("filter_item_pos", items.get(position).getId());
                    fragment.setArguments(args);
                    FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentManager.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    // Back-stack entry, so Back returns to the current level, with the last two
                    // animations played on that pop.
                    fragmentManager.addToBackStack(fragment.getClass().getSimpleName());
                    fragmentManager.replace(R.id.layoutFragment, fragment);
                    fragmentManager.commit();
                }
            } else {
                Intent returnIntent = new Intent();
                // The caller reads CategoryId and Title from the result; finishing the activity
                // closes the picker from whatever level is showing.
                returnIntent.putExtra("CategoryId", items.get(position).getId());
                returnIntent.putExtra("Title", items.get(position).getName());
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is added in onStart, after onCreateView has set searchField.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    items.clear();
                    // Names are matched at all levels with %text%, so the text can appear anywhere
                    // in a name. An empty field gives %%, which lists every category with a
                    // non-null name.
                    Cursor cursor = Application.database.rawQuery("SELECT id,name,has_child from categories where name LIKE ? ", new String[]{"%" + ((EditText) rootView.findViewById(R.id.editTextSearch)).getText().toString().trim() + "%"});
                    while (cursor.moveToNext()) {
                        FilterFeedItem item = new FilterFeedItem();
                        item.setId(cursor.getString(cursor.getColumnIndex("id")));
                        item.setName(cursor.getString(cursor.getColumnIndex("name")));
                        item.setHasChild(cursor.getString(cursor.getColumnIndex("has_child")));
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again makes the ListView show the refilled list from the
                    // top.
                    listView.setAdapter(adapter);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
