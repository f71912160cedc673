package com.evvolia.parkingking2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import reward.RewardServer;

/**
 * The start: hosts AppActivity as the phone does, with the stand-in store and reward server, sends
 * it what -Dsend names (RECVTYPE or RECVTYPE=value, comma-separated) and prints what it answers.
 * -Drewards=uuid:count,... sets what rewards wait. Not a test: surefire runs it only with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	int mPrinted = 0;
	Toast mToast = null;
	ShadowActivity.IntentSenderRequest mBuy = null;

	@Test
	public void start() throws Exception
	{
		Map<String, Integer> rewards = new HashMap<String, Integer>();
		for (String reward : System.getProperty("rewards", "").split(","))
		{
			// An entry without ':' is skipped. The last ':' splits it, so "a:b:2" gives idx "a:b"
			// with 2 rewards.
			if (reward.contains(":"))
				rewards.put(reward.substring(0, reward.lastIndexOf(':')), Integer.parseInt(reward.substring(reward.lastIndexOf(':') + 1)));
		}
		HttpServer server = RewardServer.start(rewards);
		Host.useRewardServer();
		Host.registerStore(Host.catalogue());

		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		report(activity, "start");
		for (String item : System.getProperty("send", "").split(","))
		{
			// An empty -Dsend splits into one empty item, which is skipped here.
			if (item.isEmpty())
				continue;
			String[] kv = item.split("=", 2);
			// Only the first '=' splits, so a value may hold '='. An unknown name throws from
			// valueOf.
			Host.send(AppActivity.RECVTYPE.valueOf(kv[0]), kv.length > 1 ? kv[1] : null);
			// The reward answer comes from the server after send returns, so this waits a second
			// before the report.
			if (kv[0].equals("REWARD"))
				Thread.sleep(1000);
			report(activity, item);
		}
		server.stop(0);
	}

	void report(AppActivity activity, String step)
	{
		Host.settle();
		System.out.println("== " + step);
		List<String> unity = Host.unity();
		// mPrinted is kept across reports, so each message to Unity is printed once.
		for (; mPrinted < unity.size(); mPrinted++)
			System.out.println("to Unity      " + unity.get(mPrinted));
		ShadowActivity shadow = shadowOf(activity);
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; )
			System.out.println("started       " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
		// Compared by identity, so the same toast is not printed again in a later report.
		if (ShadowToast.getLatestToast() != mToast)
		{
			mToast = ShadowToast.getLatestToast();
			System.out.println("toast         " + ShadowToast.getTextOfLatestToast());
		}
		if (AppActivity.waitDialog != null)
			System.out.println("wait dialog   shown");
		if (shadow.getLastIntentSenderRequest() != mBuy)
		{
			// The stand-in store's buy screen: nothing is bought, as when the user cancels.
			mBuy = shadow.getLastIntentSenderRequest();
			System.out.println("store screen  closed with nothing bought");
			shadow.callOnActivityResult(mBuy.requestCode, Activity.RESULT_CANCELED, null);
			// Reported again because closing the buy screen can make the app answer more.
			report(activity, step + " (buy screen closed)");
		}
	}
}
