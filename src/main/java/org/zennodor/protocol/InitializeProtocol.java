/*
 * Handles the initialization response. Statuses rejected by isGoodAnswer stop processing; only
 * credits-too-low still refreshes the driver info for a logged-in driver. Otherwise
 * InitializeHelper applies the data and the client is marked initialized. A cancel-penalty status
 * is then reported to the order list listeners and turned into NO_ERROR, and InitializeProtocol
 * listeners are notified.
 */
package org.zennodor.protocol;

import android.content.Context;
import android.content.Intent;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.helper.InitializeHelper;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.AnswerHolder;

public class InitializeProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		ProtocolHelper helper = new ProtocolHelper(this.context, getDriver());

		if (!isGoodAnswer()) {
			if (answer.getResult() == StatusCodes.DRIVER_CREDITS_TOO_LOW && getDriver().isLoggedIn(context)) {
				helper.setDriverInfo(JsonFunctions.getJsonObject(jsonObject, "driverInfo"), null, false);
			}

			return answer;
		}

		InitializeHelper initHelper = new InitializeHelper(context, jsonObject, getDriver());
		// initialize receives the raw result, which may still be DRIVER_ORDER_CANCEL_PENALTY here,
		// because the reset to NO_ERROR happens later.
		initHelper.initialize(answer.getResult());

		this.client.setInitialized();

		if (answer.getResult() == StatusCodes.DRIVER_ORDER_CANCEL_PENALTY) {
			if (getDriver().isLoggedIn(context)) {
				// The penalty message is sent only if OrdersListProtocol listeners exist; it
				// travels in an Intent under msgError.
				if (interfaces.getOnAnswered("OrdersListProtocol").size() > 0) {
					Intent intentUIError = new Intent();
					intentUIError.putExtra("msgError", helper.getPenaltyMessage(answer.getResult()));
					interfaces.notifyOnAnswered("OrdersListProtocol", intentUIError);
				}
			}

			// The penalty then counts as success, whether or not the message was delivered.
			answer.setResult(StatusCodes.NO_ERROR);
		}

		interfaces.notifyOnAnswered("InitializeProtocol");

		return answer;
	}


	/**
	 * Returns false for any of eight statuses, from DRIVER_BLOCKED through DRIVER_CREDITS_TOO_LOW.
	 * Every other status counts as good and lets initialization proceed.
	 */
	private boolean isGoodAnswer()
	{
		int result = answer.getResult();
		return ((result != StatusCodes.DRIVER_BLOCKED) && (result != StatusCodes.DRIVER_NOT_REGISTERED) && (result != StatusCodes.VERSION_TOO_OLD) && (result != StatusCodes.CAR_BLOCKED) && (result != StatusCodes.CAR_NOT_EXISTS) &&
				(result != StatusCodes.INITIALIZE) && (result != StatusCodes.SESSION_EXPIRED)) && (result != StatusCodes.DRIVER_CREDITS_TOO_LOW);
	}
}
