/*
 * Reads ANDROID_ID once at construction and treats null or empty as absent. It then loads the
 * installation id, or creates one: a random UUID stored in a private SharedPreferences file so
 * that later instances and launches reuse it. getIdentifiersJson combines the two into a JSON
 * object that always has installation_id and has android_id only when the device has one.
 */
package com.vallalix.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's identifiers: ANDROID_ID when the device has one, and an installation id made once
 * and kept in the app's SharedPreferences.
 */
public class Identifiers {
  private static final String PREFS_NAME = "com.vallalix.android.common.Identifiers";
  private static final String PREF_INSTALLATION_ID = "installationId";

  private final String androidId;
  private final String installationId;

  public Identifiers(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    androidId = (id == null || id.length() == 0) ? null : id;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String stored = preferences.getString(PREF_INSTALLATION_ID, null);
    if (stored == null) {
      stored = UUID.randomUUID().toString();
      // commit writes synchronously, so the new id is stored before the constructor returns and
      // the next instance reads the same value.
      preferences.edit().putString(PREF_INSTALLATION_ID, stored).commit();
    }
    installationId = stored;
  }

  public String getAndroidId() {
    return androidId;
  }

  public String getInstallationId() {
    return installationId;
  }

  public String getIdentifiersJson() {
    try {
      JSONObject json = new JSONObject().put("installation_id", installationId);
      if (androidId != null) {
        json.put("android_id", androidId);
      }
      return json.toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
