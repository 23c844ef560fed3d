// Stand-in for PrettyDialog (libs.mjn.prettydialog): a dialog with an optional icon (here loaded
// from a URL), a title, a message and a column of coloured buttons that report their clicks. The
// setters return the dialog so that calls can be chained.
package libs.mjn.prettydialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class PrettyDialog extends android.app.Dialog {
    private final View content;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonsLayout;
    private Typeface typeface;
    private boolean animationEnabled;

    public PrettyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pdlg_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content = findViewById(R.id.pdlg_content);
        iconView = findViewById(R.id.pdlg_icon);
        titleView = findViewById(R.id.pdlg_title);
        messageView = findViewById(R.id.pdlg_message);
        buttonsLayout = findViewById(R.id.pdlg_buttons);
    }

    public PrettyDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Shows the image at the URL as the dialog's icon once it has been downloaded. */
    public PrettyDialog setIcon(Context context, String url) {
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mainHandler.post(() -> {
                        iconView.setImageBitmap(bitmap);
                        iconView.setVisibility(View.VISIBLE);
                    });
                }
            } catch (Exception e) {
                // no icon
            }
        }).start();
        return this;
    }

    /** Lays the dialog out in the given direction (View.LAYOUT_DIRECTION_RTL is 1). */
    public PrettyDialog setLayoutDirection(int layoutDirection) {
        content.setLayoutDirection(layoutDirection);
        return this;
    }

    /** Adds a button with the given text and background colour resources. */
    public PrettyDialog addButton(String text, Integer textColor, Integer backgroundColor, PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(ContextCompat.getColor(getContext(), textColor));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        button.setOnClickListener(v -> callback.onClick());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Math.round(4 * getContext().getResources().getDisplayMetrics().density);
        buttonsLayout.addView(button, params);
        return this;
    }

    /** Sets the font of the title, the message and every button, added before or after. */
    public PrettyDialog setTypeface(Typeface typeface) {
        this.typeface = typeface;
        titleView.setTypeface(typeface);
        messageView.setTypeface(typeface);
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            ((Button) buttonsLayout.getChildAt(i)).setTypeface(typeface);
        }
        return this;
    }

    /** Whether the dialog grows into place when shown. */
    public PrettyDialog setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (animationEnabled) {
            ScaleAnimation grow = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(200);
            content.startAnimation(grow);
        }
    }
}
