/*
 * Parses the city object from the response data into a CurrentCityHolder and passes it to
 * listeners keyed by this class's simple name.
 */
package org.zennodor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonBuilders;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.android.holder.CurrentCityHolder;

public class GetCityProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		interfaces.notifyOnAnswered(getClass().getSimpleName(), getCurrentCity());

		// The server status is never checked here: listeners are notified first, then the result
		// is forced to NO_ERROR whatever the server sent.
		return answer.setResult(StatusCodes.NO_ERROR);
	}


	private CurrentCityHolder getCurrentCity()
	{
		return JsonBuilders.getInstance().getAdapter()
				.fromJson(
						JsonFunctions.getJsonObject(jsonObject, "city"),
						CurrentCityHolder.class);
	}
}
