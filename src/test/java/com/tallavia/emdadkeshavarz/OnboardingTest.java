package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Activities.SplashActivity;
import com.tallavia.emdadkeshavarz.Activities.WelcomeActivity;

import org.junit.Test;

/**
 * The start of the app for a new user, the welcome slides, the intro screen, registration and
 * log in.
 */
public class OnboardingTest extends AppTestBase {

    @Test
    public void startSyncsAndSendsNewUserToWelcome() throws Exception {
        // a call made offline, waiting to be sent
        Application.database.execSQL("INSERT INTO call_log (GroupId, ApplicantMobile, ExpertMobile, ApplicantId, ExpertId, CallTime, State)"
                + " VALUES ('0201', '09121111111', '09351234567', '1', '1', '75', '0')");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch);
        assertNotNull(splash.findViewById(R.id.animated_svg_view));
        runFor(4000);
        Intent next = nextStarted();
        assertEquals(NoConnectioonActivity.class.getName(), next.getComponent().getClassName());

        NoConnectioonActivity noConnection = open(NoConnectioonActivity.class, next);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> count("SELECT * FROM categories") > 0 && count("SELECT * FROM call_log WHERE State='1'") == 1);
        assertTrue(noConnection.isFinishing());

        MainActivity main = open(MainActivity.class);
        assertTrue(main.isFinishing());
        next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = open(WelcomeActivity.class, next);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_next).getVisibility());
    }

    private int count(String sql) {
        try (Cursor cursor = Application.database.rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
