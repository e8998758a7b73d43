/*
 * Observer for HttpHelper queries: parser turns the raw response text into T, and doOnSuccess
 * hands the parsed value to the optional HttpOnSuccess callback, doing nothing when none is set.
 */
package com.prilevel.androidtools.network;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;

import io.reactivex.rxjava3.core.SingleObserver;

@SuppressWarnings("unused")
public abstract class HttpAnswer<T> implements SingleObserver<T> {
    private HttpOnSuccess<T> onSuccess;

    public abstract T parser(String result);

    public void setOnSuccess(HttpOnSuccess<T> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void doOnSuccess(T value) {
        if (onSuccess != null) {
            onSuccess.doOnSuccess(value);
        }
    }
}
