package com.vallalix.android.publishing.model;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * Nested gameState object in the service response. Unknown keys are dropped so new server fields
 * do not break parsing.
 */
public class GameStateData {
  public long experience;

  public String farmData;

  @JsonAnySetter
  public void ignoreUnknownProperty(String key, Object value) {
    // This method is needed to make extra properties ignored. Otherwise, JSON parser
    // will throw an exception if the service contains some properties not present in the DTO.
  }
}
