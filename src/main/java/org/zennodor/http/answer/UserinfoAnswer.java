/*
 * Applies the user-info reply to the current driver. Driver info and cars go through
 * ProtocolHelper, and the driver's taximeter list is replaced with the one from the reply. The
 * success and complete callbacks are called only after that state is updated.
 */
package org.zennodor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;
import org.zennodor.android.helper.ProtocolHelper;

public class UserinfoAnswer extends Answer<JsonObject> {
    public UserinfoAnswer(Context context) {
        super(context);
    }

    @Override
    public JsonObject parser(String answer) {
        return jsonBuilders.getAdapter().fromJson(answer, new TypeToken<JsonObject>() {
        }.getType());
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        ProtocolHelper protocolHelper = new ProtocolHelper(getContext(), getDriver());
        protocolHelper.setDriverInfo(JsonFunctions.getJsonObject(jsonObject, "driverInfo"), JsonFunctions.getJsonArray(jsonObject, "cars"), true);
        // Clearing before addAll replaces the list's contents in place, so anything holding the
        // same list sees the new taximeters and no old entry remains.
        getDriver().getTaximeters().clear();
        getDriver().getTaximeters().addAll(protocolHelper.getTaximeters(JsonFunctions.getJsonArray(jsonObject, "taximeters")));
        if (onSuccess != null) onSuccess.onSuccess(jsonObject);
        if (onComplete != null) onComplete.onComplete(StatusCodes.NO_ERROR);
    }

    @Override
    public void onError(Throwable e) {
        // A failure shows a server message and reports SERVER to onComplete; onSuccess is not
        // called.
        ErrorMessages.showErrorMessage(getContext(), StatusCodes.SERVER);
        if (onComplete != null) onComplete.onComplete(StatusCodes.SERVER);
    }
}
