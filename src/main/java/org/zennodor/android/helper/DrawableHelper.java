/*
 * Reads pixel dimensions from theme attributes and renders drawable resources into square bitmaps.
 * It registers itself as the base helper's shared instance, so getInstance can cast that instance
 * back to this type.
 */
package org.zennodor.android.helper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableHelper extends com.prilevel.androidtools.helper.DrawableHelper {
    public static void setInstance() {
        com.prilevel.androidtools.helper.DrawableHelper.setInstance(new DrawableHelper());
    }

    public static DrawableHelper getInstance() {
        return (DrawableHelper) com.prilevel.androidtools.helper.DrawableHelper.getInstance();
    }

    /**
     * Resolves the attributes in resId against the context theme and reads the one at index
     * attrResId, giving 0 when it is unset; the array is recycled before returning.
     */
    public int getDimension(Context context, int[] resId, int attrResId) {
        TypedArray a = context.obtainStyledAttributes(resId);
        int dimension = a.getDimensionPixelOffset(attrResId, 0);
        a.recycle();
        return dimension;
    }

    public int getDimension(Context context, int resId) {
        // Index 0 reads the only attribute in the one-element array.
        return getDimension(context, new int[] {resId}, 0);
    }

    /**
     * Draws the drawable scaled to fill a square ARGB bitmap whose side is the pixel size of
     * dimensionRes, so a 24 px dimension gives a 24x24 bitmap.
     */
    public Bitmap getBitmap(Resources resources, int resId, int dimensionRes) {
        int dimension = resources.getDimensionPixelSize(dimensionRes);
        Drawable vectorDrawable = resources.getDrawable(resId, null);
        Bitmap bitmap = Bitmap.createBitmap(
                dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        return bitmap;
    }
}
