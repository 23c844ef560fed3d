/*
 * Builds a horizontal drawer row from an icon and a text label, and forwards taps on the row to
 * MainActivity as a NavItem. Constructors that receive XML attributes call readAttributes first,
 * which fills the text, padding and item fields. Only then does initViews create the children from
 * those values; reversing that order would build the label with zeroed settings and no icon or
 * title. Clicks reach handleDrawerItem only when the hosting context is a MainActivity.
 */
package com.tallavia.emdadkeshavarz.CustomViews.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.R;

public class NavigationItemView extends LinearLayout implements View.OnClickListener {
    /**
     * CENTER's gravity, used as the ic_gravity default so that a missing attribute maps back to
     * CENTER in fromGravity.
     */
    private final static int defaultGravity = Alignment.CENTER.getGravity();
    private AppCompatImageView icon;
    private TextView label;
    private float iconSize, iconMargin, paddingLeft, paddingRight, paddingTop, paddingBottom, labelWidth, labelHeight;
    private int gravity, textColor;
    private NavItem navItem;
    private float textSize;
    private MainActivity activity;

    /**
     * No attributes are read, so padding, text size and color keep Java's zero defaults, and
     * navItem stays null until setNavItem.
     */
    public NavigationItemView(Context context) {
        super(context);
        initViews(context);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(context);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        icon = new AppCompatImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With both children wrap_content, weights 1 and 5 split the leftover width so the label
        // gets five times the icon's share of extra space.
        params.weight = 1;

        icon.setLayoutParams(params);
        addView(icon);

        label = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 5;
        layoutParams.gravity = Gravity.BOTTOM;
        label.setLayoutParams(layoutParams);
        label.setShadowLayer(5,2,0, Color.parseColor("#50A8A8A8"));
        // Padding values come from readAttributes as pixel floats and are truncated to int.
        label.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

        label.setTextColor(textColor);
        label.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // textSize already holds pixels from getDimensionPixelSize, so PX units keep it from being
        // scaled again.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Loaded from the app's assets on every construction; the font must exist under
        // assets/fonts, or createFromAsset throws.
        label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansMedium.ttf"));
        addView(label);
        // Without attributes (code-only constructor) no item is set yet
        if (navItem != null) {
            icon.setImageResource(navItem.getIconRes());
            label.setText(navItem.getTitleRes());
        }

        // Skipped in the layout editor, where the context is not a real activity.
        if (!isInEditMode()) {
            // The listener is set before the cast. If the context is not a MainActivity, the
            // ClassCastException is swallowed, activity stays null, and onClick does nothing.
            try {
                setOnClickListener(this);
                activity = (MainActivity) context;
            } catch (Exception e) {
            }
        }
    }

    void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.amir);
        iconSize = attrsArray.getDimension(R.styleable.amir_ic_size, -1);
        iconMargin = attrsArray.getDimension(R.styleable.amir_ic_margin, 0);
        int alignValue = attrsArray.getInt(R.styleable.amir_ic_gravity, defaultGravity);
        // Round-trips through Alignment: LEFT, CENTER and RIGHT values keep their gravity, and any
        // other integer becomes LEFT.
        gravity = Alignment.fromGravity(alignValue).getGravity();

        // The default is 21 raw pixels, not scaled by screen density.
        textSize = attrsArray.getDimensionPixelSize(R.styleable.amir_item_text_size, 21);
        textColor = attrsArray.getColor(R.styleable.amir_item_text_color, Color.BLACK);
        labelWidth = attrsArray.getDimension(R.styleable.amir_label_width, LayoutParams.MATCH_PARENT);
        labelHeight = attrsArray.getDimension(R.styleable.amir_label_height, LayoutParams.WRAP_CONTENT);

        paddingTop = attrsArray.getDimension(R.styleable.amir_padding_top, 0);
        paddingBottom = attrsArray.getDimension(R.styleable.amir_padding_bottom, 0);
        paddingRight = attrsArray.getDimension(R.styleable.amir_padding_right, 0);
        paddingLeft = attrsArray.getDimension(R.styleable.amir_padding_left, 0);
        // The default of 12 matches no NavItem code, so fromCode yields POINT.
        int code = attrsArray.getInt(R.styleable.amir_item_code, 12);
        navItem = NavItem.fromCode(code);
        // Returns the TypedArray to the pool, so every attribute read must happen before this
        // line.
        attrsArray.recycle();
    }

    public NavItem getNavItem() {
        return navItem;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) activity.handleDrawerItem(this.navItem);
    }

    public enum Alignment {
        LEFT(Gravity.LEFT), CENTER(Gravity.CENTER), RIGHT(Gravity.RIGHT);
        private int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }

        public static Alignment fromGravity(int gravity) {
            switch (gravity) {
                case Gravity.LEFT:
                    return LEFT;
                case Gravity.CENTER:
                    return CENTER;
                case Gravity.RIGHT:
                    return RIGHT;
                default:
                    return LEFT;
            }
        }

        public int getGravity() {
            return this.gravity;
        }
    }

    public void setNavItem(NavItem navItem) {
        // Changes the item passed to handleDrawerItem on later clicks; icon and label content are
        // assigned only in initViews.
        this.navItem = navItem;
        requestLayout();
    }
}
