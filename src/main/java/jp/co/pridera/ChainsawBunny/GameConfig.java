/*
 * Keeps the player's settings and save data as one in-memory object per process and mirrors them
 * in the SharedPreferences file ChainsawBunny. Each field has one key, and the free values are
 * stored as value0 to value9. load must run first: it sets prefs, which save needs, and fills
 * every field, using a default for each absent key. Callers change fields through the objects the
 * getters return, then call save, which writes every key in one commit. Until save runs, nothing
 * is persisted.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Singleton holding the settings and the save data, kept in SharedPreferences across restarts.
 */
public final class GameConfig {
	private static final String PREFS_NAME = "ChainsawBunny";

	private static GameConfig instance = null;

	private SharedPreferences prefs = null;
	private final Settings settings = new Settings();
	private final SaveData saveData = new SaveData();
	private final Billing billing = new Billing();

	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	/**
	 * Settings are kept by NATIVE_CMD_INIT_DATA, which resets only SaveData.
	 */
	public static final class Settings {
		private int id;
		private int volume;
		private boolean purchased;
		private int gameplayCount;

		public int getId() { return id; }
		public int getVolume() { return volume; }
		public void setVolume(int volume) { this.volume = volume; }
		public boolean isPurchased() { return purchased; }
		/**
		 * Package-private, so only code in this package, such as Billing, can change the purchased
		 * flag.
		 */
		void setPurchased(boolean purchased) { this.purchased = purchased; }
		/**
		 * Counted in memory only; the new count is stored once save runs.
		 */
		public void markGameplay() { gameplayCount++; }
	}

	public static final class SaveData {
		/** The number of free values after the six fixed fields. */
		public final int dataLength = 10;

		private int coins;
		private int achievements;
		private int stage;
		private int life;
		private int level;
		private int flags;
		/**
		 * Sized by dataLength, which load and save also loop over, so changing the length changes
		 * the set of stored keys too.
		 */
		private final int[] values = new int[dataLength];
		private boolean useBilling;

		public int getCoins() { return coins; }
		public void setCoins(int coins) { this.coins = coins; }
		/** A bit mask: bit i is the i-th achievement. */
		public int getAchievements() { return achievements; }
		public void setAchievements(int achievements) { this.achievements = achievements; }
		public int getStage() { return stage; }
		public void setStage(int stage) { this.stage = stage; }
		public int getLife() { return life; }
		public void setLife(int life) { this.life = life; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public int getFlags() { return flags; }
		public void setFlags(int flags) { this.flags = flags; }
		/**
		 * Returns the live array, not a copy: writing into it changes the save data directly.
		 */
		public int[] getValues() { return values; }
		/**
		 * i must be 0 to 9; any other index throws ArrayIndexOutOfBoundsException.
		 */
		public void setValue(int i, int value) { values[i] = value; }
		public boolean isUseBilling() { return useBilling; }
		public void setUseBilling(boolean useBilling) { this.useBilling = useBilling; }

		/**
		 * Returns every field to the value load gives when no key is stored.
		 */
		public void reset() {
			coins = achievements = stage = life = level = flags = 0;
			java.util.Arrays.fill(values, 0);
			useBilling = false;
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public SaveData getSaveData() {
		return saveData;
	}

	public Billing getBilling() {
		return billing;
	}

	/** Reads everything back; the first start makes the install's id at random and keeps it. */
	public void load(Context context) {
		// Each absent key gives its default, so a first start reads a volume of 100 and 0 or false
		// for everything else.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.id = prefs.getInt("id", 0);
		settings.volume = prefs.getInt("volume", 100);
		settings.purchased = prefs.getBoolean("purchased", false);
		settings.gameplayCount = prefs.getInt("gameplayCount", 0);
		saveData.coins = prefs.getInt("coins", 0);
		saveData.achievements = prefs.getInt("achievements", 0);
		saveData.stage = prefs.getInt("stage", 0);
		saveData.life = prefs.getInt("life", 0);
		saveData.level = prefs.getInt("level", 0);
		saveData.flags = prefs.getInt("flags", 0);
		for (int i = 0; i < saveData.dataLength; i++) {
			saveData.values[i] = prefs.getInt("value" + i, 0);
		}
		saveData.useBilling = prefs.getBoolean("useBilling", false);
		// An id of 0 marks an install with no id yet. nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE
		// - 2, so the id is 1 to MAX_VALUE - 1 and is never 0 again. Saving at once keeps the same
		// id on every later start.
		if (settings.id == 0) {
			settings.id = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
			save();
		}
	}

	public void save() {
		// prefs is null until load runs, so save before load throws NullPointerException.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("id", settings.id);
		editor.putInt("volume", settings.volume);
		editor.putBoolean("purchased", settings.purchased);
		editor.putInt("gameplayCount", settings.gameplayCount);
		editor.putInt("coins", saveData.coins);
		editor.putInt("achievements", saveData.achievements);
		editor.putInt("stage", saveData.stage);
		editor.putInt("life", saveData.life);
		editor.putInt("level", saveData.level);
		editor.putInt("flags", saveData.flags);
		for (int i = 0; i < saveData.dataLength; i++) {
			editor.putInt("value" + i, saveData.values[i]);
		}
		editor.putBoolean("useBilling", saveData.useBilling);
		// commit writes before it returns, so the data is stored by the time save ends.
		editor.commit();
	}
}
