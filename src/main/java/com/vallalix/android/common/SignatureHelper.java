/*
 * Computes a lowercase hex SHA-1 of the first signing certificate the package manager reports for
 * the running app. It returns null when the package has no signatures, is not found, or SHA-1 is
 * unavailable.
 */
package com.vallalix.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureHelper {

  /**
   * Hex SHA-1 digest of the app's signing certificate, or null when the package has none.
   */
  public static String getSignatureHash(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_SIGNATURES);
      if (info.signatures == null || info.signatures.length == 0) {
        return null;
      }
      StringBuilder hex = new StringBuilder();
      // Only signatures[0] is hashed. Each of the 20 digest bytes becomes two hex digits (byte -1
      // gives ff), so the result has 40 characters.
      for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray())) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }
}
