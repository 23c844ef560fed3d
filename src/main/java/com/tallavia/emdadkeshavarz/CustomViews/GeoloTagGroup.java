/*
 * Lays out text tags in wrapping rows and keeps at most one checked. setTags builds one styled
 * TextView per string, and each tap goes through onTagTapped, which moves checkedTag and restyles
 * the views through setChecked and showChecked. onMeasure and onLayout walk the visible children
 * with the same fitting rule, so the rows that are measured are the rows that are placed.
 * Listeners get only a tag's text, so two equal tags look alike to them.
 */
package com.tallavia.emdadkeshavarz.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * A group of tags laid out in rows that wrap, of which one at a time can be checked. Tapping a tag
 * checks it and unchecks the one checked before; tapping the checked tag unchecks it. Each change
 * is reported to the OnTagChangeListener, each tap to the OnTagClickListener.
 */
public class GeoloTagGroup extends ViewGroup {

    public interface OnTagChangeListener {
        /**
         * A tag was added to the group.
         */
        void onAppend(GeoloTagGroup tagGroup, String tag);

        void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean checked);

        /**
         * A tag was removed from the group.
         */
        void onDelete(GeoloTagGroup tagGroup, String tag);
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    private OnTagChangeListener onTagChangeListener;
    private OnTagClickListener onTagClickListener;
    /**
     * The checked tag view, or null; it is compared by identity, so tags with the same text are
     * still told apart here.
     */
    private TextView checkedTag;
    /**
     * Gap in pixels between tags in a row and between rows, 8 dp.
     */
    private final int spacing;
    private final int accentColor;

    public GeoloTagGroup(Context context) {
        this(context, null);
    }

    public GeoloTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dpToPixels(8);
        accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        onTagChangeListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Replaces the tags with these, none checked.
     */
    public void setTags(String... tags) {
        // The old views and the checked reference are cleared together, so checkedTag never points
        // at a view that has left the group.
        removeAllViews();
        checkedTag = null;
        for (String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setPadding(dpToPixels(12), dpToPixels(6), dpToPixels(12), dpToPixels(6));
            tagView.setOnClickListener(v -> onTagTapped((TextView) v));
            // New tags are styled as unchecked directly, without telling the change listener.
            showChecked(tagView, false);
            addView(tagView);
        }
    }

    private void onTagTapped(TextView tagView) {
        String tag = tagView.getText().toString();
        if (onTagClickListener != null)
            onTagClickListener.onTagClick(tag);
        if (checkedTag == tagView) {
            checkedTag = null;
            setChecked(tagView, false);
        } else {
            // The previous tag is unchecked first, so the change listener sees the old tag's false
            // before the new tag's true.
            if (checkedTag != null)
                setChecked(checkedTag, false);
            checkedTag = tagView;
            setChecked(tagView, true);
        }
    }

    private void setChecked(TextView tagView, boolean checked) {
        showChecked(tagView, checked);
        if (onTagChangeListener != null)
            onTagChangeListener.onCheckedChanged(this, tagView.getText().toString(), checked);
    }

    /**
     * A checked tag is filled with the accent colour; an unchecked one is only outlined.
     */
    private void showChecked(TextView tagView, boolean checked) {
        // Both states keep the same 1 dp outline and 16 dp corners, so only the fill and the text
        // colour change.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPixels(16));
        background.setStroke(dpToPixels(1), accentColor);
        background.setColor(checked ? accentColor : Color.TRANSPARENT);
        tagView.setBackground(background);
        tagView.setTextColor(checked ? Color.WHITE : accentColor);
    }

    private int dpToPixels(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no limit, so every tag stays on one row.
        int widthLimit = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0, widestRow = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A row's first tag is always placed, even when it is wider than the limit, so an
            // oversized tag gets a row of its own instead of an empty one. Example: limit 300,
            // spacing 12, tags 100, 120 and 90: 100, then 100+12+120=232 fits, then 232+12+90=334
            // wraps to a second row.
            if (rowWidth > 0 && rowWidth + spacing + childWidth > widthLimit) {
                // The tag does not fit, so it starts a new row.
                widestRow = Math.max(widestRow, rowWidth);
                totalHeight += rowHeight + spacing;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
            }
        }
        // The last row is never closed inside the loop, so it is counted here; with no visible
        // children both totals stay 0 and only the padding remains.
        widestRow = Math.max(widestRow, rowWidth);
        totalHeight += rowHeight;
        // resolveSize caps the wanted size at an AT_MOST limit and takes an EXACTLY size as given.
        setMeasuredDimension(
                resolveSize(widestRow + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rows start at the right edge in a right-to-left layout.
        boolean rightToLeft = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int widthLimit = right - left - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0;
        int rowTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + spacing + childWidth > widthLimit) {
                rowTop += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            // The distance from the row's starting edge to this tag.
            int offset = rowWidth + (rowWidth > 0 ? spacing : 0);
            // In right-to-left the offset counts from the right padding, so with width 300, no
            // padding and offset 0, a tag 100 wide spans 200 to 300.
            int childLeft = rightToLeft
                    ? right - left - getPaddingRight() - offset - childWidth
                    : getPaddingLeft() + offset;
            child.layout(childLeft, rowTop, childLeft + childWidth, rowTop + childHeight);
            // rowWidth now includes the gap before this tag, so the next fit test adds only one
            // more gap.
            rowWidth = offset + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
