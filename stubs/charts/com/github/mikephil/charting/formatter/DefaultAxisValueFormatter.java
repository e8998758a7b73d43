// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Prints values with thousands grouped and the given number of decimals.
 */
public class DefaultAxisValueFormatter extends ValueFormatter {
    private final DecimalFormat format;

    public DefaultAxisValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0)
            pattern.append('.');
        for (int i = 0; i < digits; i++)
            pattern.append('0');
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
