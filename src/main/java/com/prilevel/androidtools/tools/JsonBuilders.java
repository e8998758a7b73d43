/*
 * Builds Gson instances that rename fields through the Functions singleton's decapitalize, skip
 * fields marked with Exclude, and use custom adapters for DateTimeHolder. A single instance is
 * shared through setInstance and getInstance, and getNamingStrategy is the hook that subclasses
 * override to change field naming.
 */
package com.prilevel.androidtools.tools;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.json.Exclude;
import com.prilevel.androidtools.json.deserializer.DateTimeJsonDeserializer;
import com.prilevel.androidtools.json.serializer.DateTimeJsonSerializer;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

public class JsonBuilders {
    /**
     * Null until setInstance runs.
     */
    private static JsonBuilders instance;

    public static JsonBuilders getInstance() {
        return instance;
    }

    public static void setInstance(JsonBuilders instance) {
        JsonBuilders.instance = instance;
    }

    /**
     * Each call returns a new builder, so callers can add settings without affecting each other.
     * Both the serializer and the deserializer are registered for DateTimeHolder.
     */
    public GsonBuilder getDefault() {
        return new GsonBuilder()
                .setFieldNamingStrategy(getNamingStrategy())
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .registerTypeAdapter(DateTimeHolder.class, new DateTimeJsonSerializer())
                .registerTypeAdapter(DateTimeHolder.class, new DateTimeJsonDeserializer());
    }

    /**
     * Creates a new Gson on every call.
     */
    public Gson getAdapter() {
        return getDefault().create();
    }

    protected FieldNamingStrategy getNamingStrategy() {
        return new CustomNamingStrategy();
    }

    private static class CustomNamingStrategy implements FieldNamingStrategy {

        public String translateName(Field field) {
            // Strips one leading "is" before a capital and lowercases the first letter. "isActive"
            // becomes "active", "issue" stays "issue", and "Name" becomes "name". Requires
            // Functions.setInstance to have run.
            return Functions.getInstance().decapitalize(field.getName().replaceFirst("^is(?=\\p{Upper})", ""));
        }
    }

    private static class AnnotationExclusionStrategy implements ExclusionStrategy {
        /**
         * No whole class is skipped; exclusion works field by field.
         */
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        public boolean shouldSkipField(FieldAttributes f) {
            // Gson applies this to both serialization and deserialization, so marked fields are
            // neither written nor read.
            return (null != f.getAnnotation(Exclude.class));
        }
    }
}
