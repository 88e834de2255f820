/*
 * Creates ReferenceResolverDocumentBuilder instances from the settings held by its base class;
 * each call produces a new builder with the current flags, DOM features and SAX attributes.
 */
package internal.atlaslite.jcce.xml.w3c;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class ReferenceResolverDocumentBuilderFactory extends DocumentBuilderFactoryBase
{
    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        return new ReferenceResolverDocumentBuilder( getSaxParserFactory(), isIgnoringComments(), isIgnoringElementContentWhitespace(), getDomFactoryFeatures(), getAttributes() );
    }
    
    public static DocumentBuilderFactory newInstance()
    {
        // Loads this class by name through JAXP, where a null class loader means the thread's
        // context loader.
        return DocumentBuilderFactory.newInstance( ReferenceResolverDocumentBuilderFactory.class.getName(), null );
    }
}
