/*
 * Draws the driver's income as a bar chart for a week, a month or a year. The chart is styled once
 * when the view is created and starts with an empty data set. Each report request then replaces
 * that set's entries. Each answer is turned into one bar per slot of the chosen interval: each
 * value is keyed by its weekday, day of month, month or hour, and empty slots get a placeholder.
 * The interval field remembers the radio choice so that onStart reloads the same range.
 */
package org.zennodor.android.fragment.statistics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zennodor.R;
import org.zennodor.android.fragment.MainFragment;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.StatReportAnswer;
import org.zennodor.http.holder.Filter;
import org.zennodor.http.holder.StatReportData;
import org.zennodor.http.request.StatReportRequest;
import org.zennodor.ui.YMarkerView;

public class FinancesGraphIncomeFragment extends MainFragment {

    /**
     * Computed when the fragment is constructed, using the default locale at that moment.
     */
    private final List<String> months = getMonths();
    private final List<String> weekdays = getWeekdays();

    private BarChart chart;

    /**
     * Last interval chosen with the radio buttons; onStart reloads it. It starts as WEEK.
     */
    private EnumConstants.INTERVAL interval = EnumConstants.INTERVAL.WEEK;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.FINANCES_GRAPH_INCOME;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_finances_graph, container, false);
        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        chart = main.findViewById(R.id.chart);
        setUp(view);
        // Must follow the chart lookup, because fillData configures the chart and installs its
        // empty data set.
        fillData(requireContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start uses the animation_default integer as the last argument of call, while radio
        // changes pass 0.
        getReport(interval, getResources().getInteger(R.integer.animation_default));
    }

    private void setUp(View view) {
        ((RadioButton) view.findViewById(R.id.radioWeek)).setOnCheckedChangeListener((button, checked) -> getReport(checked, EnumConstants.INTERVAL.WEEK));
        ((RadioButton) view.findViewById(R.id.radioMonth)).setOnCheckedChangeListener((button, checked) -> getReport(checked, EnumConstants.INTERVAL.MONTH));
        ((RadioButton) view.findViewById(R.id.radioYear)).setOnCheckedChangeListener((button, checked) -> getReport(checked, EnumConstants.INTERVAL.YEAR));
    }

    private void fillData(Context context) {
        final Resources resources = context.getResources();

        final int color = context.getColor(R.color.text_primary);

        chart.setNoDataText(resources.getString(R.string.text_no_data));
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);

        chart.setScaleEnabled(false);
        // Animates the bars growing upward over 1000 ms.
        chart.animateY(1000);

        chart.setExtraBottomOffset(resources.getDimension(R.dimen.padding_2));

        YAxis left = chart.getAxisLeft();
        left.setDrawGridLines(false);
        // Both Y axes start at zero so the bar heights stay comparable to the baseline.
        left.setAxisMinimum(0f);
        left.setTextColor(color);

        YAxis right = chart.getAxisRight();
        right.setAxisMinimum(0f);
        right.setTextColor(color);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // getDimension gives pixels, and MPAndroidChart's setTextSize expects dp, so the value is
        // divided by the screen density.
        xAxis.setTextSize(resources.getDimension(R.dimen.text_size_graph_axis) / resources.getDisplayMetrics().density);
        xAxis.setTextColor(color);

        YMarkerView markerView = new YMarkerView(context);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        // The empty list makes the other fillData create the single data set; every later call
        // only replaces its entries.
        fillData(chart, context, interval, Collections.emptyList());
    }

    /**
     * Reuses data set 0 when the chart already has data, so the colour and flags from the first
     * call are kept; otherwise it builds and styles the set.
     */
    private void fillData(BarChart chart, Context context, EnumConstants.INTERVAL interval, List<BarEntry> values) {
        BarDataSet dataSet;
        BarData data = chart.getData();

        if (data != null && data.getDataSetCount() > 0) {
            dataSet = (BarDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            // Both notifications are needed after setValues: the data recomputes its bounds, and
            // the chart recomputes its axes.
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            dataSet = new BarDataSet(values, context.getString(R.string.finances_graph_income));
            dataSet.setColors(context.getColor(R.color.accent));
            dataSet.setDrawIcons(false);
            dataSet.setDrawValues(false);

            chart.setData(new BarData(Collections.singletonList(dataSet)));
        }

        XAxis xAxis = this.chart.getXAxis();
        xAxis.setValueFormatter(getValueFormatter(interval));
        // One label for each slot of the interval, matching the bars at x = 1 through
        // interval.getValue().
        xAxis.setLabelCount(interval.getValue());

        chart.setFitBars(true);
        chart.invalidate();
    }

    private void getReport(EnumConstants.INTERVAL interval, int duration) {
        startProgress();

        final Context context = requireContext();

        HttpHelper.getInstance().call(
                context,
                new StatReportRequest(
                        context,
                        Filter.builder()
                                .interval(interval)
                                .driverStatType(EnumConstants.DRIVER_STAT_TYPE.PRICE)
                                .build()
                ),
                new StatReportAnswer(
                        context,
                        holder -> {
                            // With a count of zero the list stays empty, and every slot is drawn
                            // as a placeholder.
                            List<StatReportData.Values> values = Collections.emptyList();
                            if (holder.getData().getContent().getCount() > 0)
                                values = holder.getData().getContent().getValues();

                            // The interval comes from the request parameter, so the answer is laid
                            // out for the range it was asked for.
                            fillData(chart, context, interval, getBarEntry(interval, values));
                        },
                        status -> stopProgress()
                ),
                duration
        );
    }

    private void getReport(boolean isChecked, EnumConstants.INTERVAL interval) {
        if (isChecked) {
            this.interval = interval;
            getReport(interval, 0);
        }
    }

    /**
     * For each x from 1 to interval.getValue(), it takes the value keyed x or a 0.001 placeholder;
     * a value of 12345 becomes a bar height of 123.45. The source value is attached to each entry
     * as its data object.
     */
    private List<BarEntry> getBarEntry(EnumConstants.INTERVAL interval, List<StatReportData.Values> values) {
        final List<BarEntry> list = new ArrayList<>();
        final Map<Integer, StatReportData.Values> formatted = formatValues(interval, values);

        // Missing slots get a tiny placeholder bar
        for (int i = 1; i <= interval.getValue(); i++) {
            StatReportData.Values value = formatted.get(i);
            list.add(new BarEntry(i, value != null ? (value.getValue() / 100.0f) : 0.001f, value));
        }

        return list;
    }

    /**
     * Each value is keyed by its slot on the X axis; a later value with the same key replaces an
     * earlier one, and keys outside 1..interval.getValue() are never read by getBarEntry.
     */
    private Map<Integer, StatReportData.Values> formatValues(EnumConstants.INTERVAL interval, List<StatReportData.Values> values) {
        final Map<Integer, StatReportData.Values> map = new HashMap<>();

        for (StatReportData.Values value : values)
            switch (interval) {
                case YEAR:
                    // The month is shifted by one, so January lands on key 1, which in the months
                    // list is the first name after the blank entry.
                    map.put(value.getDate().getMonthOfYear() + 1, value);
                    break;
                case MONTH:
                    map.put(value.getDate().getDayOfMonth(), value);
                    break;
                case WEEK:
                    map.put(getDayOfWeek(value.getDate()), value);
                    break;
                default:
                    map.put(value.getDate().getHourOfDay(), value);
                    break;
            }
        return map;
    }

    // Monday is 1 and Sunday 7, so the week fits the axis labels
    private int getDayOfWeek(DateTimeHolder date) {
        int dayOfWeek = date.getDayOfWeek();
        // Calendar.SUNDAY is 1, so Sunday becomes 7, Monday (2) becomes 1, and Saturday (7)
        // becomes 6.
        if (dayOfWeek == Calendar.SUNDAY)
            dayOfWeek = 7;
        else
            dayOfWeek--;
        return dayOfWeek;
    }

    /**
     * IndexAxisValueFormatter uses the x value as a list index, so x = 3 in a week shows
     * weekdays[3], Wednesday; other intervals print the plain number with no decimals, such as day
     * 15.
     */
    private ValueFormatter getValueFormatter(EnumConstants.INTERVAL interval) {
        ValueFormatter valueFormatter;

        switch (interval) {
            case YEAR:
                valueFormatter = new IndexAxisValueFormatter(months);
                break;
            case WEEK:
                valueFormatter = new IndexAxisValueFormatter(weekdays);
                break;
            default:
                valueFormatter = new DefaultAxisValueFormatter(0);
                break;
        }

        return valueFormatter;
    }

    /**
     * getShortWeekdays has a blank entry at 0 and Sunday at index 1; Sunday is copied to the end,
     * and remove(int) then drops index 1, giving blank, Monday … Saturday, Sunday at indexes 0–7.
     */
    private List<String> getWeekdays() {
        // Move Sunday to the end of the week
        List<String> days = new ArrayList<>(Arrays.asList(DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()));
        days.add(days.get(Calendar.SUNDAY));
        days.remove(Calendar.SUNDAY);

        return days;
    }

    private List<String> getMonths() {
        // Short month names run from index 0, so January is 0.
        List<String> months = new ArrayList<>(Arrays.asList(DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths()));
        // Inserting a blank entry shifts January to index 1, matching the keys from formatValues.
        months.add(0, "");

        return months;
    }
}
