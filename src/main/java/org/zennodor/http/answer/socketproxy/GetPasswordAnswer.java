/*
 * Handles a password request reply by showing the driver a message on success. The message says
 * either that a new password was sent or, when the server sets a waiting period, when a new
 * attempt is possible. The caller's onSuccess then runs through SocketProxyAnswer.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.R;
import org.zennodor.http.holder.BasicAnswerHolder;

public class GetPasswordAnswer extends SocketProxyAnswer<JsonObject> {

    public GetPasswordAnswer(Context context, OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            int nextAttempt = JsonFunctions.getInt(basicAnswerHolder.getData(), "nextAttempt");
            // A positive nextAttempt, for example 5, picks the penalty text filled with
            // formatMinutes(5); zero or a negative value picks the password-sent text.
            String message = nextAttempt > 0 ? getContext().getString(R.string.msg_new_password_penalty, functions.formatMinutes(nextAttempt)) :
                    getContext().getString(R.string.msg_password_sent);
            // showErrorMessage is used here to display an informational text, not an error.
            ErrorMessages.showErrorMessage(getContext(), message);
        }
        super.onSuccess(basicAnswerHolder);
    }
}
