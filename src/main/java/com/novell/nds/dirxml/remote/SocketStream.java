package com.novell.nds.dirxml.remote;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.ssl.KeyStoreSSLFactory;
import com.novell.nds.dirxml.driver.ssl.KmoSSLFactory;
import com.novell.nds.dirxml.driver.ssl.SSLFactory;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * SocketStream
 *
 * <p>"socket" implementation of StreamInterface.</p>
 *
 * <p>This class can operate in a variety of modes, depending on
 * whether "kmo", "kmo_ntls" or "keystore" is used to provide the SSL
 * keys. In all cases, if none of the SSL-related keys are specified
 * (i.e., none of "kmo", "kmo_ntls" and "keystore" are given as
 * initialization parameters), then a "plain" unencrypted socket is used.
 *
 * <p>There are many initialization parameters, but none of them,
 * except for "port", are required in all cases.
 *
 * <ul>
 * <li>For a client socket, you must provide "hostname", "port", and,
 * if you're not using an unencrypted "plain" socket, you'll need
 * either "KMO", "KMO_NTLS" or "keystore" and "storepass" ("key" and
 * "keypass" are required as well in server SSL mode).</li>
 *
 * <li>For a server socket, you must provide "port", and you may also
 * provide "address", which specifies the local address to listen at.
 * You may also optionally provide "fromaddress" which (if given)
 * restricts connections to the specified host. Finally, you must
 * supply either "KMO", "KMO_NTLS" or "keystore" and additional
 * arguments as required, unless you are using an unencrypted "plain"
 * socket.</li>
 * </ul>
 *
 * <p>The following initialization parameters are used:</p>
 *
 * <ul>
 *
 * <li>"hostname": operational only if creating a client socket, this
 * specifies a literal host name or dot-notation address to connect
 * to. A client socket is created only if "hostname" is given and
 * "address" is not; if both are given, a server socket is created and
 * "hostname" is not used to connect.</li>
 *
 * <li>"port": specifies the port number to connect to (for a client
 * socket) or to listen at (for a server socket). This parameter is
 * required.</li>
 *
 * <li>"address": operational only if creating a server socket, this
 * specifies the local IP address to listen at.</li>
 *
 * <li>"localaddress": only operational for client sockets, this
 * specifies the local address for the socket to use.</li>
 *
 * <li>"localport": only operational for client sockets, this
 * specifies the local port number for the socket to use (if no
 * "localport" number is specified, a suitable local port number is
 * automatically chosen).</li>
 *
 * <li>"fromAddress": only operational for server sockets, this
 * specifies a single client address that may be allowed to connect to
 * the server. If specified, then only the one client is allowed to
 * connect, all other attempts will fail.</li>
 *
 * <li>"KMO": operational only in KMO mode, this provides the name of
 * the KMO whose keys are used by the SSL client/server socket.</li>
 *
 * <li>"KMO_NTLS": operational only in KMO mode, this provides the name of
 * the KMO, used through the "kmo-ntls" SSL factory.</li>
 *
 * <li>"keystore": provides the name of the keystore file. This
 * argument is ignored if "KMO" or "KMO_NTLS" is given.</li>
 *
 * <li>"storepass": provides the password on the keystore. The
 * password is represented as a string. Required if "keystore"
 * argument is given.</li>
 *
 * <li>"rootFile": Name of the file containing the root certificate
 * without the path. Optional, used only with "KMO" for client
 * sockets.</li>
 *
 * <li>"key": provides the name (alias) of the key to be used from
 * the keystore file. The name is represented as a string. Only
 * required if "keystore" argument is given (see "sslmode").</li>
 * <li>"keypass": provides the password for the key
 * specified by the "key" argument. The password is represented as
 * a string. Required wherever "key" is required.</li>
 *
 * <li>"sslmode": operational only when using SSL, this specifies
 * how the SSL handshaking is done. "server" puts the SSL factory into
 * server mode, "client" into client mode; any other value selects the
 * default mode, which is also assumed in the absence of "sslmode".
 * With a keystore, "key" and "keypass" are required for a server
 * socket not in client mode and for a client socket in server mode.</li>
 *
 * <li>"enforceSuiteB": operational only when using SSL, this enforces Suite B security.
 * The secure protocol is set to "TLSv1_2", and the connection fails after the handshake
 * unless a Suite B ECDHE_ECDSA cipher suite has been negotiated.</li>
 *
 * <li>"secureprotocol": operational only when using SSL, this will set the secure protocol to negotiate.
 * Only options "SSLv3", "TLSv1" and "TLSv1_2" are allowed.</li>
 *
 * <li>"useMutualAuth": operational only when using SSL, for client sockets.
 * If useMutualAuth is set to True, the SSL factory is set to need client
 * authentication. In client SSL mode a keystore is then required.</li>
 *
 * </ul>
 *
 * <p>Examples of using KMO-based keystores:
 * <ul>
 * <li>hostname='127.0.0.1' port=21098 kmo='my_client_kmo'</li>
 * <li>port=42089 address='127.0.0.1' kmo='myservkmo'</li>
 * </ul>
 *
 * <p>Examples of using local keystore files:
 * <ul>
 * <li>hostname=server.example port=635 keystore='/home/me/my_keystore'
 *     storepass='storepassword' key='mine' keypass='keypassword'
 * </li>
 * <li>port=42089 address='127.0.0.1' keystore='/home/me/my_keystore'
 *     storepass='storepassword' key='mine' keypass='keypassword'
 * </li>
 * </ul>
 *
 * <p>Or, simple socket-level connectivity examples:
 * <ul>
 * <li>hostname='server.example' port=5432 localport=52420</li>
 * <li>port=32987 address=127.0.0.1</li>
 * </ul>
 */
public class SocketStream
    implements StreamInterface {

  // Constants

  private static final int TRACE_LEVEL              = 4;
  /**
   * Traces at or above this level get the verbose SSL description after connect(); levels from
   * TRACE_LEVEL up get the short one.
   */
  private static final int VERBOSE_TRACE_LEVEL      = 10;

  /**
   * Values for sslMode, chosen by the "sslmode" parameter. In the default mode connect() never
   * calls setUseClientMode, so the factory keeps its own setting.
   */
  private static final int SSL_MODE_DEFAULT         = 0;
  private static final int SSL_MODE_SERVER          = 1;
  private static final int SSL_MODE_CLIENT          = 2;

  // Methods

  /**
   * Constructor.
   */
  public SocketStream() {
    super();
    // No action.
  }


  /**
   * Parses an argument string containing a port number.
   *
   * @param argument contains an optional port number.
   *
   * @param argName contains a name for the type of argument.
   *
   * @return the parsed port number.
   *
   * @exception IllegalArgumentException indicates an argument parsing error.
   */
  private int parsePort(String argument,
                        String argName)
      throws IllegalArgumentException {
    // Accepts 1 to 65535 only, so a port field holding 0 always means "not given". For example
    // "70000" fails as out-of-range and "80x" as malformed.
    int port = 0;
    try {
      port = Integer.parseInt(argument);
      if (port <= 0 || port > 0xFFFF) {
        throw new IllegalArgumentException("SocketStream.init(): " +
            argName + " number out-of-range");
      }
    } catch (NumberFormatException nfe) {
      throw new IllegalArgumentException("SocketStream.init(): Malformed " +
          argName + " argument");
    }
    return port;
  }


  /**
   * Parses a string of keyword/value pairs. The keywords are parsed until
   * a name is found. Leading and trailing spaces are trimmed from the name.
   * If a name is found, parsing continues until an equal sign is found,
   * optionally followed by spaces (these are also trimmed space characters).
   * Until the equal sign is found, any other characters whether white space
   * or not, and whether in a qouted string or not, cause an exception to be
   * thrown. Parsing of the value is next, which consists of a quoted string,
   * a single contiguous string of non-white space characters (these are also
   * trimmed), or an empty string terminated by white space. Leading spaces
   * are skipped before the value string is expected. If a quoted string is
   * not seen first thing, then the trailing white space is similarly trimmed
   * from the non-white space string. At this point, it is assumed that more
   * keyword value pairs may occur, so the process repeats.
   *
   * @param parms contains the parameters to be parsed.
   *
   * @return a map containing key/value pairs.
   *
   * @exception IllegalArgumentException indicates an argument parsing error.
   */
  public static Map parseParms(String parms)
      throws IllegalArgumentException {
    // TreeMap keeps keys case-sensitive and sorted. A repeated key keeps its last value. Keys
    // differing only in case, e.g. "PORT" and "port", are kept apart, and init() applies them in
    // sort order, so the lowercase one wins.
    Map map = new TreeMap();
    // A null string throws NullPointerException here.
    String stripped = parms.trim();

    String delims = new String(" \t=");
    String quoteDelims = new String(" \t'\"");
    // Delimiters come back as one-character tokens. This is how '=' is detected, and why a lone
    // whitespace token must be skipped below.
    StringTokenizer tokenizer = new StringTokenizer(stripped, delims, true);
    while (tokenizer.hasMoreTokens()) {
      // Passing delims restores the normal delimiter set, because nextToken(String) changes it for
      // all later calls.
      String token = tokenizer.nextToken(delims).trim();

      /* Skip over white space. */
      if (token.isEmpty()) {
        continue;
      }

      /* If there's more to go and the next is an equal sign, carry on,
       * otherwise it's an error.
       */
      if (!tokenizer.hasMoreTokens() ||
          !tokenizer.nextToken().equals("=") ) {
        // Whitespace between a name and '=' is rejected. "port =1" fails because the token after
        // "port" is a space.
        throw new IllegalArgumentException("SocketStream.parseParms(): Missing '='");
      }

      /* Make sure there's something else, and then get the first argument
       * of the next part. Note that it may be empty!
       */
      if (!tokenizer.hasMoreTokens()) {
        // The string was trimmed, so a trailing "port=" fails here.
        throw new IllegalArgumentException("SocketStream.parseParms(): Missing argument");
      }
      // While a value is read, '=' is not a delimiter, so "a=b=c" stores "b=c" under "a". When '='
      // is directly followed by whitespace, the value is that single whitespace character.
      String argument = tokenizer.nextToken(quoteDelims);

      /* If it's a quote mark, then assume we have a string argument of the next token,
       * followed by another quote mark.
       */
      if (argument.equals("\"") || argument.equals("'")) {
        if (!tokenizer.hasMoreTokens()) {
          throw new IllegalArgumentException("SocketStream.parseParms(): Malformed argument");
        }
        String quote = argument; /* Save it for the tail end... */
        // Only the opening quote character delimits now, so spaces, '=' and the other kind of
        // quote are kept. For example key='a b' stores "a b".
        argument = tokenizer.nextToken(quote);

        /* Now there should be a quote followed by something or nothing. */
        if (!tokenizer.hasMoreTokens() ||
            !tokenizer.nextToken(delims).equals(quote) ) {
          throw new IllegalArgumentException("SocketStream.parseParms(): Malformed argument");
        }
      }

      /* The next token (if any) should be a space that terminates an argument
       * or an equal sign.
       */
      map.put(token, argument);
      // Consumes the single delimiter that ends the value. Any further whitespace is dropped by
      // the skip at the top of the loop.
      if (tokenizer.hasMoreTokens()) {
        tokenizer.nextToken();
      }
    }

    return map;

  } // parseParms(String)

  ////////////////////////////////////////////////////////////////

  /**
   * @{inheritDoc}
   */
  public void init(String parms)
      throws IOException, IllegalArgumentException {

    /* Parse the optional parameters. */
    Map map = parseParms(parms);
    // Keys are matched ignoring case. Unknown keys, such as the factory's "class", are ignored.
    // Fields are only ever set, never cleared, so a second init() keeps values it does not repeat.
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      String token = (String)entry.getKey();
      String argument = (String)entry.getValue();
      if (token.equalsIgnoreCase("hostname")) {
        hostName = argument;
      } else if (token.equalsIgnoreCase("port")) {
        port = parsePort(argument, "port");
      } else if (token.equalsIgnoreCase("localport")) {
        localPort = parsePort(argument, "localport");
      } else
      if (token.equalsIgnoreCase("address")) {
        // getByName may resolve a host name, and it throws UnknownHostException, an IOException,
        // if it cannot.
        address = InetAddress.getByName(argument);
      } else if (token.equalsIgnoreCase("localaddress")) {
        localAddress = InetAddress.getByName(argument);
      } else if (token.equalsIgnoreCase("kmo")) {
        kmoName = argument;
      } else if (token.equalsIgnoreCase("kmo_ntls")) {
        kmoNTLSName = argument;
      } else if (token.equalsIgnoreCase("keystore")) {
        keystoreName = argument;
      } else if (token.equalsIgnoreCase("storepass")) {
        keystorePassword = argument;
      } else if (token.equalsIgnoreCase("key")) {
        keyAlias = argument;
      } else if (token.equalsIgnoreCase("keypass")) {
        keyPassword = argument;
      } else if (token.equalsIgnoreCase("sslmode")) {
        if (argument.equalsIgnoreCase("server")) {
          sslMode = SSL_MODE_SERVER;
        } else if (argument.equalsIgnoreCase("client")) {
          sslMode = SSL_MODE_CLIENT;
        } else {
          sslMode = SSL_MODE_DEFAULT;
        }
      } else if (token.equalsIgnoreCase("fromaddress")) {
        fromAddress = InetAddress.getByName(argument);
      } else if (token.equalsIgnoreCase("enforceSuiteB")) {
        // Only "true", in any case, gives true. Any other value, including a misspelling, gives
        // false.
        enforceSuiteB = Boolean.parseBoolean(argument);
      } else if (token.equalsIgnoreCase("secureprotocol")) {
        secureProtocol = argument;
      } else if (token.equalsIgnoreCase("useMutualAuth")) {
        useMutualAuth = Boolean.parseBoolean(argument);
      } else if (token.equalsIgnoreCase("rootFile")) {
        rootFileName = argument;
      }
    }
    // Runs after the loop, so it overrides any "secureprotocol" whatever the key order.
    if (enforceSuiteB == true) {
      secureProtocol = "TLSv1_2";
    }

    /* If keystore, then password must be given. If server socket not in
     * client SSL mode, or client socket in server SSL mode, then key and
     * keypass must be specified.
     */
    if (keystoreName != null) {
      if (keystorePassword == null) {
        throw new IllegalArgumentException("Missing keystore password");
      }
      // True for a server socket unless sslmode is client, or for a client socket in sslmode
      // server. Example: hostname=h port=1 keystore=k storepass=p passes without a key, but adding
      // sslmode=server requires key and keypass. KMO settings are not checked here.
      if ((hostName == null || address != null) && sslMode != SSL_MODE_CLIENT ||
          hostName != null && address == null && sslMode == SSL_MODE_SERVER) {
        if (keyAlias == null) {
          throw new IllegalArgumentException("Missing key name (alias)");
        }
        if (keyPassword == null) {
          throw new IllegalArgumentException("Missing key password");
        }
      }
    }
    else if (keystoreName == null && useMutualAuth == true && sslMode == SSL_MODE_CLIENT) {
      throw new IllegalArgumentException("Missing keystore name for mutual authentication");
    }
    if (secureProtocol != null) {
      // Compared ignoring case, but the value is passed on to the factory as typed.
      if (!secureProtocol.equalsIgnoreCase("SSLv3") &&
          !secureProtocol.equalsIgnoreCase("TLSv1") &&
          !secureProtocol.equalsIgnoreCase("TLSv1_2") ) {
        throw new IllegalArgumentException(
            "Invalid \"secureprotocol\" argument (must be either \"SSLv3\" or \"TLSv1\" or \"TLSv1_2\")");
      }
    }
  }


  /**
   * Appends formatted parameter information to the specified string buffer.
   *
   * @param sb identifies a string buffer.
   */
  private void parmsToString(StringBuffer sb) {
    // Passwords show only as null or suppressed. The default SSL mode prints as "client".
    sb.append(" port = ");
    sb.append(port);
    if (kmoName != null) {
      sb.append(" KMO = '");
      sb.append(kmoName);
      sb.append("' SSL mode = ");
      sb.append(sslMode == SSL_MODE_SERVER ? "server" : "client");
    } else if(kmoNTLSName != null) {
      sb.append(" KMO_NTLS = '");
      sb.append(kmoNTLSName);
      sb.append("' SSL mode = ");
      sb.append(sslMode == SSL_MODE_SERVER ? "server" : "client");
    } else if (keystoreName != null) {
      sb.append(" keystore = '");
      sb.append(keystoreName);
      sb.append("' storepass = ");
      sb.append(keystorePassword == null ? "null" : "<suppressed>");
      if (keyAlias != null || keyPassword != null) {
        sb.append(" key alias = ");
        if (keyAlias == null) {
          sb.append("null");
        } else {
          sb.append('\'');
          sb.append(keyAlias);
          sb.append('\'');
        }
        sb.append(" key password = ");
        if (keyPassword == null) {
          sb.append("null");
        } else {
          sb.append("'<suppressed>'");
        }
      }
      sb.append(" SSL mode = ");
      sb.append(sslMode == SSL_MODE_SERVER ? "server" : "client");
    } else {
      sb.append('\'');
    }
  }

  ////////////////////////////////////////////////////////////////

  /**
   * @{inheritDoc}
   */
  public String getDescription()
      throws IllegalArgumentException {
    // A zero port means init() has not run or was given no port.
    if (port == 0) {
      return "TCP socket (uninitialized)";
    }
    StringBuffer sb = new StringBuffer(128);
    // Same client-or-server rule as connect().
    if (hostName != null && address == null) {
      sb.append("TCP client socket, port ");
      sb.append(port);
      sb.append(", hostname ");
      sb.append(hostName);
      if (localAddress != null) {
        sb.append(", localaddress ");
        sb.append(localAddress.toString());
      }
      if (localPort != 0) {
        sb.append(", localport ");
        sb.append(localPort);
      }
    } else {
      String addr;
      if (address != null) {
        addr = address.getHostAddress();
      } else {
        addr = "localhost";
      }
      sb.append("TCP server socket, port ");
      sb.append(port);
      sb.append(", address ");
      sb.append(addr);
      if (fromAddress != null) {
        sb.append(", fromaddress ");
        sb.append(fromAddress.getHostAddress());
      }
    }
    if (kmoName != null || keystoreName != null || kmoNTLSName != null) {
      sb.append(", using TLS");
    }
    if (enforceSuiteB == true)  {
      sb.append(", using enforceSuiteB");
    }
    return sb.toString();
  }


  /**
   * @{inheritDoc}
   */
  public void connect()
      throws IOException {
    connect(null);
  }


  public void connect(final NotificationReceiver notifyTarget)
      throws IOException {

    SSLFactory socketFactory = null;

    // A single space is what parseParms yields for "hostname=" followed by whitespace.
    if (hostName != null && hostName.equals(" ")) {
      throw new IllegalStateException("SocketStream.connect(): hostname not specified");
    }
    // init() does not require a port, so a missing one is only caught here.
    if (port == 0) {
      throw new IllegalStateException("SocketStream.connect(): port number not specified");
    }
    // Clears a disconnect left from earlier use. A disconnect() made after this point is caught
    // before accept().
    setDisconnect(false);

    /* If there's a hostname, but no address, we'll make a client
     * socket, otherwise we'll make a server socket.
     */
    if (hostName != null && address == null) {
      if (tracer != null &&
          tracer.getTraceLevel() > 0) {
        StringBuffer sb = new StringBuffer(128);
        sb.append("Client socket parameters: ");
        sb.append("hostname = '");
        sb.append(hostName);
        sb.append("'");
        parmsToString(sb);
        trace(sb.toString());
      }
      if (kmoName != null || keystoreName != null || kmoNTLSName != null) {
        try {
          // Keystore mode. init() has already required storepass, but key and keypass may be
          // absent for a client.
          if (kmoName == null && kmoNTLSName == null) {
            trace("Creating a JSSE SSLSocket");
            socketFactory = SSLFactory.getInstance("keystore");
            ((KeyStoreSSLFactory)socketFactory).setKeyStore(keystoreName,
                keystorePassword.toCharArray());
            ((KeyStoreSSLFactory)socketFactory).setKey(keyAlias,
                keyPassword == null ? null : keyPassword.toCharArray());
            ((KeyStoreSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
          } else {
             // kmo takes precedence over kmo_ntls, and either one causes "keystore" to be ignored.
             // rootFile is passed only here, on the client side.
             if( kmoName != null){
                  socketFactory = SSLFactory.getInstance("kmo");
                  ((KeyStoreSSLFactory)socketFactory).setKmoKeystore(kmoName, rootFileName);
                  ((KeyStoreSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
             }
             else if(kmoNTLSName != null){
                  socketFactory = SSLFactory.getInstance("kmo-ntls");
                  ((KmoSSLFactory)socketFactory).setKmo(kmoNTLSName);
                  ((KmoSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
             }
            /* In client SSL mode the factory is switched to client mode. */
            if ( sslMode == SSL_MODE_CLIENT) {
                trace("Creating a JSSE SSLServerSocket client");
                socketFactory.setUseClientMode(true);
            } else if (socketFactory.getClass().getName().equals("com.novell.nds.dirxml.driver.ssl.nssl.NSSLKmoFactory")) {
                if (tracer != null) tracer.trace("Creating JSAS SecureSocket");
            } else {
                if (tracer != null) tracer.trace("Creating an JSSEKmoFactory ServerSocket");
            }
          }

          // Server mode forces the factory into server mode. On the keystore path, client mode is
          // never set explicitly.
          if (sslMode == SSL_MODE_SERVER) {
            socketFactory.setUseClientMode(false);
          }
          // Only client sockets honour useMutualAuth.
          if(useMutualAuth == true){
              socketFactory.setNeedClientAuth(true);
          }
          // With neither local option given, the system picks the local address and port.
          // Otherwise the four-argument form is used.
          if (localPort == 0 && localAddress == null) {
            socket = socketFactory.createSocket(hostName, port);
          } else {
            socket = socketFactory.createSocket(hostName, port, localAddress, localPort);
          }
        } catch (SSLInitializationException sie) {
          // Factory setup failures are reported as ConnectionConfigException carrying the cause's
          // text.
          throw new ConnectionConfigException(sie.toString());
        }
      }
      else {
        trace("Creating a standard Socket");
        if (localPort == 0 && localAddress == null) {
          socket = new Socket(hostName, port);
        } else {
          // A null localAddress binds any local address, and localPort 0 lets the system choose.
          socket = new Socket(hostName, port, localAddress, localPort);
        }
      }

      if (socket instanceof SSLSocket) {
        // getSession() runs the handshake if needed. A failed handshake yields a session whose
        // suite is SSL_NULL_WITH_NULL_NULL rather than an exception.
        SSLSession session = socket==null? null : (((SSLSocket)socket).getSession());
        if (session==null || session.getCipherSuite().equals("SSL_NULL_WITH_NULL_NULL")) {
          closeSocket();
          throw new java.io.IOException("Error during SSL handshake");
        } else {
          String cipherSuite = session.getCipherSuite();
          trace("Cipher Suite : " + cipherSuite + " TLS Version : " + session.getProtocol()) ;
          // Suite B accepts only these four ECDHE_ECDSA AES suites. Any other negotiated suite
          // fails the connection after the handshake.
          if (enforceSuiteB == true && (!cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256") &&
              !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384") && !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384") &&
              !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"))) {
            closeSocket();
            throw new java.io.IOException("Suite B certificate is not imported");
          }
        }
      }


    } else {

      /* Since it's a server socket, we're listening at the given
       * address with hopefully finite backlog (zero defaults to 50).
       */
      if (tracer != null &&
          tracer.getTraceLevel() > 0) {
        StringBuffer sb = new StringBuffer(128);
        sb.append("Server socket parameters: ");
        sb.append(" address = ");
        sb.append(address == null ? "<not-specified>" : address.toString());
        parmsToString(sb);
        trace(sb.toString());
      }
      if (kmoName != null || keystoreName != null || kmoNTLSName != null) {
        try {
          if (kmoName == null && kmoNTLSName == null) {
            trace("Creating a JSSE SSLServerSocket");
            socketFactory = SSLFactory.getInstance("keystore");
            ((KeyStoreSSLFactory)socketFactory).setKeyStore(keystoreName,
              keystorePassword.toCharArray());
            ((KeyStoreSSLFactory)socketFactory).setKey(keyAlias,
              keyPassword == null ? null : keyPassword.toCharArray());
            ((KeyStoreSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
          } else {
            if(kmoName != null){
              socketFactory = SSLFactory.getInstance("kmo");
              ((KeyStoreSSLFactory)socketFactory).setKmoKeystore(kmoName, null);
              ((KeyStoreSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
            }
            else if(kmoNTLSName != null){
              socketFactory = SSLFactory.getInstance("kmo-ntls");
              ((KmoSSLFactory)socketFactory).setKmo(kmoNTLSName);
              ((KmoSSLFactory)socketFactory).setSecureProtocol(secureProtocol);
            }

            /* In client SSL mode the factory is switched to client mode. */
            if (sslMode == SSL_MODE_CLIENT ) {
                trace("Creating a JSSE SSLServerSocket client");
                socketFactory.setUseClientMode(true);
            } else if (socketFactory.getClass().getName().equals("com.novell.nds.dirxml.driver.ssl.nssl.NSSLKmoFactory")) {
                if (tracer != null) tracer.trace("Creating JSAS SecureSocket");
            } else {
                if (tracer != null) tracer.trace("Creating an JSSEKmoFactory ServerSocket");
            }

          }
          if (sslMode == SSL_MODE_CLIENT) {
            socketFactory.setUseClientMode(true);
          }
          // A null address listens on all local addresses.
          listener = socketFactory.createServerSocket(port, 0, address);
        } catch (SSLInitializationException sie) {
          throw new ConnectionConfigException(sie.toString());
        }
      }
      else {
        trace("Creating a standard ServerSocket");
        listener = new java.net.ServerSocket(port, 0, address);
      }
      // disconnect() closes the listener once it is assigned, which makes a blocked accept()
      // throw. This check covers a disconnect() that came before the listener existed.
      if (checkDisconnect()) {
        trace("disconnect was called before listener accept() could be initiated");
        throw new IOException("SocketStream was disconnected");
      }
      trace("Entering listener accept()");
      // Only one connection is accepted. The listener is closed at once so no other client is
      // queued, and cleared so disconnect() does not close it again.
      socket = listener.accept();
      listener.close();
      listener = null;


      /* If fromAddress was set, but this isn't the one, then error. */
      if (fromAddress != null &&
          !fromAddress.equals(socket.getInetAddress())) {
        closeSocket();
        if (tracer != null) tracer.trace("%14CWarning: Attempted connection from non-specified address");
        throw new IOException("Attempted connection from non-specified address");
      }

      // Notifications are sent only when accepting, in the order CONNECTING, HANDSHAKE_START,
      // HANDSHAKE_END.
      if (notifyTarget != null)
        notifyTarget.notify(CONNECTING);

      if (socket instanceof SSLSocket) {
        final NotificationReceiver tempTarget = notifyTarget;
        ((SSLSocket)socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
          public void handshakeCompleted(HandshakeCompletedEvent e) {
            if (tempTarget != null) {
              tempTarget.notify(HANDSHAKE_END);
            }
            e.getSocket().removeHandshakeCompletedListener(this);
          }
        });

        if (notifyTarget != null) {
          notifyTarget.notify(HANDSHAKE_START);
        }
        // Same handshake and Suite B checks as on the client side.
        SSLSession session = socket==null? null : (((SSLSocket)socket).getSession());
        if (session==null || session.getCipherSuite().equals("SSL_NULL_WITH_NULL_NULL")) {
          closeSocket();
          throw new java.io.IOException("Error during SSL handshake");
        } else {
          String cipherSuite = session.getCipherSuite();
          trace("Cipher Suite : " + cipherSuite + " TLS Version : " + session.getProtocol()) ;
          if (enforceSuiteB == true && (!cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256") &&
              !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384") && !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384") &&
              !cipherSuite.equals("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"))) {
            closeSocket();
            throw new java.io.IOException("Suite B certificate is not imported");
          }
        }
      }
    }
    // Disables Nagle's algorithm for every connection, plain or SSL, so small messages go out at
    // once.
    socket.setTcpNoDelay(true);
    // socketFactory is set only for SSL, so plain sockets never get an SSL description.
    if (socketFactory == null || tracer == null) {
      // Nothing.
    } else if (tracer.getTraceLevel() >= VERBOSE_TRACE_LEVEL) {
      tracer.trace(socketFactory.getSSLVerboseDescription(socket));
    } else if (tracer.getTraceLevel() >= TRACE_LEVEL) {
      tracer.trace(socketFactory.getSSLDescription(socket));
    }

  } // connect(NotificationReceiver)


  /**
   * @{inheritDoc}
   */
  public void disconnect() {
    // The flag is set first so that a connect() not yet in accept() stops. Close errors are
    // ignored, and if close() throws, the field stays set.
    setDisconnect(true);
    if (socket != null) {
      try {
        socket.close();
        socket = null;
      } catch (IOException ioe) {
      }
    }
    if (listener != null) {
      try {
        listener.close();
        listener = null;
      } catch (IOException ioe) {
      }
    }
  } // disconnect()


  /**
   * @{inheritDoc}
   */
  public boolean isConnected() {
    // Reports only that a socket is held. A peer closing the connection is not detected.
    return (socket != null);
  }


  /**
   * @{inheritDoc}
   */
  public InputStream getInputStream()
      throws IOException {
    if (socket == null) {
      throw new IOException("SocketStream.getInputStream(): " +
          "Connection not established");
    }
    return socket.getInputStream();
  }


  /**
   * @{inheritDoc}
   */
  public OutputStream getOutputStream()
      throws IOException {
    if (socket == null) {
      throw new IOException("SocketStream.getOutputStream(): "+
          "Connection not established");
    }
    return socket.getOutputStream();
  }


  /**
   * @{inheritDoc}
   */
  public void setTracer(Trace tracer) {
    this.tracer = tracer;
  }


  /**
   * Returns the socket associated with this SocketStream.
   *
   * @return The socket associated with this SocketStream. The return value
   *    can be null.
   */
  public Socket getSocket() {
    return socket;
  }


  /**
   * Writes a message to tracing.
   *
   * @param msg Message to send to tracing.
   */
  private void trace(String msg) {
    if (tracer != null) {
      tracer.trace(msg, TRACE_LEVEL);
    }
  } // trace(String)


  /**
   * Closes the held socket, ignoring close errors, and clears the field.
   */
  private void closeSocket() {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ioe) {
      }
      socket = null;
    }
  } // closeSocket()


  /**
   * Checks whether disconnect was called or not.
   *
   * @return True if disconnect was called, false if not
   */
  private boolean checkDisconnect() {
    synchronized (gate) {
      return disconnectFlag;
    }
  } // checkDisconnect()


  /**
   * Sets the disconnect flag to the value passed in.
   *
   * @param value The new value for the internal disconnect flag.
   */
  private void setDisconnect(boolean value) {
    synchronized (gate) {
      disconnectFlag = value;
    }
  } // setDisconnect(boolean)


  // Data

  private String hostName = null; // Can change, refer to hostname.
  /**
   * Stays 0 until init() parses "port", since parsePort() never returns 0.
   */
  private int port = 0;           // Can change, refer to port.
  /**
   * 0 lets the system choose the local port.
   */
  private int localPort = 0;
  private InetAddress address = null;
  private InetAddress localAddress = null;
  private InetAddress fromAddress = null;
  private String kmoName = null;
  private String kmoNTLSName = null;
  private String keystoreName = null;
  private String keystorePassword = null;
  private String keyAlias = null;
  private String keyPassword = null;
  private String secureProtocol = null;
  private int sslMode = SSL_MODE_DEFAULT;

  /**
   * Set to null once a connection has been accepted.
   */
  private ServerSocket listener = null;
  private Socket socket = null;
  private Trace tracer = null;
  /**
   * Guards disconnectFlag, because disconnect() may run on another thread while connect() is
   * blocked.
   */
  private Object gate = new Object();
  private boolean disconnectFlag = false;
  private boolean useMutualAuth = false;
  private boolean enforceSuiteB  = false;
  private String rootFileName = null;
} // class SocketStream
