/*
 * Shows a two-step animated splash, then opens NoConnectioonActivity. At launch it disables
 * CallReceiver, which ReplyQuestionActivity enables before placing a call. The second SVG
 * animation starts after 2000 ms and the next screen opens 2000 ms after that, about 4 s in all.
 * finish removes the splash, so Back does not return to it.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Reciver.CallReceiver;
import com.tallavia.emdadkeshavarz.di.AppUtils;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        ((AnimatedSvgView) findViewById(R.id.animated_svg_view)).start();

        // DONT_KILL_APP keeps the running process alive while the receiver is switched off.
        getPackageManager().setComponentEnabledSetting
                (new ComponentName
                                (SplashActivity.this, CallReceiver.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        new Handler().postDelayed(() ->
        {
            ((AnimatedSvgView) findViewById(R.id.animated_svg_view2)).start();
            new Handler().postDelayed(() -> {
                AppUtils.getInstance().openActivity(SplashActivity.this, NoConnectioonActivity.class);
                finish();
            }, 2000);

        }, 2000);
    }
}
