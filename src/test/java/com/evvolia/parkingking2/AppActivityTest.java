/*
 * Drives AppActivity under Robolectric: each test sends game messages through Host, then checks
 * the text sent to Unity, the intents started, toasts and the static wait dialog. Host.unity keeps
 * every message of the run, so last reads only the newest.
 */
package com.evvolia.parkingking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvolia.parkingking2.AppActivity.RECVTYPE;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	ActivityController<AppActivity> controller;
	AppActivity activity;

	/**
	 * The locale is set only while the activity is built and settled, so start-up messages see it.
	 * waitDialog is static and is cleared first, so an earlier test's dialog cannot carry over.
	 */
	void start(Locale locale)
	{
		Locale old = Locale.getDefault();
		Locale.setDefault(locale);
		AppActivity.waitDialog = null;
		controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		activity = controller.get();
		Host.settle();
		Locale.setDefault(old);
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been sent yet.
	 */
	String last()
	{
		List<String> sent = Host.unity();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so successive calls see
	 * the intents in start order, or null when none was started.
	 */
	Intent opened(RECVTYPE type, String value)
	{
		Host.send(type, value);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startUpSendsNationAndLanguage()
	{
		start(Locale.US);
		assertTrue(Host.unity().contains("AdaptReceiveString: 3|none"));
		assertEquals("AdaptReceiveInt: 2|1", last());
		// A second start in the same test works because last reads the newest of the growing log.
		start(Locale.KOREA);
		assertEquals("AdaptReceiveInt: 2|0", last());
	}

	@Test
	public void appNameAndVersionAnswer()
	{
		start(Locale.US);
		Host.send(RECVTYPE.APPNAME, null);
		assertEquals("AdaptReceiveString: 0|Parking King 2", last());
		Host.send(RECVTYPE.APPVERSION, null);
		assertEquals("AdaptReceiveString: 1|1.0", last());
	}

	@Test
	public void linkJobsStartTheirIntents()
	{
		start(Locale.US);
		assertEquals("https://www.facebook.com/examplegames", opened(RECVTYPE.FACEBOOK_LINK, null).getDataString());
		assertEquals("https://www.youtube.com/examplegames", opened(RECVTYPE.YOUTUBE_LINK, null).getDataString());
		Intent share = opened(RECVTYPE.SHARE_LINK, null);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evvolia.parkingking2"));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
				opened(RECVTYPE.REVIEW, "com.example.game").getDataString());
		assertEquals("https://play.google.com/store/apps/developer?id=examplegames",
				opened(RECVTYPE.MOREGAMES, null).getDataString());
		assertEquals("https://help.example/hc/en-us", opened(RECVTYPE.HELP, null).getDataString());
		// The help link follows the default locale at send time, not at start; the finally keeps a
		// failed assertion from leaving KOREA as the default.
		Locale.setDefault(Locale.KOREA);
		try
		{
			assertEquals("https://help.example/hc/ko", opened(RECVTYPE.HELP, null).getDataString());
		}
		finally
		{
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void toastAndWaitDialogShow()
	{
		start(Locale.US);
		Host.send(RECVTYPE.TOAST, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Host.send(RECVTYPE.SHOWDIALOG, null);
		assertTrue(AppActivity.waitDialog.isShowing());
		Host.send(RECVTYPE.HIDEDIALOG, null);
		assertNull(AppActivity.waitDialog);
	}

	@Test
	public void leaderboardWhileSignedOutRunsAgainAfterSignIn()
	{
		start(Locale.US);
		Host.send(RECVTYPE.LEADERBOARD_VIEW, null);
		assertEquals(RECVTYPE.LEADERBOARD_VIEW.ordinal(), activity.mSigninNextAction[0]);
		// onSignInSucceeded clears the wait dialog at once, before any settle; the remembered
		// action runs again only after the looper runs.
		activity.onSignInSucceeded();
		assertNull(AppActivity.waitDialog);
		Host.settle();
		assertTrue(Host.unity().contains("AdaptReceive: 5"));
		// still signed out here, so the action is remembered again and the wait dialog is back
		assertEquals(RECVTYPE.LEADERBOARD_VIEW.ordinal(), activity.mSigninNextAction[0]);
		assertTrue(AppActivity.waitDialog.isShowing());
	}

	@Test
	public void sessionMessagesAnswerUnity()
	{
		start(Locale.US);
		Host.send(RECVTYPE.LOGOUT, null);
		assertEquals("AdaptReceive: 6", last());
		Host.send(RECVTYPE.GAME_MAPINDEX, "4");
		assertEquals("AdaptReceiveString: 15|none|null|null|null|4", last());
		// (byte) 200 holds -56, yet the reply must read 200, so each byte is expected as unsigned.
		activity.SendMessageByteArray(AppActivity.SENDTYPE.INAPP_PURCHASE, new byte[] { 1, (byte) 200 });
		assertEquals("AdaptReceiveByteArray: 9|1|200", last());
		controller.pause().stop();
		assertEquals("AdaptReceive: 18", last());
	}
}
