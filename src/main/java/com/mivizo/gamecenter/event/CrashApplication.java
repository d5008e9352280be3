/*
 * Installs the CrashHandler singleton's custom crash handling with the application context when
 * the app process starts.
 */
package com.mivizo.gamecenter.event;

import android.app.Application;

public class CrashApplication extends Application {
	//application class
	@Override
	public void onCreate(){
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
		
	}
}
