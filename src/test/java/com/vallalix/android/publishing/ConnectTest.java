/*
 * Drives the SDK's connect flow end to end against the local HTTPS server from SdkTestBase and
 * checks what the game sees. RecordingHandler appends one string per callback to the shared calls
 * list, so each test can wait on a string and compare the exact callback order. The tests cover
 * the posted game state, the message dialog and full-screen ad, retry prompts, delayed start, and
 * cross-promo launches. Each test begins from reset SDK statics and a fresh server, so the first
 * initialize and connect in a test see no earlier state.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.vallalix.android.publishing.ui.FullScreenAd;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OfferWallDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class ConnectTest extends SdkTestBase {
  /**
   * Callbacks append while waitFor reads on the test thread; a CopyOnWriteArrayList lets both
   * happen without locking and keeps append order for the list comparisons.
   */
  final List<String> calls = new CopyOnWriteArrayList<String>();

  /**
   * Replaces four callbacks with recorders that do not call super, while the dialog-showing
   * methods such as showServerMessage stay as inherited, so dialogs still appear during connect.
   */
  class RecordingHandler extends PGSimpleConnectHandler {
    RecordingHandler(Activity activity) {
      super(activity);
    }

    public void onResponse(boolean success) {
      calls.add("response " + success);
    }

    public void setServerTime(Date time) {
      calls.add("time " + time.getTime());
    }

    public void setTotalOfferCurrency(long coins, long stars) {
      calls.add("currency " + coins + " " + stars);
    }

    public void onSetupComplete() {
      calls.add("complete");
    }
  }

  @Test
  public void initializeKeepsACopyAndReportsCrashes() {
    PGConfiguration config = config();
    initialize(config);

    // The stored configuration is a separate object: the stored copy has client version 27, while
    // the caller's object keeps -1.
    assertNotSame(config, PGConnector.getConfig());
    assertEquals(27, PGConnector.getConfig().getClientVersion());
    assertEquals(-1, config.getClientVersion());
    // SdkTestBase.stopServer clears this default handler after each test, so it does not carry
    // into the next one.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PGExceptionHandler);
  }

  @Test
  public void connectPostsTheGameStateAndShowsTheAnswer() throws Exception {
    initialize(config());
    PGConnector.connect(new RecordingHandler(activity));
    // "complete" is the last recorded callback, so waiting for it ensures the earlier callbacks
    // and the dialogs are in place before the asserts run.
    waitFor(() -> calls.contains("complete"));

    String post = lastRequest("POST /gameState");
    // The post is a multipart form, so each field appears as a name="..." part header.
    for (String field : new String[] {"udid", "experience", "bundleId", "sourceStore", "build", "locale"}) {
      assertTrue(field, post.contains("name=\"" + field + "\""));
    }
    assertTrue(post.contains("com.vallalix.android.publishing") && post.contains("google"));
    // The order is fixed. serverTime 1700000000 in seconds becomes 1700000000000 milliseconds.
    // offerReceivedMoney 5 and offerReceivedGold 2 give "currency 5 2".
    assertEquals(List.of("response true", "time 1700000000000", "currency 5 2", "complete"), calls);
    assertEquals(42, PGConnector.getConfig().getExperienceHandler().getExperience());
    assertTrue(PGConnector.getStorage().hasConnectedToServer());
    // "other" has a mapping in GAME_STATE, but com.example.other is not installed, so this is
    // false.
    assertFalse(PGXPromoUtility.isGameInstalledForSchema("other"));

    // Dialogs are listed in the order shown: the server message first, then the full-screen ad.
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    MessageDialog message = (MessageDialog) shown.get(0);
    assertEquals("News", message.getTitleText());
    // The message text "Hello<br>World" is shown with the <br> turned into a newline.
    assertEquals("Hello\nWorld", shadowOf(message).getMessage().toString());
    // The negative button shows because the message has a URL; the plain message in the next test
    // has none and hides it.
    assertTrue(message.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    FullScreenAd ad = (FullScreenAd) shown.get(1);
    assertEquals("http://127.0.0.1/ad.html",
        shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test
  public void messageButtonsFollowTheUrl() throws Exception {
    initialize(config());
    PGSimpleConnectHandler handler = new PGSimpleConnectHandler(activity);
    // A null title falls back to "Message", and a null URL leaves only the OK button.
    handler.showServerMessage("Plain", null, null);
    MessageDialog plain = (MessageDialog) ShadowDialog.getLatestDialog();
    assertEquals("Message", plain.getTitleText());
    assertFalse(plain.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

    // Clicking OK on a message with an http URL starts an ACTION_VIEW intent for that URL.
    handler.showServerMessage("Visit", "", "http://127.0.0.1/news");
    clickOk();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("http://127.0.0.1/news", opened.getDataString());

    // The special URL value "showOfferwall" opens an OfferWallDialog instead of a browser intent.
    handler.showServerMessage("Offers", "", "showOfferwall");
    clickOk();
    assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof OfferWallDialog));
  }

  private void clickOk() {
    // Idles the main looper one second of simulated time before clicking, then idles again, so
    // main-thread work the click posts has run before the caller asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void noAnswerOrAnErrorWhileRequiredPromptsForRetry() throws Exception {
    // A 200 answer with an empty body counts as a failed connect. config() does not call
    // withConnectionRequired, so the default applies, and here it prompts for retry and makes no
    // callbacks.
    answer("/gameState", 200, "");
    initialize(config());
    PGConnector.connect(new RecordingHandler(activity));
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(calls.isEmpty());

    // A 500 status fails even with a valid body. Each retry click sends exactly one request,
    // giving two in total.
    answer("/gameState", 500, GAME_STATE);
    retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != retry);
    AlertDialog secondRetry = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Failed to connect to the server.\nPlease check your internet connection and try again.",
        shadowOf(secondRetry).getMessage().toString());
    assertTrue(calls.isEmpty());
    assertEquals(2, requests.size());

    answer("/gameState", 200, GAME_STATE);
    secondRetry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> calls.contains("complete"));
  }

  @Test
  public void noAnswerWhenNotRequiredAfterASuccessGivesAFailedResponse() throws Exception {
    initialize(config().withConnectionRequired(false));
    PGConnector.connect(new RecordingHandler(activity));
    waitFor(() -> calls.contains("complete"));
    // After one successful connect, the stopped server makes the next connect fail. With
    // connection not required, this gives onResponse(false) and no new dialog.
    server.stop(0);
    calls.clear();
    Dialog last = ShadowDialog.getLatestDialog();

    PGConnector.connect(new RecordingHandler(activity));
    waitFor(() -> calls.contains("response false"));
    assertSame(last, ShadowDialog.getLatestDialog());
  }

  @Test
  public void delayedStartWaitsBehindTheProgressDialog() throws Exception {
    initialize(config());
    // A one-element array lets the anonymous subclass count calls, since a captured local must be
    // effectively final.
    final int[] ready = {0};
    PGConnectHandlerDelayed handler = new PGConnectHandlerDelayed(activity, true) {
      public void onReadyForPlay() {
        ready[0]++;
      }
    };
    PGConnector.connect(handler);
    // Launch completes before the server answers, so a progress dialog shows and onReadyForPlay
    // waits for connect to finish.
    handler.gameLaunchCompleted();
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    assertEquals(0, ready[0]);

    waitFor(() -> ready[0] > 0);
    assertFalse(progress.isShowing());
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    assertTrue(shown.get(shown.size() - 2) instanceof MessageDialog);
    assertTrue(shown.get(shown.size() - 1) instanceof FullScreenAd);
    // A second gameLaunchCompleted after readiness does not call onReadyForPlay again; the count
    // stays 1.
    handler.gameLaunchCompleted();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ready[0]);
  }

  @Test
  public void crossPromoLaunchesAnInstalledGameElseOpensItsUrl() throws Exception {
    ComponentName main = new ComponentName("com.example.installed", "com.example.installed.Main");
    ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // Registers a MAIN/LAUNCHER activity for com.example.installed, so the package manager can
    // find a launch intent for the "installed" schema.
    packages.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packages.addIntentFilterForActivity(main, launcher);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // The UnityPlayer on the test classpath prints each message it is sent, so stdout is captured
    // to check them. It is restored in finally.
    System.setOut(new PrintStream(out, true));
    try {
      initialize(config());
      PGConnector.connect(new RecordingHandler(activity));
      waitFor(() -> calls.contains("complete"));
      ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
      String udid = PGConnector.getInfo().getUDID();

      assertTrue(PGXPromoUtility.isGameInstalledForSchema("installed"));
      assertFalse(PGXPromoUtility.isGameInstalledForSchema("web"));
      PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("installed", "banner");
      assertEquals(main, app.getNextStartedActivity().getComponent());

      PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("web", "banner");
      // The web_url template is filled in: <adv_referring_game> becomes type plus "_" plus udid
      // (banner_<udid>), <UDID> becomes the udid, and <SOURCESTORE> becomes google.
      assertEquals("http://127.0.0.1/x?ref=banner_" + udid + "&u=" + udid + "&s=google",
          app.getNextStartedActivity().getDataString());
      PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("other", "list");
      // A mapping with no web_url gets a click URL built by the SDK. For type "list", adv is
      // xpromolist_<udid>.
      assertEquals("http://other.games.example/ad/click?adv=xpromolist_" + udid + "&udid=" + udid
          + "&sourceStore=google", app.getNextStartedActivity().getDataString());
      PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("unknown", "list");
      // A schema with no mapping starts nothing and counts as not installed.
      assertNull(app.getNextStartedActivity());
      assertFalse(PGXPromoUtility.isGameInstalledForSchema("unknown"));

      // XGameViewClosed is not sent at launch time; it arrives only after more looper time passes,
      // which waitFor supplies.
      assertFalse(out.toString().contains("XGameViewClosed"));
      waitFor(() -> out.toString().contains("UnitySendMessage(PGSDKManager, XGameViewClosed, )"));
    } finally {
      System.setOut(stdout);
    }
  }
}
