/*
 * Theme-attribute lookups and drawing helpers for count badges on menu icons. setCountOnMenu turns
 * the icon drawable into a bitmap, copies it so it can be drawn on, paints a filled circle in its
 * bottom-right corner and the count text centred on it, then sets the result as the menu item's
 * icon. The instance is a holder only: getInstance returns null until setInstance is called.
 */
package com.prilevel.androidtools.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.R;

public class DrawableHelper {
    private static DrawableHelper instance;

    public static DrawableHelper getInstance() {
        return instance;
    }

    public static void setInstance(final DrawableHelper instance) {
        DrawableHelper.instance = instance;
    }

    public Drawable getDrawable(final Context context, final int[] attrs, final int position){
        // Resolves the attributes against the context's theme; the TypedArray is recycled once the
        // drawable is read.
        TypedArray a = context.obtainStyledAttributes(attrs);
        Drawable d = a.getDrawable(position);
        a.recycle();
        return d;
    }

    public Drawable getDrawable(final Context context, final int attrId){
        final int[] attrs = new int[]{ attrId };
        return getDrawable(context, attrs, 0);
    }

    public int getColor(final Context context, final int attrId, final int defaultColor){
        final int[] attrs = new int[]{ attrId };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        // defaultColor is returned when the theme does not define the attribute.
        int color = a.getColor(0, defaultColor);
        a.recycle();
        return color;
    }

    public Bitmap drawableToBitmap (final Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so callers must copy before drawing
            // on it.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size, which report -1 or 0, are drawn into a 1 by 1
        // bitmap so createBitmap gets a positive size.
        if(intrinsicWidth <= 0) intrinsicWidth = 1;
        if(intrinsicHeight <= 0) intrinsicHeight = 1;

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * color is a color value, not a resource id.
     */
    public Paint getCirclePaint(int color){
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        return paint;
    }

    public Paint getCirclePaint(final Context context){
        return getCirclePaint(ContextCompat.getColor(context, R.color.count_background));
    }

    public Paint getCountTextPaint(final Context context, final int count){
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setTextAlign(Paint.Align.CENTER);
        // Smaller text for longer labels: a count of 5 uses the medium size, 42 the small one, and
        // 150 the very small one.
        if(count > 99) paint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_very_small));
        else if(count > 9) paint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_small));
        else paint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_medium));
        return paint;
    }

    public void setCountOnMenu(final Context context, final MenuItem menu, final int idDrawable, final int count){
        if(count > 0){
            // copy with mutable set to true gives a bitmap the Canvas can draw on, leaving the
            // drawable's own bitmap unchanged.
            Bitmap myLogo = drawableToBitmap(ContextCompat.getDrawable(context, idDrawable)).copy(Bitmap.Config.ARGB_8888, true);
            String cnt = Integer.toString(count);
            final int radius = context.getResources().getDimensionPixelSize(R.dimen.count_circle_size);

            int y;
            if(count > 99){
                cnt = "99+";
                // The baseline sits above the bottom by a share of the radius that grows with
                // label length; with height 96 and radius 20, a count of 42 draws at 96 - 11 = 85
                // and 150, shown as 99+, at 96 - 13 = 83.
                y = (int) (myLogo.getHeight()  - radius * 0.65f);
            }
            else if(count > 9) y = (int) (myLogo.getHeight()  - radius * 0.55f);
            else y = (int) (myLogo.getHeight()  - radius * 0.5f);
            Canvas canvas = new Canvas(myLogo);
            // The centre is one radius in from the right and bottom edges, so the circle touches
            // both.
            canvas.drawCircle(
                    myLogo.getWidth() - radius,
                    myLogo.getHeight() - radius,
                    radius,
                    getCirclePaint(context));
            canvas.drawText(cnt, myLogo.getWidth() - radius, y, getCountTextPaint(context, count));

            menu.setIcon(new BitmapDrawable(context.getResources(), myLogo));
        }
        else menu.setIcon(ContextCompat.getDrawable(context, idDrawable));
    }
}
