/*
 * Reports an uncaught throwable to the server from the crashing thread and logs whether that
 * report got a 200 response. It then either ends the process or passes the throwable on to the
 * handler it replaced.
 */
package com.vallalix.android.publishing;

public class PGExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String LOG_TAG = "PGExceptionHandler";
  private Thread.UncaughtExceptionHandler prevExceptionHandler;

  public PGExceptionHandler() { }

  /**
   * Keeps the replaced handler so the crash can still reach it.
   */
  public PGExceptionHandler(Thread.UncaughtExceptionHandler oldExceptionHandler) {
    this.prevExceptionHandler = oldExceptionHandler;
  }

  /**
   * Sends crash report to server.
   * @param thread
   * @param e throwable exception
   */
  public void uncaughtException(Thread thread, Throwable e) {
    PGLog.e(LOG_TAG, "Uncaught exception (A)", e);
    PGServer server = new PGServer();
    server.sendCrashReport(PGConnector.getInfo().getUDID(), e, true);
    if (server.getLastResponseCode() == 200) {
      PGLog.e(LOG_TAG, "Uncaught exception reported to server", e);
    } else {
      PGLog.e(LOG_TAG,
              "CRASH REPORT ERROR: Response code " +
              server.getLastResponseCode(), e);
    }

    // System.exit does not return normally, so the replaced handler runs only when exit is turned
    // off.
    if (PGConnector.getConfig().isExitOnUnhandledException()) {
      System.exit(1);
      // Following line should never execute
      PGLog.wtf(LOG_TAG, "Uncaught exception",
                new RuntimeException("Should have exited!"));
    }
    if (prevExceptionHandler != null) {
      prevExceptionHandler.uncaughtException(thread, e);
    }
  }
}
