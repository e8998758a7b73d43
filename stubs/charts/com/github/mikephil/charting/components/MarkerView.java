// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

/**
 * The view a chart draws at a highlighted value. It holds the given layout; the chart is not its
 * parent: it measures itself and is drawn onto the chart's canvas.
 */
public class MarkerView extends RelativeLayout {
    private WeakReference<BarChart> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public void setChartView(BarChart chart) {
        this.chart = new WeakReference<>(chart);
    }

    public BarChart getChartView() {
        return chart == null ? null : chart.get();
    }

    /**
     * Where the top-left corner goes relative to the point drawn at.
     */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /**
     * The offset, moved so the marker stays inside the chart.
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        BarChart chart = getChartView();
        if (posX + offset.x < 0)
            offset.x = -posX;
        else if (chart != null && posX + getWidth() + offset.x > chart.getWidth())
            offset.x = chart.getWidth() - posX - getWidth();
        if (posY + offset.y < 0)
            offset.y = -posY;
        else if (chart != null && posY + getHeight() + offset.y > chart.getHeight())
            offset.y = chart.getHeight() - posY - getHeight();
        return offset;
    }

    /**
     * Called with the highlighted entry before the marker is drawn; subclasses fill in their views
     * first and then call this to size the marker to them.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
