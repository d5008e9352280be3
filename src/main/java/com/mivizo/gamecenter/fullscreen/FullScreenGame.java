/*
 * Holds one promoted game's store package, image address, display index, two counters and a
 * last-change time, and derives a store URI and two expiry checks from them. lastModified starts
 * at -1 here, which turns the time check off.
 */
package com.mivizo.gamecenter.fullscreen;

import android.util.Log;

public class FullScreenGame {

	/**
	 * getMarketURI appends packageName to this prefix unchanged.
	 */
	private static final String PRIFIX = "market://details?id=";
	public String packageName;
	public String imageURI;
	public int gameIndex;
	public int timesCounter;
	public int entireTimes;
	public long lastModified;

	public FullScreenGame() {
	}

	public FullScreenGame(String packageName, String imageURI, int gameIndex) {
		this.packageName = packageName;
		this.imageURI = imageURI;
		this.gameIndex = gameIndex;
		this.lastModified = -1;
	}

	public String getMarketURI() {
		Log.d("pappu_MArketURL","pappu_MArketURL");
		return PRIFIX + this.packageName;
	}

	/**
	 * A non-positive entireTimes disables the limit, so this returns false. Otherwise it is true
	 * once timesCounter strictly exceeds it; with entireTimes 3, a counter of 3 is still false and
	 * 4 is true.
	 */
	public boolean isEntiredAccrodingToTimes() {
		if (entireTimes <= 0)
			return false;

		return timesCounter > entireTimes;
	}
	
	public boolean isEntiredAccrodingToLastModified(){
		if(lastModified < 0){
			return false;
		}
		
		// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; the check is strictly older than that.
		return System.currentTimeMillis() - lastModified > 24 * 60 * 60 * 1000;
	}

}
