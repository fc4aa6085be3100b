package com.vallalix.android.publishing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.vallalix.android.common.BlockingMode;
import com.vallalix.android.common.ThreadHelper;

/**
 * The class gives users two options: 1. they can just implement the
 * onReadyForPlay() method and be warned when the state of the server has become
 * consistent. onReadyForPlay() is posted to the main thread. 2. they can call
 * gameLaunchCompleted()
 */
public abstract class PGConnectHandlerDelayed extends PGSimpleConnectHandler {
  private static final String LOG_TAG = PGConnectHandlerDelayed.class.getSimpleName();

  /**
   * The server message and ad are held here until both setup and game launch are complete.
   */
  private String[] serverMessageArgs;
  private String[] fullScreenAdArgs;
  private boolean setupComplete;
  private boolean gameLaunchComplete;
  private Dialog blockingDialog;
  private Dialog retryDialog;
  /**
   * Set on the first completed run so the message, ad and onReadyForPlay happen at most once, even
   * if completion is reached twice.
   */
  private boolean finished;
  private Runnable retryAction;

  private boolean showLoadingUntilConnectionComplete;
  private String contactingServerText = "Contacting Server...";

  public PGConnectHandlerDelayed(Activity activity) {
    super(activity);
  }

  /**
   * @param blockUntilGsConnect
   *          Should we show a loading screen until the connection to GS is
   *          complete?
   */
  public PGConnectHandlerDelayed(Activity activity,
      boolean blockUntilGsConnect) {
    super(activity);
    this.showLoadingUntilConnectionComplete = blockUntilGsConnect;
  }

  public void setShowLoadingUntilConnectionComplete(
      boolean showLoadingUntilConnectionComplete) {
    this.showLoadingUntilConnectionComplete = showLoadingUntilConnectionComplete;
  }

  public void onResponse(boolean success) {
    super.onResponse(success);

    // When no game state arrived and a connection is not required, PGConnector calls only
    // onResponse(false), so this is the only route to completion. A later onSetupComplete does
    // nothing more because of the finished flag.
    if (!success) {
      // if this connection not success, we are still done
      mySetupComplete();
    }
  }

  /**
   * Sets the server message that was received. Will not be displayed until
   * game launch is completed.
   */
  public void setServerMessage(String message, String title, String url) {
    serverMessageArgs = new String[] { message, title, url };
  }

  /**
   * Sets url of a full screen ad to be shown. There is no custom behavior for
   * clicking the ad. Will not be displayed until game launch is completed.
   */
  public void setFullScreenAd(String url) {
    fullScreenAdArgs = new String[] { url };
  }

  /**
   * No retry dialog is shown, so retryDialog stays null. A failed connection that requires the
   * server does not reach setup completion through this handler.
   */
  public void promptForRetry(Runnable retry) {
    // we intentionally ignore this!
  }

  @Override
  public void onSetupComplete() {
    super.onSetupComplete();
    mySetupComplete();
  }

  private void mySetupComplete() {
    // Launch complete.
    setupComplete = true;
    if (gameLaunchComplete) {
      handleSetupAndGameLaunchComplete();
    }
    if (blockingDialog != null) {
      blockingDialog.dismiss();
      blockingDialog = null;
    }
  }

  /**
   * May be called from any thread. The flags and dialogs are only touched on the main thread,
   * where the connect callbacks also run.
   */
  public void gameLaunchCompleted() {
    ThreadHelper.runThisOnMainThread(new Runnable() {
      public void run() {
        gameLaunchCompletedOnMain();
      }
    }, BlockingMode.ALWAYS);
  }

  protected void gameLaunchCompletedOnMain() {
    gameLaunchComplete = true;
    if (setupComplete) {
      handleSetupAndGameLaunchComplete();
    } else {
      // The progress dialog cannot be cancelled and is dismissed only by mySetupComplete.
      if (showLoadingUntilConnectionComplete) {
        blockingDialog = makeProgressDialog();
        blockingDialog.show();
        // A retry prompt that was already showing is dismissed and requested again, so it comes
        // after the new progress dialog.
        if (retryDialog != null && retryDialog.isShowing()) {
          retryDialog.dismiss();
          promptForRetry(retryAction);
        }
      }
    }
  }

  protected Dialog makeProgressDialog() {
    ProgressDialog progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(contactingServerText);
    progressDialog.setCancelable(false);
    return progressDialog;
  }

  /**
   * Order is server message, then ad, then onReadyForPlay. onReadyForPlay is posted to the main
   * looper, so it runs after this call returns.
   */
  protected void handleSetupAndGameLaunchComplete() {
    if (!finished) {
      finished = true;
      if (serverMessageArgs != null) {
        showServerMessage(serverMessageArgs[0], serverMessageArgs[1],
                          serverMessageArgs[2]);
      }
      if (fullScreenAdArgs != null) {
        showFullScreenAd(fullScreenAdArgs[0]);
      }
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          onReadyForPlay();
        }
      });
    }
  }

  public void setContactingServerText(String contactingServerText) {
    this.contactingServerText = contactingServerText;
  }

  public abstract void onReadyForPlay();
}
