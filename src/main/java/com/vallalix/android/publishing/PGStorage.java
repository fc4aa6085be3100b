package com.vallalix.android.publishing;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.vallalix.android.common.ExceptionUtil;

/**
 * Manages local storage of PG specific information.
 */
class PGStorage {

	/**
	 * All storage will be under this key.
	 */
	public static final String PG_STORAGE = "com.vallalix.android.publishing.PGStorage";
	public static final String PREF_HAS_EVER_CONNECTED = "hasEverConnected";

	/**
	 * Singleton instance.
	 */
	private static PGStorage instance;

	/**
	 * Lazy singleton without synchronization; the Application passed on later calls is ignored.
	 */
	public static PGStorage getInstance(Application app) {
		if (instance == null) {
			instance = new PGStorage(app);
		}
		return instance;
	}

	private SharedPreferences preferences;

	/**
	 * Constructor. Private for singleton. Use factory to obtain the instance of this class.
	 */
	private PGStorage(Application app) {
		preferences = app.getSharedPreferences(PG_STORAGE, Context.MODE_PRIVATE);
	}

	/**
	 * Whether we have managed to connect to the server at least once.
	 */
	boolean hasConnectedToServer() {
		return readBoolean(PREF_HAS_EVER_CONNECTED, false);
	}

	/**
	 * Mark successful connection to the server.
	 */
	void setConnectedToServer() {
		updateBoolean(PREF_HAS_EVER_CONNECTED, true);
	}

	private String readString(String name) {
		return preferences.getString(name, null);
	}

	private boolean readBoolean(String name, Boolean defaultValue) {
		String value = readString(name);
		// Values are stored as strings. "1", "yes" or "true" in any case read as true, anything
		// else as false, and a missing key gives the default.
		return value == null ? defaultValue : value.matches("(?i)(1|yes|true)");
	}

	private void updateString(String name, String value) {
		try {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(name, value);
			// commit() writes synchronously, so the flag is on disk before this returns.
			edit.commit();
		} catch (Throwable e) {
			// Write failures are swallowed in production and rethrown only under testing.
			ExceptionUtil.rethrowIfTesting(new RuntimeException("error trying to update key " + name + " and value "
					+ value, e));
		}
	}

	private void updateBoolean(String name, boolean value) {
		updateString(name, value ? "true" : "false");
	}

	@SuppressWarnings("unused")
	private void deleteString(String name) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(name);
		edit.commit();
	}

}
