/*
 * Checks the shared JSON adapter in both directions. Stat report dates from the server are read as
 * date-time objects, and the filter JSON written for the income report drops an "is" prefix from
 * field names while leaving names that only begin with those letters unchanged.
 */
package com.prilevel.androidtools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.prilevel.androidtools.network.HttpHelper;

import java.util.Calendar;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.StatReportAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ContentHolder;
import org.zennodor.http.holder.Filter;
import org.zennodor.http.holder.StatReportData;
import org.zennodor.http.request.StatReportRequest;
import org.zennodor.protocol.QueryProtocol;

public class JsonBuildersTest extends DeviceTest {

    @Test
    public void reportDatesArriveAsDateTimes() {
        signIn("driver2", "pass2", 3);
        // The seeded order's release time ends a one-day interval, so its hour is among the
        // report's values.
        long released = server.order("1007").get("releasedAt").getAsLong();
        Filter filter = Filter.builder().interval(EnumConstants.INTERVAL.DAY)
                .driverStatType(EnumConstants.DRIVER_STAT_TYPE.PRICE).timeTo(released).build();
        BasicAnswerHolder<ContentHolder<StatReportData>> report = HttpHelper.getInstance()
                .get(app, new StatReportRequest(app, filter), new StatReportAnswer(app, null, null));

        StatReportData.Values hour = report.getData().getContent().getValues().get(0);
        Calendar start = Calendar.getInstance();
        // The first value's date must be the release time cut down to the start of its hour, in
        // the time zone Calendar uses by default.
        start.setTimeInMillis(released);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), hour.getDate().getTimestamp());
        assertEquals(1230, hour.getValue());
    }

    @Test
    public void fieldNamesLoseTheirIsPrefix() {
        // The filter is read from under "filter" in the income report JSON, with timeFrom 5 and
        // isStatusInclusive true.
        JsonObject filter = QueryProtocol.getDriverIncomeReportJson(Filter.builder().timeFrom(5).isStatusInclusive(true).build())
                .getAsJsonObject("filter");
        assertEquals(5, filter.get("timeFrom").getAsLong());
        assertEquals(true, filter.get("statusInclusive").getAsBoolean());
        // Only the form without the prefix is written, so the key never appears twice.
        assertFalse(filter.has("isStatusInclusive"));
        // a name that only starts with the letters keeps them
        assertEquals("{\"issue\":\"late\"}", JsonBuilders.getInstance().getAdapter().toJson(new Report()));
    }

    /**
     * The field is private, final and has no getter, so the expected output shows the adapter
     * reads fields directly.
     */
    private static class Report {
        private final String issue = "late";
    }
}
