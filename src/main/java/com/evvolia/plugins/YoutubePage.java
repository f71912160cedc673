/*
 * Opens a fixed YouTube page in whichever app handles a VIEW intent for its link.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YoutubePage {

	/**
	 * Opens the maker's YouTube page.
	 */
	public static void openYoutubePage(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplegames")));
	}
}
