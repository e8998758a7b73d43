/*
 * Opens the finances screen for driver1 and checks it against the seeded orders listed below. The
 * summary page is checked for one day and for two months, the third page for its percentages, and
 * the income chart for its bars and labels per week, month and year. The helper bars turns the
 * chart into a label-to-height map, and expected builds the same map from the seed, so both can be
 * compared with assertEquals.
 */
package org.zennodor.android.fragment.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.navigation.NavigationView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

/**
 * Driver1's seeded orders released yesterday: 9.40 in cash and 14.10 by a company; today: 6.80 by
 * card and 7.20 by coupon.
 */
public class FinancesFragmentTest extends DeviceTest {

    private MoreActivity openFinances() {
        signIn("driver1", "pass1", 1);
        MainActivity main = launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuFinances, 0);
        return Device.reach(main, MoreActivity.class, 10000);
    }

    /**
     * All texts on the screen are joined with "|", so a label and its value must appear next to
     * each other and in that order for the check to pass.
     */
    private static boolean shows(MoreActivity screen, String texts) {
        return Device.runUntil(() -> String.join("|", Device.texts(screen)).contains(texts), 10000);
    }

    @Test
    public void summaryAndActivityShowWhatTheServerCounted() {
        // Today's page: 14.00 € comes from card and coupon, so cash is 0.00. Commissions are 1.40
        // (10 % of 14.00) plus 0.136 (2 % of 6.80), giving -1.54 and a total of 12.46.
        MoreActivity screen = openFinances();
        // commissions: 10 % of all and 2 % of the card payment
        assertTrue(shows(screen, "Orders value|14.00 €|Income in cash|0.00 €|Income in app|14.00 €|Commissions|-1.54 €|Total|12.46 €|Credit balance|25.00"));

        // two months start on the first of the last month, so yesterday is in
        screen.findViewById(R.id.radioMonths).performClick();
        // Two months add yesterday: value 9.40 + 14.10 + 6.80 + 7.20 = 37.50, cash 9.40, app
        // 28.10. Commissions are 3.75 + 0.136 = 3.886, shown as -3.89, leaving 33.61.
        assertTrue(shows(screen, "Orders value|37.50 €|Income in cash|9.40 €|Income in app|28.10 €|Commissions|-3.89 €|Total|33.61 €"));

        ((ViewPager2) screen.findViewById(R.id.pager)).setCurrentItem(2, false);
        // every order offered to driver1 this month was taken; the bonus is the driver's own
        assertTrue(shows(screen, "Order acceptance|100 %"));
        assertTrue(shows(screen, "Peak-hour bonus|12 %"));
    }

    @Test
    public void incomeGraphPutsEachDayUnderItsLabel() {
        MoreActivity screen = openFinances();
        ((ViewPager2) screen.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The chart lives on the second pager page and exists only after that page has been
        // created, so the test waits for it.
        assertTrue(Device.runUntil(() -> screen.findViewById(R.id.chart) != null, 10000));
        BarChart chart = screen.findViewById(R.id.chart);
        Calendar today = Calendar.getInstance();
        // English short weekday names are indexed by Calendar.DAY_OF_WEEK (Sunday 1 to Saturday
        // 7), and index 0 is unused.
        String[] weekdays = DateFormatSymbols.getInstance(Locale.ENGLISH).getShortWeekdays();

        // the week runs from Monday
        assertTrue(Device.runUntil(() -> chart.getData().getEntryCount() == 7, 10000));
        // A minimum of 0 keeps every bar, and the LinkedHashMap keeps chart order, so the key list
        // shows all seven labels in Monday-first order.
        assertEquals(List.of("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), new ArrayList<>(bars(chart, 0).keySet()));
        // A minimum of 0.01 drops the 0.001-high empty bars. Yesterday falls in the same week
        // unless today is Monday.
        assertEquals(expected(today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY, day -> weekdays[day.get(Calendar.DAY_OF_WEEK)]), bars(chart, 0.01f));

        // (DAY_OF_WEEK + 5) % 7 maps Calendar's Sunday-first numbering to the chart's Monday-first
        // index: Monday 2 gives 0, Sunday 1 gives 6.
        BarEntry todays = chart.getData().getDataSetByIndex(0).getEntryForIndex((today.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // Highlighting today's bar makes the marker show its value, which is the day's 14.00 €.
        chart.highlightValue(todays.getX(), 0);
        assertEquals("14.00 €", ((TextView) chart.getMarker().findViewById(R.id.textValue)).getText().toString());

        screen.findViewById(R.id.radioMonth).performClick();
        // Requiring a 14 bar as well as the right entry count makes sure the month data has
        // loaded, not just a chart resized for it.
        assertTrue(Device.runUntil(() -> chart.getData().getEntryCount() == today.getActualMaximum(Calendar.DAY_OF_MONTH) && bars(chart, 0).containsValue(14f), 10000));
        // Yesterday is in the month unless today is the 1st.
        assertEquals(expected(today.get(Calendar.DAY_OF_MONTH) != 1, day -> String.valueOf(day.get(Calendar.DAY_OF_MONTH))), bars(chart, 0.01f));

        String[] months = DateFormatSymbols.getInstance(Locale.ENGLISH).getShortMonths();
        screen.findViewById(R.id.radioYear).performClick();
        assertTrue(Device.runUntil(() -> chart.getData().getEntryCount() == 12, 10000));
        // In the year view both days usually share a month label, and expected then merges them
        // into one bar of 37.5.
        assertEquals(expected(today.get(Calendar.DAY_OF_YEAR) != 1, day -> months[day.get(Calendar.MONTH)]), bars(chart, 0.01f));
    }

    /** The heights of the bars taller than min under their labels; bars with no income are 0.001 high. */
    private static Map<String, Float> bars(BarChart chart, float min) {
        Map<String, Float> bars = new LinkedHashMap<>();
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry bar = set.getEntryForIndex(i);
            // The bound is inclusive, so min 0 keeps every bar.
            if (bar.getY() >= min)
                bars.put(chart.getXAxis().getValueFormatter().getAxisLabel(bar.getX(), chart.getXAxis()), bar.getY());
        }
        return bars;
    }

    /** The seeded income under the labels of today and, when in the same period, yesterday. */
    private static Map<String, Float> expected(boolean yesterdayInPeriod, Function<Calendar, String> label) {
        // Map equality ignores order, so a plain HashMap compares equal to the LinkedHashMap from
        // bars.
        Map<String, Float> bars = new HashMap<>();
        Calendar day = Calendar.getInstance();
        bars.put(label.apply(day), 14f);
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (yesterdayInPeriod)
            bars.merge(label.apply(day), 23.5f, Float::sum);
        return bars;
    }
}
