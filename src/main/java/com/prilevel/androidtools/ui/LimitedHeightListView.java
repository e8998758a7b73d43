/*
 * A ListView whose height can be capped by the android:maxHeight attribute, read once in the two
 * attribute constructors and applied in onMeasure.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.prilevel.androidtools.R;

public class LimitedHeightListView extends ListView {

    /**
     * In pixels; 0, the default and the value the one-argument constructor leaves, means no cap.
     */
    private int maxHeight = 0;

    public LimitedHeightListView(Context context) {
        super(context);
    }

    public LimitedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LimitedHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * A positive cap replaces the parent's height spec outright with AT_MOST maxHeight: with
     * maxHeight 300 and a parent spec of EXACTLY 500, the list measures at most 300 pixels tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cap the height at maxHeight when one is set
        super.onMeasure(
                widthMeasureSpec,
                (maxHeight > 0)
                    ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
                    : heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LimitedHeightListView,
                0, 0);

        try {
            maxHeight = a.getDimensionPixelSize(R.styleable.LimitedHeightListView_android_maxHeight, 0);
        } finally {
            a.recycle();
        }
    }
}
