/*
 * Handles the reply to a delayed-order request. It only reads the envelope with data left as a raw
 * JsonObject, and the base class passes it to the callbacks.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;

public class OrderDelayedAnswer extends SocketProxyAnswer<JsonObject> {
    public OrderDelayedAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    /**
     * Uses the general adapter, so no field of data is given a type.
     */
    @Override
    public BasicAnswerHolder<JsonObject> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }
}
