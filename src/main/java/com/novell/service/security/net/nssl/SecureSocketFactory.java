package com.novell.service.security.net.nssl;

import com.novell.service.security.net.spi.SecureSocketFactorySpi;
import com.novell.service.security.net.spi.SecureSocketProperties;

import java.io.IOException;
import java.net.InetAddress;

/**
 * <p> Class that returns an instance of <code>NSSL Socket Factory</code>.
 * <p> NSSL Socket Factory is a factory for obtaining NSSL client socket objects.
 */
public class SecureSocketFactory implements SecureSocketFactorySpi
{
    public final static String description = "Novell SSL Socket Factory";

    // No-argument constructor
    public SecureSocketFactory() {
    }

    /**
     * Returns false when nssl.disabled is exactly "true". Otherwise it returns true only if the
     * native library loads. Any Throwable from loading means false.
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
    	// Same result as isSupported.
    	return isSupported();
    }

    public com.novell.service.security.net.SecureSocket create (
        InetAddress address, int port, InetAddress localAddr, int localPort, SecureSocketProperties properties) throws IOException 
    {
        // Support is checked on each call, and unsupported platforms get IOException instead of a
        // socket.
        if (isSupported())
            return new SecureSocket(address, port, localAddr, localPort, properties);
        else
            throw new IOException( "This implementation is NOT supported on current platform" );
    }

    /*
     * Cast default properties to SASProperties
     */
    public SecureSocketProperties getDefaultProperties () {
        // Throws ClassCastException if the defaults are not SASProperties.
        return (SASProperties)SASProperties.getDefaults ();
    }

    /*
     * SecureSocketFactory description
     */
    public String getDescription () {
        return description;
    }

    public boolean isQOPSupported () {
        // QOP is never offered.
        return false;
    }
}
