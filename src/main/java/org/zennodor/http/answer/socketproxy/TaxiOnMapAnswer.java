/*
 * Builds the list of drivers shown on the map from a socket-proxy reply by reading the JSON by
 * hand instead of through a type token. parser takes the array at data.content and turns each
 * element into a DriverOnMapHolder with its own CarTypeHolder. It then reads the same string again
 * as a raw BasicAnswerHolder to get the envelope fields, and puts the hand-built list in as its
 * data.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.android.holder.DriverOnMapHolder;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ListData;

public class TaxiOnMapAnswer extends SocketProxyAnswer<ListData<DriverOnMapHolder>> {
    public TaxiOnMapAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<ListData<DriverOnMapHolder>>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
        // Switched off before any reply is handled, so the base class's error display is disabled
        // for every reply of this kind.
        setShowError(false);
    }

    @Override
    public BasicAnswerHolder<ListData<DriverOnMapHolder>> parser(String dataString) {
        // The data object is looked up inside the parsed root. getTaxiOnMap accepts a null content
        // array and returns an empty list for it.
        JsonObject jsonObject = JsonFunctions.getJsonObject(JsonFunctions.getJsonObject(dataString), "data");
        final ListData<DriverOnMapHolder> driverOnMaps = new ListData<>();
        driverOnMaps.setList(getTaxiOnMap(JsonFunctions.getJsonArray(jsonObject, "content")));
        // This reads into the raw class, so whatever Gson puts in the data field is thrown away
        // when setData runs on the next line.
        BasicAnswerHolder<ListData<DriverOnMapHolder>> basicAnswerHolder = jsonBuilders.getAdapter().fromJson(dataString, BasicAnswerHolder.class);
        basicAnswerHolder.setData(driverOnMaps);
        return basicAnswerHolder;
    }

    private List<DriverOnMapHolder> getTaxiOnMap(JsonArray jsonArray) {
        final List<DriverOnMapHolder> driverOnMaps = new ArrayList<>();
        if (jsonArray != null) {
            for (JsonElement jsonElement : jsonArray) {
                // Gson's getAsJsonObject throws if an element of content is not a JSON object.
                final JsonObject jsonObject = jsonElement.getAsJsonObject();
                DriverOnMapHolder driverOnMap = new DriverOnMapHolder();
                CarTypeHolder carTypeHolder = new CarTypeHolder();
                // The car type is attached before any field is read, so every holder carries a
                // CarTypeHolder even when the element has no carType.
                driverOnMap.setCarType(carTypeHolder);
                driverOnMap.setId(JsonFunctions.getInt(jsonObject, "id"));
                driverOnMap.setLat(JsonFunctions.getDouble(jsonObject, "lat"));
                driverOnMap.setLng(JsonFunctions.getDouble(jsonObject, "lng"));
                driverOnMap.setBearing(JsonFunctions.getInt(jsonObject, "bearing"));
                driverOnMap.setFree(JsonFunctions.getBoolean(jsonObject, "free"));
                driverOnMap.setBreak(JsonFunctions.getBoolean(jsonObject, "break"));
                // The car type id comes from the nested carType.appId, not from carType.id.
                carTypeHolder.setId(JsonFunctions.getInt(JsonFunctions.getJsonObject(jsonObject, "carType"), "appId"));
                driverOnMaps.add(driverOnMap);
            }
        }
        return driverOnMaps;
    }
}
