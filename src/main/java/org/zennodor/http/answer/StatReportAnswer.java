/*
 * Parses a statistics report reply into a holder of report data. SocketProxyAnswer dispatches the
 * success and complete callbacks, so this class only supplies the type to parse into.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ContentHolder;
import org.zennodor.http.holder.StatReportData;

public class StatReportAnswer extends SocketProxyAnswer<ContentHolder<StatReportData>> {

    public StatReportAnswer(Context context, OnSuccess<BasicAnswerHolder<ContentHolder<StatReportData>>> statReportAnswerOnSuccess,
                            OnComplete onComplete) {
        super(context, statReportAnswerOnSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<StatReportData>> parser(String s) {
        // The TypeToken keeps the full generic type, because Gson cannot recover it from a raw
        // class.
        return jsonBuilders.getAdapter().fromJson(s, new TypeToken<BasicAnswerHolder<ContentHolder<StatReportData>>>() {
        }.getType());
    }
}
