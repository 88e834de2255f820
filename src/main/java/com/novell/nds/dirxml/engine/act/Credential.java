package com.novell.nds.dirxml.engine.act;

import com.novell.act.ActCredentialHandle;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a single ACT credential.
 */
class Credential
{
    /**
     * Constructor.
     * 
     * @param credential
     *            the raw bytes of the credential
     */
    Credential(
        byte[] credential)
    {
        // The array is stored as passed, not copied, and getCredential returns this same array.
        this.credential = credential;
    }

    /**
     * Checks whether the credential unlocks a particular product component.
     * 
     * @param productID
     *            the product ID of the desired product component
     * @param minProductVersion
     *            the minimum acceptible version of the product component
     * @return <code>true</code> if the credential unlocks the product
     *         component
     */
    boolean checkForProduct(
        String productID,
        int minProductVersion)
    {
        // A credential not marked valid unlocks nothing, whatever components it lists.
        if (valid)
        {
            Iterator it = components.iterator();
            while (it.hasNext())
            {
                Component component = (Component) it.next();
                // The product ID must match exactly and the component version must be at least the
                // minimum. For example, a component parsed from "5:ABC" satisfies ("ABC", 3) and
                // ("ABC", 5) but not ("ABC", 6).
                if (component.getProductString().equals(productID)
                    && (minProductVersion <= component.getVersion()))
                {
                    // Components are searched in insertion order and the first match wins, so
                    // duplicates are harmless.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get the credential as a raw array of bytes.
     * 
     * @return the raw bytes of the credential
     */
    byte[] getCredential()
    {
        return credential;
    }

    /**
     * Get the handle used for this credential.
     * 
     * @return the handle
     */
    ActCredentialHandle getCredentialHandle()
    {
        return credentialHandle;
    }

    /**
     * Save the handle used for this credential.
     * 
     * @param credentialHandle
     *            the handle to save
     */
    void setCredentialHandle(
        ActCredentialHandle credentialHandle)
    {
        this.credentialHandle = credentialHandle;
    }

    /**
     * Get the domain specified for this credential.
     * 
     * @return the domain string
     */
    byte[] getDomain()
    {
        return domain;
    }

    /**
     * Save the domain specified for this credential.
     * 
     * @param domain
     *            the domain string
     */
    void setDomain(
        byte[] domain)
    {
        this.domain = domain;
    }

    /**
     * Get the units specified for this credential.
     * 
     * @return the units
     */
    int getUnits()
    {
        return units;
    }

    /**
     * Save the units specified for this credential.
     * 
     * @param units
     *            the units
     */
    void setUnits(
        int units)
    {
        this.units = units;
    }

    /**
     * Get the company name specified for this credential.
     * 
     * @return the company name
     */
    String getCompanyName()
    {
        return companyName;
    }

    /**
     * Save the company name specified for this credential.
     * 
     * @param companyName
     *            the company name
     */
    void setCompanyName(
        String companyName)
    {
        this.companyName = companyName;
    }

    /**
     * Check if the credential has been verified as valid.
     * 
     * @return <code>true</code> if the credential is valid
     */
    boolean isValid()
    {
        return valid;
    }

    /**
     * Flag whether the credential is valid or not.
     * 
     * @param valid
     *            <code>true</code> if the credential is valid
     */
    void setValid(
        boolean valid)
    {
        this.valid = valid;
    }

    /**
     * Check if the credential has activated a limited engine.
     * 
     * @return <code>true</code> if it has activated a limited engine
     */
    boolean isLimitedEngine()
    {
        return limitedEngine;
    }

    /**
     * Set whether this credential activates a limited engine.
     * 
     * @param limitedEngine
     *            whether this credential activates a limited engine
     */
    void setLimitedEngine(
        boolean limitedEngine)
    {
        this.limitedEngine = limitedEngine;
    }

    /**
     * Create an initial skeleton client-data document.
     */
    void initClientData()
    {
        // Replaces any existing document, so tags added before this call are discarded.
        clientData = DocumentFactory.newDocument();

        // <activation-info>
        Element rootElement = clientData.createElementNS(null, TAG_ACTIVATION_INFO);
        clientData.appendChild(rootElement);
    }

    /**
     * Add a name-value client-data tag to the client-data document.
     * 
     * @param name
     *            the tag's name
     * @param value
     *            the tag's value
     */
    void addClientData(
        String name,
        String value)
    {
        // Tags are silently dropped until initClientData has been called, and again after
        // destroyClientData.
        if (clientData == null)
        {
            return;
        }
        
        // The root is the activation-info element created by initClientData, and each call appends
        // one tag under it.
        Element rootElement = clientData.getDocumentElement();

        // <tag>
        Element tagElement = clientData.createElementNS(null, TAG_TAG);
        rootElement.appendChild(tagElement);

        // <name>
        Element nameElement = clientData.createElementNS(null, TAG_NAME);
        tagElement.appendChild(nameElement);

        // text (name)
        nameElement.appendChild(clientData.createTextNode(name));

        // <value>
        Element valueElement = clientData.createElementNS(null, TAG_VALUE);
        tagElement.appendChild(valueElement);

        // text (value)
        valueElement.appendChild(clientData.createTextNode(value));
    }

    /**
     * Check if the client-data document contains any content.
     * 
     * @return <code>true</code> if there is client-data data to go out
     */
    boolean hasClientData()
    {
        // This is true as soon as the skeleton exists, even if no tag has been added yet.
        return clientData != null;
    }

    /**
     * Flatten the client-data into an array of bytes.
     * 
     * @return the flattened client-data if there is any; otherwise,
     *         <code>null</code> is returned
     */
    byte[] getClientDataBytes()
    {
        // Returns null both when there is no document and when serialization fails, so callers
        // cannot tell the two cases apart.
        if (clientData == null)
        {
            return null;
        }

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The output carries an XML declaration, UTF-8 encoding and indentation.
            DOMWriter domWriter = new DOMWriter(clientData, baos, UTF_8);
            domWriter.setWriteDeclaration(true);
            domWriter.setEncoding(UTF_8);
            domWriter.setIndent(true);
            domWriter.write();
            domWriter.flush();

            return baos.toByteArray();
        }
        catch (Throwable t)
        {
            // Any failure, including an Error, is turned into a null result.
            return null;
        }
    }

    /**
     * Get the root element of the client-data document.
     * 
     * @return the <code>activation-info</code> element, or <code>null</code> if there is no
     *         client-data
     */
    Element getClientElement()
    {
        return clientData == null ? null : clientData.getDocumentElement();
    }

    /**
     * Use a stored client-data document as this credential's client-data.
     * 
     * @param clientData
     *            the document, rooted at <code>activation-info</code>
     */
    void setClientDataDoc(
        Document clientData)
    {
        this.clientData = clientData;
    }

    /**
     * Get the edition this credential unlocks for a product component. Components carry no
     * edition of their own, so a match unlocks the base edition.
     * 
     * @param productID
     *            the product ID of the desired product component
     * @param minProductVersion
     *            the minimum acceptible version of the product component
     * @return 1 (the base edition) if the credential unlocks the component, else 0
     */
    int getProductEdition(
        String productID,
        int minProductVersion)
    {
        return checkForProduct(productID, minProductVersion) ? 1 : 0;
    }

    /**
     * Discard the client-data document.
     */
    void destroyClientData()
    {
        // After this, addClientData is ignored and getClientDataBytes returns null until
        // initClientData is called again.
        clientData = null;
    }

    /**
     * Add a component/product/version to the list of components unlocked by
     * this credential.
     * 
     * @param tagValue
     *            a colon-delimited string with the version, product ID, and
     *            platform
     */
    void addComponent(
        String tagValue)
    {
        // Components are appended without any duplicate check, and parsing never fails.
        components.add(new Component(tagValue));
    }

    /**
     * This class represents a single component unlocked by this credential.
     */
    private static class Component
    {
        /**
         * Constructor.
         * 
         * @param tagValue
         *            a colon-delimited string with the version, product ID, and
         *            platform
         */
        Component(
            String tagValue)
        {
            // The tag is split on colons. Token 0 is the version, token 1 is the product ID and
            // token 5 is the platform. Tokens 2 to 4, and any after 5, are ignored. For example,
            // "3:ABC:a:b:c:PLAT" gives version 3, product "ABC" and platform "PLAT".
            version = 0;
            // StringTokenizer skips empty fields, so consecutive colons shift later fields to
            // lower positions. For example, "3::ABC" yields "ABC" as token 1.
            StringTokenizer st = new StringTokenizer(tagValue, ":");

            int i = 0;
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();

                switch (i++)
                {
                    case 0:
                        try
                        {
                            // A non-numeric version becomes 0, which only satisfies a minimum
                            // version of 0 or less.
                            version = Integer.parseInt(token);
                        }
                        catch (NumberFormatException nfe)
                        {
                            version = 0;
                        }
                        break;
                    case 1:
                        productString = token;
                        break;

                    case 5:
                        // When the platform does not equal DirXMLAct.platformString, the product
                        // ID is blanked so that checkForProduct cannot match it by name.
                        if (token.length() != 0
                            && !token.equals(DirXMLAct.platformString))
                        {
                            // platform is present and is wrong
                            productString = "";
                        }
                        break;
                }
            }

            // This guarantees a non-null product string, so the equals call in checkForProduct
            // cannot throw on a short tag.
            if (productString == null)
            {
                // no product ID token was present
                productString = "";
            }
        }

        /**
         * Get the original tag value string.
         * 
         * @return the original tag value string
         */
        String getTagValue()
        {
            return tagValue;
        }

        /**
         * Get the product string.
         * 
         * @return the product string
         */
        String getProductString()
        {
            return productString;
        }

        /**
         * Get the version.
         * 
         * @return the version
         */
        int getVersion()
        {
            return version;
        }

        /**
         * The original tag value string.
         */
        private String tagValue;

        /**
         * The product component ID.
         */
        private String productString = null;

        /**
         * The product component version.
         */
        private int version = 0;
    }

    /**
     * The client-data tag name.
     */
    private static final String TAG_TAG = "tag";

    /**
     * The client-data name element name.
     */
    private static final String TAG_NAME = "name";

    /**
     * The client-data value element name.
     */
    private static final String TAG_VALUE = "value";

    /**
     * The client-data root element name.
     */
    private static final String TAG_ACTIVATION_INFO = "activation-info";

    /**
     * The UTF-8 encoding name.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * The raw credential as a buffer of bytes.
     */
    private byte[] credential;

    /**
     * The domain for this credential.
     */
    private byte[] domain;

    /**
     * The handle assigned to this credential.
     */
    private ActCredentialHandle credentialHandle;

    /**
     * The company name for this credential.
     */
    private String companyName = "";

    /**
     * The units for this credential.
     */
    private int units;

    /**
     * A <code>List</code> of components unlocked by this credential.
     */
    private List components = new LinkedList();

    /**
     * Flag indicating that the credential is valid.
     */
    private boolean valid;

    /**
     * Flag indicating that the credential has activated a limited engine.
     */
    private boolean limitedEngine = false;

    /**
     * The skeletal client-data document.
     */
    private Document clientData;
}
