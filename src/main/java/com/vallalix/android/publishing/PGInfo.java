package com.vallalix.android.publishing;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vallalix.android.common.Identifiers;
import com.vallalix.android.common.UDID;

import java.lang.reflect.Field;

/**
 * Caches package and device details after the first lookup.
 */
public class PGInfo {
  public static final int SDK_VERSION = 27;

  private static PGInfo instance;
  private Application app;
  private Identifiers cachedIdentifiers;
  private String cachedHwUdid;
  private String cachedUdid;
  private Integer cachedVersionCode;
  private String cachedVersionName;

  private PGInfo(Application application) {
    this.app = application;
  }

  /**
   * The first application passed in is kept, and later arguments are ignored.
   */
  static PGInfo getInstance(Application application) {
    if (instance == null) {
      instance = new PGInfo(application);
    }
    return instance;
  }

  /**
   * Returns the current package name.
   */
  public String getPackageName() {
    return app.getPackageName();
  }

  /**
   * Returns the current version code reported by the package.
   */
  public int getVersionCode() {
    // Looked up once and cached. A missing own package surfaces as a RuntimeException from
    // getPackageInfo.
    if (cachedVersionCode == null) {
      PackageInfo pkgInfo = getPackageInfo(0);
      cachedVersionCode = pkgInfo.versionCode;
    }
    return cachedVersionCode;
  }

  /**
   * Returns the current version name reported by the package.
   */
  public String getVersionName() {
    if (cachedVersionName == null) {
      PackageInfo pkgInfo = getPackageInfo(0);
      cachedVersionName = pkgInfo.versionName;
    }
    return cachedVersionName;
  }

  /**
   * Gets the full PackageInfo object for the game.
   *
   * @return PackageInfo Information about the application
   */
  private PackageInfo getPackageInfo(int flags) {
    PackageManager pkgManager = app.getPackageManager();
    PackageInfo info;
    try {
      info = pkgManager.getPackageInfo(getPackageName(), flags);
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
    return info;
  }

  /**
   * Gets all device identifiers
   *
   * @return Identifiers
   */
  public Identifiers getIdentifiers() {
    if (cachedIdentifiers == null) {
      cachedIdentifiers = new Identifiers(app);
    }
    return cachedIdentifiers;
  }

  /**
   * Gets the underlying unique hardware device id.
   *
   * @return String
   */
  public String getHardwareUDID() {
    // Both ids come from the same cached Identifiers instance.
    if (cachedHwUdid == null) {
      cachedHwUdid = new UDID(getIdentifiers()).getHardwareID();
    }
    return cachedHwUdid;
  }

  /**
   * Gets the main unique device id to identify a device or installation of the app.
   *
   * @return String
   */
  public String getUDID() {
    if (cachedUdid == null) {
      cachedUdid = new UDID(getIdentifiers()).getID();
    }
    return cachedUdid;
  }

  /**
   * Reflection means a missing BuildConfig gives false instead of failing. Any Throwable also
   * gives false, and both outcomes are logged at error level.
   */
  public static boolean isBuildConfigDebug() {
    boolean isDebug = false;
    try {
      Class<?> buildClass = Class.forName("com.vallalix.android.publishing.BuildConfig");
      Field debugField = buildClass.getField("DEBUG");
      isDebug = (Boolean) debugField.get(null);
      Log.e("PGInfo", "isBuildConfigDebug() = " + isDebug);
    } catch (Throwable t) {
      Log.e("PGInfo", "isBuildConfigDebug() throws " + t);
    }
    return isDebug;
  }
}
