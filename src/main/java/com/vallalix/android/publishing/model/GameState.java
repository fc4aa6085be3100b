/*
 * Wraps a saved-game JSON payload so callers can read server response values through one object.
 * fromJson parses the text through SavedGameData and returns null when the text is empty or cannot
 * be parsed, so callers must check for null before using any getter. Every getter goes through
 * gameServiceResponse(), and setIapSale writes into that same object, so later iapSale() calls see
 * the new value.
 */
package com.vallalix.android.publishing.model;

import com.vallalix.android.publishing.PGLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class GameState {
  SavedGameData savedGameData;

  /**
   * Returns null for null, "" or "{}" input, and also when parsing throws IOException;
   * SavedGameData logs the failing text before the exception is swallowed here.
   */
  public static GameState fromJson(String dataString) {
    boolean contentPresent = isContentPresent(dataString);
    if (!contentPresent) {
      return null;
    }
    try {
      PGLog.d("GameState_fromJson", dataString);
      SavedGameData savedGame = SavedGameData.fromJsonString(dataString);
      return new GameState(savedGame);
    } catch (IOException e) {
      return null;
    }
  }

  private GameState(SavedGameData savedGame) {
    this.savedGameData = savedGame;
  }

  private static boolean isContentPresent(String dataString) {
    boolean result = true;

    // Each check is ANDed onto the previous result, so a null string leaves result false and the
    // later length and equals calls are skipped by short-circuiting.
    result = result && dataString != null;
    result = result && dataString.length() != 0;
    result = result && !dataString.equals("{}");

    return result;
  }

  public long getServerTimeInSecs() {
    return gameServiceResponse().getServerTime();
  }

  public int getOfferCoins() {
    return gameServiceResponse().getOfferReceivedMoney();
  }

  public int getOfferStars() {
    return gameServiceResponse().getOfferReceivedGold();
  }

  public String getServerMessageForUser() {
    return gameServiceResponse().serverMessageForUser;
  }

  public String getAlertTwoButtonURLURL() {
    return gameServiceResponse().alertTwoButtonURLURL;
  }

  public String getFullScreenAd() {
    return gameServiceResponse().fullScreenAd;
  }

  public List<XPromoGemGameData> getGemGames() {
    return gameServiceResponse().getGemGames();
  }

  public List<XPromoGameData> getGameMappings() {
    return gameServiceResponse().getGameMappings();
  }

  public String getMessageTitle() {
    return gameServiceResponse().getMessageTitle();
  }

  public String getMessageText() {
    return gameServiceResponse().getMessageText();
  }

  public String getAlertTwoButtonURLTitle() {
    return gameServiceResponse().alertTwoButtonURLTitle;
  }

  public String getAlertTwoButtonURLMessage() {
    return gameServiceResponse().alertTwoButtonURLMessage;
  }

  private GameServiceResponseData gameServiceResponse() {
    return savedGameData.gameServiceResponse;
  }

  /**
   * Returns -1 when the response has no gameState object, which keeps a missing value apart from
   * zero experience.
   */
  public long getExperience() {
    return gameServiceResponse().getGameState() == null ? -1 : gameServiceResponse().getGameState()
        .experience;
  }

  public int iapSale() {
    return gameServiceResponse().iapSale();
  }

  public HashMap<String, Integer> getLevelsInOtherGames() {
    return gameServiceResponse().getLevelsInOtherGames();
  }

  public long iapSaleEndTS() {
    return gameServiceResponse().iapSaleEndTS();
  }

  public void setIapSale(int percent) {
    gameServiceResponse().iapSale = percent;
  }
}
