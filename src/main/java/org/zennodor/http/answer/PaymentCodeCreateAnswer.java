/*
 * Handles the reply to a payment-code creation request. It parses the full holder with its payment
 * data and forwards it to the caller only when the server reports success. Any failure, whether a
 * failed status or a transport error, shows a message. Only onSuccess is taken, so no complete or
 * error callback is invoked.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ContentHolder;
import org.zennodor.http.holder.PaymentData;

public class PaymentCodeCreateAnswer extends Answer<BasicAnswerHolder<ContentHolder<PaymentData>>> {

    public PaymentCodeCreateAnswer(Context context, OnSuccess<BasicAnswerHolder<ContentHolder<PaymentData>>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<PaymentData>> parser(String answer) {
        // The anonymous TypeToken subclass keeps the nested generic types, so Gson can build the
        // payment data inside the content holder.
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<ContentHolder<PaymentData>>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<ContentHolder<PaymentData>> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            if (onSuccess != null) onSuccess.onSuccess(basicAnswerHolder);
        } else {
            // Every failed status is shown as a generic server error, not as the status the server
            // returned.
            ErrorMessages.showErrorMessage(getContext(), StatusCodes.SERVER);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof UnsupportedVersionException) {
            ErrorMessages.showErrorMessage(getContext(), StatusCodes.VERSION_TOO_OLD);
        } else {
            ErrorMessages.showErrorMessage(getContext(), StatusCodes.SERVER);
        }
    }
}
