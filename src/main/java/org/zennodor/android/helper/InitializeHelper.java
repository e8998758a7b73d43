/*
 * Applies a server initialisation response to the local database and to the driver. When needData
 * is set, the reference tables are rewritten in the database, and the cached attributes, change
 * time and Configs are reloaded. Then, if driverInfo is present, the driver's details, taximeters
 * and penalty are refreshed. The context, JSON and driver are fixed at construction, so each
 * instance serves one response.
 */
package org.zennodor.android.helper;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.zennodor.Configs;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.db.MainDBAdapter;

public class InitializeHelper {
    private Context context;
    private JsonObject jsonObject;
    private DriverHolder driver;

    public InitializeHelper(Context context, JsonObject jsonObject, DriverHolder driver) {
        this.context = context;
        this.jsonObject = jsonObject;
        this.driver = driver;
    }

    /**
     * status decides only whether driver details and taximeters may be replaced; a SESSION_EXPIRED
     * status blocks that.
     */
    public void initialize(int status) {
        ProtocolHelper protocolHelper = new ProtocolHelper(context, driver);
        // When needData is false, every table write and reload is skipped and only the driver part
        // below runs.
        if (JsonFunctions.getBoolean(jsonObject, "needData")) {
            MainDBAdapter dbAdapter = MainDBAdapter.getInstance(context);
            writeToDBCancelReason(dbAdapter);
            writeToDBEncourageReason(dbAdapter);
            writeToDBCodeFailureReason(dbAdapter);
            writeToDBAttributes(dbAdapter);
            // Attributes are read back from the database just written rather than from the JSON,
            // so the cached list matches what was stored.
            StaticVariables.setAttributes(MainDBAdapter.getInstance(context).getAttributes());
            StaticVariables.setLastChangedDataTime(JsonFunctions.getLong(jsonObject, "lastChangedDataTime"));
            // Config rows must be written before Configs.load reads them from the same adapter.
            writeToDBConfig(dbAdapter);
            Configs.load(dbAdapter);
        }

        JsonObject driverInfo = JsonFunctions.getJsonObject(jsonObject, "driverInfo");
        // Without driverInfo, neither the driver details nor the penalty change.
        if (driverInfo != null) {
            // A SESSION_EXPIRED status only refreshes the penalty
            if (driver.isLoggedIn(context) && status != StatusCodes.SESSION_EXPIRED) {
                // The cars array is applied together with the driver info. The taximeters are then
                // cleared and refilled, so the list holds only those parsed from this response.
                protocolHelper.setDriverInfo(driverInfo, JsonFunctions.getJsonArray(jsonObject, "cars"), true);
                driver.getTaximeters().clear();
                driver.getTaximeters().addAll(protocolHelper.getTaximeters(JsonFunctions.getJsonArray(jsonObject, "taximeters")));
            }
            // The penalty updates whenever driverInfo is present, even when not logged in or when
            // status is SESSION_EXPIRED.
            driver.setPenalty(protocolHelper.getPenalty(JsonFunctions.getJsonObject(jsonObject, "penalty")));
        }
    }

    private void writeToDBConfig(MainDBAdapter dbAdapter) {
        JsonArray jsa = JsonFunctions.getJsonArray(jsonObject, "config");
        // An empty config array leaves the stored rows as they are instead of wiping them; cancel
        // reasons and attributes follow the same rule.
        if (!jsa.isEmpty()) {
            dbAdapter.deleteRecords("config");
            for (int i = 0; i < jsa.size(); i++) {
                JsonObject jso = JsonFunctions.getJsonObject(jsa, i);
                dbAdapter.createRecordConfig(JsonFunctions.getString(jso, "name")
                        , JsonFunctions.getString(jso, "value"));
            }
        }
    }

    private void writeToDBCancelReason(MainDBAdapter dbAdapter) {
        JsonArray jsa = JsonFunctions.getJsonArray(jsonObject, "cancelReason");
        if (!jsa.isEmpty()) {
            dbAdapter.deleteRecords("cancel_reason");
            for (int i = 0; i < jsa.size(); i++) {
                JsonObject jso = JsonFunctions.getJsonObject(jsa, i);
                dbAdapter.createRecordCancelReason(JsonFunctions.getInt(jso, "id")
                        , JsonFunctions.getString(jso, "type")
                        , JsonFunctions.getString(jso, "titleLT")
                        , JsonFunctions.getString(jso, "titleEN")
                        , JsonFunctions.getString(jso, "titleRU"));
            }
        }
    }


    private void writeToDBEncourageReason(MainDBAdapter dbAdapter) {
        JsonArray jsa = JsonFunctions.getJsonArray(jsonObject, "encourageReason");
        // Unlike config, cancel reasons and attributes, this table is cleared even when the array
        // is empty, so an empty array leaves it with no rows; code-failure reasons behave the same
        // way.
        dbAdapter.deleteRecords("encourage_reason");
        for (int i = 0; i < jsa.size(); i++) {
            JsonObject jso = JsonFunctions.getJsonObject(jsa, i);
            dbAdapter.createRecordEncourageReason(JsonFunctions.getInt(jso, "id")
                    , JsonFunctions.getString(jso, "type")
                    , JsonFunctions.getString(jso, "titleLT")
                    , JsonFunctions.getString(jso, "titleEN")
                    , JsonFunctions.getString(jso, "titleRU"));
        }
    }

    private void writeToDBCodeFailureReason(MainDBAdapter dbAdapter) {
        JsonArray jsa = JsonFunctions.getJsonArray(jsonObject, "codeFailureReason");
        dbAdapter.deleteRecords("code_failure_reason");
        for (int i = 0; i < jsa.size(); i++) {
            JsonObject jso = JsonFunctions.getJsonObject(jsa, i);
            dbAdapter.createRecordCodeFailureReason(JsonFunctions.getInt(jso, "id")
                    , JsonFunctions.getString(jso, "type")
                    , JsonFunctions.getString(jso, "titleLT")
                    , JsonFunctions.getString(jso, "titleEN")
                    , JsonFunctions.getString(jso, "titleRU"));
        }
    }

    /**
     * Returns whether the array had entries, which is also the case in which the table is
     * replaced.
     */
    private boolean writeToDBAttributes(MainDBAdapter dbAdapter) {
        JsonArray jsa = JsonFunctions.getJsonArray(jsonObject, "attributes");
        boolean needData = !jsa.isEmpty();
        if (needData) {
            dbAdapter.deleteRecords("attributes");
            for (int i = 0; i < jsa.size(); i++) {
                JsonObject jso = JsonFunctions.getJsonObject(jsa, i);
                dbAdapter.createRecordAttribute(JsonFunctions.getInt(jso, "type")
                        , JsonFunctions.getString(jso, "titleLT")
                        , JsonFunctions.getString(jso, "titleEN")
                        , JsonFunctions.getString(jso, "titleRU"));
            }
        }

        return needData;
    }
}
