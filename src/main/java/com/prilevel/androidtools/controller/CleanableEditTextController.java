/*
 * Adds a clear-text icon to an EditText. The icon is held as the compound drawable at the START or
 * END slot, and it is shown only while the field has focus and contains text. A touch released on
 * it empties the field and notifies the Listener. onTouch and onFocusChange take effect only once
 * the controller is set as the view's listeners, which this class does not do itself. Touches and
 * focus changes it does not consume are passed on to the listeners set here. init attaches a
 * TextWatcherAdapter and captures the icon. drawable keeps the icon while it is removed from the
 * view, and isSkip links setClearIconVisible to the next initIcon.
 */
package com.prilevel.androidtools.controller;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.adapter.TextWatcherAdapter;

public class CleanableEditTextController implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    private OnTouchListener onTouchListener;
    private View.OnFocusChangeListener onFocusChangeListener;
    private EditText view;
    private Drawable drawable;
    private Location location = Location.END;
    /**
     * Set when setClearIconVisible swaps the compound drawables, so that the next initIcon call
     * keeps the stored icon instead of re-reading the slot, which may now be empty.
     */
    private boolean isSkip = false;
    private Listener listener;

    public CleanableEditTextController(final EditText view) {
        this.view = view;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public enum Location {
        /**
         * idx indexes getCompoundDrawablesRelative, where 0 is start and 2 is end.
         */
        START(0),
        END(2);

        private final int idx;

        Location(final int idx) {
            this.idx = idx;
        }
    }

    public void setIconLocation(final Location location) {
        this.location = location;
    }

    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setOnFocusChangeListener(final View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Hit-testing runs only while the icon is actually displayed in its slot.
        final Drawable dl = getDisplayedDrawable();
        if (dl != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // The hit band is measured with the stored icon width. For END with width 400, right
            // padding 16 and an icon 48 wide, x from 336 to 400 counts. For START it runs from 0
            // to the left padding plus the icon width.
            final int start = location == Location.START ? 0 :
                    view.getWidth() - view.getPaddingRight() - drawable.getIntrinsicWidth();
            final int end = location == Location.START ? view.getPaddingLeft() +
                            drawable.getIntrinsicWidth() :
                    view.getWidth();
            if (x >= start && x <= end &&
                    y >= 0 && y <= (view.getBottom() - view.getTop())) {
                // Text is cleared only on release, but every event inside the band returns true,
                // so down and move events there never reach the forwarded listener or the
                // EditText.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setText("");
                    if (listener != null) {
                        this.listener.didClearText();
                    }
                }
                return true;
            }
        }
        // Touches outside the icon go to the extra listener. Without one, false lets the EditText
        // handle them normally.
        return onTouchListener != null && onTouchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if there is text. Losing focus always hides it.
            setClearIconVisible(!TextUtils.isEmpty(view.getText()));
        } else {
            setClearIconVisible(false);
        }
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(final EditText et, final String text) {
        // Text changes while the field is unfocused leave the icon alone. Clearing through the
        // icon empties the text and hides it here.
        if (view.isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
        }
    }

    /**
     * The icon must be captured from the current compound drawable before
     * setClearIconVisible(false) removes it from the slot.
     */
    public void init(final int viewHeight) {
        view.addTextChangedListener(new TextWatcherAdapter(view, this));
        initIcon(viewHeight);
        setClearIconVisible(false);
    }

    public void initIcon(final int viewHeight) {
        if (!isSkip) {
            drawable = null;
            if (location != null) {
                // An existing drawable at the chosen slot becomes the icon. Otherwise the platform
                // presence_offline drawable is used.
                drawable = view.getCompoundDrawablesRelative()[location.idx];
            }
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(view.getContext(), android.R.drawable.presence_offline);
            }
            // Bounds are required because setCompoundDrawablesRelative draws with the drawable's
            // own bounds rather than its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // For example, padding of 8 top and 8 bottom with a 32-pixel icon gives 48, so a
            // viewHeight of 40 raises the view's minimum height to 48.
            int minHeight = view.getPaddingTop() + drawable.getIntrinsicHeight() + view.getPaddingBottom();
            if (viewHeight < minHeight) {
                view.setMinimumHeight(minHeight);
            }
        }
        // The flag is cleared on every call, so only one initIcon after a swap is skipped.
        isSkip = false;
    }

    private Drawable getDisplayedDrawable() {
        return location != null ? view.getCompoundDrawablesRelative()[location.idx] : null;
    }

    private void setClearIconVisible(final boolean visible) {
        final Drawable[] drawables = view.getCompoundDrawablesRelative();
        // The current state is inferred from whether the slot holds a drawable, so calls that
        // don't change visibility touch nothing.
        final boolean wasVisible = (getDisplayedDrawable() != null);
        if (visible != wasVisible) {
            final Drawable x = visible ? drawable : null;
            isSkip = true;
            // Only the START or END slot is replaced. The top and bottom drawables and the other
            // side are kept as they are.
            view.setCompoundDrawablesRelative(
                    location == Location.START ? x : drawables[0],
                    drawables[1],
                    location == Location.END ? x : drawables[2],
                    drawables[3]);
        }
    }

    public interface Listener {
        void didClearText();
    }
}
