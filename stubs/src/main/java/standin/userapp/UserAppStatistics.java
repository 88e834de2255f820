// Stand-in for the user application server's monitoring REST service, for runs and tests of the
// monitor's userapp_stats component: a JDK HTTP server on loopback answering GET
// /rest/monitoring/statistics/{cacheinfo,threadinfo,memoryinfo} with this process's own figures
// (code caches, threads, memory), to callers sending the Basic credentials it was started with.
package standin.userapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class UserAppStatistics implements AutoCloseable {
  private static final String BASE = "/rest/monitoring/statistics/";

  private final HttpServer m_server;
  private final String m_authorization;

  /** Starts on the given loopback port (0: any free port), accepting only user and password. */
  public UserAppStatistics(int port, String user, String password) throws IOException {
    m_authorization = "Basic " + Base64.getEncoder().encodeToString(
        (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    m_server.createContext(BASE, this::handle);
    m_server.start();
  }

  /** The server's URL, the value for the driver set's UAProvURL. */
  public String getURL() {
    InetSocketAddress address = m_server.getAddress();
    return "http://" + address.getHostString() + ":" + address.getPort();
  }

  @Override
  public void close() {
    m_server.stop(0);
  }

  /** Arguments: port user password. Prints the URL and serves until the process ends. */
  public static void main(String[] args) throws IOException {
    System.out.println(new UserAppStatistics(Integer.parseInt(args[0]), args[1], args[2]).getURL());
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String body = "";
    try {
      if (!m_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        status = 401;
      } else if (!"GET".equals(exchange.getRequestMethod())) {
        status = 405;
      } else {
        String query = exchange.getRequestURI().getQuery();
        JSONObject json = statistics(exchange.getRequestURI().getPath().substring(BASE.length()),
            query != null && query.contains("thread-count="));
        if (json == null) {
          status = 404;
        } else {
          body = json.toString();
        }
      }
    } catch (JSONException ex) {
      status = 500;
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** The figures for one statistics name, null for an unknown name. */
  private static JSONObject statistics(String name, boolean countsOnly) throws JSONException {
    JSONObject json = new JSONObject();
    switch (name) {
      case "cacheinfo": {
        JSONArray caches = new JSONArray();
        long used = 0;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
          if (pool.getType() == MemoryType.NON_HEAP && pool.getName().contains("Code")) {
            caches.put(usage(new JSONObject().put("name", pool.getName()), pool.getUsage()));
            used += pool.getUsage().getUsed();
          }
        }
        return json.put("cache-count", caches.length()).put("used", used).put("caches", caches);
      }
      case "threadinfo": {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        json.put("thread-count", threads.getThreadCount())
            .put("peak-thread-count", threads.getPeakThreadCount())
            .put("daemon-thread-count", threads.getDaemonThreadCount())
            .put("total-started-thread-count", threads.getTotalStartedThreadCount());
        if (!countsOnly) {
          JSONArray list = new JSONArray();
          for (ThreadInfo info : threads.getThreadInfo(threads.getAllThreadIds())) {
            if (info != null) {
              list.put(new JSONObject().put("name", info.getThreadName())
                  .put("id", info.getThreadId()).put("state", info.getThreadState().toString()));
            }
          }
          json.put("threads", list);
        }
        return json;
      }
      case "memoryinfo": {
        JSONArray pools = new JSONArray();
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
          pools.put(usage(new JSONObject().put("name", pool.getName())
              .put("type", pool.getType().toString()), pool.getUsage()));
        }
        Runtime runtime = Runtime.getRuntime();
        return json.put("free-memory", runtime.freeMemory()).put("total-memory", runtime.totalMemory())
            .put("max-memory", runtime.maxMemory())
            .put("heap", usage(new JSONObject(), ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()))
            .put("non-heap",
                usage(new JSONObject(), ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()))
            .put("pools", pools);
      }
      default:
        return null;
    }
  }

  private static JSONObject usage(JSONObject json, MemoryUsage usage) throws JSONException {
    return json.put("used", usage.getUsed()).put("committed", usage.getCommitted())
        .put("max", usage.getMax());
  }
}
