/*
 * Handles the reply to a break request by updating the driver's break flag. It also turns two
 * known failure statuses into success before the shared dispatch. A break-unavailable status with
 * an active break shows how long to wait and is then treated as no error, and so is a no-action
 * status. In both cases onComplete receives NO_ERROR.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.BreakData;

public class BreakAnswer extends SocketProxyAnswer<BreakData> {

    public BreakAnswer(Context context, OnComplete onComplete) {
        super(context, null, onComplete);
    }

    @Override
    public BasicAnswerHolder<BreakData> parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<BasicAnswerHolder<BreakData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<BreakData> basicAnswerHolder) {
        int status = basicAnswerHolder.getStatus();
        // A failed answer may come without data, which counts as no active break.
        boolean activeBreak = basicAnswerHolder.getData() != null && basicAnswerHolder.getData().isActive();
        if (basicAnswerHolder.isSuccess()) {
            // On success, the driver's break flag follows the server's active value.
            getDriver().setBreak(basicAnswerHolder.getData().isActive());
        } else {
            if (status == StatusCodes.BREAK_UNAVAILABLE && activeBreak) {
                // The delay arrives in milliseconds and getDelay reduces it to whole seconds; for
                // example, 90000 becomes 90, and that number goes to formatMinutes.
                ErrorMessages.showErrorMessage(getContext(), status, functions.formatMinutes((int) getDelay(basicAnswerHolder.getData().getDelay())));
                // Because the status is rewritten here, onComplete later receives NO_ERROR instead
                // of the failure status.
                basicAnswerHolder.setStatus(StatusCodes.NO_ERROR);
            } else if (status == StatusCodes.NO_ACTION) {
                basicAnswerHolder.setStatus(StatusCodes.NO_ERROR);
            }
        }
        super.onSuccess(basicAnswerHolder);
    }

    /**
     * Converts milliseconds to whole seconds by truncating division; zero or negative input gives
     * 0, and 1999 gives 1.
     */
    private long getDelay(long millis) {
        if (millis <= 0) return 0;
        int sec = 1000;
        return millis / sec;
    }
}
