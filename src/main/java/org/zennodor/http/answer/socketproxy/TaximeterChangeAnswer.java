/*
 * Applies new prices to one of the driver's taximeters when the server reports a change. parser
 * keeps data as a raw JsonObject. For a successful reply, onSuccess finds the taximeter whose id
 * equals data.id and passes data.prices to ProtocolHelper.setPrices. The base onSuccess runs after
 * that, so the callback sees the prices already updated.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.holder.BasicAnswerHolder;

public class TaximeterChangeAnswer extends SocketProxyAnswer<JsonObject> {
    public TaximeterChangeAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            final TaximeterHolder taximeterHolder = getTaximeter(JsonFunctions.getInt(basicAnswerHolder.getData(), "id"));
            if (taximeterHolder != null) {
                // If no taximeter matches the id, no prices are set and the base handling still
                // runs.
                new ProtocolHelper(getContext(), getDriver())
                        .setPrices(taximeterHolder, JsonFunctions.getJsonObject(basicAnswerHolder.getData(), "prices"));
            }
        }
        super.onSuccess(basicAnswerHolder);
    }

    /**
     * Searches the driver's taximeters in order and returns the first with a matching id, or null
     * if none matches.
     */
    private TaximeterHolder getTaximeter(int id) {
        return getDriver().getTaximeters().stream()
                .filter(taximeterHolder -> taximeterHolder.getId() == id)
                .findFirst()
                .orElse(null);
    }
}
