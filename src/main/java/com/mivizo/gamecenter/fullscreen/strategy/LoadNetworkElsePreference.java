package com.mivizo.gamecenter.fullscreen.strategy;

import android.app.Activity;

import com.mivizo.gamecenter.fullscreen.FullScreenGame;
import com.mivizo.gamecenter.fullscreen.GetFSGameStrategy;

/**
 * The game from the feature server, saved for later; without the server, the saved game until it
 * has been shown too often or is a day old.
 */
public class LoadNetworkElsePreference extends GetFSGameStrategy {

	public LoadNetworkElsePreference(Activity mainActivity) {
		super(mainActivity);
	}

	@Override
	public FullScreenGame getFSGame() {
		String json = getGameJsonStringFromNet();
		if ("you have installed all fs games.".equals(json))
			return null;
		if (json != null) {
			FullScreenGame game = parseJsonStringToFSGame(json);
			if (game != null)
				saveFSGameToPreference(game);
			return game;
		}
		FullScreenGame game = parseJsonStringToFSGame(getGameJsonStringFromPreference());
		if (game == null)
			return null;
		game.timesCounter++;
		if (game.isEntiredAccrodingToTimes() || game.isEntiredAccrodingToLastModified()) {
			deleteCache();
			return null;
		}
		saveFSGameToPreference(game);
		return game;
	}
}
