package com.novell.nds.dirxml.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 ** This  <code>MessageSource</code> implements a localized message lookup using
 ** Java's <code>ResourceBundle</code>.
 ** <p>
 */
public class LocalizedMessageSource implements MessageSource {
	// Bundles are .properties files named after the class that uses them, so the class itself is
	// not taken for the bundle.
	private static final ResourceBundle.Control PROPERTIES =
		ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);
	/**
	 * Resolved once in the constructor for a fixed locale; later changes to the default locale do
	 * not affect it.
	 */
	protected ResourceBundle bundle;
	/**
	 * Fallback consulted when this bundle gives no usable entry; may be null.
	 */
	protected LocalizedMessageSource parent;
	
	/**
	 ** Constructs a <code>LocalizedMessageSource</code> for the current Locale that
	 ** accesses the given resource bundle to retrieve the messages.
	 **
	 ** @param  resourceBundleName the name of the resource bundle that this
	 **                            class will access to retrieve messages. Must be
	 **                            non-null.
	 */
	public LocalizedMessageSource(String resourceBundleName)
	throws MissingResourceException {
		this(resourceBundleName, null, null);
	}


	/**
	 ** Constructs a <code>LocalizedMessageSource</code> for the given Locale that
	 ** accesses the given resource bundle to retrieve the messages.
	 **
	 ** @param  resourceBundleName the name of the resource bundle that this
	 **                            class will access to retrieve messages. Must be
	 **                            non-null.
	 ** @param  locale           the new Locale instance.
	 ** @throws {@link MissingResourceException} if the respective resource cannot
	 **                            be found or accessed.
	 */
	public LocalizedMessageSource(String resourceBundleName, Locale locale)
	throws MissingResourceException {
		this(resourceBundleName, null, locale);
	}

	/**
	 ** Constructs a <code>LocalizedMessageSource</code> for the current Locale that
	 ** accesses the given resource bundle to retrieve the messages.
	 **
	 ** @param  resourceBundleName the name of the resource bundle that this
	 **                            class will access to retrieve messages. Must be
	 **                            non-null.
	 ** @param  p                  the <code>LocalizedMessageSource</code> to use
	 **                            as the initial parent.
	 ** @throws {@link MissingResourceException} if the respective resource cannot
	 **                            be found or accessed.
	 */
	public LocalizedMessageSource(String resourceBundleName, LocalizedMessageSource p)
	throws MissingResourceException {
		this(resourceBundleName, p, null);
	}
	
	
	/**
	 ** Constructs a <code>LocalizedMessageSource</code> for the given Locale that
	 ** accesses the given resource bundle to retrieve the messages.
	 **
	 ** @param  resourceBundleName the name of the resource bundle that this
	 **                            class will access to retrieve messages. Must be
	 **                            non-null.
	 ** @param  p                  the <code>LocalizedMessageSource</code> to use
	 **                            as the initial parent.
	 ** @param  locale             the new Locale instance.
	 ** @throws {@link MissingResourceException} if the respective resource cannot
	 **                            be found or accessed.
	 */
	public LocalizedMessageSource(String resourceBundleName, LocalizedMessageSource p, Locale locale)
	throws MissingResourceException {
		super();

		// A null locale selects the JVM default locale at construction time.
		if(locale != null) {
	    bundle       = ResourceBundle.getBundle(resourceBundleName, locale, PROPERTIES);
    }
    else {
	    bundle       = ResourceBundle.getBundle(resourceBundleName, PROPERTIES);
		
    }
    parent = p;
	}
	
	
	/**
	 ** This method formats the message and its parameters.
	 ** <p>
	 ** @param msgID The key of the message string to look up.
	 ** @param parms A possibly null array of parameters to accompany the key.
	 */
	public String getMessage(final String msgID, final Object parms[]) {
		String msg = getMessageString(msgID);
		
		// With a missing key the key itself becomes the pattern. MessageFormat treats single
		// quotes as escapes, and a placeholder with no matching parameter, including when parms is
		// null, is left as text such as "{0}".
		return MessageFormat.format(msg, parms);
	}


	/**
	 * This method returns the message string. Note that no attempt is made to
	 * format. If the key is not found, the parent is asked; without a parent
	 * the key itself is returned.
	 * @param msgID The key of the message string to look up.
	 */
	public String getMessageString(final String msgID) {
		try {
			return bundle.getString(msgID);
		}
		catch(Throwable t) {
			// Any Throwable, not only MissingResourceException, passes the lookup down the parent
			// chain and finally yields the key itself. A failed lookup therefore reaches the
			// caller as a returned string, which DxConst compares with the key to detect a missing
			// entry.
			return (parent != null) ? parent.getMessageString(msgID) : msgID;
		}
	}
}
