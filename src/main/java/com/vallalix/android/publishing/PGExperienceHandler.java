package com.vallalix.android.publishing;

/**
 * Used to give PGConnector access to the player's experience.
 * Pass an instance in the PGConfiguration object.
 *
 * See PGConfiguration and PGConnector.
 */
public interface PGExperienceHandler {
  /**
   * Read on every connect and whenever the offer wall URL is built.
   */
  public long getExperience();
  public void setExperience(long experience);
}
