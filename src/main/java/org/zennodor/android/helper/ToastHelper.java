/*
 * Creates Toasts anchored at the bottom centre, raised by the toast_margin_bottom dimension in
 * pixels. Both overloads do this, one for text and one for a string resource, and return the toast
 * unshown, so callers must call show().
 */
package org.zennodor.android.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import org.zennodor.R;

public class ToastHelper {

  public static Toast makeText(Context context, CharSequence text, int duration) {
    Toast toast = Toast.makeText(context, text, duration);
    toast.setGravity(
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_margin_bottom));
    return toast;
  }

  public static Toast makeText(Context context, int resId, int duration) {
    Toast toast = Toast.makeText(context, resId, duration);
    toast.setGravity(
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_margin_bottom));
    return toast;
  }
}
