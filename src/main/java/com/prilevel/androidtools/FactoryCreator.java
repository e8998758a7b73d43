/*
 * Keeps a static registry from a class's simple name to a creation callback, which getFactory
 * calls with its arguments and casts to that class.
 */
package com.prilevel.androidtools;

import java.util.HashMap;
import java.util.Map;

public class FactoryCreator {

    private static Map<String, CreateFactory> factories = new HashMap<>();

    public static <T> void registerFactory(Class<T> cls, CreateFactory factory) {
        // Keyed by simple name, so same-named classes from different packages replace each other.
        factories.put(cls.getSimpleName(), factory);
    }

    public static <T> T getFactory(Class<T> cls, Object... objects) {
        return cls.cast(factories.get(cls.getSimpleName()).createFactory(objects));
    }

    public interface CreateFactory {
        Object createFactory(Object... objects);
    }
}
