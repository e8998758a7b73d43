/*
 * An autocomplete text field that, unless the cleanable attribute is false, creates a
 * CleanableEditTextController and registers it as its own touch and focus listener. Touch and
 * focus listeners set later are handed to that controller instead of replacing it. A change to the
 * compound drawables or to the icon location makes the controller re-run initIcon with the
 * suggested minimum height. With no controller, the touch and focus setters fall through to the
 * normal view, and the rest do nothing.
 */
package com.prilevel.androidtools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

public class CleanableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Stays null when the cleanable attribute is false, so each method checks it before use.
     */
    private CleanableEditTextController controller;

    /**
     * Built with no attributes, so this view is always cleanable.
     */
    public CleanableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CleanableAutoCompleteTextView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableAutoCompleteTextView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // A null controller covers non-cleanable views and calls made before init runs, such as
        // any from the superclass constructor; those go straight to the view.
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
        if( controller != null ) {
            // Re-sizes the controller's icon after the drawables change.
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
        // The superclass setters are called directly because the overrides would hand the
        // controller to itself.
        super.setOnTouchListener(controller);
        super.setOnFocusChangeListener(controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CleanableEditText,
                0, 0);

        try {
            boolean isCleanable = a.getBoolean(R.styleable.CleanableEditText_cleanable, true);

            if (isCleanable) {
                init();
            }
        } finally {
            a.recycle();
        }
    }
}
