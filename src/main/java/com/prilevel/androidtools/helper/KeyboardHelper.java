package com.prilevel.androidtools.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideKeyboard(final Activity activity) {
        final View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(final Context context, final View view) {
        hideKeyboard(context, view, 0);
    }

    /**
     * flags are those of InputMethodManager.hideSoftInputFromWindow.
     */
    public static void hideKeyboard(final Context context, final View view, final int flags) {
        getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    /**
     * The view should already have focus.
     */
    public static void showKeyboard(final Context context, final View view) {
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager getInputMethodManager(final Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
