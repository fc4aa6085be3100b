package com.vallalix.android.publishing;

import java.util.Date;

/**
 * Hooks for logic during inspection of the server response.
 *
 * All methods on this interface are called from the main thread.
 */
public interface PGConnectHandler {
  /**
   * Called when game initialization is finished.  This method will be called
   * once and will always be the last call.
   */
  public void onSetupComplete();

  /**
   * Sets the total currency owned by the user on the server.
   *
   * @param offerCoins current player's coin balance (server side).
   * @param offerStars current player's star balance (server side).
   */
  public void setTotalOfferCurrency(long offerCoins, long offerStars);

  /**
   * The method is called when the response from the server is received.
   * success is true there was no response error (see getLastResponseCode());
   * false otherwise.
   * This method called before other callbacks like setServerMessage.
   *
   * @param success
   */
  public void onResponse(boolean success);

  /**
   * The current date given by the server.
   *
   * @param serverTime current server time as a java.util.Date object.
   */
  public void setServerTime(Date serverTime);

  /**
   * Sets the current game experience on the server.
   *
   * @param experience the player's experience as known by the server.
   */
  public void setServerExperience(long experience);

  /**
   * Indicates a server message should be shown to the user and whether
   * to show a two-button message dialog with an external link.
   *
   * @param title
   * @param url The external link.
   */
  public void setServerMessage(String serverMessage, String title, String url);

  /**
   * Sets url of a full screen ad to be shown. There is no custom behavior for
   * clicking the ad.
   *
   * @param url
   */
  public void setFullScreenAd(String url);

  /**
   * Called instead of onResponse when no usable state arrived and a connection is required.
   * Running retry calls PGConnector.connect again with this same handler. Until then neither
   * onResponse nor onSetupComplete is called.
   */
  public void promptForRetry(Runnable retry);
}
