package com.vallalix.android.publishing.model;

import com.vallalix.android.publishing.PGLog;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.map.ObjectMapper;

public class SavedGameData {
  public GameServiceResponseData gameServiceResponse;

  private static final String LOG_TAG = "SavedGame";

  /**
   * One shared mapper for all calls; readValue is used without changing its configuration
   * afterwards.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();

  public static SavedGameData fromJsonString(String jsonString) throws IOException {
    // On failure the raw text is logged before rethrowing, so GameState.fromJson can still turn
    // the error into null.
    try {
      // Quoted "null" strings are turned into real JSON nulls before parsing.
      jsonString = jsonString
          .replace("\"null\"", "null");

      // Example: {"a":"null"} becomes {"a":null}, so the field ends up null instead of the
      // four-letter string.
      return objectMapper.readValue(jsonString, SavedGameData.class);
    } catch (IOException e) {
      PGLog.e(LOG_TAG, "Saved game data: " + jsonString);
      throw e;
    }
  }

  @JsonAnySetter
  public void ignoreUnknownProperty(String key, Object value) {
    // This method is needed to make extra properties ignored. Otherwise, JSON parser
    // will throw an exception if the service contains some properties not present in the DTO.
  }
}
