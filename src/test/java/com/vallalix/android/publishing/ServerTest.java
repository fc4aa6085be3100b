/*
 * Tests the SDK's direct server calls and logging against SdkTestBase's local server. The calls
 * covered are the offer-wall URL, purchase reports, crash reports, the recent-log buffer, server
 * time and a player's game state. Purchase and crash tests wait on results from background work
 * with waitFor. The others call the SDK synchronously on the test thread.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.vallalix.android.publishing.ui.OfferWallDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServerTest extends SdkTestBase {

  @Test
  public void offerWallLoadsTheServersOffers() {
    initialize(config().withPrimaryCurrencyName("gems"));
    // Opens the offer wall without any connect. Its URL shows https with the server port,
    // hw_udid=null, experience=1 and the configured currency name.
    PGXPromoUtility.showOfferwallDialog(activity);

    OfferWallDialog wall = (OfferWallDialog) ShadowDialog.getLatestDialog();
    assertTrue(wall.isShowing());
    assertEquals("https://127.0.0.1:" + server.getAddress().getPort() + "/offers?hw_udid=null&udid="
        + PGConnector.getInfo().getUDID() + "&experience=1&PrimaryCurrencyName=gems",
        shadowOf(wall.getWebView()).getLastLoadedUrl());
  }

  @Test
  public void purchaseReportSucceedsOnlyOnOk() throws Exception {
    initialize(config());
    final List<Boolean> results = new ArrayList<Boolean>();
    // A 200 "ok" answer reports true. The product id is sent prefixed with the package name, and
    // the Google receipt goes as Base64 of a JSON object holding the signed data, signature and
    // order id.
    answer("/iap_completed", 200, "ok");
    PGConnector.reportIapCompleted("gems100", PGIAPReceipt.createGoogleReceipt("data", "sig", "order1"),
        results::add);
    waitFor(() -> results.size() == 1);
    String post = lastRequest("POST /iap_completed");
    assertTrue(post.contains("com.vallalix.android.publishing.gems100"));
    assertTrue(post.contains("\"store\":\"google\""));
    assertTrue(post.contains(Base64.getEncoder().encodeToString(
        "{\"inapp_signed_data\":\"data\",\"inapp_signature\":\"sig\",\"orderId\":\"order1\"}".getBytes())));

    answer("/iap_completed", 402, "unpaid");
    PGConnector.reportIapCompleted("gems100", PGIAPReceipt.createAmazonReceipt("user", "token"), results::add);
    waitFor(() -> results.size() == 2);
    // With the server stopped, the third report fails before reaching it and reports false. Only
    // two requests arrive, so index 1 is the Amazon report.
    server.stop(0);
    PGConnector.reportIapCompleted("gems100", PGIAPReceipt.createAmazonReceipt("user", "token"), results::add);
    waitFor(() -> results.size() == 3);
    assertEquals(List.of(true, false, false), results);
    assertTrue(requests.get(1).contains("\"store\":\"amazon\""));
  }

  @Test
  public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
    final List<Throwable> handedOn = new ArrayList<Throwable>();
    // A handler set before initialize is passed each exception after the SDK reports it; handedOn
    // checks that.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    initialize(config());
    answer("/crash/report", 200, "");
    PGLog.d("game", "level 3 started");
    Thread game = new Thread(() -> {
      throw new IllegalStateException("boom", new IOException("disk"));
    });
    game.start();
    game.join();

    // The text after the first newline is the body, without the request line.
    String body = lastRequest("POST /crash/report").split("\n", 2)[1];
    // The body is a pipe-separated header (27, 0, device model, build id, Android, SDK level,
    // udid) followed by a JSON report.
    String header = "27|0|" + Build.MODEL + "|" + Build.ID + "|Android|" + Build.VERSION.SDK_INT + "|"
        + PGConnector.getInfo().getUDID() + "|";
    assertTrue(body.startsWith(header));
    JSONObject report = new JSONObject(body.substring(header.length()));
    // The thrown exception is IllegalStateException, but exceptionName gives its cause's simple
    // name, IOException. The traceback still lists the outer exception, then "caused by:" and the
    // cause.
    assertEquals("IOException", report.getString("exceptionName"));
    String traceback = report.getJSONArray("traceback").toString();
    assertTrue(traceback.contains("java.lang.IllegalStateException: boom"));
    assertTrue(traceback.indexOf("caused by:") < traceback.indexOf("java.io.IOException: disk"));
    assertTrue(report.getJSONArray("console").getString(0).endsWith("level 3 started"));
    assertEquals(27, report.getInt("pubSdkVersion"));
    assertTrue(report.getLong("maxMemory") > 0);
    assertEquals(1, handedOn.size());
    assertSame(IOException.class, handedOn.get(0).getCause().getClass());
  }

  @Test
  public void logKeepsTheRecentEntriesOldestFirst() {
    assertNull(PGLog.getLastLogMessage());
    initialize(config());
    PGLog.v("t", "first");
    PGLog.e("t", "second");
    List<PGLog.LogItem> items = PGLog.getLast50sorted();
    assertEquals(2, items.size());
    assertEquals("first", items.get(0).message);
    assertEquals("second", PGLog.getLastLogMessage());

    // 2 + 60 = 62 entries, and only 50 are kept. The oldest 12 are dropped ("first", "second",
    // entry 0 to entry 9), so the list runs from entry 10 to entry 59.
    for (int i = 0; i < 60; i++) {
      PGLog.d("t", "entry " + i);
    }
    items = PGLog.getLast50sorted();
    assertEquals(50, items.size());
    assertEquals("entry 10", items.get(0).message);
    assertEquals("entry 59", items.get(49).message);
  }

  @Test
  public void serverTimeAndMyGameState() throws Exception {
    initialize(config());
    // "1700000000.75" seconds gives 1700000000000, so the fraction is dropped, not kept as 750 ms.
    // A non-numeric answer gives null.
    answer("/time", 200, "1700000000.75");
    assertEquals(Long.valueOf(1700000000000L), new PGServer().getTimeInMillis());
    answer("/time", 200, "soon");
    assertNull(new PGServer().getTimeInMillis());

    answer("/myGameState", 200, GAME_STATE);
    assertEquals(42, new PGServer().getMyGameState("player1").getExperience());
    String get = lastRequest("GET /myGameState?");
    // The request carries the given udid and dc_version=0. An answer without gameServiceResponse
    // ("{}") gives null.
    assertTrue(get.contains("udid=player1") && get.contains("dc_version=0"));
    answer("/myGameState", 200, "{}");
    assertNull(new PGServer().getMyGameState("player1"));
    // On this test's thread this reports false, yet the direct PGServer calls above still reach
    // the server.
    assertFalse(PGServer.isNetworkAllowedOnCurrentThread());
  }
}
