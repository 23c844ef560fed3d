// Stand-in for Android-Image-Cropper's CropImageView: shows a bitmap fitted to the view with a
// crop window over it. Dragging a corner resizes the window, dragging inside moves it; the part
// of the bitmap under the window is the cropped image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** Whether the crop window shows lines dividing it in thirds. */
    public enum Guidelines {
        /**
         * Only ON exists in this stub, unlike the library, whose enum also has OFF and ON_TOUCH;
         * when no guidelines were set, onDraw gets null and draws no lines.
         */
        ON
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float touchRadius;
    private final float minimumSize;
    private Bitmap bitmap;
    private Guidelines guidelines;
    /** Where the bitmap is drawn, and the crop window, both in view coordinates. */
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private int dragged = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minimumSize = 48 * density;
        dimPaint.setColor(0xAA000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    /** Fits the bitmap in the view and puts the crop window over it with a tenth left free on each side. */
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        window.set(imageRect);
        window.inset(width / 10, height / 10);
        invalidate();
    }

    /** The part of the bitmap under the crop window, at the bitmap's resolution. */
    Bitmap getCroppedImage() {
        // This stub throws if no bitmap has been set, since scale reads bitmap; the library's
        // getCroppedImage returns null then.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        int width = Math.min(bitmap.getWidth() - left, Math.round(window.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(window.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        dimPath.reset();
        dimPath.addRect(imageRect, Path.Direction.CW);
        dimPath.addRect(window, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(window, linePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, linePaint);
                canvas.drawLine(window.left, y, window.right, y, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = touchedPart(x, y);
                lastX = x;
                lastY = y;
                return dragged != NONE;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = NONE;
                return true;
        }
        return false;
    }

    /**
     * Only the four corners and the inside can be grabbed in this stub; the library also lets each
     * edge be dragged on its own.
     */
    private int touchedPart(float x, float y) {
        boolean left = Math.abs(x - window.left) < touchRadius, right = Math.abs(x - window.right) < touchRadius;
        boolean top = Math.abs(y - window.top) < touchRadius, bottom = Math.abs(y - window.bottom) < touchRadius;
        if (left && top) return LEFT_TOP;
        if (right && top) return RIGHT_TOP;
        if (left && bottom) return LEFT_BOTTOM;
        if (right && bottom) return RIGHT_BOTTOM;
        return window.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the dragged part, keeping the window on the image and no smaller than minimumSize. */
    private void drag(float dx, float dy) {
        switch (dragged) {
            case MOVE:
                dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
                dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
                window.offset(dx, dy);
                break;
            case LEFT_TOP:
                window.left = Math.max(imageRect.left, Math.min(window.right - minimumSize, window.left + dx));
                window.top = Math.max(imageRect.top, Math.min(window.bottom - minimumSize, window.top + dy));
                break;
            case RIGHT_TOP:
                window.right = Math.min(imageRect.right, Math.max(window.left + minimumSize, window.right + dx));
                window.top = Math.max(imageRect.top, Math.min(window.bottom - minimumSize, window.top + dy));
                break;
            case LEFT_BOTTOM:
                window.left = Math.max(imageRect.left, Math.min(window.right - minimumSize, window.left + dx));
                window.bottom = Math.min(imageRect.bottom, Math.max(window.top + minimumSize, window.bottom + dy));
                break;
            case RIGHT_BOTTOM:
                window.right = Math.min(imageRect.right, Math.max(window.left + minimumSize, window.right + dx));
                window.bottom = Math.min(imageRect.bottom, Math.max(window.top + minimumSize, window.bottom + dy));
                break;
        }
    }
}
