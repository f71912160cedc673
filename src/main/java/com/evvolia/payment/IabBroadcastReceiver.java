package com.evvolia.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    /** Told when the store says that the user's purchases changed. */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    /** The action of the store's broadcast. */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so every broadcast this receiver gets is passed on; the listener
        // must be non-null.
        mListener.receivedBroadcast();
    }
}
