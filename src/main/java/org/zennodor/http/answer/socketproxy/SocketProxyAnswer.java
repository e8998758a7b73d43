/*
 * Base for socket-proxy answers that turns a parsed reply into the caller's callbacks. onSuccess
 * or onError runs according to the holder's success flag, then BasicAnswer's error messages, then
 * onComplete with the reply status. A transport error runs onError and onComplete after the
 * messages, passing the fixed server status. Subclasses that override onSuccess adjust the data or
 * status first and then call this method.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import org.zennodor.StatusCodes;
import org.zennodor.http.holder.BasicAnswerHolder;

public abstract class SocketProxyAnswer<T> extends org.zennodor.http.answer.BasicAnswer<T> {

    public SocketProxyAnswer(Context context) {
        super(context);
    }

    public SocketProxyAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess) {
        super(context, onSuccess);
    }

    public SocketProxyAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    public SocketProxyAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete, OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<T> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            if (onSuccess != null) onSuccess.onSuccess(basicAnswerHolder);
        } else {
            if (onError != null) onError.onError();
        }
        // Messages are shown after the caller's success or error callback but before onComplete,
        // so onComplete always runs last.
        super.onSuccess(basicAnswerHolder);
        if (onComplete != null) onComplete.onComplete(basicAnswerHolder.getStatus());
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (onError != null) onError.onError();
        // The fixed SERVER code tells onComplete that the request failed without a reply status.
        if (onComplete != null) onComplete.onComplete(StatusCodes.SERVER);
    }
}
