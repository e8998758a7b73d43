package org.zennodor.android.holder;

/**
 * The city the driver is in, as the GetCity push sends it. Its id is a boundaries id, compared
 * with the driver city's boundariesId.
 */
public class CurrentCityHolder {

    private String id;

    public String getId() {
        return id;
    }
}
