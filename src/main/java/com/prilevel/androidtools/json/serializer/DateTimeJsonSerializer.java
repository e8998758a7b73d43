/*
 * Writes a DateTimeHolder as its bare timestamp in milliseconds.
 */
package com.prilevel.androidtools.json.serializer;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the timestamp in milliseconds.
 */
public class DateTimeJsonSerializer implements JsonSerializer<DateTimeHolder> {
    @Override
    public JsonElement serialize(DateTimeHolder src, Type typeOfSrc, JsonSerializationContext context) {
        // A plain number is always produced, which DateTimeJsonDeserializer reads back through its
        // numeric branch with no format or time zone involved.
        return new JsonPrimitive(src.getTimestamp());
    }
}
