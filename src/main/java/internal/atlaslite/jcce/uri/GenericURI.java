/*
 * Holds a URI as decoded parts (scheme, user info, host, port, path components, query items and
 * fragment), filled by parsing with java.net.URI or through the setters. toString rebuilds it with
 * percent encoding for each part. Query items keep insertion order and may repeat a key or hold a
 * null value for a key written without "=". The path records its components and whether it starts
 * with "/", and a trailing "/" is kept as an empty last component. Setters return this for
 * chaining.
 */
package internal.atlaslite.jcce.uri;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A URI built from, or parsed into, its parts (RFC 3986). Parts are held decoded and encoded
 * when written.
 */
public class GenericURI implements UriConstructor, UriDeconstructor {
  private static final Pattern IPV4 =
      Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
  /**
   * Query keys and values use the narrower unreserved set, so separator characters inside them are
   * escaped.
   */
  private static final PercentCodex QUERY_CODEX =
      new PercentCodex(PercentCodex.fromUnreservedChars(PercentCodex.RFC_3986_UNRESERVED));
  private static final PercentCodex FRAGMENT_CODEX =
      new PercentCodex(PercentCodex.fromUnreservedChars(PercentCodex.RFC_3986_PCHAR + "/"));

  /** The path: its components, and whether it starts with "/". */
  public static class Path {
    private final List<String> m_components = new ArrayList<>();
    private boolean m_absolute;

    public boolean isAbsolute() {
      return m_absolute;
    }

    public void setAbsolute() {
      m_absolute = true;
    }
  }

  private String m_scheme;
  private String m_userInfo;
  private String m_host;
  /**
   * -1 means no port, the same convention as java.net.URI.getPort.
   */
  private int m_port = -1;
  private Path m_path;
  private final Map<String, Collection<String>> m_query = new LinkedHashMap<>();
  private String m_fragment;

  public GenericURI() {
  }

  /** Parses the URI; null gives an empty one. */
  public GenericURI(String uri) {
    // A null string leaves every part unset.
    if (uri == null) {
      return;
    }
    URI parsed;
    try {
      parsed = new URI(uri);
    } catch (URISyntaxException ex) {
      throw new IllegalArgumentException("Invalid URI: " + uri, ex);
    }
    m_scheme = parsed.getScheme();
    m_userInfo = parsed.getUserInfo();
    m_host = parsed.getHost();
    if ((m_host != null) && m_host.startsWith("[")) {
      // java.net.URI returns an IPv6 host in brackets. They are stripped so the stored host is
      // bare, and toString adds them back through isIPv6.
      m_host = m_host.substring(1, m_host.length() - 1);
    }
    m_port = parsed.getPort();
    if ((parsed.getRawPath() != null) && !parsed.getRawPath().isEmpty()) {
      // The raw path is split before decoding, so an encoded slash stays inside one component.
      // Example: "/a%2Fb/c/" gives components "a/b", "c" and "", and is marked absolute.
      appendPath(parsed.getRawPath());
      if (parsed.getRawPath().endsWith("/")) {
        // appendPath drops empty pieces, so a trailing slash has to be recorded explicitly as an
        // empty component.
        appendPathComponent("");
      }
      if (parsed.getRawPath().startsWith("/")) {
        m_path.setAbsolute();
      }
    }
    // The raw query is passed so that setQuery splits it before decoding, and an encoded "&" stays
    // inside its value.
    setQuery(parsed.getRawQuery());
    m_fragment = parsed.getFragment();
  }

  public GenericURI(GenericURI copy) {
    // Copies by printing and reparsing, so the copy shares no lists or maps with the original; a
    // null copy gives an empty URI.
    this((copy == null) ? null : copy.toString());
  }

  public static boolean isIPv4(String address) {
    return (address != null) && IPV4.matcher(address).matches();
  }

  /** True for an IPv6 literal (without brackets). */
  public static boolean isIPv6(String address) {
    // The cheap checks (a colon, allowed characters) come first, so ordinary host names never
    // reach InetAddress.getByName, which would look a name up.
    if ((address == null) || (address.indexOf(':') < 0)
        || !address.matches("[0-9A-Fa-f:.%\\w]+")) {
      return false;
    }
    try {
      // A 16-byte address means the string parsed as an IPv6 literal.
      return InetAddress.getByName(address).getAddress().length == 16;
    } catch (UnknownHostException ex) {
      return false;
    }
  }

  @Override
  public String getScheme() {
    return m_scheme;
  }

  @Override
  public String getUserInfo() {
    return m_userInfo;
  }

  @Override
  public String getHost() {
    return m_host;
  }

  @Override
  public int getPort() {
    return m_port;
  }

  @Override
  public List<String> getPathComponents() {
    // Without a path, each call returns a new empty list, so adding to it changes nothing. With a
    // path, it returns the live list, and changes show up in toString.
    return (m_path == null) ? new ArrayList<>() : m_path.m_components;
  }

  public Path getPathImpl() {
    return m_path;
  }

  public Path ensurePath() {
    if (m_path == null) {
      m_path = new Path();
    }
    return m_path;
  }

  @Override
  public Map<String, Collection<String>> getQueryItems() {
    // Returns the live map, so changes made through it change the URI.
    return m_query;
  }

  /** The first value of the query item, or null. */
  public String getQueryItem(String key) {
    Collection<String> values = m_query.get(key);
    // A key written without "=" holds a null value and gives null here, the same as a missing key;
    // existsQueryItem tells the two cases apart.
    return ((values == null) || values.isEmpty()) ? null : values.iterator().next();
  }

  public boolean existsQueryItem(String key) {
    return m_query.containsKey(key);
  }

  /** The query as written in the URI, without "?". */
  public String getEncodedQuery() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Collection<String>> e : m_query.entrySet()) {
      for (String value : e.getValue()) {
        // Each value becomes its own item. Example: {a: [1, 2], b: [null]} gives "a=1&a=2&b". A
        // key with an empty value list writes nothing.
        sb.append((sb.length() > 0) ? "&" : "").append(QUERY_CODEX.encode(e.getKey()));
        if (value != null) {
          sb.append('=').append(QUERY_CODEX.encode(value));
        }
      }
    }
    return sb.toString();
  }

  @Override
  public String getFragment() {
    return m_fragment;
  }

  @Override
  public GenericURI setScheme(String scheme) {
    m_scheme = scheme;
    return this;
  }

  @Override
  public GenericURI setUserInfo(String userInfo) {
    m_userInfo = userInfo;
    return this;
  }

  @Override
  public GenericURI setHost(String host) {
    m_host = host;
    return this;
  }

  @Override
  public GenericURI setPort(int port) {
    m_port = port;
    return this;
  }

  /** Appends the "/"-separated, encoded components of a relative path. */
  @Override
  public GenericURI appendPath(String relativePath) {
    // Leading, trailing and doubled slashes add no components, and each piece is percent-decoded.
    for (String next : relativePath.split("/")) {
      if (!next.isEmpty()) {
        appendPathComponent(PercentCodex.decode(next));
      }
    }
    return this;
  }

  @Override
  public GenericURI appendPath(Collection<? extends String> pathArguments) {
    // These components are added as given, without decoding.
    for (String next : pathArguments) {
      appendPathComponent(next);
    }
    return this;
  }

  @Override
  public GenericURI appendPathComponent(String component) {
    ensurePath().m_components.add(component);
    return this;
  }

  /** Replaces the query with the encoded one given (without "?"). */
  @Override
  public GenericURI setQuery(String query) {
    m_query.clear();
    if ((query != null) && !query.isEmpty()) {
      for (String item : query.split("&")) {
        // Items split at the first "=" only, so "a=b=c" gives key "a" with value "b=c".
        String[] kv = item.split("=", 2);
        addQueryItem(PercentCodex.decode(kv[0]),
                     (kv.length > 1) ? PercentCodex.decode(kv[1]) : null);
      }
    }
    return this;
  }

  @Override
  public GenericURI setQueryItem(String key, String... values) {
    return setQueryItem(key, Arrays.asList(values));
  }

  @Override
  public GenericURI setQueryItem(String key, Iterable<? extends String> values) {
    // Removing the key first makes the new values replace the old ones; the key also moves to the
    // end of the query order.
    m_query.remove(key);
    return addQueryItem(key, values);
  }

  @Override
  public GenericURI addQueryItem(String key, String... values) {
    return addQueryItem(key, Arrays.asList(values));
  }

  @Override
  public GenericURI addQueryItem(String key, Iterable<? extends String> values) {
    // Values are appended to any existing ones. Called with no values, it still creates the key,
    // and getEncodedQuery writes nothing for it.
    Collection<String> list = m_query.computeIfAbsent(key, k -> new ArrayList<>());
    values.forEach(list::add);
    return this;
  }

  @Override
  public GenericURI setFragment(String fragment) {
    m_fragment = fragment;
    return this;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (m_scheme != null) {
      sb.append(m_scheme).append(':');
    }
    // The authority, with user info and port, is written only when a host is set; without a host,
    // user info and port are left out.
    if (m_host != null) {
      sb.append("//");
      if (m_userInfo != null) {
        sb.append(PercentCodex.PCHAR_CODEX.encode(m_userInfo)).append('@');
      }
      // A bare IPv6 host gets its brackets back here.
      sb.append(isIPv6(m_host) ? "[" + m_host + "]" : m_host);
      if (m_port >= 0) {
        sb.append(':').append(m_port);
      }
    }
    if (m_path != null) {
      for (int i = 0; i < m_path.m_components.size(); i++) {
        // A "/" goes before every component except the first of a relative path with no host.
        // Example: components [a, b] give "a/b" alone, "//h/a/b" with host h, and "/a/b" when
        // absolute.
        if ((i > 0) || (m_host != null) || m_path.isAbsolute()) {
          sb.append('/');
        }
        sb.append(PercentCodex.PCHAR_CODEX.encode(m_path.m_components.get(i)));
      }
      // An absolute path with no components prints as "/".
      if (m_path.m_components.isEmpty() && m_path.isAbsolute()) {
        sb.append('/');
      }
    }
    if (!m_query.isEmpty()) {
      sb.append('?').append(getEncodedQuery());
    }
    if (m_fragment != null) {
      // The fragment is stored decoded and encoded only here.
      sb.append('#').append(FRAGMENT_CODEX.encode(m_fragment));
    }
    return sb.toString();
  }
}
