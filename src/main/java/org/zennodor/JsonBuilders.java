/*
 * Supplies shared Gson setups by extending the library JsonBuilders, whose getInstance has to hold
 * an object of this subclass, as registered in ZennoDor.initialize.
 */
package org.zennodor;

import com.google.gson.Gson;

import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.android.holder.order.OrderStatusHolder;
import org.zennodor.json.deserializer.CarTypeJsonDeserializer;
import org.zennodor.json.deserializer.OrderStatusJsonDeserializer;

public class JsonBuilders extends com.prilevel.androidtools.tools.JsonBuilders {

    public static JsonBuilders getInstance() {
        return (JsonBuilders) com.prilevel.androidtools.tools.JsonBuilders.getInstance();
    }

    /**
     * Starts from the library default builder and adds deserializers for car types and order
     * statuses before building a new Gson.
     */
    public Gson getOrdersHistoryAdapter() {
        return getDefault()
                .registerTypeAdapter(CarTypeHolder.class, new CarTypeJsonDeserializer())
                .registerTypeAdapter(OrderStatusHolder.class, new OrderStatusJsonDeserializer())
                .create();
    }
}
