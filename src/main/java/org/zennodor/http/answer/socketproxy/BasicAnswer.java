/*
 * Concrete answer for socket-proxy replies whose data is kept as an untyped JSON object.
 * SocketProxyAnswer dispatches the callbacks, so callers read the fields they need from the
 * holder's data.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.http.holder.BasicAnswerHolder;

public class BasicAnswer extends SocketProxyAnswer<JsonObject> {


    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        super(context, onSuccess);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String answer) {
        // Parses the whole reply, status and data together, into the holder.
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }
}
