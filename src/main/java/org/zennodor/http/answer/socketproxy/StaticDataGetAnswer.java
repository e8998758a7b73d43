/*
 * Parses a static-data reply and, on success, passes its data and status to InitializeHelper,
 * which sets up state for the current driver. This override does not call the parent, so a reply
 * here triggers no caller callbacks and no error messages.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.android.helper.InitializeHelper;
import org.zennodor.http.holder.BasicAnswerHolder;

public abstract class StaticDataGetAnswer extends SocketProxyAnswer<JsonObject> {

    public StaticDataGetAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess())
            new InitializeHelper(getContext(), basicAnswerHolder.getData(), getDriver()).initialize(basicAnswerHolder.getStatus());
    }
}
