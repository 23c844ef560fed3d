package com.tallavia.emdadkeshavarz.CustomViews.verticalintrolibrary;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen intro whose pages follow each other vertically: a swipe up or the next button
 * moves to the next page, a swipe down back to the one before. Skip jumps to the last page, and
 * the button on the last page ends the intro through onDonePressed. A subclass adds its pages and
 * settings in addIntroItems, which runs once in onCreate.
 */
public abstract class VerticalIntro extends AppCompatActivity {
    private final List<VerticalIntroItem> items = new ArrayList<>();
    private int position = 0;
    private boolean skipEnabled = true;
    private String nextText = "", doneText = "";
    private View root, page;
    private ImageView imageView;
    private TextView titleView, textView, skipButton, nextButton;
    private GestureDetector gestureDetector;

    protected abstract void onFragmentChanged(int position);

    /**
     * A colour resource id, used for the button bar.
     */
    protected abstract Integer getPrimaryColor();

    protected abstract void onSkipPressed(View view);

    protected abstract void onDonePressed();

    protected abstract void addIntroItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertical_intro);
        root = findViewById(R.id.intro_root);
        page = findViewById(R.id.intro_page);
        imageView = (ImageView) findViewById(R.id.intro_image);
        titleView = (TextView) findViewById(R.id.intro_title);
        textView = (TextView) findViewById(R.id.intro_text);
        skipButton = (TextView) findViewById(R.id.intro_skip);
        nextButton = (TextView) findViewById(R.id.intro_next);
        findViewById(R.id.intro_bar).setBackgroundColor(ContextCompat.getColor(this, getPrimaryColor()));

        skipButton.setOnClickListener(v -> {
            onSkipPressed(v);
            showPage(items.size() - 1);
        });
        nextButton.setOnClickListener(v -> {
            if (position == items.size() - 1)
                onDonePressed();
            else
                showPage(position + 1);
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // Only a mostly vertical fling turns the page.
                if (Math.abs(velocityY) <= Math.abs(velocityX))
                    return false;
                if (velocityY < 0 && position < items.size() - 1)
                    showPage(position + 1);
                else if (velocityY > 0 && position > 0)
                    showPage(position - 1);
                return true;
            }
        });

        addIntroItems();
        showPage(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void showPage(int newPosition) {
        boolean forward = newPosition >= position;
        position = newPosition;
        VerticalIntroItem item = items.get(position);
        root.setBackgroundColor(ContextCompat.getColor(this, item.getBackgroundColor()));
        imageView.setImageResource(item.getImage());
        titleView.setText(item.getTitle());
        textView.setText(item.getText());
        boolean last = position == items.size() - 1;
        nextButton.setText(last ? doneText : nextText);
        skipButton.setVisibility(skipEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        // The new page comes up from below going forward and down from above going back.
        page.setTranslationY((forward ? 1 : -1) * page.getHeight() / 3f);
        page.setAlpha(0f);
        page.animate().translationY(0).alpha(1f).setDuration(300).start();
        onFragmentChanged(position);
    }

    public void addIntroItem(VerticalIntroItem item) {
        items.add(item);
    }

    public void setSkipEnabled(boolean enabled) {
        skipEnabled = enabled;
    }

    /**
     * A colour resource id, for the texts and the buttons.
     */
    public void setTextColor(int colorRes) {
        int color = ContextCompat.getColor(this, colorRes);
        titleView.setTextColor(color);
        textView.setTextColor(color);
        skipButton.setTextColor(color);
        nextButton.setTextColor(color);
    }

    public void setNextText(String text) {
        nextText = text;
    }

    public void setDoneText(String text) {
        doneText = text;
    }

    public void setSkipText(String text) {
        skipButton.setText(text);
    }

    public void setCustomTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
        textView.setTypeface(typeface);
        skipButton.setTypeface(typeface);
        nextButton.setTypeface(typeface);
    }
}
