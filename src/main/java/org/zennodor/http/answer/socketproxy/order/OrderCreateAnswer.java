/*
 * Handles the reply to creating an order. There is no success callback, and data is kept as a raw
 * JsonObject. A HAS_ACTIVE_ORDER status shows its error message here before the base handling
 * runs.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;

public class OrderCreateAnswer extends SocketProxyAnswer<JsonObject> {
    public OrderCreateAnswer(Context context, Answer.OnComplete onComplete) {
        super(context, null, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> basicAnswerHolder) {
        // Only this status gets a message here. Every other status goes straight to the base
        // onSuccess.
        if (basicAnswerHolder.getStatus() == StatusCodes.HAS_ACTIVE_ORDER) {
            ErrorMessages.showErrorMessage(getContext(), StatusCodes.HAS_ACTIVE_ORDER);
        }
        super.onSuccess(basicAnswerHolder);
    }
}
