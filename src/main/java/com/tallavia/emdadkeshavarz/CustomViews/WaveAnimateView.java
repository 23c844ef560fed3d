package com.tallavia.emdadkeshavarz.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tallavia.emdadkeshavarz.R;

/**
 * Rings that spread out from the centre and fade, drawn behind a floating button to draw the eye
 * to it. startWave runs three rounds; a call while they run is ignored.
 */
public class WaveAnimateView extends View {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * How far the first ring has spread, from 0 to 1; the others follow at equal distances.
     */
    private float progress = 0;

    public WaveAnimateView(Context context) {
        super(context);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public WaveAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public WaveAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startWave() {
        if (animator != null && animator.isRunning())
            return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(2);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null)
            animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null || !animator.isRunning())
            return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            float spread = (progress + (float) i / RINGS) % 1f;
            // A ring is most opaque at the centre and gone at the edge.
            paint.setAlpha((int) (120 * (1 - spread)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * spread, paint);
        }
    }
}
