/*
 * On a successful reply, stores the active car type ids on the driver's current car. Only an error
 * callback is taken, so a failure reaches the caller solely through onError.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.CarData;

public class SelectCarTypesAnswer extends SocketProxyAnswer<CarData> {

    public SelectCarTypesAnswer(Context context, OnError onError) {
        super(context, null, null, onError);
    }

    @Override
    public BasicAnswerHolder<CarData> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<CarData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<CarData> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            // getCar() is dereferenced here, so the driver must already have a current car when
            // this reply arrives.
            getDriver().getCar().setCarTypesActiveIds(basicAnswerHolder.getData().getCarTypeActiveIds());
        }
        super.onSuccess(basicAnswerHolder);
    }
}
