/*
 * Gson deserializer that reads a JSON value as a string and turns it into a CarTypeHolder, or into
 * null when the parsed number is not positive.
 */
package org.zennodor.json.deserializer;

import com.prilevel.androidtools.tools.Functions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.zennodor.android.holder.CarTypeHolder;

public class CarTypeJsonDeserializer implements JsonDeserializer<CarTypeHolder>
{
	@Override
	public CarTypeHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		int carType = Functions.getInstance().toInt(json.getAsString(), -1);
		// The -1 default, zero and any negative number all give null instead of a holder, so
		// callers must handle a missing car type.
		return carType > 0 ? new CarTypeHolder(carType) : null;
	}
}
