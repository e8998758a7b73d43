/*
 * Gson deserializer that reads a JSON value as a string, parses it as a long and wraps it in an
 * OrderStatusHolder, or returns null when the number is not positive.
 */
package org.zennodor.json.deserializer;

import com.prilevel.androidtools.tools.Functions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.zennodor.android.holder.order.OrderStatusHolder;

public class OrderStatusJsonDeserializer implements JsonDeserializer<OrderStatusHolder>
{
	@Override
	public OrderStatusHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		long orderStatus = Functions.getInstance().toLong(json.getAsString(), -1L);
		// Zero, negative values and the -1 default all map to null, so a status of 0 never
		// produces a holder.
		return orderStatus > 0 ? new OrderStatusHolder(orderStatus) : null;
	}
}
