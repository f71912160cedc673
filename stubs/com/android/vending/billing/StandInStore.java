/*
 * Stand-in for the store's billing service (on a phone, the store app answers; it is not rebuilt
 * here). It answers unpaid: product details come from the catalogue (product id to price) that its
 * starter gives; it owns no purchase, so its buy screen ends with nothing bought, as when the user
 * cancels. Only a test's own call to own() gives it a purchase, which it then lists and lets be
 * consumed once.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.payment.IabHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {
    /** The action of the buy screen's intent. */
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context mContext;
    private final Map<String, String> mCatalogue;
    /** Owned purchases: token to {purchase data, signature}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    /** How often the owned purchases were asked for. */
    public int purchaseQueries;

    public StandInStore(Context context, Map<String, String> catalogue) {
        mContext = context;
        mCatalogue = catalogue;
    }

    /** A test's own call: the user owns a purchase of sku, with the given signature; returns its data. */
    public synchronized String own(String sku, String token, String signature) {
        String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
        mOwned.put(token, new String[] {data, signature});
        return data;
    }

    public synchronized boolean owns(String token) {
        return mOwned.containsKey(token);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return IabHelper.ITEM_TYPE_INAPP.equals(type) ? IabHelper.BILLING_RESPONSE_RESULT_OK
                : IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList(IabHelper.ITEM_ID_LIST)) {
                if (mCatalogue.containsKey(sku))
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", mCatalogue.get(sku)).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList(IabHelper.DETAILS_LIST, details);
        return answer;
    }

    /** Answers the buy screen's intent; that screen buys nothing. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent(BUY_ACTION).putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putParcelable(IabHelper.BUY_INTENT, PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuation token are ignored: every owned purchase comes back in one
        // page, where the store lists only those of the asked type and may page them.
        purchaseQueries++;
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList(IabHelper.INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(IabHelper.INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? IabHelper.BILLING_RESPONSE_RESULT_OK : ITEM_NOT_OWNED;
    }

    private static final int ITEM_NOT_OWNED = 8;
}
