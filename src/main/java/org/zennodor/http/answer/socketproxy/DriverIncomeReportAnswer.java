/*
 * Parses a driver income report reply into a typed holder. SocketProxyAnswer calls onSuccess on
 * success, shows errors through BasicAnswer and reports the status to onComplete, so no handling
 * is added here.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.DriverIncomeReportData;

public class DriverIncomeReportAnswer extends SocketProxyAnswer<DriverIncomeReportData> {
    public DriverIncomeReportAnswer(Context context, OnSuccess<BasicAnswerHolder<DriverIncomeReportData>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<DriverIncomeReportData> parser(String answer) {
        // Only the parse target type differs from the other socket-proxy answers.
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<DriverIncomeReportData>>() {
        }.getType());
    }
}
