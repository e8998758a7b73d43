/*
 * Processes a dashboards reply before handing it to the shared dispatch. On success it writes the
 * news dashboard's entries to the local database, records their count on the data, saves the news
 * date and replaces the driver's stats parsed from the driver-stats dashboard. Each dashboard is
 * found in the list by type. A missing one yields an empty JSON array or object, so the writes
 * still run with empty input. The callbacks see the data only after the news count and stats have
 * been set.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.StatsHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.DashboardsData;

public class DashboardsGetAnswer extends SocketProxyAnswer<DashboardsData> {
    public DashboardsGetAnswer(Context context, OnSuccess<BasicAnswerHolder<DashboardsData>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<DashboardsData> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<DashboardsData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<DashboardsData> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            DashboardsData dashboards = basicAnswerHolder.getData();
            MainDBAdapter dbAdapter = MainDBAdapter.getInstance(getContext());
            ProtocolHelper helper = new ProtocolHelper(getContext(), getDriver());
            // The count returned by writeToDBNews is stored on the data, so the caller's onSuccess
            // can read it.
            dashboards.setNewsCount(helper.writeToDBNews(dbAdapter, getNewsDashboard(dashboards.getDashboards())));
            helper.saveNewsDate(dashboards.getNewsDate());
            // The stats dashboard's JsonObject is mapped into a StatsHolder through the same Gson
            // adapter.
            getDriver().setStats(jsonBuilders.getAdapter().fromJson(getDriverStatsDashboard(dashboards.getDashboards()), StatsHolder.class));
        }
        super.onSuccess(basicAnswerHolder);
    }

    /**
     * Takes the values of the first NEWS dashboard as an array; getAsJsonArray throws if those
     * values are not a JSON array.
     */
    private JsonArray getNewsDashboard(List<DashboardsData.Dashboard> dashboards) {
        return dashboards.stream()
                .filter(dashboard -> dashboard.getType() == EnumConstants.DASHBOARDS.NEWS)
                .map(dashboard -> dashboard.getValues().getAsJsonArray())
                .findFirst()
                .orElse(new JsonArray());
    }

    /**
     * Does the same lookup for DRIVER_STATS but expects an object; with no such dashboard, the
     * empty object gives a StatsHolder with default field values.
     */
    private JsonObject getDriverStatsDashboard(List<DashboardsData.Dashboard> dashboards) {
        return dashboards.stream()
                .filter(dashboard -> dashboard.getType() == EnumConstants.DASHBOARDS.DRIVER_STATS)
                .map(dashboard -> dashboard.getValues().getAsJsonObject())
                .findFirst()
                .orElse(new JsonObject());
    }
}
