package com.evvolia.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (on a phone, the Google Play store): setup, the inventory,
 * a purchase and consuming it. One async operation runs at a time; listeners are called on the
 * main thread. A purchase whose signature does not verify against the key is never handed on.
 */
public class IabHelper {
    // Response codes of the store's billing service.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // The helper's own error codes.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    // The billing service's bundle and intent keys.
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /** The intent that binds the store's billing service. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Every call to the billing service passes this version.
     */
    static final int API_VERSION = 3;
    static final String TAG = "IabHelper";

    Context mContext;
    /** The app's public key (base64), that purchase signatures are checked against. */
    String mSignatureBase64;
    /**
     * Bound to the main looper, so listeners of async operations run on the main thread, whichever
     * thread finished the work.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    /**
     * True only after isBillingSupported answered OK; checkSetupDone refuses every operation until
     * then.
     */
    boolean mSetupDone = false;
    /** The async operation that runs, or null. */
    String mAsyncOperation = null;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Only meaningful while mPurchaseListener is non-null; handleActivityResult matches results
     * against it.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Creates the helper. chargeType is the game's charge type (AppActivity's FREE_GAME or
     * CHARGE_GAME); billing works the same for both.
     */
    public IabHelper(Context ctx, String base64PublicKey, String chargeType) {
        // The application context, so the helper and its service binding do not hold on to the
        // activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the store's billing service; the listener hears a failure when there is none. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // setPackage limits the bind to the store's own package; an implicit intent cannot bind a
        // service on newer Android.
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Stays "unavailable" when asInterface gives no service.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null)
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any response but OK leaves setup undone, so later operations throw
                // IllegalStateException.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Setup finished: " + response);
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Checked before bindService, so no bind is tried when nothing answers the intent. Either
        // failure calls the listener at once, on the caller's thread, before startSetup returns.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /** Unbinds the store's service; not while an async operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        // Under the same lock as flagStartAsync, because worker threads clear the flag.
        synchronized (this) {
            if (mAsyncOperation != null)
                throw new IabAsyncInProgressException("Can't dispose while " + mAsyncOperation + " runs");
        }
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
    }

    /** Asks the store for the owned purchases. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Asks the store, on a thread of its own, for the owned purchases and, when querySkuDetails,
     * for the details of the products in moreItemSkus. Only in-app products are sold here, so
     * moreSubsSkus is not asked for.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The setup check comes before the flag, so an IllegalStateException leaves no operation
        // marked as running.
        checkSetupDone("queryInventory");
        flagStartAsync("queryInventory");
        // The service calls block, so they run off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh");
                try {
                    queryPurchases(inventory);
                    if (querySkuDetails && moreItemSkus != null)
                        querySkuDetails(inventory, moreItemSkus);
                } catch (IabException e) {
                    // Every failure ends as a result: the listener is always called, possibly with
                    // a partly filled inventory.
                    result = e.getResult();
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Inventory refresh: " + e);
                }
                final IabResult finalResult = result;
                // finishAsync clears the flag before the listener runs, so the listener may start
                // the next operation.
                finishAsync(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * The store answers in pages. Each page may carry a continuation token, and the loop asks
     * again with it; two pages mean two getPurchases calls.
     */
    void queryPurchases(Inventory inventory) throws Exception {
        String continuationToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            checkResponse(owned, "getPurchases");
            ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // data and signatures are parallel lists, matched by index. A purchase whose signature
            // fails is left out silently; it is not an error.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i)))
                    inventory.addPurchase(new Purchase(data.get(i)));
            }
            // An empty token ends the loop just as a null one does.
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null && continuationToken.length() > 0);
    }

    void querySkuDetails(Inventory inventory, List<String> skus) throws Exception {
        Bundle query = new Bundle();
        // Copied, because the bundle takes an ArrayList and skus may be any List.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        checkResponse(details, "getSkuDetails");
        for (String json : details.getStringArrayList(DETAILS_LIST))
            inventory.addSkuDetails(new SkuDetails(json));
    }

    /**
     * Starts the store's buy screen for sku; its answer comes back through handleActivityResult.
     * extraData goes to the store as the purchase's developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            checkResponse(buy, "getBuyIntent");
            PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
            // Stored before the buy screen starts, because handleActivityResult needs both to
            // claim the answer.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IabException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(e.getResult(), null);
        } catch (Exception e) {
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Buy intent: " + e), null);
        }
    }

    /**
     * Reads the buy screen's answer; true when it was the purchase flow's. A bought item is handed
     * to the listener only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no purchase flow is pending, so a repeated answer is not handled twice.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        // The listener is taken and the flag cleared before the callback, so the callback can
        // start another purchase.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        // No data counts as a cancel. A missing RESPONSE_CODE counts as OK (see getResponseCode).
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : getResponseCode(data.getExtras());
        Purchase purchase = null;
        // The store says OK but the activity was not: treated as a cancel, with no purchase.
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            try {
                // Null purchase data fails inside verifyPurchase and ends as VERIFICATION_FAILED.
                // Bad JSON after a good signature ends as BAD_RESPONSE.
                if (verifyPurchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE)))
                    purchase = new Purchase(purchaseData);
                else
                    response = IABHELPER_VERIFICATION_FAILED;
            } catch (Exception e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        logDebug("Purchase finished: " + response);
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    /** Consumes a purchase at the store, on a thread of its own, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // The store's code comes back as it is; 0 means the item can be bought again.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The listener gets the result whether or not the consume succeeded.
                final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
                finishAsync(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** True only when the signature of the purchase data verifies against the app's public key. */
    boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // SHA1withRSA over the UTF-8 bytes of the purchase JSON. The key is the base64 of an
            // X.509-encoded RSA public key.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
        } catch (Exception e) {
            logDebug("Signature check: " + e);
        }
        logDebug("Purchase refused, its signature does not verify: " + purchaseData);
        return false;
    }

    static int getResponseCode(Bundle b) {
        // A null bundle or an absent code both count as OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null)
            return BILLING_RESPONSE_RESULT_OK;
        // Any Number is read as an int, so a Long 3 gives 3. Any other type is BAD_RESPONSE.
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    static void checkResponse(Bundle b, String operation) throws IabException {
        int response = getResponseCode(b);
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, operation);
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IabHelper is not set up, can't " + operation);
    }

    /**
     * The test and the set happen under one lock, so two threads cannot both start an operation.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't " + operation + " while " + mAsyncOperation + " runs");
        mAsyncOperation = operation;
    }

    synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** Ends the async operation and hands its answer to the main thread. */
    void finishAsync(Runnable answer) {
        flagEndAsync();
        // Posted, so the answer runs later on the main thread, after the flag is already clear.
        mHandler.post(answer);
    }

    void logDebug(String msg) {
        if (mDebugLog)
            Log.d(TAG, msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
