// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of one series, in the order given.
 */
public class BarDataSet {
    private List<BarEntry> values;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float yMin, yMax, xMin, xMax;

    /**
     * The label names the series in a legend, which is not drawn here.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        setValues(values);
    }

    public void setValues(List<BarEntry> values) {
        this.values = values != null ? values : new ArrayList<>();
        calcMinMax();
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * The entry nearest to x, or null when there is none.
     */
    public BarEntry getEntryForXValue(float x) {
        BarEntry nearest = null;
        for (BarEntry entry : values)
            if (nearest == null || Math.abs(entry.getX() - x) < Math.abs(nearest.getX() - x))
                nearest = entry;
        return nearest;
    }

    /**
     * The colours are used in turn, bar by bar.
     */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /**
     * Bars are drawn without icons or value texts here.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void calcMinMax() {
        yMin = xMin = Float.MAX_VALUE;
        yMax = xMax = -Float.MAX_VALUE;
        for (BarEntry entry : values) {
            yMin = Math.min(yMin, entry.getY());
            yMax = Math.max(yMax, entry.getY());
            xMin = Math.min(xMin, entry.getX());
            xMax = Math.max(xMax, entry.getX());
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }
}
