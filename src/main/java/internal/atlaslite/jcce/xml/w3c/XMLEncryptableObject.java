package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface XMLEncryptableObject extends HasDisplayName {

    /**
     * Convert this object as a {@link Document} for encryption.
     * 
     * @param dsigKeyInfo
     *            The message author information, used to create the KeyInfo element
     *            (the public cert for the message author, for example). May be <code>null</code>.
     * @return The new{@link Document}.
     * @throws Exception
     *             Error creating the document
     */
    Document toDocument(Node dsigKeyInfo) throws Exception;
}
