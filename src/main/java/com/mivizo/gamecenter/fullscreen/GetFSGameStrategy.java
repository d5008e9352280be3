/*
 * Gives subclasses the building blocks for choosing a promoted game: a network request, the copy
 * saved in preferences, JSON parsing, saving and deleting. The network helper posts device and
 * click data and unwraps the server's envelope; the parser turns game JSON, from either source,
 * into a FullScreenGame. Saving writes the same keys the parser reads, so a saved game
 * round-trips.
 */
package com.mivizo.gamecenter.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.mivizo.gamecenter.cache.PreferencesCache;
import com.mivizo.gamecenter.mivizoAnaylise;
import com.mivizo.gamecenter.net.DHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetFSGameStrategy {
	
	protected static final String GET_FULLSCREEN_HOST = "https://fullscreen.example/feature_server/fullScreen/get.php";

	protected Activity mainActivity;
	
	public GetFSGameStrategy(Activity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	/**
	 * FullScreenTask calls this on a background thread; a null result means there is nothing to
	 * show and leads to deleteCache.
	 */
	public abstract FullScreenGame getFSGame();
	
	/**
	 * "package" and "image" are required; if either is missing, a JSONException makes the result
	 * null. index defaults to 0, times to 1 and entiretimes to 0, which turns the count limit off.
	 */
	protected FullScreenGame parseJsonStringToFSGame(String jsonStr){
		FullScreenGame game = null;
		if(jsonStr != null){
			Log.i("getFullScreenGame", jsonStr);
			try {
				JSONObject gameJson = new JSONObject(jsonStr);
				game = new FullScreenGame();
				
				game.packageName = gameJson.getString(Key.PACKAGE);
				game.imageURI = gameJson.getString(Key.IMAGEURI);
				game.gameIndex = gameJson.has(Key.INDEX)?gameJson.getInt(Key.INDEX):0;
				game.timesCounter = gameJson.has(Key.TIMES)?gameJson.getInt(Key.TIMES):1;
				game.entireTimes = gameJson.has(Key.ENTIRE_TIMES)?gameJson.getInt(Key.ENTIRE_TIMES):0;
				// Without a stored value, the one-day age check in FullScreenGame starts counting
				// from the moment of parsing.
				game.lastModified = gameJson.has(Key.LAST_MODIFIED)?gameJson.getLong(Key.LAST_MODIFIED):System.currentTimeMillis();
			
				
			} catch (JSONException e) {
				Log.e("getFullScreenGame", e.getMessage());
				e.printStackTrace();
				game = null;
			}
		}
		
		return game;
	}
	
	protected String getGameJsonStringFromNet(){
		PreferencesCache cache = PreferencesCache.getInstance(mainActivity);
		boolean hasClicked = false;
		// The flag is written by FullScreenLayoutSmall when the download area is tapped; it stays
		// false when the key is absent.
		if (cache.isExist("hasclicked")) {
			hasClicked = cache.getBoolean("hasclicked");
		}
		
		// Six form fields are posted; a null reply from DHttpClient.post is returned as null.
		String fullScreenJsonStr = DHttpClient.post(GET_FULLSCREEN_HOST
				, new BasicNameValuePair("clicked", hasClicked? "1":"0")
				, new BasicNameValuePair("deviceId", mivizoAnaylise.getDeviceId_static())
				, new BasicNameValuePair("language", mivizoAnaylise.getLanguage_static())
				, new BasicNameValuePair("locale", mivizoAnaylise.getLocale_static())
				, new BasicNameValuePair("sysversion", mivizoAnaylise.getAndroidVersion())
				, new BasicNameValuePair("installedGames", mivizoAnaylise.getAllInstalledDMPkgName()));
		Log.i("FullScreen", "game json str: " + fullScreenJsonStr);
		if(fullScreenJsonStr == null){
			return null;
		}
		try {
			JSONObject root = new JSONObject(fullScreenJsonStr);
			int retCode = root.getInt("retcode");
			String message = root.getString("message");
			// A negative retcode is logged and treated as no game.
			if (retCode < 0) {
				Log.e("FullScreen", message); 
				return null;
			}
			// This message string is returned as it is. It is not a JSON object, so
			// parseJsonStringToFSGame turns it into null.
			if(message.equals("you have installed all fs games.")){
				return message;
			}
			// A missing "game" object, or a missing retcode or message, throws JSONException and
			// ends in null.
			JSONObject gameJson = root.getJSONObject("game");
			return gameJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected String getGameJsonStringFromPreference(){
		PreferencesCache cache = PreferencesCache.getInstance(mainActivity);
		String json = null;
		if(cache.isExist(Key.CACHE_ID)){
			json = cache.getString(Key.CACHE_ID);
			Log.i("getFullScreenGame", "from SharedPreferences");
		}
		
		return json;
	}
	
	protected void saveFSGameToPreference(FullScreenGame game){
		String json = null;
		JSONObject gameJson = new JSONObject();
		try {
			gameJson.put(Key.PACKAGE, game.packageName);
			gameJson.put(Key.IMAGEURI, game.imageURI);
			gameJson.put(Key.INDEX, game.gameIndex);
			gameJson.put(Key.ENTIRE_TIMES, game.entireTimes);
			gameJson.put(Key.TIMES, game.timesCounter);
			gameJson.put(Key.LAST_MODIFIED, game.lastModified);
			json = gameJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Platform", "JSONException when saving full screen game:" + e.getMessage());
		}
		// Preferences are written only when serialization succeeded, so a failure leaves the
		// earlier saved game in place.
		if(json != null){
			PreferencesCache.getInstance(this.mainActivity)
			.putString(Key.CACHE_ID, json);
		}
	}
	
	public void deleteCache(){
		PreferencesCache.getInstance(mainActivity)
		.delete(Key.CACHE_ID);
	}
	
	protected static class Key{
		public static final String CACHE_ID = "fullscreen";
		public static final String PACKAGE = "package";
		public static final String IMAGEURI = "image";
		public static final String INDEX = "index";
		public static final String TIMES = "times";
		public static final String ENTIRE_TIMES = "entiretimes";
		public static final String LAST_MODIFIED = "lastmodified";
		
	}

}
