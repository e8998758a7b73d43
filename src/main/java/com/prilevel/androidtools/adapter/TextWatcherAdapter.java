/*
 * Adapts Android's TextWatcher to a one-method listener that receives the watched EditText with
 * its whole new text, so one listener can serve several fields and tell them apart by view. The
 * before and after callbacks are left empty.
 */
package com.prilevel.androidtools.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Passes every text change of the view to the listener as the view and its new text.
 */
public class TextWatcherAdapter implements TextWatcher {

    private final EditText view;
    private final TextWatcherListener listener;

    public TextWatcherAdapter(final EditText view, final TextWatcherListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // s holds the full current text, not only the changed span, so typing "ab" after "x"
        // passes "xab".
        listener.onTextChanged(view, s.toString());
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }
}
