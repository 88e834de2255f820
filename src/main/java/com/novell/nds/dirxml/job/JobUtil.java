package com.novell.nds.dirxml.job;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.ssl.ntls.NTLSKmoFactory;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.Events;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.XPathUtil;

import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**

  Utility class for various Java job related methods.

*/

public abstract class JobUtil
 {
    /**
     * Read only when a status has no description child.
     */
    private static final String TAG_MESSAGE = "message";

    // indexed by the XDS status level
    private static final int[] LEVEL_TO_LEVEL =
        {
            JobResult.SUCCESS,
            JobResult.WARNING,
            JobResult.WARNING,
            JobResult.ERROR,
            JobResult.ERROR,
        };

    /**
     * Finds the first integer in parentheses, which may be negative; e.g. "failed (-601)" gives
     * group 1 = "-601".
     */
    private static final java.util.regex.Pattern ERROR_CODE_PATTERN = java.util.regex.Pattern.compile("\\((-?\\d+)\\)");


    /**
     * Index 0 gives SUCCESS, 1 and 2 give WARNING, 3 and 4 give ERROR. Any other index, including
     * a negative one, throws inside the try and ends as ERROR.
     */
    private static int dtdLevelToJobResultLevel(int inLevel)
    {
        try
        {
            return LEVEL_TO_LEVEL[inLevel];
        }
        catch (Throwable t)
        {
            return JobResult.ERROR;
        }
    }

// Return true iff a numeric-looking error code is found in the message.
    private static boolean setCodeFromMessage(JobResult result, String message)
    {
        // Zero also means "no code", so a message containing "(0)" sets nothing and returns false.
        int code = 0;

        if (message != null && message.length() > 0)
        {
            java.util.regex.Matcher matcher = ERROR_CODE_PATTERN.matcher(message);
            if (matcher.find())
            {
                    String codeString = message.substring(matcher.start(1), matcher.end(1));
                try
                {
                    // A digit run too large for int, e.g. "(99999999999)", matches the pattern but
                    // fails here, which leaves code at 0.
                    code = Integer.parseInt(codeString);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            if (code != 0)
            {
                result.setCode(code);
                return true;
            }
        }
        return false;
    }


    /*************************************************************************/
    /**
     * Perform a read operation on a specified entry.
     *
     * @param entry
     * @param attrNames
     * @param manager
     * @return the Instance for the entry, or null if none was returned
     */
    public static Instance readEntry(DirectoryObject entry, String[] attrNames,
                                     JobManager manager)
    {
        // Builds an entry-scoped query on the entry ID under a new input element and runs it
        // through the job's command processor.
        Element input = constructXdsInputDocument();
        Document queryDoc = input.getOwnerDocument();

        Element query = queryDoc.createElementNS(null, "query");
        input.appendChild(query);

        query.setAttributeNS(null, "dest-entry-id", Long.toString(entry.getEntryID()));

        query.setAttributeNS(null, "scope", "entry");

        // An empty read-attr and no read-attr at all are different requests. Only an array holding
        // a single "*" adds none; a "*" among other names is sent as an ordinary name.
        if (attrNames == null || attrNames.length == 0)
        {
            // No attributes requested: an empty read-attr
            Element readAttr = queryDoc.createElementNS(null, "read-attr");
            query.appendChild(readAttr);
        }
        else if (attrNames.length > 1 || !attrNames[0].equals("*"))
        {
            // A single "*" requests all attributes and adds no read-attr
            for (int i = 0; i < attrNames.length; i++)
            {
                Element readAttr = queryDoc.createElementNS(null, "read-attr");
                query.appendChild(readAttr);
                readAttr.setAttributeNS(null, "attr-name", attrNames[i]);
            }
        }

        // Only the first instance element in the reply is used. A reply without any instance makes
        // the result null.
        XmlDocument resultDoc = manager.getCommandProcessor().execute(
                new XmlDocument(queryDoc), null);
        Element instanceElement = (Element)resultDoc.getDocument()
            .getElementsByTagNameNS(null, "instance").item(0);

        Instance result = null;
        if (instanceElement != null)
        {
            result = new Instance(instanceElement);
        }

        return result;
    }

    /*************************************************************************/
    /**
     * Perform a read operation on a specified entry.
     *
     * @param entry
     * @param attrNames
     * @param manager
     * @return a Map of attribute names to attribute values, or null
     */
    public static Map readAttributes(DirectoryObject entry, String[] attrNames,
                                     JobManager manager)
    {
        // Null when the query returned no instance, so callers must check before using the map.
        Instance instance = readEntry(entry, attrNames, manager);

        return instance == null ? null : instance.getDirectoryAttributes();
    }

    /**************************************************************************/

    public static Association[] getAssociationsForDriver(Instance instance,
                                                         DirectoryObject driver)
    {
        // A value belongs to this driver when its volume component equals this DN, ignoring case.
        String driverDN = driver.getDN(DirectoryObject.QUALIFIED_SLASH);

        // The cast expects DirXML-Associations to have been read as a structured attribute;
        // Instance stores it as String[] otherwise.
        Map map = instance.getDirectoryAttributes();
        StructuredValue[] values =
            (StructuredValue[]) map.get("DirXML-Associations");

        List associations = new LinkedList();
        if (values != null && values.length > 0)
        {
            int		state;
            String	volume;
            String	path;

            for (int i = 0; i < values.length; i++)
            {
                // state comes from the nameSpace component. A missing or non-numeric value fails
                // to parse and leaves it 0, which marks the association as disabled.
                state = 0;
                try
                {
                    state = Integer.parseInt(values[i].getComponent(
                                                                "nameSpace"));
                }
                catch (NumberFormatException nfe)
                {
                }
                volume = values[i].getComponent("volume");
                path = values[i].getComponent("path");

                // keep associations of this driver that are disabled
                // (state 0) or have a value
                if (volume != null
                    && volume.equalsIgnoreCase(driverDN)
                    && (state == 0
                        || (path != null && path.length() > 0)))
                {
                    // An association is disabled exactly when state is 0; its path may then be
                    // null or empty.
                    associations.add(new Association(path, state
                        == 0));
                }
            }
        }

        // Never null: when nothing matches, the caller gets an empty array.
        Association[] result = new Association[associations.size()];

        // copy the iterator list into the array for return.
        if (result.length > 0)
        {
            Iterator it = associations.iterator();
            for (int i = 0; it.hasNext(); i++)
                result[i] = (Association) it.next();
        }

        return result;
    }
    /**
     * Reads only DirXML-Associations on the object before matching it against the driver.
     */
    public static Association[] getAssociationsForDriver(DirectoryObject object,
                                                         DirectoryObject driver,
                                                         JobManager manager)
    {
        Instance instance = readEntry(object, new String[]
                {
                    "DirXML-Associations"
                }, manager);
        if (instance == null)
            return new Association[0];
        return getAssociationsForDriver(instance, driver);
    }

    /*************************************************************************/
    /**
     *  <p>Create a skeleton XDS input document.</p>
     *
     *  <p>An XDS document has the following overall format:</p>
     *
     *  <pre>
     *      &lt;nds dtdversion=&quot;3.5&quot;&gt;
     *         &lt;source&gt;
     *             &lt;product version=&quot;x.x&quot;&gt;Company product&lt;/product&gt;
     *             &lt;contact&gt;Contact info&lt;/contact&gt;
     *         &lt;/source&gt;
     *         &lt;input&gt;
     *             &lt;command .../&gt;
     *             or
     *             &lt;event .../&gt;
     *         &lt;/input&gt;
     *     &lt;/nds&gt;
     *  </pre>
     *
     *  <p>This method constructs the document skeleton above without the
     *  <b>&lt;source&gt;</b> element, not including
     *  the <b>&lt;command&gt;</b> or <b>&lt;event&gt;</b> node, and returns
     *  a reference to the <b>&lt;input&gt;</b> node.</p>
     *
     *  @return     Returns a reference to the <b>&lt;input&gt;</b> node.
     */
    public static Element constructXdsInputDocument()
    {
        return constructXdsInputDocument(null, null, null);
    }


    /*************************************************************************/
    /**
     *  <p>Create a skeleton XDS input document.</p>
     *
     *  <p>An XDS document has the following overall format:</p>
     *
     *  <pre>
     *      &lt;nds dtdversion=&quot;3.5&quot;&gt;
     *         &lt;source&gt;
     *             &lt;product version=&quot;x.x&quot;&gt;Company product&lt;/product&gt;
     *             &lt;contact&gt;Contact info&lt;/contact&gt;
     *         &lt;/source&gt;
     *         &lt;input&gt;
     *             &lt;command .../&gt;
     *             or
     *             &lt;event .../&gt;
     *         &lt;/input&gt;
     *     &lt;/nds&gt;
     *  </pre>
     *
     *  <p>This method constructs the document skeleton above, not including
     *  the <b>&lt;command&gt;</b> or <b>&lt;event&gt;</b> node, and returns
     *  a reference to the <b>&lt;input&gt;</b> node.  The
     *  <b>&lt;source&gt;</b> element is only added if any of its values is
     *  not null.</p>
     *
     *  @param      source
     *  The product text of the &lt;product&gt; element.
     *
     *  @param      version
     *  The product version.
     *
     *  @param      contact
     *  The contact information of the &lt;contact&gt; element.
     *
     *  @return     Returns a reference to the <b>&lt;input&gt;</b> node.
     */
    public static Element constructXdsInputDocument(String source,
                                                    String version,
                                                    String contact)
    {
        Document document = DocumentFactory.newDocument();
        Element	nds;

        nds = document.createElementNS(null, "nds");
        document.appendChild(nds);
        // dtdversion is always 3.5, whatever the caller passes.
        nds.setAttributeNS(null, "dtdversion", "3.5");

        // add a source if something to add
        if (source != null || version != null || contact != null)
        {
            // product is added only when source or version is given. For example, a contact alone
            // gives a source element holding just the contact element.
            Element	src = document.createElementNS(null, "source");

            nds.appendChild(src);

            // add a product element if something to set
            if (source != null || version != null)
            {
                Element	product = document.createElementNS(null, "product");

                src.appendChild(product);

                // set the version as an attribute, if something to set
                if (version != null)
                    product.setAttributeNS(null, "version", version);

                // set the product as the text of the product node
                if (source != null)
                    product.appendChild(document.createTextNode(source));
            }

            // add a contact element if something to set
            if (contact != null)
            {
                Element	contactElement = document.createElementNS(null, "contact");

                src.appendChild(contactElement);

                // set the contact as the text of the contact element
                contactElement.appendChild(document.createTextNode(contact));
            }
        }

        // create the input element and return it for later use
        Element input = document.createElementNS(null, "input");

        // input is appended after any source element, so the order matches the skeleton. Callers
        // add their command or event to the returned element.
        nds.appendChild(input);

        return input;
    }


/**
 * Copies all XML attributes of an instance onto an element.
 *
 * @param element
 * The element whose attributes to set.
 *
 * @param instance
 * The instance whose XML attributes are copied.
 *
 */
public static void populateCommonEntryAttrs(Element element, Instance instance)
{
    // Any attribute already on the element with the same name is overwritten. Attributes are
    // copied in the sorted key order of the Instance's map.
    Iterator iter = instance.getXmlAttributes().entrySet().iterator();
    Map.Entry entry;
	while (iter.hasNext())
	{
        entry = (Map.Entry) iter.next();
        element.setAttributeNS(null, (String)entry.getKey(),
                               (String)entry.getValue());
	}
}


    /*************************************************************************/
    /**
     *  <p>Construct a result object from an XDS status element.</p>
     *
     *  @param      statusElement
     *  The XDS status element from which the result is translated.  If null,
     *  a success result is returned.
     *
     *  @param      manager
     *  The JobManager object used to create the result.
     *
     *  @return     Returns a constructed JobResult object.
     */
    public static JobResult resultFromStatusElement(Element statusElement,
                                                    JobManager manager)
    {
        // The level is set to SUCCESS before the null check, so a missing status element reports
        // success.
        JobResult result = manager.allocateResult();

        // Default result.
        result.setLevel(JobResult.SUCCESS);

        if (statusElement == null)
        {
            // allow this case to avoid exceptions on commands.
            return result;
        }

        // start by getting the level of the document.
        String levelString = statusElement.getAttributeNS(null, "level");
        // Whatever getLevelInt gives for a missing or unknown level, an index outside 0..4 becomes
        // ERROR.
        result.setLevel(dtdLevelToJobResultLevel(NdsDtd.getLevelInt(levelString)));

        // process the contents.
        Node node = statusElement.getFirstChild();
        if (node != null)
        {
            // When the only child is a single text node, that text is the whole message, and a
            // number in parentheses in it becomes the code.
            if (node.getNextSibling() == null && node.getNodeType() == Node.TEXT_NODE)
            {
                // The entire contents of the status element is free text
                String message = XdsUtil.getNodeText(node);

                result.setMessage(message);
                setCodeFromMessage(result, message);
            }

            else
            {
                // If there are <code> or <description> elements, process out of them.
                String code;
                Element e;

                // Non-numeric code text is ignored, which leaves the code at 0 so the message can
                // still supply one below.
                e = XdsUtil.getFirstChildElementByTagNameNS(statusElement,
                         null, "code");
                if (e != null)
                {
                    if ((code = XdsUtil.getNodeText(e)) != null)
                    {
                        try
                        {
                            result.setCode(Integer.parseInt(code));
                        }
                        catch (NumberFormatException nfe)
                        {
                        }
                    }
                }

                // description takes precedence over message; only the first child of each name is
                // read.
                e = XdsUtil.getFirstChildElementByTagNameNS(statusElement,
                         null, "description");
                if (e == null)
                {
                    e = XdsUtil.getFirstChildElementByTagNameNS(statusElement,
                             null, TAG_MESSAGE);
                }

                if (e != null)
                {
                    result.setMessage(XdsUtil.getNodeText(e));
                }

                // Otherwise use the first non-empty text child as the message.
                else
                {
                    // Walk until we get a non-null result string.
                    for (node = statusElement.getFirstChild(); node != null && result.getMessage() == null; node = node.getNextSibling())
                    {
                        // Stops at the first text child that is not empty; whitespace-only text
                        // counts as not empty.
                        if (node.getNodeType() == Node.TEXT_NODE)
                        {
                            String msg = ((Text)node).getData();
                            if (msg != null && msg.length() > 0)
                                result.setMessage(msg);
                        }
                    }
                }

                // Last resort when there is no description, no message and no usable text child.
                if (result.getMessage() == null)
                {
                    result.setMessage(Events.getElementContent(null, statusElement,
                                                               false));
                }

                // If any "(nnnn)" strings exist in the message,
                // the first one found will set the error code.
                if (result.getCode() == 0)
                    setCodeFromMessage(result, result.getMessage());
            }
        }

        return result;
    }

    /*************************************************************************/
    /**
     *  <p>Translate the <b>&lt;status&gt;</b> elements in the passed output
     *  document into a set of JobResult objects.</p>
     *
     *  @param      outputDocument
     *  The <b>&lt;output&gt;</b> document to be translated.
     *
     *  @param      manager
     *  The JobManager object for which the JobResult is created.
     *
     *  @return     Returns the translated results, or null if the output
     *              document has no output element or no status elements.
     */
    public static JobResult[] resultsFromOutputDocument(Document outputDocument,
                                                     JobManager manager)
    {
        // Returns null, not an empty array, when there is no document, no output element or no
        // status element.
        if (outputDocument == null)
            return null;

        Element outputElement = XdsUtil.getFirstElementByTagNameNS(outputDocument,
                null, "output");

        if (outputElement == null)
            return null;

        // Without status elements, no result
        Element [] statusElements = XdsUtil.getChildElementsByTagNameNS(
            outputElement, null, "status");
        if (statusElements == null || statusElements.length == 0)
            return null;

        List	results = new LinkedList();

        for (int i = 0; i < statusElements.length; i++)
        {
            // Results keep the order of the status elements.
            results.add(resultFromStatusElement(statusElements[i], manager));

        }

        return resultListToArray(results);
    }

    /*************************************************************************/
    /**
     * Generates a unique event ID based on a supplied prefix.
     *
     * @param eventIDPrefix The supplied prefix to use in the generated ID.
     * @return The unique event ID.
     */
    public static String generateEventID(String eventIDPrefix)
    {
        // Truncated to whole seconds, e.g. 12345 ms becomes 12000, so every ID within one second
        // shares a time string.
        long manyNow = System.currentTimeMillis();
        long now = manyNow / 1000;
        now *= 1000;
        int	eventNumber;
        String	timeString;

        // The lock keeps the counter and the time string consistent between threads. If the clock
        // steps back, the counter keeps rising instead of restarting and the previous time string
        // stays, so IDs still differ.
        synchronized (timestampGate)
        {
            if (now <= timestampTime)
            {
                // same second as the previous ID, increment event #
                timestampEvent++;
            }

            else
            {
                // start a new timestamp
                timestampEvent = 0;
                timestampString = timestampFormat
                                  .format(new java.util.Date(now));
            }
            timestampTime = now;
            eventNumber = timestampEvent;
            timeString = timestampString;
        }

        // eventIDPrefix must not be null. Example: prefix "abc" and the third ID in a second give
        // "abc#" + 14-digit UTC time + "#0#2".
        StringBuffer	sb = new StringBuffer(eventIDPrefix.length() + 16);

        sb.append(eventIDPrefix);
        sb.append('#');
        sb.append(timeString); // time YYYYMMDDHHMMSS (UTC)
        sb.append("#0#");
        sb.append(eventNumber);

        return sb.toString();
    }

    /**************************************************************************/
    /**
     *	Returns the Implementation-Version from the manifest of the jar
     *  containing the named class. If the version cannot be determined,
     *  the string "?.?.?.?" is returned.
     */
    public static String getVersionFromManifest(String className)
    {
        String version = "?.?.?.?";

        // Any failure, such as an unknown class, no manifest or no version attribute, is swallowed
        // and leaves "?.?.?.?".
        try
        {
            // getResource resolves a relative name against the class's own package, so only the
            // simple class name is needed.
            int index = className.lastIndexOf('.');
            String resource;
            if (index == -1)
                resource = className;
            else
                resource = className.substring(index+1);

            resource = resource + ".class";

            URL url =  Class.forName(className).getResource(resource);


            StringBuffer path = new StringBuffer();
            // one "../" per package level to reach the root of the jar
            index = -1;
            // For a.b.C there are two dots, giving "../../META-INF/MANIFEST.MF". Resolved from
            // a/b/C.class, this reaches the jar root.
            while( (index = className.indexOf('.', index+1)) != -1 )
            {
                path.append("../");

            }

            path.append("META-INF/MANIFEST.MF");

            url = new URL(url, path.toString());
            java.io.InputStream in = url.openStream();
            Manifest mf;
            try
            {
                mf = new Manifest(in);
            }
            finally
            {
                in.close();
            }

            Attributes atts = mf.getMainAttributes();
            String temp =atts.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                if (temp != null && temp.length() != 0)
                {
                version = temp;
                }

        }
        catch (Throwable t)
        {
        }
        return version;
    }

    /**
     * Simple structured value class for iterating structured values in a string
     * array
     */
    public static class StructuredValue
    {
        /**
         * Stays null when the value has no component elements. getComponent then returns null and
         * the iterator is empty.
         */
        String[][]	components = null;

        StructuredValue(Element valueElement)
        {
            // getElementsByTagNameNS collects component elements at any depth, not only direct
            // children.
            NodeList list =
                valueElement.getElementsByTagNameNS(null, "component");
            if (list.getLength() == 0)
                return;

            components = new String[list.getLength()][];

            // create a duplicate array of component names and values for
            // later retrieval
            for (int i = 0; i < list.getLength(); i++)
            {
                Element component = (Element) list.item(i);
                components[i] = new String[2];
                components[i][0] = component.getAttributeNS(null, "name");
                components[i][1] = XPathUtil.getNodeValue(component);
            }
        }

        public String getComponent(String name)
        {
            if (components == null)
                return null;

            for (int i = 0; i < components.length; i++)
            {
                // The first component with the name wins; names are compared case-sensitively.
                if (components[i][0].equals(name))
                    return components[i][1];
            }
            // the component wasn't found
            return null;
        }

        public Iterator iterator()
        {
            // return a new Iterator for all components in this structured value
            return new ComponentIterator();
        }

        private class ComponentIterator implements Iterator
        {
            int current = 0;

            public boolean hasNext()
            {
                return components != null && current < components.length;
            }

            public Object next() throws NoSuchElementException
            {
                // Each element is a two-element {name, value} String array.
                if (this.hasNext())
                    return components[current++];
                throw new NoSuchElementException();
            }

            public void remove() throws UnsupportedOperationException
            {
                // The components are read-only through this iterator.
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Class that contains an instance returned for an entry--the xml
     * attributes and all attribute names and values converted to
     * string arrays or structured value arrays (if structured).
     */
    public static class Instance
    {
        private Map directoryAttributes = null;
        private Map xmlAttributes = null;

        Instance(Element element)
        {
            xmlAttributes = new TreeMap();

            NamedNodeMap nameMap = element.getAttributes();

            Attr attr;
            // item returns null past the end of the map, which ends the loop.
            for (int i = 0; (attr = (Attr)nameMap.item(i++)) != null;)
            {
                // Keyed by local name, so two attributes with the same local name keep only the
                // last value.
                xmlAttributes.put(attr.getLocalName(), attr.getValue());
            }

            directoryAttributes = new TreeMap();
            // process the attributes into the map
            NodeList nodes = element.getElementsByTagNameNS(null, "attr");
            if (nodes != null)
            {
                Element attribute;
                for (int i = 0; (attribute = (Element) nodes.item(i++)) != null;)
                {
                    String key = attribute.getAttributeNS(null, "attr-name");
                    NodeList valueNodes =
                            attribute.getElementsByTagNameNS(null, "value");

                    // An attr without any value element is left out of the map.
                    if (valueNodes.getLength() > 0)
                    {
                        Element value = (Element) valueNodes.item(0);

                        // The first value decides the type of the whole array: if it is
                        // structured, every value becomes a StructuredValue, otherwise every value
                        // becomes a String.
                        if (value != null
                            && value.getAttributeNS(null, "type").equals(
                                "structured"))
                        {
                            StructuredValue[] values =
                                    new StructuredValue[valueNodes.getLength()];
                            for (int j = 0; (value = (Element) valueNodes.item(j))
                                                                != null;)
                            {
                                values[j++] = new StructuredValue(value);
                            }
                            directoryAttributes.put(key, values);
                        }
                        else
                        {
                            String[]	values = new String[valueNodes.getLength()];
                            for (int j = 0; (value = (Element) valueNodes.item(j))
                                                                != null;)
                            {
                                values[j++] = XPathUtil.getNodeValue(value);
                            }
                            directoryAttributes.put(key, values);
                        }
                    }
                }
            }
        }

        /**
         * Returns the attributes & values as a Map.
         *
         * The keys are the attribute names, the values are arrays of String or
         * StructuredValue objects (if the value is of type
         * structured).
         *
         * @return the Map of attribute name-value pairs.
         */
        public Map getDirectoryAttributes()
        {
            // Returns the internal map itself, so changes made by the caller show up in this
            // Instance.
            return directoryAttributes;
        }

        /**
         * Returns the XML attributes of the instance element as a Map.
         *
         * The keys are the XML attribute names, the values are the String
         * values of the XML attributes.
         *
         * @return the Map of XML attribute name-value pairs.
         */
        public Map getXmlAttributes()
        {
            return xmlAttributes;
        }

        public String getXmlAttribute(String key)
        {
            return (String) xmlAttributes.get(key);
        }

        public String getClassName()
        {
            return this.getXmlAttribute("class-name");
        }

        public String getSrcDN()
        {
            return this.getXmlAttribute("src-dn");
        }

        public String getQualifiedSrcDN()
        {
            return this.getXmlAttribute("qualified-src-dn");
        }

        public String getSrcEntryID()
        {
            return this.getXmlAttribute("src-entry-id");
        }
    }

    public static class Association
    {
        private String value;
        private boolean disabled;

        Association(String associationValue, boolean assocDisabled)
        {
            value = associationValue;
            disabled = assocDisabled;
        }

        public String getValue()
        {
            return value;
        }

        public boolean isDisabled()
        {
            return disabled;
        }
    }

    public static  JobResult[] resultListToArray(List results)
    {
        JobResult[] resultArray = null;

        // Returns null, not an empty array, for a null or empty list. Every element must be a
        // JobResult or the cast fails.
        if (results == null || results.size() == 0)
            return null;

        java.util.Iterator it = results.iterator();
        resultArray = new JobResult[results.size()];
        for (int i = 0; i < results.size() && it.hasNext();i++)
            resultArray[i] = (JobResult)it.next();

        return resultArray;
    }


    /**
     * Creates a socket to the given host and port using the named KMO.
     *
     * @param hostName
     * @param socketPort
     * @param kmoName
     */
    public static Socket createKMOSocket(String hostName, int socketPort,String kmoName) 
    	throws java.io.IOException, UnknownHostException 
    {
    	NTLSKmoFactory kmoSocketFactory = new NTLSKmoFactory();
        kmoSocketFactory.setKmo(kmoName);
        return kmoSocketFactory.createSocket(hostName, socketPort);      
    }


    public static String getThrowableLongString(Throwable t)
    {
        return Errors.getThrowableString(t);
    }


    /**
     * Guards the three timestamp fields below; generateEventID reads and updates them only while
     * holding this lock.
     */
    private static Object timestampGate = new Object(); // only one time source globally
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the timestampGate block.
     */
    private static final java.text.SimpleDateFormat timestampFormat;
    private static String timestampString = null;
    private static long timestampTime = 0;
    private static int timestampEvent = 0;
    static
    {
        timestampFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        // UTC keeps IDs independent of the host time zone. The pattern always yields 14 digits.
        timestampFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }
}
