/*
 * Static player profile holding the name, whether it was chosen, and the best score per level,
 * stored as strings in PreferencesStore. load must run first: it reads the stored values and
 * creates topScores, which getTopScore, saveTopScore and save use. saveTopScore changes only
 * memory, save writes the name and scores, and setPlayerName writes at once.
 */
package app.screens;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import com.taltavik.gamemanager.GameManager;

public abstract class PlayerProfile {
	public static boolean initialized;                                         // =false here.
	public static String playerName = "Player";
	public static PropertyMap topScores;
	public static boolean playerNameSet;                                       // =false here.

	public static void markUninitialized() {
		initialized = false;
	}

	public static String getPlayerName() {
		return playerName;
	}

	/**
	 * Levels with no stored score give 0.
	 */
	public static int getTopScore(int staticLevel) {
		if (topScores.get(staticLevel) != null)
			return (Integer) topScores.get(staticLevel);
		else
			return 0;
	}

	public static void load() {
		// default name is "Player_" followed by the id from its fourth character on
		playerName = PreferencesStore.getString("playerName", "Player_" + GameManager.uuid.substring(3));
		// Anything other than true, ignoring case, parses as false.
		playerNameSet = Boolean.parseBoolean(PreferencesStore.getString("isPlayerNameSet", "false"));

		topScores = new PropertyMap();


		PreferencesStore.getString("levelTopScores", "");
		// Scores are read back from the form {1=500, 2=730}. Braces are stripped, entries are
		// split on commas and each entry on =, giving level 1 at 500 and level 2 at 730. The
		// default --- marks that nothing is stored.
		String topScoresString = PreferencesStore.getString("levelTopScores", "---").replace("{", "").replace("}", "");
		String[] topScoreArray = topScoresString.split(",");
		// if topScores is set before, add them to the game


		if (!topScoresString.equals("---")) {
			for (int i = 0; i < topScoreArray.length; i++) {
				// A malformed entry is printed and skipped, and the other entries still load.
				try {
					String levelTopScores[] = topScoreArray[i].split("=");
					int staticLevel = Integer.parseInt(levelTopScores[0].trim());
					int score = Integer.parseInt(levelTopScores[1].trim());
					topScores.put(staticLevel, score);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		initialized = true;
	}

	public static boolean isPlayerNameSet() {
		return playerNameSet;
	}

	/**
	 * Keeps the higher score; an equal or lower score leaves the record unchanged. Nothing is
	 * stored until save runs.
	 */
	public static void saveTopScore(int staticLevel, int score) {
		if (topScores.get(staticLevel) != null) {                        // if top score exists for current static level


			if (score > (Integer) topScores.get(staticLevel)) {            // and its less than current score, change top score

				topScores.put(staticLevel, score);
			}
		} else {
			topScores.put(staticLevel, score);
		}
	}

	public static void save() {
		PreferencesStore.putString("playerName", "" + playerName);

		// An empty score map writes nothing, so any scores already stored stay in place.
		if (topScores.size() > 0) {
			PreferencesStore.putString("levelTopScores", "" + topScores.toString());
		}
	}

	/**
	 * Unlike save, this writes both the name and the set flag to preferences at once.
	 */
	public static void setPlayerName(String newName) {
		playerName = newName;

		playerNameSet = true;
		PreferencesStore.putString("isPlayerNameSet", "true");

		PreferencesStore.putString("playerName", "" + playerName);
	}
}
