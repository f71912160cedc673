package com.evvolia.parkingking2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolia.parkingking2.AppActivity.RECVTYPE;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reward.RewardServer;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	boolean rewardSent() throws Exception
	{
		Host.useRewardServer();
		Robolectric.buildActivity(AppActivity.class).create().start().resume();
		Host.send(RECVTYPE.UUID, "player-1");
		Host.send(RECVTYPE.REWARD, null);
		// Polls up to 30 times at 100 ms, about three seconds, since the answer may arrive later;
		// it stops early once the message appears.
		for (int i = 0; i < 30 && !Host.unity().contains("AdaptReceiveInt: 11|3"); i++)
			Thread.sleep(100);
		return Host.unity().contains("AdaptReceiveInt: 11|3");
	}

	@Test
	public void uuidThenRewardSendsTheWaitingCount() throws Exception
	{
		HttpServer server = RewardServer.start(Collections.singletonMap("player-1", 3));
		try
		{
			assertTrue(rewardSent());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void rewardWithTheServerDownSendsNothing() throws Exception
	{
		HttpServer server = RewardServer.start(Collections.singletonMap("player-1", 3));
		// Stopped before the activity starts, so nothing answers its request and the loop runs its
		// full time.
		server.stop(0);
		assertFalse(rewardSent());
	}
}
