/*
 * Drives the example game through the SDK in one Robolectric test and prints each outcome with an
 * EXAMPLE prefix instead of asserting on it. The steps are: start ExampleActivity, wait for its
 * ready-for-play flag, list the shown dialogs, open the offer wall, report a purchase and wait for
 * its callback, trigger a cross-promotion, crash a background thread, and build a spot popup.
 * waitFor ties these steps to asynchronous work by idling the paused main looper between polls.
 */
package com.vallalix.android.publishing.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.ds.spotad.SpotLayout;
import com.vallalix.android.publishing.PGConnector;
import com.vallalix.android.publishing.PGIAPReceipt;
import com.vallalix.android.publishing.PGXPromoUtility;
import com.vallalix.android.publishing.R;
import com.vallalix.android.publishing.ui.FullScreenAd;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OfferWallDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the game server and prints what each step gave:
 * mvn test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

  @Test
  public void playAsAGame() throws Exception {
    final ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    // Blocks until the handler's onReadyForPlay has set the flag, or fails after 15 seconds.
    waitFor(() -> game.readyForPlay);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof MessageDialog) {
        print("message: " + ((MessageDialog) dialog).getTitleText() + " / " + shadowOf((AlertDialog) dialog).getMessage());
      } else if (dialog instanceof FullScreenAd) {
        print("full-screen ad: " + shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
      }
    }
    print("server time: " + game.serverTime + ", experience: " + game.serverExperience);

    PGXPromoUtility.showOfferwallDialog(game);
    print("offer wall: " + shadowOf(((OfferWallDialog) ShadowDialog.getLatestDialog()).getWebView()).getLastLoadedUrl());

    // A one-element array lets the lambda write the result; null means the callback has not run
    // yet.
    final Boolean[] paid = {null};
    PGConnector.reportIapCompleted("coins500", PGIAPReceipt.createGoogleReceipt("{\"orderId\": \"GPA.1\"}",
        "signature", "GPA.1"), success -> paid[0] = success);
    waitFor(() -> paid[0] != null);
    print("purchase reported, callback: " + paid[0]);

    PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("puzzle", "example");
    print("cross-promo: " + shadowOf(game.getApplication()).getNextStartedActivity().getDataString());

    // The exception goes uncaught in its own thread, and join waits for that thread to die, so the
    // following print comes after the exception was thrown.
    Thread gameThread = new Thread(() -> {
      throw new IllegalStateException("example crash in a game thread");
    }, "game-thread");
    gameThread.start();
    gameThread.join();
    print("crash sent to the server by the SDK's handler");

    SpotLayout spot = new SpotLayout(game);
    print("spot popup: " + spot.getChildCount() + " views, close button drawn: "
        + (spot.findViewById(0x08765401).getBackground() != null));
    Thread.sleep(3500); // the cross-promo's UnitySendMessage comes 3 s after the URL opens
  }

  private static void print(String line) {
    System.out.println("EXAMPLE " + line);
  }

  /**
   * Polls the condition, advancing the main looper by 20 ms and sleeping 20 ms each round so that
   * posted and delayed work can run. After 15000 ms of wall time without success it throws
   * AssertionError. The condition is checked before the deadline, so a condition that is already
   * true returns at once without any idling.
   */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
  }
}
