package com.novell.nds.dirxml.remote;

import com.novell.nds.dirxml.driver.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamInterface
 *
 * <p>Defines the streaming requirements of a stream implementation.</p>
 *
 * <p>Implementations of this interface must also provide a constructor
 * with no parameters.</p>
 */
public interface StreamInterface {

  // Handshaking States
  public static final int CONNECTING = 0;
  /**
   * SocketStream reports these only when accepting: CONNECTING once the client is accepted, then
   * HANDSHAKE_START and HANDSHAKE_END for SSL connections only.
   */
  public static final int HANDSHAKE_START = 1;
  public static final int HANDSHAKE_END = 2;


  /**
   * Initializes the stream.
   *
   * @param parms identifies parameters to use in initialization.
   *
   * @exception IOException indicates an I/O error during initialization.
   *
   * @exception IllegalArgumentException indicates a malformed parameter.
   */
  public void init(String parms)
      throws IOException, IllegalArgumentException;


  /**
   * Returns a human consumable description of the stream. This method can
   * be called anytime.
   *
   * @return a human consumable description of the stream.
   */
  public String getDescription()
      throws IllegalArgumentException;


  /**
   * Connects/accepts the stream.
   *
   * @exception IOException indicates the connect failed.
   *
   * @exception IllegalStateException indicates this operation isn't ready.
   */
  public void connect()
      throws IOException;

  /**
  * Connects/accepts the stream.
  * Notifies a NotificationReceiver target about state changes during connect/accept process
  * @param notifyTarget Handler established to receive notifications
  * @exception IOException indicates the connect failed.
  *
  * @exception IllegalStateException indicates this operation isn't ready.
  */
 public void connect(NotificationReceiver notifyTarget)
     throws IOException;


  /**
   * Disconnects the stream. This method can be called anytime.
   */
  public void disconnect();


  /**
   * Returns 'true' if connected, 'false' if not. This method can be called
   * anytime.
   *
   * @return 'true' if connected, 'false' if not.
   */
  public boolean isConnected();


  /**
   * Returns an input stream to the client.
   *
   * @return an input stream to the client.
   *
   * @exception IOException indicates connection problems
  */
  public InputStream getInputStream()
      throws IOException;


  /**
   * Returns an output stream to the client.
   *
   * @return an output stream to the client.
   *
   * @exception IOException indicates connection problems
  */
  public OutputStream getOutputStream()
      throws IOException;


  /**
   * Specifies the trace for this stream.
   *
   * @param tracer identifies the default tracer for the
   *    connection.
   */
  public void setTracer(Trace tracer);


  /**
   * Provides a mechanism for a caller to receive notifications of what stage
   * a connection is at by providing a NotificationReceiver to the connect() method.
   */
  public interface NotificationReceiver {
    /**
     * state is one of CONNECTING, HANDSHAKE_START or HANDSHAKE_END. SocketStream calls this from
     * the connecting thread and also from inside its handshake-completed listener.
     */
    public void notify(int state);
  }
} // interface StreamInterface
