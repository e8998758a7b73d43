/*
 * An edit text that, unless the cleanable attribute is false, creates a
 * CleanableEditTextController and installs it as the view's touch and focus listener. Touch and
 * focus listeners set later are passed to the controller rather than replacing it. Drawable or
 * icon-location changes make it re-run initIcon with the suggested minimum height. ValidEditText
 * builds on this class, so its focus listener follows the same routing.
 */
package com.prilevel.androidtools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

public class CleanableEditText extends AppCompatEditText {
    /**
     * Null when not cleanable; the two listener setters then act on the view itself, and
     * setListener and setIconLocation do nothing.
     */
    private CleanableEditTextController controller;

    /**
     * No attributes are available here, so cleanable is assumed.
     */
    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableEditText(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Covers calls before init assigns the field, including any during the superclass
        // constructor.
        if( controller == null ) {
            super.setOnTouchListener(onTouchListener);
        } else {
            controller.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        if( controller == null ) {
            super.setOnFocusChangeListener(onFocusChangeListener);
        } else {
            controller.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    @Override
    public void setCompoundDrawables(
            Drawable leftDrawable,
            Drawable topDrawable,
            Drawable rightDrawable,
            Drawable bottomDrawable) {
        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        // Refreshes the icon so it matches the new drawables.
        if( controller != null ) {
            controller.initIcon(getSuggestedMinimumHeight());
        }
    }

    public void setListener(CleanableEditTextController.Listener listener) {
        if(controller != null) controller.setListener(listener);
    }

    public void setIconLocation(CleanableEditTextController.Location iconLocation) {
        if(controller != null) {
            controller.setIconLocation(iconLocation);
            controller.initIcon(getSuggestedMinimumHeight());
        }
    }

    private void init() {
        controller = new CleanableEditTextController(this);
        controller.init(getSuggestedMinimumHeight());
        // Uses super, since the overridden setter would route the controller to itself.
        super.setOnTouchListener(controller);
        super.setOnFocusChangeListener(controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CleanableEditText,
                0, 0);

        try {
            // A missing attribute counts as cleanable.
            boolean isCleanable = a.getBoolean(R.styleable.CleanableEditText_cleanable, true);

            if (isCleanable) {
                init();
            }
        } finally {
            a.recycle();
        }
    }
}
