package com.novell.service.security.net.nssl;

import com.novell.service.security.net.spi.SecureServerSocketFactorySpi;
import com.novell.service.security.net.spi.SecureSocketProperties;

import java.io.IOException;
import java.net.InetAddress;

/**
 * <p> Class that can be used to obtain an NSSL Socket Factory.
 * <p> NSSL Socket Factory is a factory for obtaining NSSL
 * server socket objects.
 */
public class SecureServerSocketFactory implements SecureServerSocketFactorySpi
{
    public final static String description = "Novell SSL ServerSocket Factory";

    /* No-argument constructor */
    public SecureServerSocketFactory() {
    }

    /**
     * Disabled only when nssl.disabled is exactly "true", compared case-sensitively. Otherwise
     * support depends on the native library loading. Any Throwable, including an Error, counts as
     * unsupported.
     */
    public boolean isSupported() {
        // Look for NSSL disabled property; property value is: nssl.disabled = true
        String nsslDisabledProperty = getDefaultProperties().getProperty("nssl.disabled");

        // First check if Secure Socket Layer support has been disabled.
        if (nsslDisabledProperty != null && nsslDisabledProperty.equals(Boolean.TRUE.toString()))
            return false;

        try {
            // Then check if the library can be loaded
            SecureSocketImpl.loadLibrary();
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    // See the isSupported method. A preferred SSL implementation should always be supported.
    public boolean isPreferred() {
    	// Returns exactly what isSupported returns.
    	return isSupported();
    }

    public com.novell.service.security.net.SecureServerSocket create (
        int port, int backlog, InetAddress ifAddress, SecureSocketProperties properties) throws IOException 
    {
    	// Support is rechecked on every create, and an unsupported platform gives IOException.
    	if (isSupported())
            return new SecureServerSocket (port, backlog, ifAddress, properties);
        else
            throw new IOException ("This implementation is NOT supported on current platform");
    }

    /*
     * Cast default properties to SASProperties
     */
    public SecureSocketProperties getDefaultProperties () {
        // The cast throws ClassCastException if the defaults are not SASProperties.
        return (SASProperties)SASProperties.getDefaults ();
    }

    /*
     * SecureServerSocketFactory description
     */
    public String getDescription () {
        return description;
    }

    public boolean isQOPSupported () {
        // QOP is never offered by this implementation.
        return false;
    }
}
