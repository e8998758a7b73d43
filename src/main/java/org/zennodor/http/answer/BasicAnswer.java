/*
 * Adds status-aware error reporting for answers wrapped in BasicAnswerHolder. A parsed answer that
 * reports failure shows a message for its status, and a transport error shows a message chosen by
 * exception type. It never calls the caller callbacks itself; SocketProxyAnswer does that and then
 * delegates here.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.oauth2.OAuthException;

import io.reactivex.rxjava3.disposables.Disposable;

import org.zennodor.ErrorMessages;
import org.zennodor.Functions;
import org.zennodor.StatusCodes;
import org.zennodor.http.holder.BasicAnswerHolder;

public abstract class BasicAnswer<T> extends Answer<BasicAnswerHolder<T>> {
    protected final Functions functions = Functions.getInstance();
    /**
     * Errors are shown by default; HeatMapAnswer turns this off.
     */
    private boolean isShowError = true;

    public BasicAnswer(Context context) {
        super(context);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess) {
        super(context, onSuccess);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete, OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    public Functions getFunctions() {
        return functions;
    }

    public boolean isShowError() {
        return isShowError;
    }

    public void setShowError(boolean showError) {
        isShowError = showError;
    }

    @Override
    public void onSuccess(BasicAnswerHolder<T> basicAnswer) {
        if (!basicAnswer.isSuccess()) {
            // A critical status is shown even when errors are silenced. For example, with
            // isShowError false, a failed answer with a critical status still shows its message,
            // while any other failure shows nothing.
            if (isShowError || functions.isCriticalStatus(basicAnswer.getStatus())) {
                ErrorMessages.showErrorMessage(context, basicAnswer.getStatus());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Session-expired and too-old-version errors are reported regardless of isShowError; only
        // the generic server message obeys the flag.
        if (e instanceof OAuthException) {
            ErrorMessages.showErrorMessage(context, StatusCodes.SESSION_EXPIRED);
        } else if (e instanceof UnsupportedVersionException) {
            ErrorMessages.showErrorMessage(getContext(), StatusCodes.VERSION_TOO_OLD);
        } else if (isShowError) {
            ErrorMessages.showErrorMessage(context, StatusCodes.SERVER);
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }
}
