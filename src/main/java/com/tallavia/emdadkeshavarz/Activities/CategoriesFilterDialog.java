/*
 * Shows CategoriesFilterFragment inside R.id.layoutFragment under a toolbar. The back key either
 * pops this activity's fragment back stack or closes the activity through closeDialog.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.tallavia.emdadkeshavarz.Fragments.CategoriesFilterFragment;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

public class CategoriesFilterDialog extends BaseActivity {

    public void showFragment(Fragment f) {

        getSupportFragmentManager().beginTransaction().replace(R.id.layoutFragment, f).commit();
    }


    public void closeDialog() {

        // On API 21 and up, AppUtils animates ll_filter out and finish runs 500 ms later, which
        // gives the animation time to play. Older versions fall back to normal back handling.
        if (Build.VERSION.SDK_INT >= 21) {
            AppUtils.getInstance().animateOut(CategoriesFilterDialog.this, findViewById(R.id.ll_filter));
            new Handler().postDelayed(() -> finish(), 500);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_categories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showFragment(new CategoriesFilterFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            else  {
                closeDialog();
            }

        }
        // false is returned for every key, including back after the handling above.
        return false;
    }
}
