/*
 * Plain mutable holder for one package's name, activity, icon, version, storage paths, type and
 * URL; every field is public and starts empty or zero.
 */
package com.telvavo.update;

import android.graphics.Bitmap;

public class PackageInformationEn {
	public String mAppName = null;

	public String mPackageName = null;

	public String mActivityName = null;

	public String mIconName = null;

	public Bitmap mIcon = null;

	public int mVersionCode = 0;

	public String mVersionName = null;

	public String mSdPath = null;

	public String mDownloadPath = null;

	public int mType = 0; // 0 app, 1 game , 2 msapp

	public String mUrl = null;
}
