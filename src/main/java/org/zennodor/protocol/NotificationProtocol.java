/*
 * Maps the data object of a notification event onto the nested Notification type and hands it to
 * listeners keyed by this class's simple name. The result is forced to NO_ERROR whatever the
 * server sent.
 */
package org.zennodor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonBuilders;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.holder.AnswerHolder;

public class NotificationProtocol extends MainProtocol
{
	@Override
	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		super.formatAnswer(context, json, client);

		interfaces.notifyOnAnswered(getClass().getSimpleName(), getNotification());

		return answer.setResult(StatusCodes.NO_ERROR);
	}


	private Notification getNotification()
	{
		return JsonBuilders.getInstance().getAdapter().fromJson(jsonObject, Notification.class);
	}


	/**
	 * Has no setters; its sender and notification fields are filled only by the JSON adapter in
	 * getNotification.
	 */
	public static class Notification
	{
		private String sender;
		private String notification;


		public String getSender()
		{
			return sender;
		}


		public String getNotification()
		{
			return notification;
		}
	}
}
