// Stand-in for the MDM servers, which can't be had here and command other machines: on this
// machine it answers each SDK request to http://localhost:18080/<alias> (the endpoints that a
// started user's record names), and over HTTPS on port 443 the hosts that the code names itself
// (the inbox's featured banner, messages' pages, the short links that clicks report to), serving
// the JSON files in stubs/standin/mdm (config, featured) and an empty JSON object for everything
// else. It keeps each request it received so a test or a run can read it; a test can have a path
// answer with an error code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class MdmServer {
  public static final int PORT = 18080;
  public static final String URL = "http://localhost:" + PORT + "/";

  /** A request as the server received it. */
  public static final class Request {
    public final String method;
    public final String path;
    public final String body;

    Request(String method, String path, String body) {
      this.method = method;
      this.path = path;
      this.body = body;
    }
  }

  private final Path root = Paths.get("stubs/standin/mdm");
  private final HttpServer server;
  private final HttpServer secure;
  private final List<Request> requests = new CopyOnWriteArrayList<>();
  private final Map<String, Integer> errors = new ConcurrentHashMap<>();

  public MdmServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    server.createContext("/", this::handle);
    secure = Https.create(443);
    secure.createContext("/", this::handle);
  }

  public MdmServer start() {
    server.start();
    secure.start();
    return this;
  }

  public void stop() {
    server.stop(0);
    secure.stop(0);
  }

  public List<Request> getRequests() {
    return requests;
  }

  /** The requests received at a path (an alias), oldest first. */
  public List<Request> getRequests(String path) {
    return requests.stream().filter(r -> r.path.equals("/" + path)).collect(Collectors.toList());
  }

  /** Has the path answer with this HTTP code until cleared with 0. */
  public void answerWith(String path, int code) {
    if (code == 0) errors.remove("/" + path);
    else errors.put("/" + path, code);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String body;
    try (InputStream in = exchange.getRequestBody()) {
      body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    String path = exchange.getRequestURI().getPath();
    requests.add(new Request(exchange.getRequestMethod(), path, body));
    Integer error = errors.get(path);
    Path file = root.resolve(path.substring(1) + ".json");
    byte[] answer = error != null ? "{\"error\":true}".getBytes(StandardCharsets.UTF_8)
        : path.length() > 1 && Files.isRegularFile(file) ? Files.readAllBytes(file) : "{}".getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(error != null ? error : 200, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }
}
