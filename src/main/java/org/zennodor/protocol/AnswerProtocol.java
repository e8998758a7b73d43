/*
 * Keeps one static map from event names to the MainProtocol instances that handle them. load fills
 * it with nine handlers, and getAnswers exposes that shared map, so each event name reuses the
 * same handler object for every message.
 */
package org.zennodor.protocol;

import java.util.HashMap;
import java.util.Map;

import org.zennodor.protocol.order.OrdersListProtocol;
import org.zennodor.protocol.order.OrdersStatusProtocol;

public class AnswerProtocol
{
	private static Map<String, MainProtocol> answers = new HashMap<>();
	
	public static Map<String, MainProtocol> getAnswers()
	{
		return answers;
	}
	
	
	public static void load()
	{
		// The emptiness check makes repeated calls do nothing, so the handlers are created once
		// and keep their state; a map that is already non-empty is not refilled.
		if (answers.isEmpty()) {
			answers.put("Initialize", new InitializeProtocol());
			answers.put("Ping", new PingProtocol());
			answers.put("GetCity", new GetCityProtocol());
			answers.put("DashboardsGet", new DashboardsGetProtocol());
			answers.put("CreditsChanged", new CreditsChangedProtocol());
			answers.put("GPSData", new GPSDataProtocol());
			answers.put("Notification", new NotificationProtocol());
			answers.put("OrdersList", new OrdersListProtocol());
			answers.put("OrdersStatus", new OrdersStatusProtocol());
		}
	}
}
