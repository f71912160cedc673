package com.evvolia.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /** The product id that was bought. */
    String mSku;
    /** The token the store asks for when the purchase is consumed. */
    String mToken;

    /** Creates a purchase from the store's purchase data (JSON), once its signature has been checked. */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        // getString throws JSONException when productId or purchaseToken is absent, so a Purchase
        // always has both.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    /** Returns the product id that was bought. */
    public String getSku() {
        return mSku;
    }

    /** Returns the token that consuming this purchase hands to the store. */
    public String getToken() {
        return mToken;
    }
}
