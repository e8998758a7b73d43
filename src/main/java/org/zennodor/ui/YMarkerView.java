package org.zennodor.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import org.zennodor.Functions;
import org.zennodor.R;

/**
 * Marker of the income graph. It shows the touched bar's y value as a price, centred above the
 * bar.
 */
public class YMarkerView extends MarkerView {
    private final Functions functions = Functions.getInstance();
    private final TextView textValue;

    public YMarkerView(Context context) {
        super(context, R.layout.marker_view);
        textValue = findViewById(R.id.textValue);
    }

    /**
     * The graph's y is already in currency units (the amount divided by 100).
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        textValue.setText(functions.formatPrice(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
