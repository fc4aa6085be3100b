/*
 * STAND-IN for a game's server, which is not rebuilt here: enough of it for the SDK to run against.
 * Run with: java stubs/GameServer.java 8080   (listens on 127.0.0.1; state in stubs/game-server.properties)
 * It speaks HTTPS with the self-signed key in stubs/game-server.p12 (password game-server), made for
 * 127.0.0.1 and localhost; the build's tests trust it.
 * It cannot verify store receipts, so every purchase report is answered as unpaid.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
  private static final Pattern PART = Pattern.compile(
      "name=\"([^\"]+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);
  private static final Map<String, Long> experience = new ConcurrentHashMap<>();
  private static final Properties data = new Properties();
  private static String base;

  public static void main(String[] args) throws IOException, GeneralSecurityException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    base = "https://127.0.0.1:" + port;
    String file = "stubs/game-server.properties";
    try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      data.load(in);
    }
    char[] password = "game-server".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream("stubs/game-server.p12")) {
      keys.load(in, password);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", GameServer::handle);
    server.start();
    System.out.println("Game server stand-in on " + base);
  }

  private static String value(String key) {
    return data.getProperty(key, "").replace("{server}", base);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    switch (path) {
      case "/gameState":
        Matcher part = PART.matcher(body);
        while (part.find()) {
          params.put(part.group(1), part.group(2));
        }
        // falls through: the posted form is answered like the query
      case "/myGameState":
        send(exchange, 200, "application/json", gameState(params));
        break;
      case "/iap_completed":
        send(exchange, 402, "text/plain", "unpaid");
        break;
      case "/crash/report":
        System.out.println("Crash report received:\n" + body);
        send(exchange, 200, "text/plain", "ok");
        break;
      case "/offers":
        send(exchange, 200, "text/html", "<html><body><h1>Offers</h1><p>Player " + html(params.get("udid"))
            + " at experience " + html(params.get("experience")) + " can earn "
            + html(params.get("PrimaryCurrencyName")) + ".</p></body></html>");
        break;
      case "/time":
        send(exchange, 200, "text/plain", String.format("%.3f", System.currentTimeMillis() / 1000.0));
        break;
      case "/ad.html":
        send(exchange, 200, "text/html", "<html><body><h1>Play Racing today!</h1></body></html>");
        break;
      default:
        send(exchange, 404, "text/plain", "not found");
    }
  }

  private static String gameState(Map<String, String> params) {
    String udid = params.getOrDefault("udid", "");
    long posted = Long.parseLong(params.getOrDefault("experience", "0").trim());
    long highest = experience.merge(udid, posted, Math::max);
    return "{\"gameServiceResponse\": {\"serverTime\": " + System.currentTimeMillis() / 1000
        + ", \"offerReceivedMoney\": " + value("offer.coins") + ", \"offerReceivedGold\": " + value("offer.stars")
        + ", \"alertTwoButtonURLTitle\": " + json(value("message.title"))
        + ", \"alertTwoButtonURLMessage\": " + json(value("message.text"))
        + ", \"alertTwoButtonURLURL\": " + json(value("message.url"))
        + ", \"fullScreenAd\": " + json(value("fullScreenAd"))
        + ", \"gameState\": {\"experience\": " + highest + "}"
        + ", \"game_mappings\": " + value("gameMappings") + "}}";
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> params = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return params;
  }

  private static String json(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static String html(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
