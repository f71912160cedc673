package com.evvolia.util;

import android.app.Activity;

public class MoreManager {

	public Activity mActivity		= null;
	public String mPlatform			= null;
	public String mImageType		= null;
	public int mIndex				= 0;

	/**
	 * Keeps what the more-games list is for: the activity, the platform's list name, the image
	 * type and the first index.
	 */
	public void init(Activity activity, String platform, String imageType, int index)
	{
		// Overwrites all four fields; before init the activity and the strings are null and the
		// index is 0.
		mActivity	= activity;
		mPlatform	= platform;
		mImageType	= imageType;
		mIndex		= index;
	}
}
