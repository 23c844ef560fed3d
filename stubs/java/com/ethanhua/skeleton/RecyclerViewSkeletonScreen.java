// Stand-in for the Skeleton library's RecyclerViewSkeletonScreen: while shown, the RecyclerView
// holds an adapter of placeholder rows (the given item layout, optionally with a moving shimmer);
// hide() gives the RecyclerView its real adapter back.
package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    private final PlaceholderAdapter placeholderAdapter;
    private final boolean frozen;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.actualAdapter;
        frozen = builder.frozen;
        placeholderAdapter = new PlaceholderAdapter(builder);
    }

    @Override
    public void show() {
        recyclerView.setAdapter(placeholderAdapter);
        if (frozen && !recyclerView.isComputingLayout()) {
            recyclerView.setLayoutFrozen(true);
        }
    }

    @Override
    public void hide() {
        recyclerView.setLayoutFrozen(false);
        recyclerView.setAdapter(actualAdapter);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private boolean shimmer = true;
        private int count = 10;
        private int layoutResource;
        private int colorResource;
        private int angle = 20;
        private int duration = 1000;
        private boolean frozen = true;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.colorResource = android.R.color.darker_gray;
        }

        /** The real adapter, given back to the RecyclerView by hide(). */
        public Builder adapter(RecyclerView.Adapter adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        /** Number of placeholder rows. */
        public Builder count(int count) {
            this.count = count;
            return this;
        }

        /** Colour resource of the shimmer's highlight. */
        public Builder color(int colorResource) {
            this.colorResource = colorResource;
            return this;
        }

        /** Tilt of the shimmer band in degrees. */
        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        /** Layout of one placeholder row. */
        public Builder load(int layoutResource) {
            this.layoutResource = layoutResource;
            return this;
        }

        /** Time in milliseconds of one shimmer sweep. */
        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Whether the RecyclerView stops scrolling while the placeholders are shown. */
        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    /** Count copies of the row layout, each wrapped in a ShimmerLayout when shimmer is on. */
    private static class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;
        private final int layoutResource;
        private final boolean shimmer;
        private final int colorResource;
        private final int angle;
        private final int duration;

        PlaceholderAdapter(Builder builder) {
            count = builder.count;
            layoutResource = builder.layoutResource;
            shimmer = builder.shimmer;
            colorResource = builder.colorResource;
            angle = builder.angle;
            duration = builder.duration;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View row;
            if (shimmer) {
                ShimmerLayout shimmerLayout = new ShimmerLayout(context,
                        ContextCompat.getColor(context, colorResource), angle, duration);
                // The row's own size and margins go to the wrapper; the row fills the wrapper.
                View content = LayoutInflater.from(context).inflate(layoutResource, parent, false);
                shimmerLayout.setLayoutParams(content.getLayoutParams());
                shimmerLayout.addView(content, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                row = shimmerLayout;
            } else {
                row = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            }
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Draws a tilted band of the highlight colour over its child, sweeping from left to right once
     * per duration while it is attached to a window.
     */
    private static class ShimmerLayout extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        private final int angle;
        private final ValueAnimator animator;
        private final int highlightColor;
        private float progress;

        ShimmerLayout(Context context, int highlightColor, int angle, int duration) {
            super(context);
            this.highlightColor = highlightColor;
            this.angle = angle;
            setWillNotDraw(false);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            int transparent = highlightColor & 0x00ffffff;
            paint.setShader(new LinearGradient(0, 0, width / 2f, 0,
                    new int[]{transparent, highlightColor, transparent}, null, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (paint.getShader() == null) {
                return;
            }
            // The band starts off the left edge and leaves past the right edge.
            matrix.setRotate(angle, getWidth() / 4f, getHeight() / 2f);
            matrix.postTranslate(-getWidth() / 2f + progress * getWidth() * 1.5f, 0);
            paint.getShader().setLocalMatrix(matrix);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
