// Part of the ExpandableLayout stand-in: the open/closed state shared by ExpandableLinearLayout
// and ExpandableRelativeLayout. The layout measures its content as usual and then shows only the
// open fraction of that height (0 closed, 1 open), which toggle() animates.
package com.github.aakira.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

class Expander {
    private static final int DURATION = 300;

    private final View layout;
    private ExpandableLayoutListenerAdapter listener;
    private ValueAnimator animator;
    private boolean expanded;
    private float openFraction;

    Expander(View layout, Context context, AttributeSet attrs) {
        this.layout = layout;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        expanded = array.getBoolean(R.styleable.ExpandableLayout_ael_expanded, false);
        array.recycle();
        openFraction = expanded ? 1f : 0f;
    }

    /** The height to show for content measured at the given height. */
    int visibleHeight(int contentHeight) {
        return Math.round(contentHeight * openFraction);
    }

    void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** Opens or closes at once, telling the listener when the state changes. */
    void setExpanded(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        if (expanded != this.expanded) {
            notifyPre(expanded);
        }
        this.expanded = expanded;
        openFraction = expanded ? 1f : 0f;
        layout.requestLayout();
    }

    /** Animates to the other state. */
    void toggle() {
        expanded = !expanded;
        notifyPre(expanded);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, expanded ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            openFraction = (float) animation.getAnimatedValue();
            layout.requestLayout();
        });
        animator.start();
    }

    private void notifyPre(boolean opening) {
        if (listener == null) {
            return;
        }
        if (opening) {
            listener.onPreOpen();
        } else {
            listener.onPreClose();
        }
    }
}
