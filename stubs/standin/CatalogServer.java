// Stand-in for the catalog web service (AppConfig.getBaseUrl), which can't be had here: it serves,
// on this machine, the catalog held in stubs/standin/catalog (highlight, category and
// category/{id} under /api/v1/store, and the images that the catalog names under /images), or
// what a test published in a file's place, and answers 201 with no body when the request's hash is
// the MD5 of what it would send.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CatalogServer {
  public static final int PORT = 8000;
  private static final String API = "/api/v1/store/";

  private final Path root = Paths.get("stubs/standin/catalog");
  private final HttpServer server;
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private final Map<Path, byte[]> published = new ConcurrentHashMap<>();

  public CatalogServer() throws IOException {
    server = Https.create(PORT);
    server.createContext("/", this::handle);
  }

  public CatalogServer start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  /** Serves this content at a path of the API (such as "highlight") in place of its file. */
  public void publish(String path, String content) {
    published.put(root.resolve(path + ".json"), content.getBytes(StandardCharsets.UTF_8));
  }

  /** Each request's answer code, path and query, oldest first. */
  public List<String> getRequests() {
    return requests;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getQuery();
    Path file = null;
    String type = "application/json; charset=utf-8";
    if (path.startsWith(API)) {
      file = root.resolve(path.substring(API.length()) + ".json");
    } else if (path.startsWith("/images/")) {
      file = root.resolve(path.substring(1));
      type = "image/png";
    }
    if (file == null || !file.normalize().startsWith(root) || !Files.isRegularFile(file) && !published.containsKey(file)) {
      send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      requests.add("404 " + exchange.getRequestURI());
      return;
    }
    byte[] body = published.containsKey(file) ? published.get(file) : Files.readAllBytes(file);
    int code = query != null && query.contains("hash=" + md5(body)) ? 201 : 200;
    requests.add(code + " " + exchange.getRequestURI());
    send(exchange, code, type, code == 201 ? new byte[0] : body);
  }

  private static String md5(byte[] bytes) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
