/*
 * Shared base for the app's activities. onCreate stores the activity as context and caches the
 * support fragment manager, which replaceFragment then uses to swap fragments under a class-name
 * tag with fade animations. The class also wraps the base context through Calligraphy, offers a
 * keyboard-hiding helper and a skeleton-placeholder builder for recycler views, and holds
 * permission name groups for subclasses. It defines a tab pager adapter that keeps fragments and
 * titles in parallel lists and remembers the page being shown.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ethanhua.skeleton.Skeleton;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.PlaceFeedAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {


    public FragmentManager fragmentManager;
    public Context context;

    /**
     * Pager adapter whose pages come only from addFragment, which appends to fragmentList and
     * titleList together so that index i of each list describes the same page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private Fragment currentFragment;
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        public void addFragment(Fragment f, String title) {
            this.fragmentList.add(f);
            this.titleList.add(title);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // The pager calls this when the shown page settles, so currentFragment follows the
            // visible page; the reference check skips reassigning a fragment that is already
            // current.
            if (getCurrentFragment() != object) {

                this.currentFragment = ((Fragment)object);
            }
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }

        /**
         * Stays null until setPrimaryItem(container, position, object) has run at least once.
         */
        public Fragment getCurrentFragment() {
            return this.currentFragment;
        }
    }

    public com.ethanhua.skeleton.SkeletonScreen skeletonScreen;

    /**
     * Binds a shimmering skeleton over recyclerView that shows five item_news_skelton placeholder
     * rows, with a 20-degree shimmer over 1200 ms. It keeps the result in skeletonScreen so the
     * same screen object can be reached later.
     */
    public com.ethanhua.skeleton.SkeletonScreen buildSkeleton(PlaceFeedAdapter adapter, RecyclerView recyclerView) {

        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .color(R.color.skelton)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(5)
                .load(R.layout.item_news_skelton)
                .show();
        return skeletonScreen;
    }

    String[] allPermissions = new String[]{

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.CAMERA
    };

    /**
     * Subsets of allPermissions grouped by use; CreateQuestionActivity requests storagePermissions
     * before it offers the camera or the gallery.
     */
    String[] storagePermissions = new String[]{

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    String[] phonePermissions = new String[]{

            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    /**
     * Uses the fragment's simple class name as both tag and back-stack name.
     * popBackStackImmediate(tag, 0) pops the entries above the last one with that name and returns
     * true if it popped any. For example, if a HomeFragment entry sits under a later one, it is
     * uncovered, no new entry is added, and HomeFragment is placed in container again.
     * fragmentManager is set in onCreate, so this must run after it.
     */
    public void replaceFragment(Fragment fragment, int container, boolean addToBackStack) {

        String tag = fragment.getClass().getSimpleName();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Only add to the back stack when the caller asks, and the fragment is not already there or
        // it is a search screen
        if (addToBackStack && (!fragmentPopped && fragmentManager.findFragmentByTag(tag) == null || tag.contains("Search")))  {

            ft.addToBackStack(fragment.getClass().getSimpleName());
        }

        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.replace(container, fragment, tag);
        // commit() schedules the transaction rather than running it at once.
        ft.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void hideKeyboard() {

        try {

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // With nothing focused, a null token is passed. Any exception from the call is
            // swallowed, so calling this never fails the caller.
            inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                            getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both fields are set here, so subclasses must call super.onCreate before they use them.
        context = this;
        fragmentManager = getSupportFragmentManager();
    }
}
