/*
 * Bridges a Unity game to Android: the game calls recv to post numbered requests to mHandler, and
 * handleMessage runs them on the main looper. Replies go back to the Unity object AdaptManager
 * through the SendMessage family, as strings that start with a SENDTYPE ordinal. Google Play
 * billing is set up through IabHelper in onCreate, and a purchase or owned item is consumed first
 * and only then reported to the game as its ITEM_CODE index. Match state lives in mThreadType and
 * the static volatile mbThreadEnd, which the handler shares with a workThread that polls every 100
 * ms and sends packets led by a PTPMESSAGE ordinal byte. Requests that need sign-in are parked in
 * mSigninNextAction and replayed from onSignInSucceeded.
 */
package com.evvolia.parkingking2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.evvolia.moregames.callShop;
import com.evvolia.payment.IabBroadcastReceiver;
import com.evvolia.payment.IabHelper;
import com.evvolia.payment.IabResult;
import com.evvolia.payment.Inventory;
import com.evvolia.payment.Purchase;
import com.evvolia.plugins.YoutubePage;
import com.evvolia.util.MoreManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppActivity extends UnityPlayerActivity implements IabBroadcastReceiver.IabBroadcastListener{

	public static final boolean DEBUG_ON	= false;
	public String TAG								= "CustomDebug";


	/**
	 * Each SKU's position is its product number in both directions: INAPP_PURCHASE buys
	 * ITEM_CODE[arg1], chargeResult reports the index back, and the INAPPLIST price list follows
	 * this order, so reordering changes what the game credits.
	 */
	public static String[] ITEM_CODE = { "busparkingking_gold_3000",
										 "busparkingking_gold_5000",
										 "busparkingking_gold_10000",
										 "busparkingking_gold_30000",
										 "busparkingking_gold_50000",
										 "busparkingking_gold_100000",	};
	public String mstrPid				= null;
	private String UUID;
	/**
	 * Passed as the base64 public key to IabHelper in InitIabHelper and sent as the gameid form
	 * field in checkReward.
	 */
	private String GAMEID				= "YOUR_GAME_ID";


	////Ad 관련 기본
	/****************************************************************************************/
	private static final int TEST_MODE		= 0;
	private static final String MY_AD_UNIT_ID		= "YOUR_AD_UNIT_ID";		//Banner ID
	private static final String MY_REWARDAD_UNIT_ID	= "YOUR_REWARDAD_UNIT_ID";		//reward ID
	private static final String MY_INTERAD_UNIT_ID	= "YOUR_INTERAD_UNIT_ID";		//Interstitial ID
	private static final String MY_MIDAD_UNIT_ID	= "YOUR_MIDAD_UNIT_ID";		//mid banner ID
	private static final String MY_APP_ID			= "YOUR_APP_ID";		//App ID
	private static final String ADX_AD_UNIT_ID		= "YOUR_ADX_AD_UNIT_ID";	//Banner ID
	private static final String ADX_REWARDAD_UNIT_ID= "YOUR_ADX_REWARDAD_UNIT_ID";	//reward ID
	private static final String ADX_INTERAD_UNIT_ID= "YOUR_ADX_INTERAD_UNIT_ID";	//Interstitial ID
	private static final String ADX_MIDAD_UNIT_ID	= "YOUR_ADX_MIDAD_UNIT_ID";	//Mid banner ID
	/****************************************************************************************/

	private static final int GOOGLE_MARKET		= 4;
	private static final int OLLEH_MARKET		= 2;
	private static final int T_STORE				= 1;
	private static final int OZ_STORE			= 3;
	private static final int NAVER_STORE			= 5;
	private static final int SAMSUNG_STORE		= 6;
	static public int m_nMarketKind				= GOOGLE_MARKET;

	/**
	 * Stop flag for workThread, written by the handler, the lifecycle callbacks and the worker
	 * itself; true means no worker loop should run, and gameStart clears it before starting one.
	 */
	public static volatile boolean mbThreadEnd	= true;




	boolean m_bQuickStartGame			= true;

	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_UNUSED = 5001;

	private static final int RC_SAVE_SNAPSHOT = 9004;
	private static final int RC_LOAD_SNAPSHOT = 9005;
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

	static final int RE_LEADERBOARD = 2000;
	static final int RE_ACHIEVEMENTS = 2001;


	public static AppActivity mAct			= null;
	/**
	 * Only slot 0 is used: it holds the RECVTYPE ordinal of a request waiting for sign-in, with 0
	 * meaning none, which works because ordinal 0 (UUID) is never parked.
	 */
	public byte[] mSigninNextAction			= new byte[4];	// 로그인&로그아웃
	public boolean m_bConnected				= false;
	public String mIncomingInvitationId		= null;
	public String m_strLanguage				= null;

	public Toast m_ToastMsg					= null;

	public MoreManager moreManager;

	/**
	 * Every reply goes to the AdaptManager object with the SENDTYPE ordinal first, so SENDTYPE's
	 * order must match the game's decoding.
	 */
	public void SendMessage(final SENDTYPE msg) {
		UnityPlayer.UnitySendMessage("AdaptManager", "AdaptReceive", "" + msg.ordinal());
	}

	/**
	 * Payload is ordinal|value, e.g. INAPP_PURCHASE (ordinal 9) with value 2 gives 9|2.
	 */
	public void SendMessageInt(final SENDTYPE msg, int val) {
		UnityPlayer.UnitySendMessage("AdaptManager", "AdaptReceiveInt", "" + msg.ordinal() + '|' + val);
	}

	/**
	 * The value is appended unescaped, so a value containing | adds fields on the receiving side.
	 */
	public void SendMessageString(final SENDTYPE msg, String val) {
		UnityPlayer.UnitySendMessage("AdaptManager", "AdaptReceiveString", "" + msg.ordinal() + '|' + val);
	}

	/**
	 * Each byte follows a | as an unsigned decimal: ordinal 3 with bytes {1, -1} gives 3|1|255,
	 * since & 0xFF keeps negative bytes from printing as -1.
	 */
	public void SendMessageByteArray(final SENDTYPE msg, byte[] val) {

		StringBuilder sb = new StringBuilder();

		sb.append(msg.ordinal());

		for (int i = 0; i < val.length; i++) {
			sb.append('|');

			sb.append(val[i] & 0xFF);
		}

		UnityPlayer.UnitySendMessage("AdaptManager", "AdaptReceiveByteArray", sb.toString());
	}

	/**
	 * Runs each RECVTYPE request on the looper thread the handler was created on; the weak
	 * reference only decides whether to run at all, while the cases reach the activity through
	 * mAct and the outer fields.
	 */
	public class MyHandler extends Handler
	{
		private final WeakReference<AppActivity> mActivity;

		public MyHandler(AppActivity activity){
			mActivity = new WeakReference<AppActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			AppActivity activity = mActivity.get();
			if(activity != null)
			{
				super.handleMessage(msg);
				Log.d(TAG, "handleMessage =" + msg.what + "," + msg.arg1 + "," + msg.arg2);
				// msg.what must be a RECVTYPE ordinal from 0 to 33, since it indexes values()
				// directly.
				RECVTYPE __recvType = RECVTYPE.values()[msg.what];
				// Exceptions from any case are printed and dropped, so one failing request does
				// not stop later ones.
				try
				{
					switch(__recvType)
					{
						case UUID:
							mAct.UUID = (String)msg.obj;
							break;
						case APPNAME:
							SendMessageString(SENDTYPE.APPNAME, mAct.getString(R.string.app_name));
							break;
						case APPVERSION:
						{
							String version = "";
							try
							{
								// A missing package info leaves version empty, so the game still
								// gets an APPVERSION reply.
								version = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), PackageManager.GET_META_DATA).versionName;
							}
							catch (PackageManager.NameNotFoundException e)
							{
							}

							SendMessageString(SENDTYPE.APPVERSION, version);
						}
							break;
						case LOGIN:
							if (m_bConnected && isSignedIn())
							{
								mAct.beginUserInitiatedSignIn();
							}
							else
							{
								mAct.beginUserInitiatedSignIn();
							}
							break;
						case LOGOUT:
							// The game is told LOGOUT right after signOut returns, without waiting
							// for any result.
							mAct.signOut();
							onSignOutSucceeded();
							break;
						case INAPP_PURCHASE:
							if (mHelper != null)
							{
								// The result comes back through onActivityResult, which hands it
								// to mHelper and from there to mPurchaseFinishedListener.
								mHelper.launchPurchaseFlow(mAct, ITEM_CODE[msg.arg1],RC_REQUEST,mPurchaseFinishedListener, "inapp");
							}
							break;
						case REWARD:
							// Uses the id stored by an earlier UUID request; the network call
							// itself runs on a separate thread.
							checkReward(UUID);
							break;
						case SAVEDGAME_SAVE:
						{
							// SAVEDGAME_SAVE must arrive through recv(int, String); the int
							// overload puts an Integer in obj and this cast throws.
							String writeData = (String)msg.obj;
							if (writeData != null)
							{
								mAct.saveGameData(writeData);
							}
						}
						break;

						case LEADERBOARD_VIEW:
							if (mAct.m_bConnected && mAct.isSignedIn())
							{
								mAct.onShowLeaderboardsRequested();
							}
							else
							{
								// Parks this request; onSignInSucceeded resends it once signed in,
								// while onSignInFailed or onSignOutSucceeded drop it.
								mAct.mSigninNextAction[0] = (byte) __recvType.ordinal();
								mAct.showWaitDialog();
								mAct.beginUserInitiatedSignIn();
							}
							break;
						case ACHIEVEMENTS_VIEW:
							if (mAct.m_bConnected && mAct.isSignedIn())
							{
								mAct.onShowAchievementsRequested();
							}
							else
							{
								mAct.mSigninNextAction[0] = (byte) __recvType.ordinal();
								mAct.showWaitDialog();
								mAct.beginUserInitiatedSignIn();
							}
							break;
						case LEADERBOARD_RECODE:
						{
							LEADER lb = LEADER.values()[msg.arg1];
							switch (lb)
							{
								case STAR:
									break;
								case MULTI:
									break;
								case CHALLENGE:
								{
								}
								break;
							}
						}
						break;
						case ACHIEVEMENTS_RECODE:
						{
							ACHIEVE ac = ACHIEVE.values()[msg.arg1];
							switch (ac)
							{
							case STAGE1:
								break;
							case STAGE10:
								break;
							case STAGE50:
								break;
							case STAGE100:
								break;
							case STAGE200:
								break;
							case STAGE300:
								break;
							case STAGE400:
								break;
							case STAGE500:
								break;
							case STAGE600:
								break;
							case MULTI1:
								break;
							case MULTI5:
								break;
							case MULTI10:
								break;
							case MULTI50:
								break;
							case MULTI100:
								break;
							case CHAL1:
								break;
							case CHAL25:
								break;
							case CHAL50:
								break;
							case CHAL500:
								break;
							case CHAL1000:
								break;
							case CHAL5000:
								break;
							}
						}
						break;
						case SHOWMIDAD:
							showmidAd();
							break;
						case HIDEMIDAD:
							hidemidAd();
							break;
						case SHOWAD:
							showAd();
							break;
						case HIDEAD:
							hideAd();
							break;
						case FULLAD :
							doFullAdOn();
							break;

						case FACEBOOK_LINK:
						{
							Intent facebookIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/examplegames"));
							mAct.startActivity(facebookIntent);
						}
						break;

						case YOUTUBE_LINK:
						{
							YoutubePage.openYoutubePage(mAct);
						}
						break;

						case SHARE_LINK:
						{
							try
							{
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, mAct.getString(R.string.app_name));
								// The message body links to the store listing built from this
								// app's package name.
								String sAux = "\n\nhttps://play.google.com/store/apps/details?id=" + mAct.getPackageName() +"\n";
								intent.putExtra(Intent.EXTRA_TEXT, sAux);
								mAct.startActivity(Intent.createChooser(intent, mAct.getString(R.string.share)));
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
							break;
						case TOAST:
						{
							// Cancelling the previous toast first makes a new message replace it
							// instead of queueing behind it.
							if (mAct.m_ToastMsg != null)
								mAct.m_ToastMsg.cancel();

							String strMsg = (String) msg.obj;
							Log.d(TAG, "handleMessage =" + strMsg);
							mAct.m_ToastMsg = Toast.makeText(mAct, strMsg, Toast.LENGTH_SHORT);
							mAct.m_ToastMsg.show();
						}
							break;
						case TOAST_QUICK :
						{
							if (mAct.m_ToastMsg != null)
								mAct.m_ToastMsg.cancel();
							String strToast	= (String) msg.obj;
							mAct.m_ToastMsg = Toast.makeText(mAct, strToast, Toast.LENGTH_SHORT);
							mAct.m_ToastMsg.show();

							// Cuts the toast off after 1000 ms, sooner than LENGTH_SHORT; the
							// delayed cancel hits whichever toast m_ToastMsg holds at that moment.
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run()
								{
									mAct.m_ToastMsg.cancel();
								}
							}, 1000);
						}
						break;
						case REVIEW:
						{
							 try
							 {
								String appId = (String) msg.obj;
							 	// Failures such as no app able to open the store are swallowed, so
							 	// the request simply does nothing.
							 	mAct.startActivity(callShop.shopProductGoogle(appId));
							 }
							 catch(Exception e)
							 {
							 }
						}
							break;
						case MOREGAMES:
						{
							try
							{
								mAct.startActivity(callShop.shopDeveloperSiteGoogle(mAct));
							}
							catch(Exception e)
							{
							}
						}
							break;

						case HELP:
						{
							 try
							 {
								 mAct.m_strLanguage	= Locale.getDefault().getLanguage();
								 String strUrl		= "https://help.example/hc/en-us";
								 // Only a Korean locale gets the Korean help page; every other
								 // language gets the English one.
								 if (mAct.m_strLanguage.equals("ko"))
								 	 strUrl	= "https://help.example/hc/ko";

								 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
								 mAct.startActivity(intent);
							 }
							 catch(Exception e)
							 {
							 }
						}
							break;

						case GAME_MULTIGAME:
						{
							// Unlike the view cases, the wait dialog is shown only once signed in,
							// right before startQuickGame.
							if (mAct.m_bConnected && mAct.isSignedIn())
							{
								mAct.showWaitDialog();
								mAct.startQuickGame();
							}
							else
							{
								mAct.mSigninNextAction[0] = (byte) __recvType.ordinal();
								mAct.beginUserInitiatedSignIn();
							}
						}
						break;
						case GAME_MAPINDEX:
						{
							// Packet layout: byte 0 is the PTPMESSAGE ordinal and bytes 1 to 4 the
							// big-endian map index; index 258 gives {1, 0, 0, 1, 2}.
							byte[] arrByte = new byte[5];
							arrByte[0] = (byte)(PTPMESSAGE.GAME_MAPINDEX.ordinal());
							System.arraycopy(IntToBytes(msg.arg1), 0, arrByte, 1, 4);
							broadcastMessage(arrByte);
							dismissWaitDialog();
							// Puts the worker into its ping phase; the game gets GAME_MATCHSTART
							// as nation|name|enemy nation|enemy name|map, e.g. kr|Me|jp|Rival|258.
							mThreadType = THREAD_GAME_START;
							String strStart	= mMyNation +"|"+ mMyDisplayName +"|"+ mEnemyNation +"|"+ mEnemyDisplayName +"|"+ msg.arg1;
							SendMessageString(SENDTYPE.GAME_MATCHSTART, strStart);
						}
						break;

						case GAME_CROSSDATA:
						{
							String strSubmitData	= (String) msg.obj;
							// The header char holds the PTPMESSAGE ordinal, so concatenation puts
							// byte 3 before the text; ordinals below 128 encode as one byte.
							char header = (char)(PTPMESSAGE.GAME_CROSSDATA.ordinal());
							byte[] arrByte = (header + strSubmitData).getBytes();
							broadcastMessage(arrByte);
						}
						break;

						case GAME_REMATCH:
						{
							char header = (char)(PTPMESSAGE.GAME_REMATCH.ordinal());
							// The packet is the header byte followed by a single space.
							byte[] arrByte = (header + " ").getBytes();
							broadcastMessage(arrByte);
							// Stops the worker; a later GAME_START_REMATCH starts a fresh one
							// through gameStart.
							mbThreadEnd = true;
						}
						break;

						case GAME_EXIT:
						{
							char header = (char)(PTPMESSAGE.GAME_EXIT.ordinal());
							byte[] arrByte = (header + " ").getBytes();
							broadcastMessage(arrByte);
							leaveRoom();
						}
						break;

						case GAME_START_REMATCH:
						{
							gameStart();
						}
						break;

						case SHOWDIALOG:
							showWaitDialog();
							break;
						case HIDEDIALOG:
							dismissWaitDialog();
							break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	public MyHandler mHandler = new MyHandler(this);



	/**
	 * Entry points for the game: each wraps its arguments in a Message and posts it to mHandler,
	 * so the work runs on the handler's thread, not the caller's. This overload boxes obj as an
	 * Integer, which suits requests that read arg1, such as INAPP_PURCHASE or GAME_MAPINDEX.
	 */
	public void recv(int what, int arg1, int arg2, int obj)
	{
		Message msg = Message.obtain(mAct.mHandler, what, arg1, arg2, Integer.valueOf(obj));
		mAct.mHandler.sendMessage(msg);
	}

	/**
	 * Carries text in obj with arg1 and arg2 at 0; the cases that cast obj to String (UUID, TOAST,
	 * TOAST_QUICK, REVIEW, SAVEDGAME_SAVE, GAME_CROSSDATA) need this overload.
	 */
	public void recv(int what, String string)
	{
		Message msg = Message.obtain(mAct.mHandler, what, string);
		mAct.mHandler.sendMessage(msg);
	}
	public void recv(int what, byte[] bytes)
	{
		Message msg = Message.obtain(mAct.mHandler, what, bytes);
		mAct.mHandler.sendMessage(msg);
	}

	public void Init()
	{
	}

	public static void doAlladOff()
	{
	}

	public static void doFullAdOn()
	{
	}

	public static void showAd()
	{
	}

	public static void hideAd()
	{
	}

	public static void showmidAd()
	{
	}

	public static void hidemidAd()
	{
	}


///////////////////////////////////////////////// Google Market 용

	// Marks the next game as a quick start when the invitation inbox returns OK.
	private void handleInvitationInboxResult(int resultCode, Intent intent) {

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		m_bQuickStartGame = true;
	}

	static final int RC_INVITATION_INBOX = 10001;

	/**
	 * Billing results go to mHelper first, and only codes it does not claim reach the base class;
	 * once onDestroy has nulled mHelper, every result is dropped, super included.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, intent))
		{
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * mbThreadEnd must be cleared before start or the worker loop exits at once; mThreadType is
	 * set after start, and the worker first reads it only after its 100 ms sleep. The first nation
	 * packet goes out here, then the game hears GAME_MATCHREADY.
	 */
	private void gameStart()
	{
		mbThreadEnd = false;
		workThread thread	= new workThread();
		thread.start();
		mThreadType			= THREAD_USERDATA_EXCHANGE;
		byte[] arrData			= ((char)PTPMESSAGE.GAME_ACCNATION.ordinal() + mMyNation).getBytes();
		broadcastMessage(arrData);
		SendMessage(SENDTYPE.GAME_MATCHREADY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		Log.d(TAG, "onCreated");

		super.onCreate(savedInstanceState);
		///////////////////////////////////

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The country code comes from the mobile network; an empty code is reported to the game
		// and stored as none.
		TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		strContry = tMgr.getNetworkCountryIso();

		// mAct must be set before billing setup, because chargeResult and the handler cases reach
		// the activity only through it.
		mAct	= this;

		InitIabHelper();

		if (strContry.length() == 0)
		{
			String strNone = "none";
			SendMessageString(SENDTYPE.NATION, strNone);
			mMyNation	= strNone;
		}
		else
		{
			SendMessageString(SENDTYPE.NATION, strContry);
			mMyNation	= strContry;
		}

		// Each language maps to a NATION ordinal sent as LANGUAGE, e.g. ja gives 2|2. Chinese
		// splits on the full locale, so only zh_CN reports ZH_CH and zh_HK reports ZH_TW. Java
		// reports Indonesian as in; unlisted languages fall back to EN.
		m_strLanguage	= Locale.getDefault().getLanguage();
		if (m_strLanguage.equals("ko"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.KO.ordinal());
		else if (m_strLanguage.equals("ja"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.JA.ordinal());
		else if (m_strLanguage.equals("zh"))
		{
			if (Locale.getDefault().toString().equals("zh_CN"))
				SendMessageInt(SENDTYPE.LANGUAGE, NATION.ZH_CH.ordinal());
			else
				SendMessageInt(SENDTYPE.LANGUAGE, NATION.ZH_TW.ordinal());
		}
		else if (m_strLanguage.equals("es"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.ES.ordinal());
		else if (m_strLanguage.equals("ru"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.RU.ordinal());
		else if (m_strLanguage.equals("pt"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.PT.ordinal());
		else if (m_strLanguage.equals("de"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.DE.ordinal());
		else if (m_strLanguage.equals("fr"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.FR.ordinal());
		else if (m_strLanguage.equals("it"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.IT.ordinal());
		else if (m_strLanguage.equals("th"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.TH.ordinal());
		else if (m_strLanguage.equals("in"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.IN.ordinal());
		else if (m_strLanguage.equals("vi"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.VI.ordinal());
		else if (m_strLanguage.equals("hi"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.HI.ordinal());
		else if (m_strLanguage.equals("tr"))
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.TR.ordinal());
		else
			SendMessageInt(SENDTYPE.LANGUAGE, NATION.EN.ordinal());


		moreManager = new MoreManager();

		moreManager.init(mAct, "AOS_PACKAGE", "png", 0);

		m_saveString 		= "";

		m_bConnected		= false;
	}
	@Override
	public void onStop()
	{
		// Leaving the foreground ends any match: the game hears GAME_SELFDISCONNECT, the peer gets
		// an exit packet, the worker stops, and the room and wait dialog are closed.
		SendMessage(SENDTYPE.GAME_SELFDISCONNECT);
		char header = (char)(PTPMESSAGE.GAME_EXIT.ordinal());
		byte[] arrByte = (header + " ").getBytes();
		broadcastMessage(arrByte);

		mbThreadEnd	= true;
		leaveRoom();
		dismissWaitDialog();
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		signInSilently();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// After the helper is disposed and nulled, onActivityResult ignores later results; the
		// receiver exists only if billing setup succeeded, hence the null check.
		if (mHelper != null)
		{
			try
			{
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);

		super.onDestroy();
		mbThreadEnd	= true;
	}

	public void onShowLeaderboardsRequested()
	{

	}

	public void onShowAchievementsRequested()
	{
	}

	/**
	 * Clears the parked request so a later sign-in does not replay it.
	 */
	public void onSignInFailed()
	{
		SendMessage(SENDTYPE.LOGOUT);
		m_bConnected	= false;
		mSigninNextAction[0] = 0;
		dismissWaitDialog();
	}

	public void onSignInSucceeded()
	{
		SendMessage(SENDTYPE.LOGIN);
		if (!m_bConnected)
			m_bConnected	= true;

		m_bConnected	= true;
		dismissWaitDialog();

		// Replays the parked request as a bare message whose arg1, arg2 and obj are 0 or null, so
		// only requests needing none of them can be parked.
		if (mSigninNextAction[0] != 0)
		{
			Message msg = Message.obtain(mAct.mHandler, mSigninNextAction[0]);
			mAct.mHandler.sendMessage(msg);
		}
		mSigninNextAction[0] = 0;

	}

	public void onSignOutSucceeded()
	{
		SendMessage(SENDTYPE.LOGOUT);
		m_bConnected	= false;
		dismissWaitDialog();
		mSigninNextAction[0] = 0;
	}

	private void saveGameData(String writedata)
	{
		// Stores the save string only while connected and signed in; otherwise the data is
		// dropped.
		if (!m_bConnected || !isSignedIn())
			return;

		m_saveString = writedata;
	}

	private void signInSilently()
	{
	}

	public void startSignInIntent()
	{
	}

	public void signOut()
	{

	}

	public void beginUserInitiatedSignIn()
	{
		startSignInIntent();
	}


	public boolean isSignedIn()
	{
		return false;
	}
/////////////////////////////////////////////////////////////////

	// In-App Billing helper.
	public static IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;

	public void InitIabHelper()
	{
		String base64EncodedPublicKey = GAMEID;
		mHelper = new IabHelper(this, base64EncodedPublicKey, "0");
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					return;
				}
				mBroadcastReceiver = new IabBroadcastReceiver(AppActivity.this);
				// RECEIVER_EXPORTED lets the store's broadcast reach this receiver, whose listener
				// is this activity through receivedBroadcast.
				registerReceiver(mBroadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION), RECEIVER_EXPORTED);

				try
				{
					List<String> strArray = new ArrayList<String>();
					for(int i=0;i<ITEM_CODE.length;i++)
					{
						strArray.add(ITEM_CODE[i]);
					}
					// This first query asks for details of every ITEM_CODE so the listener can
					// build the price list; if another async operation is running, the call throws
					// and the query is skipped.
					mHelper.queryInventoryAsync(true, strArray, null, mGotInventoryListener);
				}
				catch (IabHelper.IabAsyncInProgressException e)
				{
				}

			}
		});
	}

	/**
	 * Consumes at most one owned item per call, the first in ITEM_CODE order, because the loop
	 * breaks after the first consumeAsync that starts. A purchase whose consume never finished is
	 * consumed and credited on a later query.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// handle error
				return;
			}
			String str = "";

			for (int i = 0; i < ITEM_CODE.length; i++) {
				if (inventory.hasPurchase(ITEM_CODE[i])) {
					// consume the first owned item that is still unconsumed
					try {
						mHelper.consumeAsync(inventory.getPurchase(ITEM_CODE[i]),
								mConsumeFinishedListener);
						break;
					} catch (IabHelper.IabAsyncInProgressException e) {
					}
				}
			}
			try {

				// Prices join in ITEM_CODE order as p0|p1|p2|p3|p4|p5; any exception while reading
				// them drops the whole INAPPLIST message.
				for (int i = 0; i < ITEM_CODE.length; i++) {
					if (i == 0)
						str = inventory.getSkuDetails(ITEM_CODE[i]).getPrice();
					else
						str = str + "|" + inventory.getSkuDetails(ITEM_CODE[i]).getPrice();
				}
				Log.d(TAG, "PriceList = " + str);
				SendMessageString(SENDTYPE.INAPPLIST, str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	static final int RC_REQUEST = 10003;
	// 구매 완료 처리
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Only SKUs from ITEM_CODE are consumed, and the game is not told here; crediting waits
		// for the consume to succeed.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// error
				return;
			}

			for (int i = 0; i < ITEM_CODE.length; i++) {
				if (purchase.getSku().equals(ITEM_CODE[i])) {

					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
					}
					break;
				}
			}
		}
	};

	// 소비 처리
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		// A successful consume maps the SKU back to its index, e.g. busparkingking_gold_10000
		// gives 2 and the game gets 9|2; a failed consume reports nothing.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
				for (int i = 0; i < ITEM_CODE.length; i++) {
					if (purchase.getSku().equals(ITEM_CODE[i])) {
						chargeResult(i);
						return;
					}
				}
			}
		}
	};

	private static void chargeResult(final int nOrderID) {
		mAct.SendMessageInt(SENDTYPE.INAPP_PURCHASE, nOrderID);
	}

////////////////////////////////////////////////////////////////////////


	public void leaveRoom()
	{


	}
	public void setSeeInvitations() {

	}

	public void setInvitePlayers() {

	}


	public void startQuickGame() {

	}



	public enum PTPMESSAGE
	{
		GAME_ACCNATION,
		GAME_MAPINDEX,
		GAME_START,
		GAME_CROSSDATA,
		GAME_REMATCH,
		GAME_EXIT,
		PING,
	}

	public enum SENDTYPE
	{
		APPNAME,
		APPVERSION,
		LANGUAGE,
		NATION,
		INAPPLIST,
		LOGIN,
		LOGOUT,
		ADS_READY,
		ADS_REWARD,		//사용 하지 않음.
		INAPP_PURCHASE,
		SAVEDGAME_LOAD,
		REWARD,
		GAME_MATCHROOMCREATE,
		GAME_MATCHREADY,
		GAME_MAPINDEX,
		GAME_MATCHSTART,
		GAME_CROSSDATA,
			GAME_REMATCH,
			GAME_SELFDISCONNECT,
			GAME_ENEMYDISCONNECT,

	}

	private void handleSelectPlayersResult(int response, Intent data) {

	}

	static final int RC_SELECT_PLAYERS = 10000;

	static final int RC_WAITING_ROOM = 10002;

	private void handleException(Exception e, String details) {
	}

	public enum NATION
	{
		KO,
		EN,
		JA,
		ZH_CH,
		ZH_TW,
		DE,
		IT,
		ES,
		FR,
		IN,
		PT,
		VI,
		TR,
		TH,
		RU,
		HI,
	}

	public enum RECVTYPE
	{
		UUID,
		APPNAME,
		APPVERSION,
		LOGIN,
		LOGOUT,
		INAPP_PURCHASE,
		REWARD,
		LEADERBOARD_VIEW,
		ACHIEVEMENTS_VIEW,
		LEADERBOARD_RECODE,
		ACHIEVEMENTS_RECODE,
		SAVEDGAME_SAVE,
		SHOWMIDAD,
		HIDEMIDAD,
		SHOWAD,
		HIDEAD,

		FULLAD,
		REWARDAD,

		FACEBOOK_LINK,
		YOUTUBE_LINK,
		SHARE_LINK,
		TOAST,
		TOAST_QUICK,
		REVIEW,
		MOREGAMES,
		HELP,
		GAME_MULTIGAME,
		GAME_MAPINDEX,
		GAME_CROSSDATA,
		GAME_REMATCH,
		GAME_EXIT,
		GAME_START_REMATCH,
		SHOWDIALOG,
		HIDEDIALOG,
	}

	public enum ACHIEVE
	{
		STAGE1,
		STAGE10,
		STAGE50,
		STAGE100,
		STAGE200,
		STAGE300,
		STAGE400,
		STAGE500,
		STAGE600,
		MULTI1,
		MULTI5,
		MULTI10,
		MULTI50,
		MULTI100,
		CHAL1,
		CHAL25,
		CHAL50,
		CHAL500,
		CHAL1000,
		CHAL5000,
	}

	public enum LEADER
	{
		STAR,
		MULTI,
		CHALLENGE,
	}

	/**
	 * Reads four bytes as a big-endian int, the inverse of IntToBytes: {0, 0, 1, 2} gives 258,
	 * with each byte masked by 0xFF so sign extension cannot spill into higher bits.
	 */
	public static int ByteToInt(byte[] b)
	{
		return ((b[0] & 0xFF) << 24) +
				((b[1] & 0xFF) << 16) +
				((b[2] & 0xFF) << 8) +
				((b[3] & 0xFF) << 0);
	}

	/**
	 * Splits i into four big-endian bytes, the compound |= narrowing each int to a byte; 258 gives
	 * {0, 0, 1, 2} and -1 gives four 0xFF bytes.
	 */
	public static byte[] IntToBytes(int i)
	{
		byte[] result = new byte[4];
		result[0] |= i >> 24;
		result[1] |= (0xff0000 & i) >> 16;
		result[2] |= (0xff00 & i) >> 8;
		result[3] |= (0xff & i);

		return result;
	}

	/**
	 * Runs on a new thread so the handler's thread never blocks on the network. It posts idx and
	 * gameid as a URL-encoded form, reads one line and parses it as a count, e.g. a reply of 3
	 * sends 11|3 as REWARD. Timeouts of 5 s, an unparsable reply or any other error end silently
	 * with nothing sent.
	 */
	public void checkReward(final String uuid) {
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection connection	= null;

				try
				{
					String postData = "idx=" + URLEncoder.encode(uuid, "UTF-8");
					postData = postData + "&gameid=" + URLEncoder.encode(mAct.GAMEID, "UTF-8");

					URL url = new URL("https://reward.example:33364/GameData/GameReward.aspx");

					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setDefaultUseCaches(false);

					DataOutputStream os = new DataOutputStream(connection.getOutputStream());

					os.write(postData.getBytes("UTF-8"));
					os.flush();

					InputStream is = connection.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String responseLine = br.readLine();

					os.close();
					br.close();

					int count = Integer.parseInt(responseLine);

					SendMessageInt(SENDTYPE.REWARD, count);
				}
				catch (Exception e)
				{
					// a failed reward check is ignored
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
			}
		});

		t.start();
	}

	public final String CHARGE_GAME	= "1";
	public final String FREE_GAME		= "0";
	private String mCurrentSaveName	= "snapshotTemp";
	public String m_saveString		= null;

	boolean mbSendConfirm	= false;
	boolean mbRecvConfirm	= false;

	String mRoomId					= null;
	String mMyId						= null;
	String mMyPlayerId			= null;
	String mEnemyDisplayName			= null;
	String mEnemyNation				= null;
	int mEnemyCarIndex				= -1;
	String mMyDisplayName			= null;
	String mMyNation					= null;
	int mMyCarIndex					= -1;
	public byte[] mJniMsg					= new byte[MESSAGE_LEN];
	static final int INTMESSAGE_LEN			= 14;
	static final int MESSAGE_LEN			= 13;
	static ProgressDialog waitDialog;

	public boolean mbUpdateWin				= false;
	public String strContry					= null;
	public int mPingTimer					= 0;

	/**
	 * Polls every 100 ms until mbThreadEnd is set. During data exchange it resends this player's
	 * nation until mEnemyNation is known, then moves to ready and, on the first connector, asks
	 * the game for a map index. While ready it keeps resending the nation, and in a game it pings
	 * every MAX_PING ticks, about 5 s. Other states or an exception end the loop, and the state
	 * returns to THREAD_NONE.
	 */
	class workThread extends Thread
	{
		final int MAX_WAIT = 200;
		final int MAX_PING = 50;
		int nCnt = 0;
		workThread()
		{

		}

		public void run()
		{
			while(!mbThreadEnd)
			{
				try
				{
					Thread.sleep(100);
					if (mThreadType == THREAD_USERDATA_EXCHANGE)
					{
						//상대의 국가와 이름, 닉네임을 구한다.
						byte[] arrData = ((char)PTPMESSAGE.GAME_ACCNATION.ordinal() + mMyNation).getBytes();
						broadcastMessage(arrData);
						if (mEnemyNation != null)
						{
							mThreadType = THREAD_GAME_READY;
							if (isFirstConnector())
							{
								SendMessage(SENDTYPE.GAME_MAPINDEX);
							}
							continue;
						}
					}
					else if (mThreadType == THREAD_GAME_READY)
					{
						byte[] arrData = ((char)PTPMESSAGE.GAME_ACCNATION.ordinal() + mMyNation).getBytes();
						broadcastMessage(arrData);

					}
					else if (mThreadType == THREAD_GAME_START)
					{
						nCnt++;
						if (nCnt < MAX_PING)
							continue;
						nCnt = 0;

						// mPingTimer counts ping intervals; when it passes 5, about 30 s after it
						// was last zeroed, the worker stops, the game hears GAME_ENEMYDISCONNECT
						// and the room is left.
						mAct.mPingTimer++;
						if (mAct.mPingTimer > 5)
						{
							mAct.mPingTimer = 0;
							mbThreadEnd = true;
							SendMessage(SENDTYPE.GAME_ENEMYDISCONNECT);
							leaveRoom();
							continue;
						}

						broadcastPing();
					}
					else
					{
						mAct.mThreadType = THREAD_NONE;
						mbThreadEnd	= true;
					}
				}
				catch (Exception ex)
				{
					mAct.mThreadType = THREAD_NONE;
					mbThreadEnd	= true;
				}
			}

			mAct.mThreadType = THREAD_NONE;
		}
	}

	private boolean isFirstConnector()
	{
		return false;
	}

	/**
	 * A ping packet is the PING ordinal 6 followed by a space.
	 */
	void broadcastPing() {
		byte[] arrData = ((char) PTPMESSAGE.PING.ordinal() + " ").getBytes();
		broadcastMessage(arrData);
	}

	/**
	 * States for mThreadType; THREAD_GAME_END has no branch in workThread, so it ends the loop
	 * just like THREAD_NONE.
	 */
	final public int THREAD_NONE				= 0;
	final public int THREAD_USERDATA_EXCHANGE	= 1;
	final public int THREAD_GAME_READY			= 2;
	final public int THREAD_GAME_START			= 3;
	final public int THREAD_GAME_END			= 4;

	/**
	 * Volatile because the handler writes it while workThread reads and writes it.
	 */
	public volatile int mThreadType	= THREAD_NONE;

	/**
	 * Re-queries inventory on a store broadcast, so items bought outside the purchase flow are
	 * consumed and credited by mGotInventoryListener.
	 */
	@Override
	public void receivedBroadcast() {
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}
	}

	void broadcastMessage(byte[] data) {

	}

	void acceptInviteToRoom(String invId) {

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);

	}

	/**
	 * The static waitDialog allows one dialog at a time, and runOnUiThread builds it on the main
	 * thread whichever thread calls.
	 */
	private void showWaitDialog()
	{
		if(waitDialog!=null) return;
		mAct.runOnUiThread(new Runnable()
		{
			public void run()
			{
				waitDialog = ProgressDialog.show(mAct, "", "PleaseWait", true);
			}
		});
	}

	/**
	 * Dismisses and clears the field on the UI thread, so a later showWaitDialog can open a new
	 * dialog.
	 */
	public void dismissWaitDialog()
	{
		if(waitDialog==null) return;
		mAct.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(waitDialog!=null && waitDialog.isShowing()) waitDialog.dismiss();
				waitDialog = null;
			}
		});
	}

}
