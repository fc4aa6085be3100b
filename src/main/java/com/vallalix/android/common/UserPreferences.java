package com.vallalix.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored settings, kept in the app's SharedPreferences.
 */
public class UserPreferences {
  /**
   * Public names, so any code writing the referrer must use this file and key.
   */
  public static final String PREFS_NAME = "com.vallalix.android.common.UserPreferences";
  public static final String PREF_REFERRER_URL = "referrerUrl";

  private final SharedPreferences preferences;

  public UserPreferences(Context context) {
    preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The install referrer, or null when none is stored.
   */
  public String getReferrerUrl() {
    return preferences.getString(PREF_REFERRER_URL, null);
  }
}
