package com.tallavia.emdadkeshavarz;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.Models.ExpertFeedItem;
import com.tallavia.emdadkeshavarz.di.AppInjectionComponent;
import com.tallavia.emdadkeshavarz.di.AppModule;
import com.tallavia.emdadkeshavarz.di.InjectionComponent;
import com.tallavia.emdadkeshavarz.di.ServiceModule;
import com.tallavia.emdadkeshavarz.di.StorageModule;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's process. On start it opens the preferences and the database, loads the font and the
 * shared animations, sets up Calligraphy and Universal Image Loader, and builds the one injection
 * component that every accessor below returns. The statics are the state the screens share.
 */
public class Application extends android.app.Application {
    private static final String FONT_PATH = "fonts/IRANSansMedium.ttf";

    private static InjectionComponent component;

    /**
     * One preferences file under two names; AppUtils' save methods write it through editor.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    public static SQLiteDatabase database;
    public static Typeface typeface;
    public static Animation clickAnimation;
    public static Animation callAnimation;

    public static Activity currentActivity;
    public static PhoneConferenceActivity phoneConferenceActivity;
    public static Fragment activeFragment;

    /**
     * The call to an expert now in progress: the server's id for it, its group (activity) id and
     * the expert. currentExpert and expert are one object, filled in place by whoever starts the
     * call.
     */
    public static String callId;
    public static String activityId;
    public static ExpertFeedItem currentExpert = new ExpertFeedItem();
    public static ExpertFeedItem expert = currentExpert;

    /**
     * Why the category filter was opened: "123" to pick a new question's subject, "234" to filter
     * the consultation categories.
     */
    public static String requestCode = "";

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences = preferences;
        editor = preferences.edit();
        database = new DatabaseHelper(this).getWritableDatabase();
        typeface = Typeface.createFromAsset(getAssets(), FONT_PATH);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FONT_PATH)
                .build());
        StorageModule storageModule = new StorageModule(this);
        // The image loader is set up before any screen, since some reach
        // ImageLoader.getInstance() and its disk cache directly.
        storageModule.provideImageLoader(storageModule.provideDisplayImageOptions());
        component = AppInjectionComponent.builder()
                .setAppModule(new AppModule(this))
                .setServiceModule(new ServiceModule())
                .setStorageModule(storageModule)
                .build();
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        callAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    public static InjectionComponent getAppComponent() {
        return component;
    }

    public static InjectionComponent getComponent() {
        return component;
    }

    public static InjectionComponent getNetComponent() {
        return component;
    }

    public static InjectionComponent getInstance() {
        return component;
    }

    public static InjectionComponent getReportComponent() {
        return component;
    }

    public static InjectionComponent getImageComponent() {
        return component;
    }

    /**
     * Turns the view from one angle to another, in degrees; the caller starts it.
     */
    public static Animator createRotationAnimator(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(300);
        return animator;
    }

    /**
     * Creates the tables on the first open and ships the rows of zone (the provinces, Code "1" to
     * "31" in the order of R.array.location) and places (the weather cities with their location
     * codes), which no code writes.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String[] PROVINCES = {
                "آذربایجان شرقی", "آذربایجان غربی", "اردبیل", "اصفهان", "البرز", "ایلام", "بوشهر",
                "تهران", "چهارمحال و بختیاری", "خراسان جنوبی", "خراسان رضوی", "خراسان شمالی",
                "خوزستان", "زنجان", "سمنان", "سیستان و بلوچستان", "فارس", "قزوین", "قم", "کردستان",
                "کرمان", "کرمانشاه", "کهگیلویه و بویراحمد", "گلستان", "گیلان", "لرستان", "مازندران",
                "مرکزی", "هرمزگان", "همدان", "یزد"
        };
        private static final String[] CITY_NAMES = {
                "تهران", "مشهد", "اصفهان", "شیراز", "تبریز", "کرج", "اهواز", "رشت"
        };
        private static final String[] CITY_CODES = {
                "2251945", "2251946", "2251947", "2251948", "2251949", "2251950", "2251951", "2251952"
        };

        DatabaseHelper(Context context) {
            super(context, "emdadkeshavarz.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE categories (id TEXT, parent_id TEXT, name TEXT, has_child TEXT, image_url TEXT)");
            db.execSQL("CREATE TABLE zone (Name TEXT, Code TEXT)");
            db.execSQL("CREATE TABLE places (city_name TEXT, city_code TEXT)");
            db.execSQL("CREATE TABLE call_log (ID INTEGER PRIMARY KEY AUTOINCREMENT, GroupId TEXT, ApplicantMobile TEXT, "
                    + "ExpertMobile TEXT, ApplicantId TEXT, ExpertId TEXT, CallTime TEXT, State TEXT)");
            for (int i = 0; i < PROVINCES.length; i++) {
                db.execSQL("INSERT INTO zone (Name, Code) VALUES (?, ?)", new Object[]{PROVINCES[i], String.valueOf(i + 1)});
            }
            for (int i = 0; i < CITY_NAMES.length; i++) {
                db.execSQL("INSERT INTO places (city_name, city_code) VALUES (?, ?)", new Object[]{CITY_NAMES[i], CITY_CODES[i]});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
