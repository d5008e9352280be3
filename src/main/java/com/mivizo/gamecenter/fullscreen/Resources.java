package com.mivizo.gamecenter.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

public class Resources {
	public static View featureView = null;
	public static int admobViewR = 0;
	public static int featureViewR = 0;
	public static Bitmap fullScreenImage = null;
	public static Bitmap fullScreenImage_small = null;
	public static FullScreenLayout fullScreen = null;
	public static FullScreenLayoutSmall fullScreen_small = null;
	public static FullScreenClickListener fullScreenClisckListener = null;
	public static GetServerTimeListener getTimeListener = null;
	public static FullScreenCloseListener fullScreenCloseListener = null;
	public static FullScreenTaskBeginListener fullScreenTaskBeginListener = null;
	public static GetFullScreenResultListener getFullScreenResultListener = null;

	/**
	 * This is used to get info when full screen game task begin working.
	 */
	public interface FullScreenTaskBeginListener {

		public void onFullScreenTaskBegined();

	}

	/**
	 * This is used to get info when fullscreen closed.
	 */
	public interface FullScreenCloseListener {

		public void onFullSCreenClosed();
	}

	/**
	 * This is used to get info when fullscreen clicked.
	 */
	public interface FullScreenClickListener {

		public void onFullScreenClicked();
	}

	/**
	 * This is used to get info when getting server time.
	 */
	public interface GetServerTimeListener {

		public void onServerTimeRecived(long time);
	}
	
	public interface GetFullScreenResultListener{
		
		public void onFullScreenResultRecived(String msg, int resultCode);
	}
}
