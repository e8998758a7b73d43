/*
 * Turns a JSON primitive into a DateTimeHolder. A number is read as epoch milliseconds, and any
 * other primitive is parsed as text in DateTimeHolder.DATE_TIME_FORMAT. This is the counterpart of
 * DateTimeJsonSerializer, which only ever writes the numeric form.
 */
package com.prilevel.androidtools.json.deserializer;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a timestamp in milliseconds, or a local date and time in DATE_TIME_FORMAT.
 */
public class DateTimeJsonDeserializer implements JsonDeserializer<DateTimeHolder> {
    @Override
    public DateTimeHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A JSON object or array fails here, since Gson's getAsJsonPrimitive accepts primitives
        // only.
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new DateTimeHolder(primitive.getAsLong());
        }
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe.
            // Locale.US keeps the parse independent of the device locale, and the text is read in
            // the default time zone.
            return new DateTimeHolder(new SimpleDateFormat(DateTimeHolder.DATE_TIME_FORMAT, Locale.US).parse(primitive.getAsString()));
        } catch (ParseException e) {
            // Wrapping the failure lets Gson report bad text as a JSON parse error.
            throw new JsonParseException(e);
        }
    }
}
