package com.evvolia.moregames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class callShop {

	/**
	 * The store's page of the app appId, for a review.
	 */
	public static Intent shopProductGoogle(String appId)
	{
		// appId goes into the query unescaped, so it must be a plain package name such as
		// com.example.game.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
	}

	/**
	 * The maker's developer page on the store, with its other games.
	 */
	public static Intent shopDeveloperSiteGoogle(Context context)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=examplegames"));
	}
}
