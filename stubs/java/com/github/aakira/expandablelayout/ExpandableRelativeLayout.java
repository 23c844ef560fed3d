// Stand-in for ExpandableLayout's ExpandableRelativeLayout: a RelativeLayout that is open (its full
// height) or closed (no height); toggle() animates between the two.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private final Expander expander;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        expander = new Expander(this, context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), expander.visibleHeight(getMeasuredHeight()));
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        expander.setListener(listener);
    }

    public void setExpanded(boolean expanded) {
        expander.setExpanded(expanded);
    }

    /**
     * Marks a layout that sits in a RecyclerView row. Nothing to do here: the stand-in measures
     * its content on every pass, so a rebound row gets the right height anyway.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
    }

    public void toggle() {
        expander.toggle();
    }
}
