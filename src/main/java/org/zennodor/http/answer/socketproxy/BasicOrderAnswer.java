/*
 * Parses order replies into a holder of order content and lets SocketProxyAnswer route them. The
 * caller's onSuccess runs on success, and onError runs on a failed status or a transport error.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ContentHolder;
import org.zennodor.http.holder.OrderData;

public class BasicOrderAnswer extends SocketProxyAnswer<ContentHolder<OrderData>> {
    public BasicOrderAnswer(Context context, OnSuccess<BasicAnswerHolder<ContentHolder<OrderData>>> onSuccess, OnError onError) {
        // onComplete is passed as null, so no completion status is reported to the caller.
        super(context, onSuccess, null, onError);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<OrderData>> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<ContentHolder<OrderData>>>() {
        }.getType());
    }
}
