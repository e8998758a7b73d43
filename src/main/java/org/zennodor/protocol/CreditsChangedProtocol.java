/*
 * Handles a credits-change event. After MainProtocol's shared parsing, a successful status stores
 * the new credits on the driver info and notifies the CreditsChangedProtocol listeners with the
 * same value.
 */
package org.zennodor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.holder.AnswerHolder;

public class CreditsChangedProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		// Any status other than NO_ERROR returns early, so the stored credits stay unchanged.
		if (answer.getResult() != StatusCodes.NO_ERROR) {
			return answer;
		}

		double credits = JsonFunctions.getDouble(jsonObject, "credits");
		getDriver().getDriverInfo().setCredits(credits);

		interfaces.notifyOnAnswered("CreditsChangedProtocol", credits);

		return answer;
	}
}
