/*
 * Handles a GPS data response. On success it removes the stored location record whose id appears
 * in the response data.
 */
package org.zennodor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.db.MainDBAdapter;

public class GPSDataProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		if (answer.getResult() != StatusCodes.NO_ERROR) {
			return answer;
		}

		deleteRecordLocation();

		return answer;
	}


	private void deleteRecordLocation()
	{
		// Without an id field nothing is deleted. A failed status returns earlier and also leaves
		// the record in place.
		if (JsonFunctions.has(jsonObject, "id")) {
			MainDBAdapter.getInstance(context)
					.deleteRecordLocation(JsonFunctions.getInt(jsonObject, "id"));
		}
	}
}
