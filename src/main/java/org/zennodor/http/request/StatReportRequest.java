/*
 * Fetches driver statistics with a GET request, taking the stat type, interval and end time from a
 * Filter.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

import org.zennodor.http.holder.Filter;

public class StatReportRequest extends Request {
    private Filter filter;

    public StatReportRequest(Context context, Filter filter) {
        super(context);
        this.filter = filter;
    }

    @Override
    protected String getEndpoint() {
        // The two enum values are sent by constant name and timeTo as decimal text. A filter whose
        // type or interval is null would fail at name(), so both must be set.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/report/stat")
                .appendQueryParameter("driverStatType", filter.getDriverStatType().name())
                .appendQueryParameter("interval", filter.getInterval().name())
                .appendQueryParameter("timeTo", String.valueOf(filter.getTimeTo()))
                .build()
                .toString();
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }
}
