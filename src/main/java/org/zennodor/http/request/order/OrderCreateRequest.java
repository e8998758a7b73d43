/*
 * Creates an order with a POST request whose JSON body holds the pickup address, car type and
 * taximeter. getJson starts from the base empty object, adds the address built by getAddress with
 * the driver's city id, and then adds the numeric ids.
 */
package org.zennodor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.http.request.Request;

public class OrderCreateRequest extends Request {
    /**
     * May be null; getAddress then yields no address object.
     */
    private AddressHolder address;
    private int carTypeId;
    private int taximeterId;

    public OrderCreateRequest(Context context, AddressHolder address, int carTypeId, int taximeterId) {
        super(context);

        this.address = address;
        this.carTypeId = carTypeId;
        this.taximeterId = taximeterId;
    }

    @Override
    protected String getEndpoint() {
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/order")
                .build()
                .toString();
    }

    @Override
    protected JsonObject getJson() {
        JsonObject object = super.getJson();
        // The driver's info and city are read even when the address is null, so both must be
        // present.
        DriverInfoHolder driver = StaticVariables.getDriver().getDriverInfo();

        // When getAddress returns null, JsonObject.add stores a JsonNull. The default Gson in
        // Request.getRequest leaves that member out of the output.
        object.add("addressFrom", getAddress(address, driver.getCity().getId()));

        // The same id goes under two keys. For example, car type 2 gives carTypesIds 2 and
        // carTypeId 2.
        object.addProperty("carTypesIds", carTypeId);
        object.addProperty("carTypeId", carTypeId);
        object.addProperty("taximeterId", taximeterId);

        return object;
    }

    /**
     * Copies the address fields into a new object and adds the given city id, so the city comes
     * from the driver rather than from the address.
     */
    private JsonObject getAddress(AddressHolder address, int cityId) {
        if (address != null) {
            JsonObject object = new JsonObject();

            object.addProperty("cityId", cityId);
            object.addProperty("lat", address.getLat());
            object.addProperty("lng", address.getLng());
            object.addProperty("province", address.getProvince());
            object.addProperty("street", address.getStreet());
            object.addProperty("house", address.getHouse());
            // addProperty turns a null string into JsonNull, so empty address parts such as an
            // apartment are stored as nulls rather than dropped here.
            object.addProperty("apartment", address.getApartment());

            return object;
        } else {
            return null;
        }
    }
}
