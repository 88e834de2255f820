package com.novell.service.security.net.nssl;

import com.novell.service.security.net.spi.SecureSocketProperties;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * Properties for the nssl secure socket implementation.
 *<P>
 * Defaults are set first, then overridden by the nssl.properties file,
 * then by environment properties.
 */

public class SASProperties extends SecureSocketProperties {

  private static final boolean DEBUG = false;
  /* Name of the property file.
   */
  public static final String SAS_PROPERTY_FILE = "nssl.properties";


  /* Keys for the property file.
   */
  public static final String SAS_KEY_FILE_PROPERTY =
	"nssl.keystore";
  public static final String SAS_NEED_CLIENT_AUTH_PROPERTY =
	"nssl.need_client_auth";
  public static final String SAS_CLIENT_AUTH_MODE_PROPERTY =
        "nssl.use_client_mode";
  public static final String SAS_DISABLED =
        "nssl.disabled";
  static final String SAS_TRUSTED_ROOTS_PROPERTY =
	"nssl.trusted_roots";
  static final String SAS_TRUSTED_ROOTS_COMPATIBILITY_PROPERTY =
	"nssl.trusted_roots.ignore_error";
  static final String SAS_KEYFILE_FORMAT_PROPERTY =
	"nssl.keystore.format";

  /**
   * List of all the properties
   */
  private static String[] sasKeys = {
	SAS_KEY_FILE_PROPERTY,
	SAS_NEED_CLIENT_AUTH_PROPERTY,
        SAS_CLIENT_AUTH_MODE_PROPERTY,
	SAS_TRUSTED_ROOTS_PROPERTY,
	SAS_TRUSTED_ROOTS_COMPATIBILITY_PROPERTY,
        SAS_DISABLED
  };

  /**
   * Built while sasDefaultProperties is still null, so the shared default object has no defaults
   * of its own. sasKeys must stay declared above this line, or it would be null here too.
   */
  private static SASProperties sasDefaultProperties = new SASProperties();

  static {
	/* First add all defaults to properties */
	sasDefaultProperties.initialize();

	/* Try to load properties file */
	try {
	  // A missing or unreadable file is ignored and the built-in defaults stay. If load throws,
	  // the stream is still closed.
	  InputStream propfile =
		SecureSocketProperties.getPropertyFileInputStream(SAS_PROPERTY_FILE);
	  try {
	    sasDefaultProperties.load(propfile);
	  } finally {
	    propfile.close();
	  }
	} catch (Exception e) {
	}

	/* Load Environment properties.  These take precedence over
	 * the property file properties
	 */
	sasDefaultProperties.loadEnvProps();
  }

  /**
   * Constructor.  The default properties are used as defaults for the
   * property object.  This keeps them immutable from the code.
   */
  protected SASProperties() {
	super(sasKeys, sasDefaultProperties);
  }

  /**
   * Returns the defaults for the nssl properties
   */
  public final static SecureSocketProperties getDefaults() {
	// A copy is returned, so callers cannot change the shared defaults.
	return (SecureSocketProperties)sasDefaultProperties.clone();
  }

  /**
   * Sets properties to there default values.
   */
  private void initialize() {
        // Empty strings mark values with no setting. The keystore, keystore format and disabled
        // keys get no default here.
        super.put("nssl.need_client_auth", "false");
        super.put("nssl.use_client_mode", "");
	super.put(SAS_TRUSTED_ROOTS_PROPERTY, "");
	super.put(SAS_TRUSTED_ROOTS_COMPATIBILITY_PROPERTY, "");
  }

  /**
   * Returns a copy of this properties object.
   *
   * @return copy of properties
   */
  public synchronized Object clone() {
	// The copy is itself backed by the shared defaults. Every name the enumeration yields is also
	// copied as an explicit entry.
	SASProperties props = new SASProperties();
	Enumeration enu = this.propertyNames();
	while (enu.hasMoreElements()) {
	  String key = (String)enu.nextElement();
	  props.put(key, this.getProperty(key));
	}
	return props;
  }
}
