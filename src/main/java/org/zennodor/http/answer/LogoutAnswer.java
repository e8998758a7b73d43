/*
 * Parses a logout reply into a plain JSON object and leaves onSuccess to concrete subclasses.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.google.gson.JsonObject;

import org.zennodor.JsonBuilders;

public abstract class LogoutAnswer extends Answer<JsonObject> {
    public LogoutAnswer(Context context) {
        super(context);
    }

    @Override
    public JsonObject parser(String answer) {
        // Uses the JsonBuilders singleton directly; the inherited jsonBuilders field comes from
        // the same getInstance call.
        return JsonBuilders.getInstance().getAdapter().fromJson(answer, JsonObject.class);
    }
}
