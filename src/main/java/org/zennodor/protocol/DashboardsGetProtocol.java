/*
 * Processes a dashboards response on success. News items from the NEWS dashboard are written to
 * the database and the news date is saved. The DRIVER_STATS dashboard values are parsed into a
 * StatsHolder and set on the driver. Listeners then receive the count that writeToDBNews returns.
 */
package org.zennodor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.zennodor.JsonBuilders;
import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.android.holder.StatsHolder;
import org.zennodor.db.MainDBAdapter;

public class DashboardsGetProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		if (answer.getResult() != StatusCodes.NO_ERROR) {
			return answer;
		}

		MainDBAdapter mdb = MainDBAdapter.getInstance(context);
		ProtocolHelper helper = new ProtocolHelper(this.context, getDriver());

		// newsCount is whatever writeToDBNews returns for this array, and it is the value passed
		// to the listeners below.
		int newsCount = helper.writeToDBNews(mdb, getNewsDashboard());
		helper.saveNewsDate(JsonFunctions.getLong(jsonObject, "newsDate"));

		getDriver().setStats(JsonBuilders.getInstance().getAdapter()
				.fromJson(getDriverStatsDashboard(), StatsHolder.class));

		interfaces.notifyOnAnswered("DashboardsGetProtocol", newsCount);

		return answer;
	}


	/**
	 * Scans the dashboards array and returns the values of the first entry typed NEWS. If there is
	 * none, it returns an empty array, so writeToDBNews gets an empty array rather than null.
	 */
	private JsonArray getNewsDashboard()
	{
		JsonArray dashboards = JsonFunctions.getJsonArray(jsonObject, "dashboards");
		for (int i = 0; i < dashboards.size(); i++) {
			JsonObject item = JsonFunctions.getJsonObject(dashboards, i);
			if (JsonFunctions.getString(item, "type").equals("NEWS")) {
				return JsonFunctions.getJsonArray(item, "values");
			}
		}

		return new JsonArray();
	}


	/**
	 * Same scan for the first DRIVER_STATS entry. An empty JsonObject is returned when none
	 * exists, so the driver stats are then parsed from an empty object.
	 */
	private JsonObject getDriverStatsDashboard()
	{
		JsonArray dashboards = JsonFunctions.getJsonArray(jsonObject, "dashboards");
		for (int i = 0; i < dashboards.size(); i++) {
			JsonObject item = JsonFunctions.getJsonObject(dashboards, i);
			if (JsonFunctions.getString(item, "type").equals("DRIVER_STATS")) {
				return JsonFunctions.getJsonObject(item, "values");
			}
		}

		return new JsonObject();
	}
}
