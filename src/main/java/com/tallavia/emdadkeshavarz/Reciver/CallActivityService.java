package com.tallavia.emdadkeshavarz.Reciver;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.R;

import javax.inject.Inject;

/**
 * Shows a floating card over the in-call screen while the applicant talks to an expert: the
 * current expert's photo, name and education. The callers start it just after dialling, once the
 * overlay permission is granted; CallReceiver stops it when the call ends.
 */
public class CallActivityService extends Service {
    /**
     * The last overlay card shown. ReplyQuestionActivity also uses this field for its own rows, so
     * the service removes the card through callCard, not through this field.
     */
    public static View overlayView;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions imageOptions;
    private WindowManager windowManager;
    private View callCard;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application.getAppComponent().inject(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        callCard = LayoutInflater.from(this).inflate(R.layout.call_overlay, null);
        imageLoader.displayImage(Application.currentExpert.getImageUrl(), (ImageView) callCard.findViewById(R.id.img_expert), imageOptions);
        ((TextView) callCard.findViewById(R.id.txt_expert_name)).setText(Application.currentExpert.getName());
        ((TextView) callCard.findViewById(R.id.txt_expert_education)).setText(Application.currentExpert.getEducation());

        // From API 26 on, windows over other apps must use the application overlay type.
        int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so the in-call screen under the card keeps its keys and touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 100;
        windowManager.addView(callCard, params);
        overlayView = callCard;
    }

    @Override
    public void onDestroy() {
        if (callCard != null)
            windowManager.removeView(callCard);
        super.onDestroy();
    }
}
