// Stand-in for the terms server (TermsAndConditions.termsUrl), which can't be had here: it serves,
// on this machine, the terms and privacy texts and their versions that were published to it for an
// app and its package, and answers 404 for anything else.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TermsServer {
  public static final int PORT = 15000;

  private final Map<String, String> documents = new ConcurrentHashMap<>();
  private final HttpServer server;

  public TermsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    server.createContext("/terms/", this::handle);
  }

  public TermsServer start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * Publishes a document ("terms" or "privacy") of an app's package with its version.
   */
  public void publish(String app, String packageName, String document, String text, String version) {
    documents.put(key(app, packageName, document), text);
    documents.put(key(app, packageName, document + "/version"), version);
  }

  private static String key(String app, String packageName, String path) {
    return app + "\n" + packageName + "\n" + path;
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        String[] parts = pair.split("=", 2);
        query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
      }
    }
    String path = exchange.getRequestURI().getPath().substring("/terms/".length());
    String body = documents.get(key(query.get("app"), query.get("package"), path));
    byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
