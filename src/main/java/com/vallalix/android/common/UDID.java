package com.vallalix.android.common;

/**
 * Picks the device ids the SDK sends from the device's Identifiers.
 */
public class UDID {
  private final Identifiers identifiers;

  public UDID(Identifiers identifiers) {
    this.identifiers = identifiers;
  }

  /**
   * The ANDROID_ID, or null when the device has none.
   */
  public String getHardwareID() {
    return identifiers.getAndroidId();
  }

  /**
   * Never null: the ANDROID_ID, else the installation id.
   */
  public String getID() {
    // Prefers the ANDROID_ID; the fallback installation id changes when app data is cleared.
    String hardwareId = getHardwareID();
    return hardwareId != null ? hardwareId : identifiers.getInstallationId();
  }
}
