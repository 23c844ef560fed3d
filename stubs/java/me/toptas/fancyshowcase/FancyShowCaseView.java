// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a one-time hint over an activity. It
// dims the screen except for a circle around the focused view, shows a title, and closes on a
// touch. A hint with a showOnce id is shown only the first time; the ids already shown are kept
// in SharedPreferences.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.DismissListener;

public class FancyShowCaseView extends FrameLayout {
    private static final String PREFERENCES = "FancyShowCaseView";

    private final Activity activity;
    private final View focusView;
    private final String id;
    private final boolean autoTextPosition;
    private final DismissListener dismissListener;
    private final TextView titleView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] focusLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private float lastCenterX, lastCenterY, lastRadius;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        id = builder.id;
        autoTextPosition = builder.autoTextPosition;
        dismissListener = builder.dismissListener;
        paint.setColor(builder.backgroundColor);
        path.setFillType(Path.FillType.EVEN_ODD);
        setWillNotDraw(false);

        titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds the hint over the activity's window, or, when its id was shown before, only tells the
     * listener it was skipped.
     */
    public void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (id != null && preferences.getBoolean(id, false)) {
            if (dismissListener != null) {
                dismissListener.onSkipped(id);
            }
            return;
        }
        if (id != null) {
            preferences.edit().putBoolean(id, true).apply();
        }
        // The hint is added to the window at once, with no enter animation, unlike the library,
        // which by default animates the showcase in.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(focusMoveListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(focusMoveListener);
        super.onDetachedFromWindow();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener focusMoveListener = this::relayoutIfFocusMoved;

    /** Lays the hint out again when the focused view has moved or changed size. */
    private void relayoutIfFocusMoved() {
        if (focusView == null) {
            return;
        }
        float x = focusCenterX(), y = focusCenterY(), radius = focusRadius();
        if (x != lastCenterX || y != lastCenterY || radius != lastRadius) {
            lastCenterX = x;
            lastCenterY = y;
            lastRadius = radius;
            requestLayout();
            invalidate();
        }
    }

    private float focusRadius() {
        return Math.max(focusView.getWidth(), focusView.getHeight()) * 0.65f;
    }

    private float focusCenterX() {
        focusView.getLocationInWindow(focusLocation);
        getLocationInWindow(ownLocation);
        return focusLocation[0] - ownLocation[0] + focusView.getWidth() / 2f;
    }

    private float focusCenterY() {
        focusView.getLocationInWindow(focusLocation);
        getLocationInWindow(ownLocation);
        return focusLocation[1] - ownLocation[1] + focusView.getHeight() / 2f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int titleHeight = titleView.getMeasuredHeight();
        int titleTop = (height - titleHeight) / 2;
        if (autoTextPosition && focusView != null) {
            // The title goes in the larger space above or below the focus circle.
            float centerY = focusCenterY();
            float radius = focusRadius();
            if (centerY > height / 2f) {
                titleTop = Math.max(0, Math.round(centerY - radius) - titleHeight);
            } else {
                titleTop = Math.min(height - titleHeight, Math.round(centerY + radius));
            }
        }
        titleView.layout(0, titleTop, right - left, titleTop + titleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.isShown()) {
            path.addCircle(focusCenterX(), focusCenterY(), focusRadius(), Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch removes the hint at once and calls onDismiss straight after, with no exit
        // animation, unlike the library, which by default animates the showcase out before it is
        // removed and the listener is told.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss(id);
            }
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private String title;
        private String id;
        private int backgroundColor = 0xDD000000;
        private boolean autoTextPosition;
        private DismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Colour that dims the screen around the focus. */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** Shows the hint only the first time a hint with this id is shown. */
        public Builder showOnce(String id) {
            this.id = id;
            return this;
        }

        /** Puts the title above or below the focused view instead of in the middle. */
        public Builder enableAutoTextPosition() {
            this.autoTextPosition = true;
            return this;
        }

        public Builder dismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
