package com.novell.nds.dirxml.remote;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

/**
 * Factory for getting an instance of a StreamInterface based on a "class" parameter.
 */
public abstract class StreamInterfaceFactory {

  /**
   * Instantiates the specified class. The class to be instantiated is
   * identified through an initialization parameter string. The parameter
   * string is searched for a "class" parameter (case-insensitive match).
   * If the parameter is found, then instantiate the class through its
   * no-argument constructor, otherwise return a new SocketStream.
   *
   * @param initString The initialization string.
   *
   * @return a new instance of the specified class.
   *
   * @exception ConnectionConfigException indicates an error initializing
   *    the specified stream class.
   */
  public static StreamInterface getStream(String initString) throws ConnectionConfigException {
    // A malformed string or an absent "class" key gives null. The default SocketStream is then
    // returned, and its own init() rejects the same malformed string.
    String className = parseParm(initString, "class");
    if (className == null) {
      return new SocketStream();
    }

    try {
      // forName initializes the class, so a failing static initializer surfaces as
      // ExceptionInInitializerError, which is caught below.
      Class  streamClass  = Class.forName(className);
      // getDeclaredConstructor also finds a non-public no-argument constructor. Calling one that
      // is not accessible here raises IllegalAccessException.
      Constructor ctor = streamClass.getDeclaredConstructor();
      // The constructor runs before the cast, so a class that does not implement StreamInterface
      // is still constructed before ClassCastException is thrown.
      return (StreamInterface)ctor.newInstance();
    } catch (ClassNotFoundException cnfe) {
      throw new ConnectionConfigException("Unable to find stream class: "+cnfe.toString());
    } catch (NoSuchMethodException nsme) {
      throw new ConnectionConfigException("Unable to construct '"+className+"' stream class");
    } catch (InstantiationException ie) {
      throw new ConnectionConfigException("Exception while constructing '"+className+"' stream class: "+ie.toString());
    } catch (IllegalAccessException iae) {
      throw new ConnectionConfigException("Exception while constructing '"+className+"' stream class: "+iae.toString());
    } catch (InvocationTargetException ite) {
      throw new ConnectionConfigException("Exception while constructing '"+className+"' stream class: "+ite.toString());
    } catch (ExceptionInInitializerError ieie) {
      throw new ConnectionConfigException("Exception while constructing '"+className+"' stream class: "+ieie.toString());
    } catch (SecurityException se) {
      throw new ConnectionConfigException("Security Exception while trying to construct '"+className+"' stream class");
    } catch (ClassCastException cce) {
      throw new ConnectionConfigException("Specified class '"+className+"' does not implement StreamInterface");
    }
  }


  /**
   * The primary reason for this method is to extract the "class" argument
   * from a parameter list before actually instantiating the class.
   *
   * @param parms String to parse.
   * @param parmName The specific parameter name that needs to be read from the result.
   * @return The value of the parameter read, or null if not found or the string is malformed.
   */
  public static String parseParm(String parms, String parmName) {
    // A null string throws NullPointerException. Malformed input returns null instead of throwing,
    // unlike SocketStream.parseParms.
    String stripped = parms.trim();

    String delims = new String(" \t=");
    String quoteDelims = new String(" \t'\"");
    StringTokenizer tokenizer = new StringTokenizer(stripped, delims, true);
    while (tokenizer.hasMoreTokens()) {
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
        return null;
      }

      /* Make sure there's something else, and then get the first argument
       * of the next part. Note that it may be empty!
       */
      if (!tokenizer.hasMoreTokens()) {
        return null;
      }
      String argument = tokenizer.nextToken(quoteDelims);

      /* If it's a quote mark, then assume we have a string argument of the next token,
       * followed by another quote mark.
       */
      if (argument.equals("\"") || argument.equals("\'")) {
        if (!tokenizer.hasMoreTokens()) {
          return null;
        }
        String quote = argument; /* Save it for the tail end... */
        argument = tokenizer.nextToken(quote);

        /* Now there should be a quote followed by something or nothing. */
        if (!tokenizer.hasMoreTokens() ||
            !tokenizer.nextToken(delims).equals(quote) ) {
          return null;
        }
      }

      // The first matching key wins and parsing stops, so anything malformed after it goes
      // unnoticed. SocketStream.parseParms keeps the last value instead.
      if (token.equalsIgnoreCase(parmName)) {
        return argument;
      }

      /* The next token (if any) should be a space that terminates an argument
       * or an equal sign.
       */
      if (tokenizer.hasMoreTokens()) {
        tokenizer.nextToken();
      }
    }

    return null;
  }
}
