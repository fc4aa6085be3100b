package com.vallalix.android.publishing.model;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * Deserialized by the Jackson mapper in SavedGameData. Unknown keys are swallowed by
 * ignoreUnknownProperty. Snake_case fields keep the JSON key names because Jackson binds public
 * fields by name.
 */
public class GameServiceResponseData {
  public long serverTime;

  public int offerReceivedMoney;

  public int offerReceivedGold;

  public String messageTitle;

  public String messageText;

  /* An actual message sent to the user from the server. */
  public String serverMessageForUser;

  public GameStateData gameState;

  /* IAP sale percentage. */
  public int iapSale;

  /* IAP sale's end time. */
  public long iapSaleEndTS;

  /* For full screen Ad. */
  public String fullScreenAd;

  /**
   * Maps a key to an integer level. Stays null when the response omits it, so callers must check.
   */
  public HashMap<String, Integer> levels_in_other_games;

  public List<XPromoGemGameData> gem_games;

  public List<XPromoGameData> game_mappings;

  public String alertTwoButtonURLMessage;

  public String alertTwoButtonURLURL;

  public String alertTwoButtonURLTitle;

  @JsonAnySetter
  public void ignoreUnknownProperty(String key, Object value) {
    // This method is needed to make extra properties ignored. Otherwise, JSON parser
    // will throw an exception if the service contains some properties not present in the DTO.
  }

  public long getServerTime() {
    return serverTime;
  }

  public int getOfferReceivedMoney() {
    return offerReceivedMoney;
  }

  public int getOfferReceivedGold() {
    return offerReceivedGold;
  }

  public GameStateData getGameState() {
    return gameState;
  }

  /**
   * Named without the get prefix, so Jackson binds iapSale through the public field, not this
   * method.
   */
  public int iapSale() {
    return iapSale;
  }

  public long iapSaleEndTS() {
    return iapSaleEndTS;
  }

  public HashMap<String, Integer> getLevelsInOtherGames() {
    return levels_in_other_games;
  }

  public List<XPromoGemGameData> getGemGames() {
    return gem_games;
  }

  public List<XPromoGameData> getGameMappings() {
    return game_mappings;
  }

  public String getMessageTitle() {
    return messageTitle;
  }

  public String getMessageText() {
    return messageText;
  }
}
