/*
 * Told on the main thread whether a purchase report got response 200.
 */
package com.vallalix.android.publishing;

public interface PGIAPCallback {
  public void onComplete(boolean success);
}
