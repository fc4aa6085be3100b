/*
 * Holds one cross-promotion game entry read from JSON, with field names matching the JSON keys;
 * keys not declared here are dropped by the any-setter.
 */
package com.vallalix.android.publishing.model;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class XPromoGameData {
  public String app_id;

  public String app_url;

  public String bundle_id;

  public String domain;

  public String name;

  public String schema;

  public String web_url;

  @JsonAnySetter
  public void ignoreUnknownProperty(String key, Object value) {}

  public String getAppUrl() {
    return this.app_url;
  }

  public String getWebUrl() {
    if (this.web_url == null) {
      this.web_url = String.format("http://%s.games.example/ad/click?" +
                                       "adv=xpromo<adv_referring_game>&udid=<UDID>&sourceStore=<SOURCESTORE>", domain);
    }
    return this.web_url;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getName() {
    return this.name;
  }

  public String getAppId() {
    return this.app_id;
  }

  public String getBundleId() {
    return this.bundle_id;
  }

  public String getSchema() {
    return this.schema;
  }

  @Override
  public String toString() {
    return String.format("<XPromoGameData schema=%s appId=%s>", this.schema, this.app_id);
  }
}
