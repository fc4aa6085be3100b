/*
 * Holds one gem cross-promotion game entry read from JSON, with field names matching the JSON
 * keys; every field, including has_reward and prob, is kept as a raw String with no parsing or
 * defaults, and the getters return them unchanged.
 */
package com.vallalix.android.publishing.model;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class XPromoGemGameData {
  public String app_id;

  public String app_url;

  public String schema;

  public String name;

  public String web_url;

  public String has_reward;

  public String icon;

  public String prob;

  public String desc;

  public String display_name;

  /**
   * Accepting and discarding any key not declared above keeps the Jackson mapper from failing when
   * the server sends extra properties.
   */
  @JsonAnySetter
  public void ignoreUnknownProperty(String key, Object value) {}

  public String getAppUrl() {
    return this.app_url;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getDisplayName() {
    return this.display_name;
  }

  public String getName() {
    return this.name;
  }

  public String getAppId() {
    return this.app_id;
  }

  public String getWebUrl() {
    return this.web_url;
  }

  public String getHasReward() {
    return this.has_reward;
  }

  public String getIcon() {
    return this.icon;
  }

  public String getProb() {
    return this.prob;
  }

  public String getDesc() {
    return this.desc;
  }

  @Override
  public String toString() {
    // Lists only schema and app_id; the other fields are left out of the text.
    return String.format("<XPromoGemGameData schema=%s appId=%s>", this.schema, this.app_id);
  }
}
