/*
 * Draws five stars from one reused Path and colours the first rating of them. setRating stores the
 * value and redraws. onMeasure asks for five star-sized squares in a row plus padding, and onDraw
 * centres each star in its square, mirroring the slot order in a right-to-left layout.
 */
package com.tallavia.emdadkeshavarz.CustomViews.properratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars showing a whole-number rating, for the experts' rows. The filled stars start
 * at the reading side: from the right in a right-to-left layout.
 */
public class ProperRatingBar extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private int rating = 0;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp converted to pixels; each star takes a square this wide and tall.
        starSize = 16 * context.getResources().getDisplayMetrics().density;
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    public int getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (STARS * starSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean rightToLeft = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float radius = starSize / 2f;
        float centerY = getPaddingTop() + radius;
        for (int i = 0; i < STARS; i++) {
            // In a right-to-left layout star i goes into slot 4 − i, so star 0, the first one
            // filled, sits at the right edge.
            int slot = rightToLeft ? STARS - 1 - i : i;
            float centerX = getPaddingLeft() + slot * starSize + radius;
            // i counts from the reading side, so with rating 3 stars 0 to 2 are filled. A rating
            // above five fills all five, and zero or less fills none.
            paint.setColor(i < rating ? Color.parseColor("#FFC107") : Color.parseColor("#D6D6D6"));
            // The 0.95 factor leaves a small gap between neighbouring stars.
            canvas.drawPath(buildStar(centerX, centerY, radius * 0.95f), paint);
        }
    }

    /**
     * A five-pointed star: ten points alternating between the outer radius and 0.4 of it, the
     * first one straight up.
     */
    private Path buildStar(float centerX, float centerY, float outerRadius) {
        // One Path serves every star, so reset clears the previous star's points before new ones
        // are added.
        star.reset();
        for (int point = 0; point < 10; point++) {
            // Points step 36 degrees apart. The −π/2 offset gives point 0 a negative sine, and
            // since screen y grows downward that puts it above the centre.
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float pointRadius = (point % 2 == 0) ? outerRadius : outerRadius * 0.4f;
            float x = centerX + (float) (pointRadius * Math.cos(angle));
            float y = centerY + (float) (pointRadius * Math.sin(angle));
            if (point == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
        return star;
    }
}
