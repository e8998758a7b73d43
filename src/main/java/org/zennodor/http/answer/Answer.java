/*
 * Base for callbacks that receive a parsed HTTP answer. Subclasses supply the parser and the
 * onSuccess handling. This class holds the Android context, the shared JSON builders, the current
 * driver and up to three optional caller callbacks. The constructors chain, each adding one
 * callback to the previous one, and any callback not passed stays null, so subclasses check for
 * null before calling one. Subscription and transport errors do nothing here unless a subclass
 * overrides them.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.network.HttpAnswer;

import io.reactivex.rxjava3.disposables.Disposable;

import org.zennodor.JsonBuilders;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.DriverHolder;

public abstract class Answer<T> extends HttpAnswer<T> {
    protected Context context;
    protected DriverHolder driver;
    protected JsonBuilders jsonBuilders;
    protected OnSuccess<T> onSuccess;
    protected OnComplete onComplete;
    protected OnError onError;

    public Context getContext() {
        return context;
    }

    public JsonBuilders getJsonBuilders() {
        return jsonBuilders;
    }

    public DriverHolder getDriver() {
        return driver;
    }

    public OnSuccess<T> getOnSuccess() {
        return onSuccess;
    }

    public OnComplete getOnComplete() {
        return onComplete;
    }

    public OnError getOnError() {
        return onError;
    }

    public Answer(Context context) {
        this.context = context;
        this.jsonBuilders = JsonBuilders.getInstance();
        // The driver is read once at construction, so an answer keeps the driver that was current
        // when it was created.
        this.driver = StaticVariables.getDriver();
    }

    public Answer(Context context, OnSuccess<T> onSuccess) {
        this(context);
        this.onSuccess = onSuccess;
    }

    public Answer(Context context, OnSuccess<T> onSuccess, OnComplete onComplete) {
        this(context, onSuccess);
        this.onComplete = onComplete;
    }

    /**
     * Chains to the two-argument constructor and then sets the remaining two callbacks itself.
     */
    public Answer(Context context, OnSuccess<T> onSuccess, OnComplete onComplete, OnError onError) {
        this(context, onSuccess);
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

    }

    public interface OnSuccess<T> {
        void onSuccess(T answer);
    }

    public interface OnComplete {
        /**
         * The status is the reply's status code, or a fixed server-error code when the request
         * itself failed.
         */
        void onComplete(int status);
    }

    public interface OnError {
        void onError();
    }
}
