package com.vallalix.android.publishing;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vallalix.android.common.AsyncRunnableQueue;
import com.vallalix.android.common.SignatureHelper;
import com.vallalix.android.common.UserPreferences;
import com.vallalix.android.publishing.model.GameState;

import java.util.Date;

/**
 * Static entry point. initialize must run before the other calls, which read the stored
 * application and configuration.
 */
public class PGConnector {
  private static Application application;
  private static PGConfiguration config;
  private static boolean initialized = false;
  /**
   * Counts "not initialized" warnings so only the first early use is logged.
   */
  private static int noInitWarnings = 0;
  /**
   * Passed as the cleanShutdown argument of getGameState on every connect.
   */
  private static final boolean REQUIRE_SERVER_CONNECTION = true;

  private static GameState gameState;
  private static AsyncRunnableQueue bgThreadQueue;

  /**
   * Initialize PGConnector.
   * Needs access to the application context and configuration settings.
   * Generally called from the Application class 'onCreate' method.
   */
  public static void initialize(Application application, PGConfiguration config) {
    // A second call is ignored with a warning, and the first configuration stays in effect.
    if (!initialized) {
      initialized = true;
      PGConnector.application = application;
      PGConnector.config = config.clone();
      // The configuration is ready before the exception handler is installed, because that handler
      // reads it.
      prepareConfig();
      setupExceptionHandler();
    } else {
      Log.w("PGConnector", "Already Initialized");
    }
  }

  /**
   * Perform configuration.
   */
  private static void prepareConfig() {
    // Only the -1 sentinel is replaced. An explicit client version is kept.
    if (config.getClientVersion() == PGConfiguration.CLIENT_VERSION_FROM_MANIFEST) {
      config.withClientVersion(getInfo().getVersionCode());
    }
  }

  /**
   * Connects to PG servers.
   *
   * This method is typically called at game launch after configuring the hostname
   * (see PGConfiguration). It contacts the PG servers and determines the status
   * of the application.
   *
   * The method is allows developers to specify a subclass of PGConnectHandler
   * to handle changes to the state of the server.
   *
   * @param connectHandler PGConnectHandler
   */
  public static void connect(PGConnectHandler connectHandler) {
    // A null handler is rejected here, before any background work is queued.
    if (connectHandler == null) {
      throw new NullPointerException("PGConnectHandler may not be null");
    }
    postGameState(REQUIRE_SERVER_CONNECTION, connectHandler);
  }

  /**
   * Warns if library not initialized.
   */
  private static void assertInitialized() {
    // The counter is raised before logging, because PGLog.e reaches getConfig and would come back
    // here.
    if (!initialized & noInitWarnings == 0) {
      // only the first use before initialization gets logged
      noInitWarnings++;
      PGLog.e("PGConnector", "Not Initialized", new RuntimeException("Not Initialized"));
    }
  }

  /**
   * Gets the application context.
   *
   * @return Application
   */
  static Application getApplication() {
    assertInitialized();
    return application;
  }

  /**
   * Get the PGInfo instance for extracting device information.
   *
   * @return PGInfo
   */
  static PGInfo getInfo() {
    assertInitialized();
    return PGInfo.getInstance(application);
  }

  /**
   * Gets the configuration settings.
   *
   * @return PGConfiguration
   */
  static PGConfiguration getConfig() {
    assertInitialized();
    return config;
  }

  /**
   * Gets the persistant storage.
   *
   * @return PGStorage
   */
  static PGStorage getStorage() {
    assertInitialized();
    return PGStorage.getInstance(application);
  }

  /**
   * Call this to notify the server of a successful in-app purchase.
   */
  public static void reportIapCompleted(final String sku,
                                        final PGIAPReceipt receipt,
                                        final PGIAPCallback callback) {
    // The server call runs on the background queue and the callback runs on the main thread.
    // Success means HTTP 200. A null callback is allowed.
    assertInitialized();
    runThisOnBGThread(new Runnable() {
        public void run() {
          PGServer server = new PGServer();
          server.iapCompleted(sku, null, receipt);
          final int lastResponseCode = server.getLastResponseCode();
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                if (callback != null) {
                  callback.onComplete(lastResponseCode == 200);
                }
              }
            });
        }
      });
  }


  /**
   * The request runs on the background queue. All handler callbacks are posted to the main thread
   * in the order onResponse, data setters, onSetupComplete.
   */
  private static void postGameState(final boolean cleanShutdown,
                                    final PGConnectHandler gsConnectHandler) {
    runThisOnBGThread(new Runnable() {
        public void run() {
          PGServer server = new PGServer();
          String referrerUrl = new UserPreferences(application).getReferrerUrl();
          final GameState gameState =
            server.getGameState(getInfo().getUDID(), cleanShutdown, referrerUrl, getConfig().getExperienceHandler().getExperience());
          final int lastResponseCode = server.getLastResponseCode();
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                boolean success = false;
                // If a connection is required, only the retry prompt follows. Otherwise only
                // onResponse(false) is called, with no onSetupComplete.
                if (gameState == null) {
                  // No game state was received
                  if (connectionRequired()) {
                    promptForRetry(gsConnectHandler);
                  } else {
                    gsConnectHandler.onResponse(false);
                  }
                } else {
                  // The state is stored even when the response code is not 200.
                  PGConnector.gameState = gameState;
                  if (lastResponseCode == 200 /* OK */) {
                    success = true;
                  }
                  if (success) {
                    // Records the first success, which lets connectionRequired relax on later
                    // launches.
                    getStorage().setConnectedToServer();
                  } else if (connectionRequired()) {
                    promptForRetry(gsConnectHandler);
                    // Returning here skips onResponse and onSetupComplete until a retry succeeds.
                    return;
                  }
                  // The finally block makes sure onSetupComplete is called even if a callback
                  // throws. The exception still propagates afterwards.
                  try {
                    gsConnectHandler.onResponse(success);
                    PGXPromoUtility.setXPromoGameData(gameState.getGameMappings());
                    // 1000L keeps the product in long. For example, 1,700,000,000 s becomes
                    // 1,700,000,000,000 ms, which is beyond int range.
                    gsConnectHandler.setServerTime(new Date(gameState.getServerTimeInSecs() * 1000L));
                    // A negative experience is not passed to the handler.
                    if (gameState.getExperience() >= 0) {
                      gsConnectHandler.setServerExperience(gameState.getExperience());
                    }
                    gsConnectHandler.setTotalOfferCurrency(gameState.getOfferCoins(),
                                                           gameState.getOfferStars());
                    setupServerMessage(gameState, gsConnectHandler);
                    setupXPromo(gameState, gsConnectHandler);
                  } finally {
                    gsConnectHandler.onSetupComplete();
                  }
                }
              }
            });
        }
      });
  }

  private static void promptForRetry(final PGConnectHandler gsConnectHandler) {
    gsConnectHandler.promptForRetry(new Runnable() {
        public void run() {
          PGLog.d("PGConnector", "connect");
          connect(gsConnectHandler);
        }
      });
  }

  /**
   * True if the configuration requires a connection or this device has never connected
   * successfully. So even with the requirement off, a first launch still needs the server.
   */
  public static boolean connectionRequired() {
    return getConfig().isConnectionRequired() || !getStorage().hasConnectedToServer();
  }

  private static void setupServerMessage(GameState gameState,
                                         PGConnectHandler gsConnectHandler) {
    String twoButtonMsg = gameState.getAlertTwoButtonURLMessage();
    String oneButtonMsg = gameState.getServerMessageForUser();
    String title = gameState.getAlertTwoButtonURLTitle();
    String url = gameState.getAlertTwoButtonURLURL();
    // Two-button text wins over the one-button message. Title and url are passed as they are, even
    // with the one-button text.
    if (hasValue(twoButtonMsg) || hasValue(oneButtonMsg)) {
      gsConnectHandler.setServerMessage(
                                        (hasValue(twoButtonMsg) ? twoButtonMsg : oneButtonMsg),
                                        title,
                                        url);
    }
  }

  private static void setupXPromo(GameState gameState,
                                  PGConnectHandler gsConnectHandler) {
    String ad = gameState.getFullScreenAd();
    if (hasValue(ad)) {
      gsConnectHandler.setFullScreenAd(ad);
    }
  }

  /**
   * Null and empty strings both count as absent.
   */
  private static boolean hasValue(String msg) {
    return msg != null && msg.length() > 0;
  }

  /**
   * Setup the handler for uncaught exceptions.
   * By default, uncaught exceptions are reported to the PG servers.
   * See PGExceptionHandler.
   */
  private static void setupExceptionHandler() {
    // The previous default handler is kept so PGExceptionHandler can pass the crash on to it.
    Thread.setDefaultUncaughtExceptionHandler(
        new PGExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
  }

  private static Handler getBGThreadHandler() {
    // The queue is created lazily, once, under the class lock.
    if (bgThreadQueue == null) {
      synchronized (PGConnector.class) {
        if (bgThreadQueue == null) {
          bgThreadQueue = new AsyncRunnableQueue("PGConnector BG tasks");
        }
      }
    }
    return bgThreadQueue.getHandler();
  }

  static void runThisOnBGThread(Runnable runnable) {
    getBGThreadHandler().post(runnable);
  }

  /**
   * Gets the PG server URL.
   *
   * @return String url
   */
  public static String getServerUrl() {
    return String.format("https://%s:%d", getConfig().getServerHostName(),
                         getConfig().getServerPort());
  }

  /**
   * Gets the url for pocket gems cross promotion offer wall.
   *
   * @return String url
   */
  public static String getOfferWallURL() {
    // Only the currency name is URI-encoded. The ids and experience are inserted as they are.
    return String.format("%s%s?hw_udid=%s&udid=%s&experience=%s&PrimaryCurrencyName=%s",
        getServerUrl(),
        PGServer.URL_SUFFIX_OFFERS,
        getInfo().getHardwareUDID(),
        getInfo().getUDID(),
        getConfig().getExperienceHandler().getExperience(),
        Uri.encode(getConfig().getPrimaryCurrencyName()));
  }

  /**
   * Gets the application's signature hash.
   *
   * @return String signature hashcode
   */
  public static String getSignatureHash() {
    return SignatureHelper.getSignatureHash(application);
  }
}
