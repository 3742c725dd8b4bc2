/*
 * Builds a button from a RelativeLayout that stacks a full-size ImageView holding the background
 * bitmap under a centered TextView label. A touch listener on the whole layout darkens that
 * background with a color filter on press and clears the filter on release or cancel. Both
 * background setters store a BitmapDrawable, and release() relies on that when it recycles the
 * bitmap.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomImageButton extends RelativeLayout {
    private ImageView button = null;
    private TextView  text   = null;
    public CustomImageButton(Context context) {
        super(context);
        button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // Added after the image, so RelativeLayout draws the label on top of it.
        addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set on the layout itself, so a touch anywhere on it, including the label, darkens the
        // image background.
        setOnTouchListener(touchLight);
    }

    public void setButtonSize(int buttonWidth, int buttonHeight) {
        // Replaces the image's MATCH_PARENT params with a fixed size centered in the layout, while
        // the label still fills the whole button.
        LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
        params.addRule(CENTER_IN_PARENT);
        button.setLayoutParams(params);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setText(String str) {
        text.setText(str);
    }

    public void setTextSize(float size) {
        text.setTextSize(size);
    }

    @Override
    public void setBackgroundColor(int color) {
        // A 1x1 bitmap filled with the color is stretched as a background, and it keeps the
        // drawable a BitmapDrawable so release() can cast it and recycle it.
        Bitmap mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(color);
        setBackground(mBitmap);
    }

    public void setBackground(Bitmap background) {
        button.setBackground(new BitmapDrawable(null, background));
    }

    // Darkens the background while pressed and restores it on release
    private View.OnTouchListener touchLight = new View.OnTouchListener() {

        // Color matrix rows are R, G, B and A, and the fifth column is an offset, so each color
        // channel loses 80 of 255 while alpha stays the same. BT_NOT_SELECTED is the identity
        // matrix.
        public float[] BT_SELECTED = new float[]{
                1, 0, 0, 0, -80,
                0, 1, 0, 0, -80,
                0, 0, 1, 0, -80,
                0, 0, 0, 1, 0};

        public float[] BT_NOT_SELECTED = new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0};

        public boolean onTouch(View v, MotionEvent event) {
            // A view that is not clickable gets no release event, so it is not darkened.
            if (event.getAction() == MotionEvent.ACTION_DOWN && v.isClickable()) {
                if (button.getBackground() != null) {
                    button.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                    button.setBackground(button.getBackground());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (button.getBackground() != null) {
                    button.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                    button.setBackground(button.getBackground());
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };


    /**
     * Recycles the background bitmap, so a bitmap passed to setBackground must not be drawn
     * anywhere after this. Because button becomes null, this must be the last call on the view.
     */
    public void release() {
        removeAllViews();
        if (button.getBackground() != null) {
            ((BitmapDrawable) button.getBackground()).getBitmap().recycle();
        }
        button = null;
    }
}
