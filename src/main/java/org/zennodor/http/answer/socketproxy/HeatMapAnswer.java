/*
 * Builds heat-map points from a socket-proxy reply. The parser reads the data.heatMap array into
 * weighted map points and parses the rest of the reply as a raw holder to get its status. It then
 * sets the point list as the holder's data. Errors are silenced at construction, so failed answers
 * show only the messages BasicAnswer shows regardless of that flag.
 */
package org.zennodor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.ListData;

public class HeatMapAnswer extends SocketProxyAnswer<ListData<WeightedLatLng>> {

    public HeatMapAnswer(Context context, OnSuccess<BasicAnswerHolder<ListData<WeightedLatLng>>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
        // Set in the constructor, before any reply can arrive, so BasicAnswer shows only session,
        // version and critical-status messages for this request.
        setShowError(false);
    }

    @Override
    public BasicAnswerHolder<ListData<WeightedLatLng>> parser(String answer) {
        JsonObject jsonObject = JsonFunctions.getJsonObject(JsonFunctions.getJsonObject(answer), "data");
        ListData<WeightedLatLng> data = new ListData<>();
        data.setList(getTaxiOnMap(JsonFunctions.getJsonArray(jsonObject, "heatMap")));
        // Parsing with the raw class is enough to get the status; whatever Gson puts in data is
        // overwritten on the next line.
        BasicAnswerHolder<ListData<WeightedLatLng>> basicAnswerHolder = jsonBuilders.getAdapter().fromJson(answer, BasicAnswerHolder.class);
        basicAnswerHolder.setData(data);
        return basicAnswerHolder;
    }

    /**
     * Each element must be a JSON object with lat, lng and weight fields; a null array gives an
     * empty list, so the map gets no points.
     */
    private List<WeightedLatLng> getTaxiOnMap(JsonArray taxisArray) {
        List<WeightedLatLng> taxis = new ArrayList<>();
        if (taxisArray != null) {
            for (JsonElement taxiElement : taxisArray) {
                JsonObject taxiObject = taxiElement.getAsJsonObject();
                LatLng latLng = new LatLng(JsonFunctions.getDouble(taxiObject, "lat"), JsonFunctions.getDouble(taxiObject, "lng"));
                WeightedLatLng weightedLatLng = new WeightedLatLng(latLng, JsonFunctions.getDouble(taxiObject, "weight"));
                taxis.add(weightedLatLng);
            }
        }
        return taxis;
    }
}
