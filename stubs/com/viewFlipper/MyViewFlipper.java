/*
 * Stand-in for the outside class com.viewFlipper.MyViewFlipper (not served by any registry).
 * A ViewFlipper (RandomQuestionMain keeps its quiz pages in it and RQClickFunction uses it as a
 * plain ViewFlipper); like the usual replacement of this kind, it keeps a detach that comes after
 * the flipper's receiver is gone from crashing the activity.
 */
package com.viewFlipper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // the flipper's receiver was already unregistered: stop flipping and go on
            stopFlipping();
        }
    }
}
