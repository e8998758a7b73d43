// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Plain bars scaled to the greatest value, the x labels under them and the y axes' ends beside
 * them. A tap highlights the nearest bar and shows the marker there; a tap on the highlighted bar
 * clears it. There is no zooming or panning.
 */
public class BarChart extends View {
    private static final int HIGHLIGHT_COLOR = Color.argb(120, 0, 0, 0);
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density = getResources().getDisplayMetrics().density;

    private BarData data;
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private Highlight[] highlighted;
    private float phaseY = 1f;
    private float extraBottomOffset;
    private boolean fitBars;
    private boolean drawBarShadow;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new data set clears the highlight.
     */
    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /**
     * To be called after the data changed. The highlight stays on its x and the marker shows that
     * x's new entry; with no entry there the highlight goes.
     */
    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        if (highlighted != null)
            highlightValue(highlighted[0].getX(), highlighted[0].getDataSetIndex());
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Shown while there is no data at all.
     */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /**
     * Pads the x range by half a bar on each side so the outer bars are drawn whole.
     */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /**
     * Draws a grey full-height bar behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * In dp.
     */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset * density;
    }

    /**
     * This chart never zooms, so the zoom gestures have nothing to turn off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Grows the bars from the baseline over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /**
     * Highlights the entry of the data set nearest to x. An index without a data set clears the
     * highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        BarDataSet set = data != null ? data.getDataSetByIndex(dataSetIndex) : null;
        BarEntry entry = set != null ? set.getEntryForXValue(x) : null;
        highlightValue(entry != null ? new Highlight(entry.getX(), entry.getY(), dataSetIndex) : null);
    }

    /**
     * null, or a data set that is not there, clears the highlight. The marker is refreshed with the
     * highlighted entry.
     */
    public void highlightValue(Highlight highlight) {
        BarDataSet set = highlight != null && data != null ? data.getDataSetByIndex(highlight.getDataSetIndex()) : null;
        BarEntry entry = set != null ? set.getEntryForXValue(highlight.getX()) : null;
        highlighted = entry != null ? new Highlight[]{highlight} : null;
        if (entry != null && marker != null)
            marker.refreshContent(entry, highlight);
        invalidate();
    }

    /**
     * The highlight for a tap at these pixels: the bar nearest in x, or null with no data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null || data.getEntryCount() == 0)
            return null;
        calculateContent();
        BarEntry entry = data.getDataSetByIndex(0).getEntryForXValue(pixelToX(x));
        return entry != null ? new Highlight(entry.getX(), entry.getY(), 0) : null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight highlight = getHighlightByTouchPoint(event.getX(), event.getY());
            highlightValue(highlight == null || highlight.equalTo(highlighted != null ? highlighted[0] : null) ? null : highlight);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calculateContent();
        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, paint);
        }

        float base = Math.max(0f, yMin());
        float halfBar = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                float left = xToPixel(entry.getX() - halfBar), right = xToPixel(entry.getX() + halfBar);
                if (drawBarShadow) {
                    paint.setColor(SHADOW_COLOR);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor(j));
                canvas.drawRect(left, yToPixel(base + (entry.getY() - base) * phaseY), right, yToPixel(base), paint);
            }
        }

        if (xAxis.isEnabled())
            drawXLabels(canvas);
        drawYLabels(canvas, axisLeft, content.left - 2 * density, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, content.right + 2 * density, Paint.Align.LEFT);

        if (highlighted != null) {
            Highlight h = highlighted[0];
            float top = yToPixel(base + (h.getY() - base) * phaseY);
            paint.setColor(HIGHLIGHT_COLOR);
            canvas.drawRect(xToPixel(h.getX() - halfBar), top, xToPixel(h.getX() + halfBar), yToPixel(base), paint);
            if (marker != null)
                marker.draw(canvas, xToPixel(h.getX()), top);
        }
    }

    /**
     * One label under (or, for a TOP axis, over) each bar of the first data set, thinned out to at
     * most the axis' label count.
     */
    private void drawXLabels(Canvas canvas) {
        BarDataSet set = data.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0)
            return;
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(xAxis.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float y = top ? content.top - xAxis.getTextSize() / 2f : content.bottom + xAxis.getTextSize() * 1.25f;
        int step = (int) Math.ceil(set.getEntryCount() / (double) xAxis.getLabelCount());
        for (int j = 0; j < set.getEntryCount(); j += step) {
            float x = set.getEntryForIndex(j).getX();
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), xToPixel(x), y, paint);
        }
    }

    /**
     * The axis' lowest and highest values at the bottom and top of the bars' area.
     */
    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled())
            return;
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize());
        paint.setTextAlign(align);
        canvas.drawText(axis.getValueFormatter().getAxisLabel(yMin(), axis), x, content.bottom, paint);
        canvas.drawText(axis.getValueFormatter().getAxisLabel(yMax(), axis), x, content.top + axis.getTextSize(), paint);
    }

    /**
     * The bars' area: the view less room for the axis labels and the extra bottom offset.
     */
    private void calculateContent() {
        float pad = 5 * density;
        float labelWidth = 0;
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            paint.setTextSize(axis.getTextSize());
            if (axis.isEnabled())
                labelWidth = Math.max(labelWidth, paint.measureText(axis.getValueFormatter().getAxisLabel(yMax(), axis)));
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float labelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * 1.5f : 0f;
        content.set(pad + (axisLeft.isEnabled() ? labelWidth + pad : 0),
                pad + (top ? labelHeight : 0),
                getWidth() - pad - (axisRight.isEnabled() ? labelWidth + pad : 0),
                getHeight() - pad - extraBottomOffset - (top ? 0 : labelHeight));
    }

    private float xMin() {
        return data.getXMin() - (fitBars ? data.getBarWidth() / 2f : 0f);
    }

    private float xRange() {
        float range = data.getXMax() + (fitBars ? data.getBarWidth() / 2f : 0f) - xMin();
        return range > 0 ? range : 1f;
    }

    /**
     * The left axis' minimum when set, else 0 or the lowest value below it.
     */
    private float yMin() {
        return axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
    }

    /**
     * The greatest value plus a tenth of the range, so the tallest bar stays below the top.
     */
    private float yMax() {
        float max = data.getEntryCount() > 0 ? data.getYMax() : yMin();
        float range = max - yMin();
        return range > 0 ? max + range * 0.1f : yMin() + 1f;
    }

    private float xToPixel(float x) {
        return content.left + (x - xMin()) / xRange() * content.width();
    }

    private float pixelToX(float pixel) {
        return xMin() + (pixel - content.left) / content.width() * xRange();
    }

    private float yToPixel(float y) {
        return content.bottom - (y - yMin()) / (yMax() - yMin()) * content.height();
    }
}
