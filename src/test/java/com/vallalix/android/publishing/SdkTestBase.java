/*
 * Serves as the common Robolectric base for the SDK tests. Before each test it resets the SDK's
 * static singletons and log buffer by reflection, then starts an HTTPS server on an OS-chosen
 * local port. The server answers each path from the answers map and records every request in
 * requests. config() points the SDK at that port, and waitFor advances the main looper while
 * polling, so background SDK work and posted UI work can both finish.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game's HTTPS server on 127.0.0.1 that answers each path as told and keeps each request. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
  /**
   * Canned /gameState answer used by default. The values it carries are what ConnectTest checks,
   * such as serverTime, currency, experience 42 and the three game_mappings.
   */
  static final String GAME_STATE = "{\"gameServiceResponse\": {\"serverTime\": 1700000000,"
      + " \"offerReceivedMoney\": 5, \"offerReceivedGold\": 2, \"gameState\": {\"experience\": 42},"
      + " \"alertTwoButtonURLMessage\": \"Hello<br>World\", \"alertTwoButtonURLTitle\": \"News\","
      + " \"alertTwoButtonURLURL\": \"http://127.0.0.1/news\", \"fullScreenAd\": \"http://127.0.0.1/ad.html\","
      + " \"game_mappings\": [{\"schema\": \"other\", \"app_id\": \"com.example.other\", \"domain\": \"other\"},"
      + " {\"schema\": \"web\", \"app_id\": \"com.example.web\", \"web_url\":"
      + " \"http://127.0.0.1/x?ref=<adv_referring_game>&u=<UDID>&s=<SOURCESTORE>\"},"
      + " {\"schema\": \"installed\", \"app_id\": \"com.example.installed\"}]}}";

  protected HttpsServer server;
  /**
   * Maps a path, without its query, to {status, body}. Tests write it while server threads read
   * it, hence the concurrent map.
   */
  protected final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
  /**
   * Each entry is "METHOD URI", a newline, then the request body, in arrival order.
   */
  protected final List<String> requests = new CopyOnWriteArrayList<String>();
  protected Activity activity;

  @Before
  public void startServer() throws Exception {
    // Static fields outlive a test in the same JVM. Booleans are set to false and everything else
    // to null, because a primitive boolean field cannot be set to null.
    for (String[] field : new String[][] {{"PGConnector", "initialized"}, {"PGConnector", "bgThreadQueue"},
        {"PGInfo", "instance"}, {"PGStorage", "instance"}, {"PGServer", "userAgentStringCache"},
        {"PGXPromoUtility", "gameDataList"}}) {
      Field f = Class.forName(getClass().getPackage().getName() + "." + field[0]).getDeclaredField(field[1]);
      f.setAccessible(true);
      f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }
    // Empties the log ring buffer, so ServerTest can expect no last message before initialize.
    PGLog.counter = 0;
    Arrays.fill(PGLog.last50, null);
    // Port 0 lets the OS pick a free port; config() reads back the real one.
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", this::answer);
    server.start();
    // The default answer lets connect succeed unless a test replaces it.
    answer("/gameState", 200, GAME_STATE);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stopServer() {
    server.stop(0);
    // initialize installs PGExceptionHandler as the JVM default, so it is cleared here.
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  protected void answer(String path, int status, String body) {
    answers.put(path, new Object[] {status, body});
  }

  private void answer(HttpExchange exchange) throws java.io.IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
    // Unknown paths get 404 with an empty body.
    Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, ""});
    byte[] bytes = ((String) answer[1]).getBytes("UTF-8");
    // HttpExchange treats -1 as no response body; 0 would mean a chunked body of any length.
    exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  protected PGConfiguration config() {
    return new PGConfiguration().withServerHostName("127.0.0.1").withServerPort(server.getAddress().getPort())
        .withSourceStore(PGConfiguration.SOURCE_STORE_GOOGLE).withExitOnUnhandledException(false);
  }

  protected void initialize(PGConfiguration config) {
    PGConnector.initialize(RuntimeEnvironment.getApplication(), config);
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  protected void waitFor(Callable<Boolean> condition) throws Exception {
    // Each pass advances 20 ms of simulated looper time, checks the condition, then sleeps 20 ms
    // of real time for background threads. It fails after ten real seconds.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.call()) {
        return;
      }
    }
    fail("timed out");
  }

  protected String lastRequest(String prefix) throws Exception {
    waitFor(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
    // reduce((a, b) -> b) keeps the last match, so the newest request with that prefix is
    // returned.
    return requests.stream().filter(r -> r.startsWith(prefix)).reduce((a, b) -> b).get();
  }
}
