package com.evvolia.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mSku;
    String mPrice;

    /** Creates the details of one product from the store's answer (JSON). */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        // Throws JSONException when "price" is absent. The text is kept as the store gives it,
        // such as "$0.99".
        mPrice = o.getString("price");
    }

    /** Returns the price as the store formats it for the user, currency included. */
    public String getPrice() {
        return mPrice;
    }
}
