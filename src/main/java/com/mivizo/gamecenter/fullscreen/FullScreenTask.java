/*
 * Loads the promoted game in the background. The strategy supplies a game, its image address is
 * adjusted for landscape, and the image comes from ImageCache or the network and is decoded into
 * two separate Resources bitmaps. On the UI thread, onPostExecute builds both overlay layouts and
 * notifies the result listener, or deletes the saved game when nothing was loaded. Cancelling
 * clears the shared layout and recycles both bitmaps.
 */
package com.mivizo.gamecenter.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.junerking.utils.LogUtils;
import com.mivizo.gamecenter.Platform;
import com.mivizo.gamecenter.cache.ImageCache;
import com.mivizo.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;
import com.mivizo.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;

public class FullScreenTask extends AsyncTask<NameValuePair, Integer, FullScreenGame> {
	
	private boolean hasCancelled = false;
	private Activity activity = null;
	private GetFSGameStrategy strategy;

    /**
     * The activity is captured at construction; if it is null, doInBackground returns null without
     * doing any work.
     */
    public FullScreenTask(){
    	activity = Platform.getActivity();
    	strategy = new LoadNetworkElsePreference(activity);
    }
	
	@Override
	protected FullScreenGame doInBackground(NameValuePair... params) {
		if(activity == null){
			return null;
		}
		
		try {
			Log.i("FullScreen", "get full screen game");
			FullScreenGame game = strategy.getFSGame();
		    if (game == null)
		    	return null;
		    
		    Log.i("FullScreen", "get full screen image " + game.imageURI);
		    checkOrientation(game);
		    ImageCache cache = ImageCache.getInstance(activity);
		    // Cached image bytes are reused; otherwise they are downloaded and stored. The bytes
		    // are decoded twice so each layout gets its own Bitmap object.
		    if(cache.isExist(game.imageURI)){
		    	Resources.fullScreenImage = cache.get(game.imageURI);
		    	Resources.fullScreenImage_small = cache.get(game.imageURI);
		    }else{
		    	 Log.d("imageURI",""+game.imageURI);
		    	byte[] imgData = DHttpClient.downloadImage(game.imageURI);
		    	if(imgData != null){
		    		cache.put(game.imageURI, imgData);
		    		Resources.fullScreenImage = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		    		Resources.fullScreenImage_small = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		    	}
		    }
		    
			// Only the large bitmap is checked before the game is accepted.
			if(Resources.fullScreenImage == null){
				Log.w("FullScreen", "image can not be ready");
				return null;
			}
			
			return game;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(FullScreenGame result) {
		int resultCode = 0;
		String resultMsg = "";
		if (hasCancelled){
			resultCode = -1;
			resultMsg = "FullScreenTask has cancelled!";
			LogUtils.out("FullScreenTask has cancelled!");
		}else { 
			// On failure, the saved game is deleted and the method returns before the listener
			// call, so the listener hears nothing.
			if (result == null) {
				strategy.deleteCache();
				LogUtils.out("none display!cache will be deleted");
				return;
			}
			
			LogUtils.out("FullScreenReady");
			Resources.fullScreen = new FullScreenLayout(activity, result, Resources.fullScreenImage);
			Resources.fullScreen_small = new FullScreenLayoutSmall(activity, result, Resources.fullScreenImage_small);
			resultCode = 0;
			resultMsg = "FullScreenReady";
		}
		
		//通知获取全插网结果
		if(Resources.getFullScreenResultListener != null)
			Resources.getFullScreenResultListener.onFullScreenResultRecived(resultMsg, resultCode);
	}

	@Override
	protected void onCancelled() {
		// The shared layout is cleared and both bitmaps are recycled only if they are not already
		// recycled.
		Resources.fullScreen = null;
		if(Resources.fullScreenImage != null && !Resources.fullScreenImage.isRecycled())
			Resources.fullScreenImage.recycle();
		Resources.fullScreenImage = null;
		if(Resources.fullScreenImage_small != null && !Resources.fullScreenImage_small.isRecycled())
			Resources.fullScreenImage_small.recycle();
		Resources.fullScreenImage_small = null;
		super.onCancelled();
	}
	
	private void checkOrientation(FullScreenGame game){
		// Only in landscape: "x/banner.jpg" becomes "x/banner_l.jpg", a ".png" name gets "_l.png",
		// and any other ending is left as is.
		if(Configuration.ORIENTATION_LANDSCAPE == Platform.getOrientation()){
			String _imgURI = game.imageURI;
    		if(_imgURI.endsWith(".jpg")){
    			_imgURI = _imgURI.substring(0, _imgURI.length() - 4) + "_l.jpg";
    		}
    		if(_imgURI.endsWith(".png")){
    			_imgURI = _imgURI.substring(0, _imgURI.length() - 4) + "_l.png";
    		} 
    		game.imageURI = _imgURI;
		}
	}

	public void cancelTask() {
		// The flag is set even if the task has already finished; cancel(false) lets a running
		// doInBackground finish without interruption.
		hasCancelled = true;
		if(this.getStatus() != FullScreenTask.Status.FINISHED)
			this.cancel(false);
	}

}
