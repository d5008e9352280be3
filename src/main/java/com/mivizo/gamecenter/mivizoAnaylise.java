/*
 * Static helpers that report analytics events and read device facts. Events here only print one
 * line through LogUtils. The methods that need an activity read Platform.getActivity and return
 * null, or an empty string for the package list, when there is none.
 */
package com.mivizo.gamecenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.junerking.utils.LogUtils;

import java.util.Locale;

/**
 * Analytics events and the device facts the feature server is told.
 */
public class mivizoAnaylise {

	/** 0: games, 1: apps. */
	public static int gAppType = 0;

	public static void logEvent(int type, String category, String action, String label, boolean immediate) {
		LogUtils.out("event " + type + " " + category + " " + action + " " + label);
	}

	public static String getPackageName() {
		Activity act = Platform.getActivity();
		return act == null ? null : act.getPackageName();
	}

	public static String getDeviceId_static() {
		Activity act = Platform.getActivity();
		return act == null ? null
				: Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage_static() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocale_static() {
		return Locale.getDefault().toString();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The installed packages that share this app's publisher prefix, joined with commas. */
	public static String getAllInstalledDMPkgName() {
		Activity act = Platform.getActivity();
		if (act == null)
			return "";
		String own = act.getPackageName();
		// Keeps everything up to and including the last dot: for a package a.b.c the prefix is
		// "a.b.", so a.b.x matches, and so does the app's own package.
		String prefix = own.substring(0, own.lastIndexOf('.') + 1);
		StringBuilder sb = new StringBuilder();
		for (PackageInfo info : act.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(prefix))
				sb.append(sb.length() > 0 ? "," : "").append(info.packageName);
		}
		return sb.toString();
	}
}
