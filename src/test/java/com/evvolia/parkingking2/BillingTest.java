/*
 * Runs AppActivity's billing against a StandInStore that Host registers as the billing service, or
 * against none. Each test checks what reaches Unity, which buy screens start and what the store
 * still owns; charged looks for a charge message anywhere in the run.
 */
package com.evvolia.parkingking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInStore;
import com.evvolia.parkingking2.AppActivity.RECVTYPE;
import com.evvolia.payment.IabBroadcastReceiver;
import com.evvolia.payment.IabHelper;
import com.evvolia.payment.IabResult;
import com.evvolia.payment.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	StandInStore store;
	AppActivity activity;

	/**
	 * The store must be registered before the activity is built, because IabHelper.startSetup
	 * looks up the bind intent; with none, setup ends with billing unavailable.
	 */
	void start(boolean withStore)
	{
		store = withStore ? Host.registerStore(Host.catalogue()) : null;
		activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		Host.settle();
	}

	boolean charged()
	{
		for (String sent : Host.unity())
			if (sent.startsWith("AdaptReceiveInt: 9|"))
				return true;
		return false;
	}

	@Test
	public void startUpSendsThePriceList()
	{
		start(true);
		// The catalogue keeps ITEM_CODE order, and the prices are expected in that order.
		assertTrue(Host.unity().contains("AdaptReceiveString: 4|$0.99|$1.49|$2.99|$7.99|$12.99|$24.99"));
	}

	@Test
	public void withNoStoreSetupFails()
	{
		start(false);
		for (String sent : Host.unity())
			assertFalse(sent.startsWith("AdaptReceiveString: 4|"));
		Host.send(RECVTYPE.INAPP_PURCHASE, "2");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void purchaseAtTheUnpaidStoreChargesNothing()
	{
		start(true);
		ShadowActivity shadow = shadowOf(activity);
		Host.send(RECVTYPE.INAPP_PURCHASE, "2");
		ShadowActivity.IntentSenderRequest buy = shadow.getLastIntentSenderRequest();
		assertEquals(AppActivity.ITEM_CODE[2], shadow.getNextStartedActivity().getStringExtra("sku"));
		// one purchase at a time
		Host.send(RECVTYPE.INAPP_PURCHASE, "3");
		// flagStartAsync refuses the second launch, so the last request is still the first one.
		assertSame(buy, shadow.getLastIntentSenderRequest());
		// handleActivityResult takes a null answer as USER_CANCELED and ends the async operation,
		// so the next purchase gets a new request.
		shadow.callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
		Host.settle();
		assertFalse(charged());
		Host.send(RECVTYPE.INAPP_PURCHASE, "3");
		assertNotSame(buy, shadow.getLastIntentSenderRequest());
	}

	@Test
	public void behindTheCheckAnOwnedPurchaseIsConsumedAndCharged() throws Exception
	{
		start(true);
		Purchase purchase = new Purchase(store.own(AppActivity.ITEM_CODE[1], "token-1", "c2ln"));
		// Calling the listener directly skips handleActivityResult's signature check, so this
		// purchase is consumed and reported as 9|1.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "test"), purchase);
		Host.settle();
		assertTrue(Host.unity().contains("AdaptReceiveInt: 9|1"));
		assertFalse(store.owns("token-1"));
	}

	@Test
	public void purchasesWhoseSignatureDoesNotVerifyAreRefused()
	{
		start(true);
		String data = store.own(AppActivity.ITEM_CODE[0], "token-0", "c2ln");
		Host.send(RECVTYPE.INAPP_PURCHASE, "0");
		Intent answer = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.INAPP_PURCHASE_DATA, data).putExtra(IabHelper.INAPP_DATA_SIGNATURE, "c2ln");
		// RC_REQUEST must equal the code launchPurchaseFlow stored, or the answer is ignored. With
		// response 0 and RESULT_OK the signature is checked; it fails, so the listener gets
		// IABHELPER_VERIFICATION_FAILED and no purchase.
		shadowOf(activity).callOnActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_OK, answer);
		Host.settle();
		// the inventory that the broadcast asks for lists it, but it is not consumed either
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		Host.settle();
		// queryPurchases adds a purchase to the inventory only when verifyPurchase passes.
		assertEquals(2, store.purchaseQueries);
		assertFalse(charged());
		assertTrue(store.owns("token-0"));
	}
}
