// Stand-in for the WDW push server (not reachable here), for the example and the tests: a loopback
// HTTP server. POST /rest/registry/device registers the body's deviceToken (200), DELETE
// /rest/registry/device/{token} removes it (204); both need Basic auth of the variant id and
// secret (401 otherwise). While unavailable it answers 503, like a server that is down.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushServer {
  private static final String PATH = "/rest/registry/device";

  private final HttpServer server;
  private final String expectedAuth;
  private final Set<String> tokens = new CopyOnWriteArraySet<>();
  private volatile boolean available = true;

  public PushServer(String variantId, String secret) throws IOException {
    expectedAuth = "Basic " + Base64.getEncoder()
        .encodeToString((variantId + ":" + secret).getBytes(StandardCharsets.UTF_8));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext(PATH, this::handle);
    server.start();
  }

  /** The URL to give the app as its push server. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public Set<String> registeredTokens() {
    return tokens;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String path = exchange.getRequestURI().getPath();
    int status;
    if (!available) {
      status = 503;
    } else if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      status = 401;
    } else if ("POST".equals(exchange.getRequestMethod()) && path.equals(PATH)) {
      try {
        tokens.add(new JSONObject(body).getString("deviceToken"));
        status = 200;
      } catch (Exception e) {
        status = 400;
      }
    } else if ("DELETE".equals(exchange.getRequestMethod()) && path.startsWith(PATH + "/")) {
      tokens.remove(path.substring(PATH.length() + 1));
      status = 204;
    } else {
      status = 404;
    }
    byte[] answer = status == 200 ? "{}".getBytes(StandardCharsets.UTF_8) : new byte[0];
    exchange.sendResponseHeaders(status, status == 204 ? -1 : answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }
}
