/*
 * Picks one screen for the selected service and hosts it: onCreate adds ShoppingCenterFragment
 * when AgriSelectionManager reports "ShoppingCenter", and StatisticsFragment otherwise, through
 * AppUtils.replaceFragment. As a TitleListener it lets those fragments set the toolbar title, and
 * it forwards activity results to the fragments it holds. The back button finishes the activity,
 * and the exit button first blanks the saved username and password entries.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.BaseActivity;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.Interfaces.TitleListener;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.List;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener,TitleListener {

    private TextView titleView;
    /**
     * Public and static, so other classes can reach the exit button of the most recently created
     * instance.
     */
    public static ImageButton exitButton;

    @Override
    public void setToolbarTitle(String title){

        // titleView is assigned in onCreate before the fragment is added, so fragments calling
        // this from onCreateView find it set.
        titleView.setText(title);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment list can hold null entries, which are skipped; every other fragment
        // receives the same request code, result code and data.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for(Fragment frag :fragments){

            if(frag!=null) {

                frag.onActivityResult(requestCode,resultCode,data);

            }

        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.btn_back:

                finish();

                break;
            case R.id.btn_exit:
                // Exit differs from back only in these two writes, which blank the stored username
                // and password entries before the activity closes.
                AppUtils.getInstance().saveString("gtcUname","");
                AppUtils.getInstance().saveString("gtcPass","");


                AppUtils.showMessage(StatisticsActivity.this,"از حساب خود خارج شدید");

                finish();

                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        titleView=(TextView) findViewById(R.id.toolbar_title);

        findViewById(R.id.btn_back).setOnClickListener(this);
        exitButton=(ImageButton) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        Fragment fragment=null;

        // Any selected service other than "ShoppingCenter" gets StatisticsFragment.
        if(AgriSelectionManager.getInstance().getSelectedService().equals("ShoppingCenter"))
        {
            fragment=new ShoppingCenterFragment();

        }
        else
            fragment=new StatisticsFragment();





        AppUtils.getInstance().replaceFragment(this,fragment);
    }
}
