/*
 * Base for driver classes that build reply documents. One output element and its XmlDocument are
 * held in fields and reused, and the error and status helpers fill that output through XmlUtil.
 * initReturnDocument or an error method replaces any earlier document, and releaseReturnDocument
 * drops it so that getReturnDocument starts a new one. The class also reads settings from the
 * driver init document: the keep-alive interval, converted from minutes to milliseconds, and
 * keystore details, which are checked and wrapped in KeystoreInfo.
 */
package com.novell.nds.dirxml.remote.driver;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.remote.XmlUtil;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class CommonImpl
{
    /**
     * These match XmlUtil's level values, so they can be passed straight to XmlUtil.setStatus.
     */
    public static final int SL_SUCCESS = 0;
    public static final int SL_WARNING = 1;
    public static final int SL_ERROR   = 2;
    public static final int SL_FATAL   = 3;
    public static final int SL_RETRY   = 4;

    /**
     * Always starts a new nds/output document and discards any earlier one held in the fields.
     */
    XmlDocument initReturnDocument()
    {
        outputElement = XmlUtil.constructXds("output");
        returnDocument = new XmlDocument(outputElement.getOwnerDocument());
        return returnDocument;
    }

    /**
     * Creates the document lazily, so repeated calls return the same document until
     * releaseReturnDocument or initReturnDocument replaces it.
     */
    XmlDocument getReturnDocument()
    {
        if (returnDocument == null)
            initReturnDocument();

        return returnDocument;
    }

    /**
     * Starts a fresh output, so anything added earlier is dropped and the reply holds only this
     * one status.
     */
    XmlDocument returnError(String msg, int level)
    {
        initReturnDocument();
        XmlUtil.setStatus(outputElement, msg, level);
        return returnDocument;
    }

    XmlDocument returnError(Throwable t, int level)
    {
        return returnError(t.toString(), level);
    }

    /**
     * Adds one status with msg and level for each command under the first input element that
     * carries a non-empty event-id, and tags each status with that event-id. If there is no input
     * element or no command qualifies, a single untagged status is added instead. For example,
     * commands with event-ids "1" and "2" give two statuses.
     */
    XmlDocument returnErrors(String msg, int level, Document inputDocument)
    {
        initReturnDocument();
        Element inputElement = XdsUtil.getFirstElementByTagNameNS(inputDocument, null, "input");
        int statusCount = 0;

        if (inputElement != null)
        {
            Element[] commandElements = XdsUtil.getChildElementsByTagNameWithAttrNS(inputElement,
                    null, "*", null, "event-id");
            for (int i = 0; i < commandElements.length; i++)
            {
                String ev_id = commandElements[i].getAttributeNS(null, "event-id");

                // getAttributeNS returns an empty string for a missing attribute, so the length
                // check filters those commands out.
                if (ev_id.length() > 0)
                {
                    XmlUtil.setStatus(outputElement, msg, level, ev_id);
                    statusCount++;
                }
            }
        }

        if (statusCount == 0)
            XmlUtil.setStatus(outputElement, msg, level);

        return returnDocument;
    }

    /**
     * Adds a success status only when output is still empty; anything already there, even a
     * warning status, is returned unchanged.
     */
    XmlDocument defaultReturnDocument()
    {
        getReturnDocument();
        if ( !outputElement.hasChildNodes() )
            XmlUtil.setStatus(outputElement, null, SL_SUCCESS);
        return returnDocument;
    }

    void releaseReturnDocument()
    {
        returnDocument = null;
        outputElement = null;
    }

    /**
     * Builds nds/input/query in a new document and returns the query element for the caller to
     * fill.
     */
    public static Element constructQuery()
    {
        Element inputElement = XmlUtil.constructXds("input");
        Element queryElement = inputElement.getOwnerDocument().createElementNS(null, "query");
        inputElement.appendChild(queryElement);
        return queryElement;
    }

    /**
     * Returns keep-alive interval in milliseconds.  Assumes initDoc contains
     * a reference to an element named optionsElementName which contains a child "keep-alive-interval"
     * element which contains an integer length value representing the minutes between keep-alive
     * commands.
     * 
     * @param initDoc A document containing the driver initialization xml.
     * @param optionsElementName Name of the element that specifies
     * property values.
     * @return the number of milliseconds between keep alive requests.  A result
     * of zero indicates that there is no keep-alive.
     * @throws IllegalArgumentException If the value specified is not a non-negative number.
     */
    protected long getKeepAliveInterval(Document initDoc, String optionsElementName)
    throws IllegalArgumentException
    {
        // getElementsByTagNameNS searches all descendants, so the first element with this name
        // anywhere in initDoc is used. A missing options element or keep-alive-interval element
        // means no keep-alive.
        Element optionsElement = (Element) initDoc.getElementsByTagNameNS(null, optionsElementName).item(0);
        if (optionsElement == null)
            return 0;
        
        Element keepAliveElement = (Element)optionsElement.getElementsByTagNameNS(null, "keep-alive-interval").item(0);
        if (keepAliveElement == null)
            return 0;

        long value;
        // With no text child the value is null, which parseLong rejects, so the exception message
        // then shows 'null'.
        String intervalStr = XmlUtil.getTextValue(keepAliveElement);
        try
        {
            value = Long.parseLong(intervalStr);
            if (value < 0)
                throw new NumberFormatException();
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid value for 'keep-alive-interval': '" + intervalStr + "'");
        }

        // For example, a value of 5 gives 5 * 60 * 1000 = 300000 ms, and 0 stays 0, meaning no
        // keep-alive.
        return value * 60 * 1000;  // Translate minutes to milliseconds.
    }

    /**
     * Utility class for storing keystore information named within
     * the driver initialization xml.
     */
    protected static class KeystoreInfo
    {
        private String keystoreName;
        private String keyAlias;
        private String keyPassword;
        private boolean reverseHandshake;
        private boolean disableMutualAuthentication;
        
        /**
         * Retrieve keystore information from the init xml.
         * 
         * @param initDoc The driver init xml.
         * @param optionsName The element within initDoc containing the keystore elements.
         * @return A KeystoreInfo object or null if no keystore elements were found.
         */
        public static KeystoreInfo getKeystoreInfo(Document initDoc, String optionsName)
        {
            Element opts = (Element)initDoc.getElementsByTagNameNS(null, optionsName).item(0);
            if (opts == null)
                return null;

            Element keystore = (Element)opts.getElementsByTagNameNS(null, "keystore-name").item(0);
            Element alias = (Element)opts.getElementsByTagNameNS(null, "server-key-alias").item(0);
            Element password = (Element)opts.getElementsByTagNameNS(null, "server-key-password").item(0);
            Element reverseHandshake = (Element)opts.getElementsByTagNameNS(null, "reverse-handshake").item(0);
            Element disableMutualAuthentication = (Element)opts.getElementsByTagNameNS(null, "disable-mutual-authentication").item(0);

            // If none of the five elements is present, no keystore is configured. Once any one
            // appears, even just a flag, the three key elements become required.
            if ((keystore == null) && (alias == null) && (password == null) && (reverseHandshake == null) && (disableMutualAuthentication == null))
                return null;

            if ((keystore == null) || (alias == null) || (password == null))
                throw new IllegalArgumentException("Missing some or all keystore information");

            String keystoreName = XmlUtil.getTextValue(keystore);
            String keyAlias = XmlUtil.getTextValue(alias);
            String keyPassword = XmlUtil.getTextValue(password);
            String reverseHandshakeValue = null;
            String disableMutualAuthenticationValue = null;
            if (reverseHandshake != null)
            {
                reverseHandshakeValue = XmlUtil.getTextValue(reverseHandshake);
            }
            if (disableMutualAuthentication != null)
            {
                disableMutualAuthenticationValue = XmlUtil.getTextValue(disableMutualAuthentication);
            }
            // An element with no text child gives null from getTextValue and is rejected here just
            // like an empty one.
            if ((keystoreName == null) || (keystoreName.length() < 1) || (keyAlias == null) || (keyAlias.length() < 1) ||
                    (keyPassword == null) || (keyPassword.length() < 1))
            {
                throw new IllegalArgumentException("Missing some or all keystore information");
            }

            // A flag element with no text child gives null and skips this check, ending up false
            // like an absent element.
            if ( reverseHandshakeValue != null )
            {
                if ( !"yes".equalsIgnoreCase( reverseHandshakeValue ) &&
                        !"no".equalsIgnoreCase( reverseHandshakeValue ) )
                {
                    throw new IllegalArgumentException("'reverse-handshake' value must be 'yes' or 'no'");
                }
            }

            if ( disableMutualAuthenticationValue != null )
            {
                if ( !"yes".equalsIgnoreCase( disableMutualAuthenticationValue ) &&
                        !"no".equalsIgnoreCase( disableMutualAuthenticationValue ) )
                {
                    throw new IllegalArgumentException("'disable-mutual-authentication' value must be 'yes' or 'no'");
                }
            }

            // equalsIgnoreCase(null) is false, so an absent flag becomes false, and only "yes" in
            // any case gives true.
            return new KeystoreInfo(keystoreName, keyAlias, keyPassword, "yes".equalsIgnoreCase(reverseHandshakeValue), "yes".equalsIgnoreCase(disableMutualAuthenticationValue));
        }

        public String getKeystoreName()
        {
            return keystoreName;
        }
        
        public String getKeyAlias()
        {
            return keyAlias;
        }
        
        public String getKeyPassword()
        {
            return keyPassword;
        }

        public boolean getReverseHandshake()
        {
            return reverseHandshake;
        }
        
        public boolean getDisableMutualAuthentication()
        {
            return disableMutualAuthentication;
        }

        private KeystoreInfo(String keystoreName, String keyAlias, String keyPassword, boolean reverseHandshake, boolean disableMutualAuthentication)
        {
            this.keystoreName = keystoreName;
            this.keyAlias = keyAlias;
            this.keyPassword = keyPassword;
            this.reverseHandshake = reverseHandshake;
            this.disableMutualAuthentication = disableMutualAuthentication;
        }
    }

    /**
     * Shared by all reply helpers of an instance. outputElement is always the output element
     * inside returnDocument's document, and both are null until a document is built and again
     * after release.
     */
    private XmlDocument returnDocument = null;
    private Element     outputElement = null;
}
