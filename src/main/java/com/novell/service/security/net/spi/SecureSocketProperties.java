/*
 * A Properties table limited to a fixed set of string keys chosen by a subclass, each starting as
 * an empty string, with lookups falling back to the given defaults table. Values arrive through
 * put, setProperty and load, which all go through put's key check, or through loadEnvProps, which
 * copies matching system properties straight into the base table. getPropertyFileInputStream finds
 * a property file on the classpath root first, then in the user home, working directory and java
 * lib directory.
 */
package com.novell.service.security.net.spi;

import java.io.File;
import java.util.Properties;

public abstract class SecureSocketProperties extends Properties implements Cloneable
{

  protected String [] keys;

  protected SecureSocketProperties(String [] keys, SecureSocketProperties defaults)
  {
    this.keys = keys;
    this.defaults = defaults;
    
    // initialize the properties with an empty value for each key.
    for (int i = 0; i < keys.length; i++)
      super.put(keys[i], "");
  }
 
  /**
   * If reading a system property throws SecurityException, the remaining keys are skipped and
   * earlier copies stay.
   */
  protected void loadEnvProps()
  {
    try {
      for (int i = 0; i < keys.length; i++){
        String v = System.getProperty(keys[i]);
        if (v != null)
          super.put(keys[i], v);
      }
    } catch (SecurityException se) {
      // can't do anything
    }
  }

  protected static java.io.InputStream getPropertyFileInputStream(String PropertyFileName)
    throws
      java.io.FileNotFoundException,
      java.lang.SecurityException
  {
    java.io.InputStream is;
    // The class is looked up once and cached, and a ClassNotFoundException becomes
    // NoClassDefFoundError.
    propertiesClass = (propertiesClass != null) ? propertiesClass : classForName("com.novell.service.security.net.spi.SecureSocketProperties");
    if ((is = propertiesClass.getResourceAsStream("/"+PropertyFileName)) != null)
      return is;
    try 
    {
      String separator = File.separator;
      String [] places = {System.getProperty("user.home"), System.getProperty("user.dir"), System.getProperty("java.home")+separator+"lib"};
      java.io.File propfile;
      int i = 0;
      // Stops at the first existing file; if none exists, propfile ends as the java lib path and
      // the exception lists all three places.
      do 
      {
        propfile = new java.io.File(places[i++] + separator + PropertyFileName);
      } while (!propfile.exists() && i < places.length);
      if (propfile.exists()) 
      {
        return new java.io.FileInputStream(propfile);
      } 
      else 
      {
        java.lang.StringBuffer msg = new java.lang.StringBuffer();
        msg.append(PropertyFileName + " not found in\n");
        for (i=0; i < places.length; i++)
          msg.append(places[i] + "\n");
        throw new java.io.FileNotFoundException(msg.toString());
      }
    } 
    catch (java.lang.SecurityException e)
    {
      throw new java.io.FileNotFoundException(e.getMessage());
    }
  }

  public synchronized Object put(Object k, Object v)
  {
    if (InPut)
      throw new java.lang.RuntimeException("Error in JIT!");
    if (!(k instanceof String) || !(v instanceof String))
      throw new java.lang.IllegalArgumentException("Arguments must be Strings");
    boolean sslPropKey = false;
    // Keys match ignoring case and are stored under the array's spelling, so "FOO" lands under a
    // key spelled "foo".
    for (int i=0; i < keys.length; i++)
      if (((String) k).equalsIgnoreCase(keys[i])) {
        k = keys[i];
        sslPropKey=true;
        break;
      }
    if (sslPropKey) {
      // InPut is set only during the base put and cleared in finally; a put arriving while it is
      // set throws.
      InPut = true;
      Object retval;
      try {
        retval = _put(k,v);
      } 
      finally
      {
        InPut = false;
      }
      return retval;
    }
    else
      throw new java.lang.IllegalArgumentException(k + ": unrecognized property");
  }
  
  private Object _put(Object k, Object v)
  {
    return super.put(k,v);
  }
  
  public Object setProperty(String k, String v)
  {
    return put(k,v);
  }

  public synchronized void load(java.io.InputStream in)
    throws
      java.io.IOException
  {
    Properties p = new Properties();
    p.load(in);
    // Only keys in the array are copied; other stream entries are ignored.
    for (int i=0; i < keys.length; i++) {
      String prop = p.getProperty(keys[i]);
      if (prop != null)
        put(keys[i],prop);
    }
  }

  public abstract Object clone();
 
  private transient boolean InPut;
  
  static Class propertiesClass;

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
