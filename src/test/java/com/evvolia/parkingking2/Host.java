package com.evvolia.parkingking2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.evvolia.payment.IabHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import reward.RewardServer;

/**
 * The host's part of a Robolectric run, for the start and the tests: it registers the stand-in
 * store, has the phone trust the stand-in reward server's certificate, sends what the game sends
 * and lets the handler and the helper's threads run.
 */
class Host {

	/** Registers a stand-in store as the phone's billing service, before AppActivity starts. */
	static StandInStore registerStore(Map<String, String> catalogue)
	{
		Application app = RuntimeEnvironment.getApplication();
		StandInStore store = new StandInStore(app, catalogue);
		Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = IabHelper.STORE_PACKAGE;
		info.serviceInfo.name = StandInStore.class.getName();
		// Needed because startSetup checks queryIntentServices before it binds.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(IabHelper.STORE_PACKAGE, info.serviceInfo.name), store);
		return store;
	}

	/** A catalogue with a price for each of the six ITEM_CODE products. */
	static Map<String, String> catalogue()
	{
		// Six prices, so ITEM_CODE must have at least six entries.
		String[] prices = { "$0.99", "$1.49", "$2.99", "$7.99", "$12.99", "$24.99" };
		// Kept in insertion order to match the order of the expected price list.
		Map<String, String> catalogue = new LinkedHashMap<String, String>();
		for (int i = 0; i < prices.length; i++)
			catalogue.put(AppActivity.ITEM_CODE[i], prices[i]);
		return catalogue;
	}

	/** Has HTTPS trust the stand-in reward server's certificate, as a phone trusts the real one's. */
	static void useRewardServer() throws Exception
	{
		HttpsURLConnection.setDefaultSSLSocketFactory(RewardServer.tls().getSocketFactory());
	}

	/** Sends a message as the game does: an integer value as arg1, other text as the String. */
	static void send(AppActivity.RECVTYPE type, String value)
	{
		if (value == null)
			NetworkJNI.doJniMessage(type.ordinal(), 0, 0, 0);
		else if (value.matches("-?\\d+"))
			NetworkJNI.doJniMessage(type.ordinal(), Integer.parseInt(value), 0, 0);
		else
			NetworkJNI.doJniMessage(type.ordinal(), value);
		settle();
	}

	/** Lets the main looper run what the handler and the helper's threads post to it. */
	static void settle()
	{
		// Idling alone does not wait for the helper's threads. Ten rounds with 30 ms sleeps give
		// them about 300 ms to post their results.
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException e)
			{
				// On interrupt it returns early, possibly before the threads have posted.
				return;
			}
		}
	}

	/** What Unity was sent so far, each as "method: value". */
	static List<String> unity()
	{
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			sent.add(item.msg.substring(item.msg.indexOf('.') + 1));
		return sent;
	}
}
