/*
 * Handles a car selection reply by making the selected car the driver's current car on success. It
 * then routes the reply to the caller's callbacks through SocketProxyAnswer.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.CarData;

public class SelectCarAnswer extends SocketProxyAnswer<CarData> {

    public SelectCarAnswer(Context context, OnSuccess<BasicAnswerHolder<CarData>> onSuccess, OnComplete onComplete, OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public BasicAnswerHolder<CarData> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<CarData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<CarData> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            // The driver is updated before the caller's onSuccess runs, so that callback already
            // sees the new car.
            getDriver().setCar(getContext(), basicAnswerHolder.getData().getCarId());
        }
        super.onSuccess(basicAnswerHolder);
    }
}
