package com.vallalix.android.publishing;

/**
 * Builder-style settings holder. Each with* method changes this instance and returns it for
 * chaining. PGConnector.initialize keeps its own copy, so edits made to the caller's object
 * afterwards are not seen by the library.
 */
public final class PGConfiguration {
  /**
   * Sentinel for the client version. PGConnector.initialize replaces -1 with the package's version
   * code.
   */
  public static final int CLIENT_VERSION_FROM_MANIFEST = -1;
  private String serverHostName;
  /**
   * Default HTTPS port. getServerUrl always writes the port into the URL.
   */
  private int serverPort = 443;
  public static final String SOURCE_STORE_UNKNOWN = "unknown";
  public static final String SOURCE_STORE_GOOGLE = "google";
  public static final String SOURCE_STORE_AMAZON = "amazon";
  public static final String SOURCE_STORE_SAMSUNG = "samsung";
  private String sourceStore = SOURCE_STORE_UNKNOWN;
  private int clientVersion = CLIENT_VERSION_FROM_MANIFEST;
  private boolean debugMode = false;
  private String primaryCurrencyName = "coins";
  private String logPrefix = "PGConnector";
  private boolean exitOnUnhandledException = true;
  private boolean connectionRequired = true;
  /**
   * Default handler only stores a value, starting at 1. That value is sent on every connect and in
   * the offer wall URL, so a game that tracks xp should supply its own handler.
   */
  private PGExperienceHandler experienceHandler = new PGExperienceHandler() {
    private long experience = 1;
    public long getExperience() {
      return experience;
    }
    public void setExperience(long experience) {
      this.experience = experience;
    }
  };

  /**
   * Set the server hostname or IP address. Required.
   *
   * @param host name or IP address
   */
  public PGConfiguration withServerHostName(String host) {
    this.serverHostName = host;
    return this;
  }
  public String getServerHostName() {
    return this.serverHostName;
  }

  public PGConfiguration withServerPort(int port) {
    this.serverPort = port;
    return this;
  }
  public int getServerPort() {
    return this.serverPort;
  }

  /**
   * Set the source store. Required.
   *
   * Supported values: 'google', 'amazon', 'samsung', or 'unknown'.
   *
   * @param store name of the store
   */
  public PGConfiguration withSourceStore(String store) {
    this.sourceStore = store;
    return this;
  }
  public String getSourceStore() {
    return this.sourceStore;
  }

  /**
   * Set the client version. This defaults to the version in the Manifest if
   * not supplied.
   *
   * @param clientVersion client version (integer)
   */
  public PGConfiguration withClientVersion(int clientVersion) {
    this.clientVersion = clientVersion;
    return this;
  }
  public int getClientVersion() {
    return this.clientVersion;
  }

  /**
   * Set whether to enable debug mode. This defaults to false.
   *
   * Debug mode shows all log statements in "Logcat".
   *
   * @param debugMode true or false
   */
  public PGConfiguration withDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
    return this;
  }
  public boolean isDebugMode() {
    return this.debugMode;
  }

  /**
   * Set the name for the game's primary currency. This defaults to 'coins'.
   *
   * @param currencyName name of the currency (ex: 'coins', 'gold', 'riches', etc)
   */
  public PGConfiguration withPrimaryCurrencyName(String currencyName) {
    this.primaryCurrencyName = currencyName;
    return this;
  }
  public String getPrimaryCurrencyName() {
    return this.primaryCurrencyName;
  }

  /**
   * Set the prefix used in log statements. This defaults to "PGConnector".
   *
   * Useful to track logs as they're printed in "Logcat".
   *
   * @param logPrefix prefix for log lines printed in "Logcat"
   */
  public PGConfiguration withLogPrefix(String logPrefix) {
    this.logPrefix = logPrefix;
    return this;
  }
  public String getLogPrefix() {
    return this.logPrefix;
  }

  /**
   * Set whether to exit the application when an unhandled exception occurs.
   * The exception is reported to the server in either case.
   *
   * @param toExit true to exit application. Defaults to true.
   */
  public PGConfiguration withExitOnUnhandledException(boolean toExit) {
    this.exitOnUnhandledException = toExit;
    return this;
  }
  public boolean isExitOnUnhandledException() {
    return this.exitOnUnhandledException;
  }

  /**
   * Set whether connection to the server is required.
   *
   * @param required If true, a retry prompt will be shown to the user
   * when connection failures occur. This defaults to true.
   */
  public PGConfiguration withConnectionRequired(boolean required) {
    this.connectionRequired = required;
    return this;
  }
  public boolean isConnectionRequired() {
    return this.connectionRequired;
  }

  /**
   * Used to give PGConnector access to the user's total xp.
   *
   * See PGExperienceHandler.
   */
  public PGConfiguration withExperienceHandler(PGExperienceHandler experienceHandler) {
    this.experienceHandler = experienceHandler;
    return this;
  }
  public PGExperienceHandler getExperienceHandler() {
    return this.experienceHandler;
  }

  @Override
  protected PGConfiguration clone() {
    // The class does not implement Cloneable, so super.clone() always throws here and the copy is
    // built field by field in the catch. Either way the copy is shallow: the experience handler
    // object is shared with the original.
    PGConfiguration clone;
    try {
       clone = (PGConfiguration) super.clone();
    } catch (CloneNotSupportedException e) {
       clone = new PGConfiguration()
                   .withServerHostName(serverHostName)
                   .withServerPort(serverPort)
                   .withSourceStore(sourceStore)
                   .withClientVersion(clientVersion)
                   .withDebugMode(debugMode)
                   .withPrimaryCurrencyName(primaryCurrencyName)
                   .withLogPrefix(logPrefix)
                   .withExitOnUnhandledException(exitOnUnhandledException)
                   .withConnectionRequired(connectionRequired)
                   .withExperienceHandler(experienceHandler);
    }
    return clone;
  }
}
