package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.exception.XmlParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParserPool implements ErrorHandler {

    /** System property name for an alternate base to XMLParserPool's resources. */
    public static final String NAME_ALTERNATE_SCHEMA_BASE = XMLParserPool.class.getName() + ".alternate-schema-base";

    /** the registered entity resolvers. */
    private List<EntityResolver> m_Resolvers;

    /** The entity resolver used by the parser. */
    private EntityResolver m_entityResolver = null;

    /** SchemaResources. */
    private Object[] m_SchemaResources;

    /** SchemaResourceSet. */
    private Set<String> m_SchemaResourceSet;

    /**
     * Constructor.
     * 
     * @param size
     *            This is retained for compatibility. It is not used.
     */
    public XMLParserPool(int size) {
        m_Resolvers = new ArrayList<EntityResolver>();
        m_SchemaResourceSet = new HashSet<String>();
    }

    /**
     * Called when a DocumentBuilder is no longer needed. Does nothing here.
     * 
     * @param documentBuilder
     *            The document builder to return
     */
    protected void put(DocumentBuilder documentBuilder ) {
    }

    /**
     * Returns a new DocumentBuilder instance.
     * 
     * @param validating
     *            flag for validation
     * @return
     *         DocumentBuilder
     *         
     * @throws Exception
     *             parser configuration exception
     *             
     */
    protected DocumentBuilder get(boolean validating) throws Exception {
        return get(validating, null);
    }
    
    /**
     * Returns a new DocumentBuilder instance.
     * 
     * @param validating
     *            flag for validation
     * @param configurationProperties
     *            configuration properties; not applied to the factory
     * @return
     *         DocumentBuilder
     * @throws ParserConfigurationException 
     *             parser configuration exception
     *             
     */
    protected DocumentBuilder get(boolean validating, Properties configurationProperties) 
      throws ParserConfigurationException {
         
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // Documents are always parsed namespace aware.
        fact.setNamespaceAware(true);
           
        fact.setValidating(validating);
        if (validating) {
            // Don't normalize values.
            fact.setFeature("http://apache.org/xml/features/validation/schema/normalized-value", false);
            fact.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", 
                    "http://www.w3.org/2001/XMLSchema");
            if (null != m_SchemaResources) {
                fact.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", m_SchemaResources);            }
            // prevent XXE security issues; entity expansion and the DTD stay as they are for validation
            if (null == m_entityResolver) {
                fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
                fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
        } else {
            // prevent XXE security issues
            if (null == m_entityResolver) {
                XMLUtil.disableExternalEntities(fact);
            }
        }
 
        fact.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
        // Disable XInclude support
        fact.setXIncludeAware(false);
        
        DocumentBuilder builder = fact.newDocumentBuilder();
        
        if (null != m_entityResolver) {
            builder.setEntityResolver(m_entityResolver);
        }
        
        builder.setErrorHandler(this);
        return builder;
    }

    /**
     * Parse an XML document.
     * 
     * @param input
     *            document to be parsed
     * @param validating
     *            whether validation should be performed
     * @return Document
     * @throws XmlParseException 
     */
    public Document parse(InputStream input, boolean validating) throws XmlParseException {
        return parse(input, validating, null);
    }

    /**
     * Parse an XML document.
     * 
     * @param input
     *            document to be parsed
     * @param validating
     *            whether validation should be performed
     * @param configurationProperties
     *            configuration properties; not applied to the factory
     * @return Document
     * @throws XmlParseException 
     */
    public Document parse(InputStream input, boolean validating, Properties configurationProperties) 
      throws XmlParseException {
        return parse(new InputSource(input), validating, configurationProperties);
    }

    /**
     * Parse an XML document.
     * 
     * @param input
     *            document to be parsed
     * @param validating
     *            whether validation should be performed
     * @return Document
     * @throws XmlParseException 
     */
    public Document parse(Reader input, boolean validating) throws XmlParseException {
        return parse(new InputSource(input), validating);
    }

    /**
     * Parse an XML document.
     * 
     * @param input
     *            document to be parsed
     * @param validating
     *            whether validation should be performed
     * @return Document
     * @throws XmlParseException 
     */
    public Document parse(String input, boolean validating) throws XmlParseException {
        return parse(new InputSource(input), validating);
    }

    /**
     * Parse an XML document.
     * 
     * @param inSrc
     *            document to be parsed
     * @param validating
     *            whether validation should be performed
     * @return Document
     * @throws XmlParseException
     *             If there was an exception parsing the input
     */
    private Document parse(InputSource inSrc, boolean validating) throws XmlParseException {
        return parse(inSrc, validating, null);
    }
    
    /**
     * Parse an XML document.
     * 
     * @param inSrc
     *            document to be parsed
     * @param validating
     *            whether validation should be performed using SCHEMA validation
     * @param configurationProperties
     *            configuration properties; not applied to the factory
     * @return Document
     * @throws XmlParseException
     *             If there was an exception parsing the input
     */
    private Document parse(InputSource inSrc, boolean validating, Properties configurationProperties) 
      throws XmlParseException {
        try {
            DocumentBuilder builder = get(validating, configurationProperties);
            try {
                return builder.parse(inSrc);
            } finally {
                put(builder);
            }
        } catch (SAXException se) {
            throw new XmlParseException(se);
        } catch (IOException ioe) {
            throw new XmlParseException(ioe);
        } catch (ParserConfigurationException pce) {
            throw new XmlParseException(pce);
        }
    }

    /**
     * Create a new XML document.
     * 
     * @return new Document
     */
    public Document newDocument() {
        return XMLUtil.newDocument();
    }

    /**
     * register a schema resource.
     * @param uri schema uri
     */
    public void registerSchema(String uri) {
        synchronized (m_SchemaResourceSet) {
            if (m_SchemaResourceSet.add(uri)) {
                m_SchemaResources = m_SchemaResourceSet.toArray(new Object[m_SchemaResourceSet.size()]);
            }
        }
    }

    /**
     * Register an entity resolver.
     * 
     * @param rslvr
     *            EntityResolver to register.
     */
    public void registerResolver(EntityResolver rslvr ) {
        if (null == rslvr) {
            return;
        }
        synchronized (m_Resolvers) {
            m_Resolvers.add(rslvr);
            m_entityResolver = new EntityResolverImpl(m_Resolvers);
        }
    }

    /**
     * Returns <code>true</code> if an {@link EntityResolver} that shares the class name of <code>ertype</code> already
     * exists, <code>false</code> otherwise.
     * 
     * @param ertype
     *            the entity resolver class to find in the pool
     * @return <code>true</code> if an {@link EntityResolver} that shares the class name of <code>ertype</code> already
     *         exists, <code>false</code> otherwise.
     */
    public boolean existsResolver(Class<?> ertype) {
        if (null == m_Resolvers) {
            return false;
        }

        final String targetName = ertype.getName();

        synchronized (m_Resolvers) {
            for (EntityResolver s : m_Resolvers) {
                if (s.getClass().getName().equals(targetName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * How many resolvers are registered?.
     * 
     * @return size
     */
    public int getResolverCount() {
        synchronized (m_Resolvers) {
            return m_Resolvers.size();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @throws SAXException
     *             : if any
     */
    @Override
    public void fatalError(SAXParseException ex ) throws SAXException {
    }

    /**
     * {@inheritDoc}
     * 
     * @throws SAXParseException
     *             : if any
     */
    @Override
    public void error(SAXParseException ex ) throws SAXParseException {
        throw ex;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws SAXParseException
     *             : if any
     */
    @Override
    public void warning(SAXParseException ex ) throws SAXParseException {
        StringBuilder sb = new StringBuilder(256);
        sb.append("XML parser warning: " + "line = ").append(ex.getLineNumber()).append(" : " + "uri = ")
                .append(ex.getSystemId()).append('\n');

        StringUtil.toString(sb, "Root base", ex.getMessage(),1 );
        SystemLogger.getLogger().logWarning(sb.toString());
    }

    /**
     * Returns a byte array containing the contents of a schema file.  An alternate base directory may be set
     * via the system property {@link #NAME_ALTERNATE_SCHEMA_BASE}.  The alternate base directory must be
     * a file system directory with a sub directory structure that mirrors the base package structure for
     * the schema directory. The schema file looked for on the file system will have the same name
     * as the original schema file.
     *
     * @param path In the form of an absolute path with leading and trailing '/' characters.
     * @param resource the resource name
     *
     * @return The class loader resource
     * @throws CoreException If the schema contents could not be retrieve or the resource is not found
     */
    public static byte[] loadSchema(String path, String resource) throws CoreException {
        try (InputStream is = getSchemaStream(path, resource)) {
            MemoryOutputStream os = new MemoryOutputStream();
            FileUtil.readAll(os, is);
            
            return os.toByteArray();
        } catch (IOException e) {
            throw new CoreException(new LoggableMessage(
                    "I/O Exception loading XML schema file. Path: "
                    + path + ", filename: " + resource, Level.WARNING), e);
        }
    }

    /**
     * Returns an input stream on a schema file. An alternate base directory may be set
     * via the system property {@link #NAME_ALTERNATE_SCHEMA_BASE}.  The alternate base directory must be
     * a file system directory with a sub directory structure that mirrors the base package structure for
     * the schema directory. The schema file looked for on the file system will have the same name
     * as the original schema file.
     *
     * @param path In the form of an absolute path with leading and trailing '/' characters.
     * @param resource the resource name
     *
     * @return The input stream of the schema file.
     * @throws CoreException If the file not be found.
     */
    private static InputStream getSchemaStream(String path, String resource) throws CoreException {
        InputStream result;
        try {
            String altBaseDir = System.getProperty(NAME_ALTERNATE_SCHEMA_BASE);
            if (StringUtil.isDefined(altBaseDir)) {
                File altSchemasBase = new File(new File(altBaseDir), path);
                if (altSchemasBase.exists()) {
                    File altSchemaFile = new File(altSchemasBase, resource);
                    result = new BufferedInputStream(new FileInputStream(altSchemaFile));
                }
                else {
                    result = XMLParserPool.class.getResourceAsStream(path + resource);
                    if (null == result) {
                        throw new FileNotFoundException("Unable to get " + path + resource + " as resource stream.");
                    }
                }
            }
            else {
                result = XMLParserPool.class.getResourceAsStream(path + resource);
                if (null == result) {
                    throw new FileNotFoundException("Unable to get " + path + resource + " as resource stream.");
                }
            }
        } catch (FileNotFoundException e) {
            throw new CoreException(new LoggableMessage(
                    "Error locating XML schema file. Path: " +
                            path + ", filename: " + resource, Level.WARNING), e);
        }
        return result;
    }

    /**
     * Implementation of {@link EntityResolver} that delegates calls to a list of internal implementations.
     */
    private static class EntityResolverImpl implements EntityResolver {

        /** The list of delegates to check for resolution. */
        private final Collection<EntityResolver> m_delegates;

        /**
         * Construct the class.
         *
         * @param delegates The optional list of delegate {@link EntityResolver} implementations to use for
         *                  the {@link #resolveEntity(String, String)} method.  May be null or empty.
         */
        EntityResolverImpl(Collection<? extends EntityResolver> delegates) {
            if (!CollectionUtil.isEmpty(delegates)) {
                m_delegates = new ArrayList<EntityResolver>(delegates);
            }
            else {
                m_delegates = Collections.emptyList();
            }
        }


        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            if (null != systemId) {
                for (EntityResolver resolver : m_delegates) {
                    InputSource result = resolver.resolveEntity(publicId, systemId);
                    if (null != result) {
                        return result;
                    }
                }
            }
            return null;
        }
    }
}
