/*
 * Shows the driver's income summary and credit balance for a chosen period, with pull-to-refresh.
 * Zeroed figures and the cached credits are drawn first. Each start, radio change or pull-down
 * then requests the income report from the start of the chosen period, and each answer redraws
 * both parts. The interval field holds the current choice, so a refresh or restart reloads the
 * same period.
 */
package org.zennodor.android.fragment.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.HttpHelper;

import java.util.Calendar;

import org.zennodor.R;
import org.zennodor.android.fragment.SwipeFragment;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.DriverIncomeReportAnswer;
import org.zennodor.http.holder.DriverIncomeReportData;
import org.zennodor.http.holder.Filter;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class FinancesSummaryFragment extends SwipeFragment {

    /**
     * The current period; the radio buttons set it, and onStart and pull-down read it. It starts
     * as DAY.
     */
    private EnumConstants.INTERVAL interval = EnumConstants.INTERVAL.DAY;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.FINANCES_SUMMARY;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_finances_summary, container, false);
        main = super.onCreateView(inflater, container, savedInstanceState);
        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setUp(view);
        // A fresh Values object fills the income fields before any answer arrives.
        fillData(view, new DriverIncomeReportData.Values());
        fillData(view, getDriver().getDriverInfo());
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = requireContext();
        getReport(main, interval, context.getResources().getInteger(R.integer.animation_default));
    }

    private void setUp(View view) {
        ((RadioButton) view.findViewById(R.id.radioDay)).setOnCheckedChangeListener((button, checked) -> getReport(view, checked, EnumConstants.INTERVAL.DAY));
        ((RadioButton) view.findViewById(R.id.radioWeek)).setOnCheckedChangeListener((button, checked) -> getReport(view, checked, EnumConstants.INTERVAL.WEEK));
        ((RadioButton) view.findViewById(R.id.radioMonth)).setOnCheckedChangeListener((button, checked) -> getReport(view, checked, EnumConstants.INTERVAL.MONTH));
        ((RadioButton) view.findViewById(R.id.radioMonths)).setOnCheckedChangeListener((button, checked) -> getReport(view, checked, EnumConstants.INTERVAL.MONTHS));

        getSwipeRefreshLayout().setView(view);
        // Reads the interval field when the pull happens, so the refresh uses the latest radio
        // choice.
        getSwipeRefreshLayout().setOnRefreshListener(() -> getReport(view, interval, 0));
    }

    /**
     * In-app income is the sum of card, company, coupon and credit income; commissions are negated
     * to show as a deduction, so 2.5 and 0.5 appear as -3.0. The total is shown as received, not
     * computed here.
     */
    private void fillData(View view, DriverIncomeReportData.Values holder) {
        ((TextView) view.findViewById(R.id.textPrice)).setText(functions.formatPrice(holder.getOrderPrice()));
        ((TextView) view.findViewById(R.id.textIncomeCash)).setText(functions.formatPrice(holder.getIncomeCash()));
        ((TextView) view.findViewById(R.id.textIncomeInApp)).setText(functions.formatPrice(holder.getIncomeCards() + holder.getIncomeCompany() + holder.getIncomeCoupons() + holder.getIncomeCredits()));
        ((TextView) view.findViewById(R.id.textCommissions)).setText(functions.formatPrice((holder.getCompanyCommission() + holder.getMyposCommission()) * -1.0));
        ((TextView) view.findViewById(R.id.textTotal)).setText(functions.formatPrice(holder.getTotal()));
    }

    private void fillData(View view, DriverInfoHolder holder) {
        ((TextView) view.findViewById(R.id.textCredits)).setText(functions.getPrice(holder.getCredits()));
    }

    private void getReport(View view, EnumConstants.INTERVAL interval, int duration) {
        startProgress();

        final Context context = requireContext();

        HttpHelper.getInstance().call(
                context,
                new SocketProxyRequest(
                        context,
                        QueryProtocol.getDriverIncomeReportJson(
                                Filter.builder()
                                        .timeFrom(getTimestamp(interval))
                                        .build()
                        )
                ),
                new DriverIncomeReportAnswer(
                        context,
                        holder -> {
                            // Only the first entry of the answer is shown; with a count of zero
                            // the fields are reset to a fresh Values object.
                            fillData(view, holder.getData().getCount() > 0 ? holder.getData().getValues().get(0) : new DriverIncomeReportData.Values());
                            // Credits are read again from the driver after each answer, not from
                            // the report.
                            fillData(view, getDriver().getDriverInfo());
                        },
                        status -> {
                            // After every answer both indicators stop; on an error the previous
                            // figures stay on screen.
                            stopProgress();
                            getSwipeRefreshLayout().setRefreshing(false);
                        }
                ),
                duration
        );
    }

    private void getReport(View view, boolean isChecked, EnumConstants.INTERVAL interval) {
        // Change listeners also fire on uncheck, so only the newly checked button sends a request
        // and updates the interval.
        if (isChecked) {
            this.interval = interval;
            getReport(view, interval, 0);
        }
    }

    /**
     * The request filter carries only this start time, so each report covers the span from the
     * start of the period onward.
     */
    private long getTimestamp(EnumConstants.INTERVAL interval) {
        DateTimeHolder date = new DateTimeHolder();

        switch (interval) {
            case WEEK:
                date = date.getFirstDayOfWeek();
                break;
            case MONTH:
                date = date.getFirstDayOfMonth();
                break;
            case MONTHS:
                // MONTHS goes back one more month: on any day in March it starts at the first day
                // of February.
                date = date.getFirstDayOfMonth().add(Calendar.MONTH, -1);
                break;
            default:
                // DAY and any other interval start at the beginning of the current day.
                date = date.getBeginOfDay();
                break;
        }

        return date.getTimestamp();
    }
}
