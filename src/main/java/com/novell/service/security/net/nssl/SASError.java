/*
 * Holds one SAS error status as an overall error, a component number and a component error code,
 * and turns it into a SocketException. The status is either passed in directly or requested from
 * the native library for a connection handle. exception() then picks an exception class by
 * component and, for WinSock errors, maps the code onto standard java.net exception types.
 */
package com.novell.service.security.net.nssl;

import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;

/**
 * Maps a SAS error status to the matching SocketException.
 */
class SASError
{

  /**
   * The native library must be loaded before the handle-taking constructors can call
   * jSAS_ReturnLastError.
   */
  static
  {
	SecureSocketImpl.loadLibrary();
  }

  /* SAS components for SAS errors */
  private static final int SAS_COMPONENT_SAS = 0;
  private static final int SAS_COMPONENT_OS = 1;
  private static final int SAS_COMPONENT_NDS = 2;
  private static final int SAS_COMPONENT_SSL = 3;
  private static final int SAS_COMPONENT_WINSOCK = 4;
  private static final int SAS_COMPONENT_SOCKET = 5;
  private static final int SAS_COMPONENT_CRN = 6;
  private static final int SAS_COMPONENT_NAAM = 7;
  private static final int SAS_COMPONENT_SCM = 8;
  private static final int SAS_COMPONENT_JVM = 9;

  private int error;
  private int component;
  private int cerror;
  private String errorMsg;

  /**
   * Takes the status as given with an empty message, so exceptions built from it carry only the
   * code details.
   */
  SASError(int error, int component, int cerror) {
	this.error = error;
	this.component = component;
	this.cerror = cerror;
	errorMsg = "";
  }

  SASError( int handle, String errorMsg)
  {
	this.errorMsg = "";
	// The caller's message is assigned after the native lookup, so it is the text exception()
	// reports.
	this.jSAS_ReturnLastError( handle);
	this.errorMsg = errorMsg;
  }

  SASError( int handle)
  {
	this.errorMsg = "";
	this.jSAS_ReturnLastError( handle);
  }

  /**
   * Components 0 to 6 each map to their own exception type carrying errorMsg and cerror. Any other
   * component, such as 9, yields UnknownComponentException whose message lists the raw status, for
   * example "SASErrorStatus:(-1 9 -3)".
   */
  public SocketException exception()
  {
	String msg = new String( errorMsg);
	switch (component)
	{
	  case SAS_COMPONENT_SAS:
		return new SASComponentException( errorMsg, cerror);
	  case SAS_COMPONENT_OS:
		return new OSComponentException( errorMsg, cerror);
	  case SAS_COMPONENT_NDS:
		return new NDSComponentException( errorMsg, cerror);
	  case SAS_COMPONENT_SSL:
		return new SSLComponentException( errorMsg, cerror);
	  case SAS_COMPONENT_WINSOCK:
		// WinSock codes are translated separately; the text passed in is used only when the code
		// has no fixed mapping.
		return WinSockException( cerror,
								 errorMsg + " Error Code: " + cerror);
	  case SAS_COMPONENT_SOCKET:
		return new SocketComponentException( errorMsg, cerror);
	  case SAS_COMPONENT_CRN:
		return new CRNComponentException( errorMsg, cerror);
	  default:
		// Shouldn't ever get here.  This is more for debug
		// reasons than anything else.
		return new UnknownComponentException( "SASErrorStatus:(" +
											  error + " " + component + " " +
											  cerror + ")");
	  }
  }

  /**
   * Standard WinSock error numbers, each offset from WSABASEERR; for example WSAECONNREFUSED is
   * 10000 + 61 = 10061.
   */
  private final static int WSABASEERR = 10000;
  private final static int WSAEPROTOTYPE = WSABASEERR + 41;
  private final static int WSAENOPROTOOPT = WSABASEERR + 42;
  private final static int WSAEPROTONOSUPPORT = WSABASEERR + 43;
  private final static int WSAESOCKTNOSUPPORT = WSABASEERR + 44;
  private final static int WSAEOPNOTSUPP = WSABASEERR + 45;
  private final static int WSAEPFNOSUPPORT = WSABASEERR + 46;
  private final static int WSAEAFNOSUPPORT = WSABASEERR + 47;
  private final static int WSAENOTSOCK = WSABASEERR + 38;
  private final static int WSAECONNRESET = WSABASEERR + 54;
  private final static int WSAEADDRINUSE = WSABASEERR + 48;
  private final static int WSAEADDRNOTAVAIL = WSABASEERR + 49;
  private final static int WSAESHUTDOWN = WSABASEERR + 58;
  private final static int WSAEISCONN = WSABASEERR + 56;
  private final static int WSAENOTCONN = WSABASEERR + 57;
  private final static int WSAETIMEDOUT = WSABASEERR + 60;
  private final static int WSAECONNREFUSED = WSABASEERR + 61;
  private final static int WSAEHOSTUNREACH = WSABASEERR + 65;
  private final static int WSAEHOSTDOWN = WSABASEERR + 64;

  /**
   * Known codes get a java.net exception type and a fixed message, dropping s; for instance cerror
   * 10061 gives ConnectException("Connection refused") and 10048 gives BindException("Address in
   * use").
   */
  private SocketException WinSockException( int cerror, String s)
  {
	switch( cerror)
	{
	  case WSAEADDRINUSE:
		return new BindException( "Address in use");
	  case WSAEADDRNOTAVAIL:
		return new BindException( "Cannot assign requested address");
	  case WSAEISCONN:
		return new SocketException( "Already connected");
	  case WSAETIMEDOUT:
		return new NoRouteToHostException( "Operation timed out");
	  case WSAECONNREFUSED:
		return new ConnectException( "Connection refused");
	  case WSAENOTCONN:
		return new SocketException( "Not connected");
	  case WSAENOTSOCK:
		return new SocketException( "Descriptor not a socket");
	  case WSAESHUTDOWN:
		return new  SocketException( "Connection shutdown");
	  case WSAECONNRESET:
		return new SocketException( "Connection reset by peer");
	  case WSAEHOSTUNREACH:
		return new NoRouteToHostException( "Host unreachable");
	  case WSAEHOSTDOWN:
		return new SocketException( "Host down");
	  case WSAEPROTOTYPE:
		return new SocketException( "Invalid protocol type");
	  case WSAENOPROTOOPT:
	  case WSAEPROTONOSUPPORT:
	  case WSAESOCKTNOSUPPORT:
	  case WSAEOPNOTSUPP:
	  case WSAEPFNOSUPPORT:
	  case WSAEAFNOSUPPORT:
		return new SocketException( "Option sas by protocol");
	  default:
		// An unmapped code keeps the caller's text, and a generic message is substituted only when
		// that text is empty.
		if( s.equals( "") ) {
		  s = "Socket error occurred";
		  return new SocketException( s);
		}
		else
		  return new SocketException( s);
	  }
  }

  /**
   * Return the stored component number and component code unchanged.
   */
  int getComponent() { return component; }

  int getCerror() { return cerror; }

  private native int jSAS_ReturnLastError( int handle);

}
