package com.prilevel.androidtools.interfaces;

/**
 * Runs on the request thread with the parsed value, before the observer's onSuccess.
 */
public interface HttpOnSuccess<T> {
    void doOnSuccess(T value);
}
