package com.novell.nds.dirxml.engine.rules.util;

import com.novell.xml.dom.DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>FilterUpgrader</code> merges a subscriber filter and a publisher
 * filter into a single filter document. Each input filter may be an old
 * style element with allow-class/allow-attr children or a binary filter.
 * The resulting filter document contains a filter element with
 * filter-class children. Each filter-class and filter-attr element is
 * marked with subscriber="sync", publisher="sync", or both.
 * Classes that appear under the wildcard class name have their attributes
 * merged into all other classes.
 * Example:
<PRE>
<filter>
 <filter-class class-name="User" subscriber="sync" publisher="sync">
  <filter-attr attr-name="CN" subscriber="sync" publisher="sync"/>
  <filter-attr attr-name="OU" subscriber="sync"/>
  <filter-attr attr-name="SN" publisher="sync"/>
 </filter-class>
 <filter-class class-name="Group" publisher="sync"/>
</filter>
</PRE>
 * Classes and attributes are sorted case-insensitively and written out in
 * that order, independent of the order they were passed in.
 */
public class FilterUpgrader implements Comparator
{
	public static final String FILTER = "filter";
	public static final String FILTER_CLASS = "filter-class";
		public static final String CLASS_NAME = "class-name";
		public static final String SUBSCRIBER = "subscriber";
		public static final String PUBLISHER = "publisher";
	public static final String FILTER_ATTR = "filter-attr";
		public static final String ATTR_NAME = "attr-name";
	public static final String SYNC = "sync";
	public static final String WILDCARD = "*";

    // old filter support
    public static final String DRIVER_FILTER = "driver-filter";
	public static final String ALLOW_CLASS = "allow-class";
	public static final String ALLOW_ATTR = "allow-attr";

    /**
     * Merges the subscriber and publisher filters and returns the result.
     * @param filter the subscriber filter (an Element or a byte array) or null
     * @param oldFilter the publisher filter (an Element or a byte array) or null
     * @exception UpgradeException if unable to properly upgrade the filter.
     */
    public Document upgradeFilters(Object filter, Object oldFilter)
        throws UpgradeException
    {
        // A null argument goes to the byte-array overload, which returns an empty map for it. Any
        // type other than Element or byte[] fails the cast, and the catch below wraps that as an
        // UpgradeException.
        try {
            // Read in the subscriber filter into memory and sort/compress it
            TreeMap filterClasses = filter instanceof Element
                                    ? initFilterList((Element)filter)
                                    : initFilterList((byte[])filter);

            // Read in the publisher filter into memory and sort/compress it
            TreeMap oldClasses = oldFilter instanceof Element
                                 ? initFilterList((Element)oldFilter)
                                 : initFilterList((byte[])oldFilter);

            // Setup the new format filter
            Document fileDoc = DocumentFactory.newDocument();
            Element rootEl = fileDoc.createElementNS(null, FILTER);
            fileDoc.appendChild(rootEl);

            // Add the subscriber filter info, merging the publisher filter
            Iterator classIt = filterClasses.entrySet().iterator();
            while (classIt.hasNext()) {
                Map.Entry entry = (Map.Entry)classIt.next();
                String className = (String)entry.getKey();

                // Add the class and enable subscriber sync
                Element classEl = fileDoc.createElementNS(null, FILTER_CLASS);
                rootEl.appendChild(classEl);
                classEl.setAttributeNS(null, CLASS_NAME, className);
                classEl.setAttributeNS(null, SUBSCRIBER, SYNC);

                // See if this has a publisher filter
                TreeSet filterAttrs = (TreeSet)entry.getValue();
                // Removing the class here keeps it out of the publisher-only pass after this loop.
                // The lookup uses the case-insensitive comparator, so "user" matches "User", and
                // the subscriber's spelling is the one written.
                TreeSet oldAttrs = (TreeSet)oldClasses.remove(className);
                if (oldAttrs != null)  {
                    classEl.setAttributeNS(null, PUBLISHER, SYNC);
                }

                // Add the attributes, enabling the subscriber sync
                Iterator attrIt = filterAttrs.iterator();
                while (attrIt.hasNext()) {
                    String attrName = (String)attrIt.next();
                    Element attrEl = fileDoc.createElementNS(null, FILTER_ATTR);
                    classEl.appendChild(attrEl);
                    attrEl.setAttributeNS(null, ATTR_NAME, attrName);
                    attrEl.setAttributeNS(null, SUBSCRIBER, SYNC);

                    // Enable publisher if this has a publisher filter
                    if (oldAttrs != null && oldAttrs.remove(attrName)) {
                        attrEl.setAttributeNS(null, PUBLISHER, SYNC);
                    }
                }

                // Add any left over publisher filter attributes
                if (oldAttrs != null) {
                    attrIt = oldAttrs.iterator();
                    while (attrIt.hasNext()) {
                        String attrName = (String)attrIt.next();
                        Element attrEl = fileDoc.createElementNS(null, FILTER_ATTR);
                        classEl.appendChild(attrEl);
                        attrEl.setAttributeNS(null, ATTR_NAME, attrName);
                        attrEl.setAttributeNS(null, PUBLISHER, SYNC);
                    }
                }
            }

            // Add any left over publisher filter classes with attributes
            classIt = oldClasses.entrySet().iterator();
            while (classIt.hasNext()) {
                Map.Entry entry = (Map.Entry)classIt.next();
                String className = (String)entry.getKey();

                // Add the class and enable publisher sync.
                Element classEl = fileDoc.createElementNS(null, FILTER_CLASS);
                rootEl.appendChild(classEl);
                classEl.setAttributeNS(null, CLASS_NAME, className);
                classEl.setAttributeNS(null, PUBLISHER, SYNC);

                // Add the attributes, enabling the publisher sync
                TreeSet filterAttrs = (TreeSet)entry.getValue();
                Iterator attrIt = filterAttrs.iterator();
                while (attrIt.hasNext()) {
                    String attrName = (String)attrIt.next();
                    Element attrEl = fileDoc.createElementNS(null, FILTER_ATTR);
                    classEl.appendChild(attrEl);
                    attrEl.setAttributeNS(null, ATTR_NAME, attrName);
                    attrEl.setAttributeNS(null, PUBLISHER, SYNC);
                }
            }

            return fileDoc;
        } catch (UpgradeException ue) {
            // Rethrown unchanged so the Throwable handler does not wrap it a second time.
            throw ue;
        } catch (Throwable t) {
            throw new UpgradeException(t);
        }
    }

    /**
     * Binary layout: two header ints that are skipped, a class count, then for each class a name
     * string, an attribute count and that many attribute strings. The result maps each class name
     * to its sorted attribute set. Null or empty input gives an empty map, and truncated data ends
     * in EOFException.
     */
    private TreeMap initFilterList(byte[] fileBuf)
        throws Exception
    {
        // We use a TreeMap to do the sorting for us, ordered by this
        // case-insensitive comparator.
        TreeMap classList = new TreeMap(this);

        if (fileBuf == null || fileBuf.length <= 0) {
            return classList;
        }

        String className;
        TreeSet classAttributes;
        InputStream fileStream = new ByteArrayInputStream(fileBuf);

        // true if we've found a wildcard class name
        boolean foundClassWildcard = false;

        int classCount, attrCount;
        // Skip the two leading header values
        readLoHiInt(fileStream);
        readLoHiInt(fileStream);

        // Adjust for filters with zero classes defined
        classCount = readLoHiInt(fileStream);
        // A zero or negative count means no classes, and nothing more is read.
        if (0 >= classCount) {
            return classList;
        }

        for(; 0 < classCount--; ) {
            // get the next class name
            className = readLoHiString(fileStream);

            // Check if we have a wild card class
            if (!foundClassWildcard && className.equalsIgnoreCase(WILDCARD)) {
                foundClassWildcard = true;
            }

            // If we haven't seen this one before
            // associate a list of attributes to this new class
            classAttributes = (TreeSet)classList.get(className);
            // Repeated class names, including names that differ only in case, share one set and
            // keep the first spelling seen.
            if (null == classAttributes) {
                classAttributes = new TreeSet(this);
                classList.put(className, classAttributes);
            }

            // Adjust for filters with no attributes in this class
            attrCount = readLoHiInt(fileStream);
            // A class with no attributes still keeps its empty set in the map.
            if (0 >= attrCount) {
                continue;
            }

            for(; 0 < attrCount--; ) {
                // get the next attribute name
                String attrName = readLoHiString(fileStream);

                // Add to the class's attribute list
                classAttributes.add(attrName);
            }
        }
        // Handle wildcard class (puts all wildcard attributes in all classes)
        if (foundClassWildcard) {
            // Remove the "*" class
            TreeSet wcAttributes = (TreeSet)classList.remove(WILDCARD);
            // If "*" had attributes
            if (null != wcAttributes) {
                // Iterate over all of the remaining classes
                Iterator classItr = classList.entrySet().iterator();
                // The "*" entry is dropped from the result, so a filter holding only "*" yields no
                // classes. Its attributes go into every other class read from the same buffer.
                while (classItr.hasNext()) {
                    // Combine all attributes in "*" with this class
                    Map.Entry entry = (Map.Entry)classItr.next();
                    classAttributes = (TreeSet)entry.getValue();
                    classAttributes.addAll(wcAttributes);
                }
            }
        }
        return classList;
    }

    // If there is a wildcard class, its attribute list is merged into all
    // other classes and the wildcard class itself is removed.
    private TreeMap initFilterList(Element filter)
        throws Exception
    {
        // Produces the same map shape as the binary overload. getElementsByTagNameNS searches all
        // descendants, so allow-class elements count at any depth, and allow-attr elements are
        // collected from anywhere below each class.
        TreeMap classList = new TreeMap(this);
        if (filter != null) {
            TreeSet attrs;
            String className, attrName;
            NodeList classes, attributes;

            // Get a list of all the classes in the filter
            classes = filter.getElementsByTagNameNS(null, ALLOW_CLASS);
            for (int i = 0; i < classes.getLength(); i++) {
                Element classEl = (Element)classes.item(i);

                // get the next class element
                className = classEl.getAttributeNS(null, CLASS_NAME);

                // If we haven't seen this one before
                attrs = (TreeSet)classList.get(className);
                if (attrs == null) {
                    // Associate a list of attributes to this new class
                    attrs = new TreeSet(this);
                    // Names that differ only in case land in one entry, keyed by the first
                    // spelling seen.
                    classList.put(className, attrs);
                }

                // Add all of the classes attributes
                attributes = classEl.getElementsByTagNameNS(null, ALLOW_ATTR);
                for (int j=0; j < attributes.getLength(); j++) {
                    attrName = ((Element)attributes.item(j)).getAttributeNS(null, ATTR_NAME);
                    attrs.add(attrName);
                }
            }

            // Handle wildcard class (puts all wildcard attributes in all classes)
            attrs = (TreeSet)classList.remove(WILDCARD);
            // If wildcard class had attributes
            if (attrs != null) {
                // Iterate over all of the remaining classes
                Iterator classIt = classList.entrySet().iterator();
                while (classIt.hasNext()) {
                    // Combine all attributes in wildcard class with other class
                    Map.Entry entry = (Map.Entry)classIt.next();
                    TreeSet classattrs = (TreeSet)entry.getValue();
                    classattrs.addAll(attrs);
                }
            }
        }

        return classList;
    }

    /**
     * Compares the string forms of two objects using <code>compareToIgnoreCase()</code>.
     */
    public int compare(Object o1, Object o2)
    {
        // This comparator orders both the class map and every attribute set, so names that are
        // equal ignoring case count as one entry. A null argument throws NullPointerException.
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

 // binary file reading convenience methods

    private static final int readLoHiInt(InputStream in)
        throws IOException
    {
        // Reads four bytes, least significant first. For example, 0x0A 0x00 0x00 0x00 gives 10.
        // read() returns -1 at end of stream, which makes the OR negative.
        int ch4 = in.read();
        int ch3 = in.read();
        int ch2 = in.read();
        int ch1 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    /**
     * Reads two bytes, low byte first, so 0x41 0x00 gives 'A'.
     */
    private static final char readLoHiChar(InputStream in)
        throws IOException
    {
        int ch2 = in.read();
        int ch1 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (char)((ch1 << 8) + (ch2 << 0));
    }

    private static final String readLoHiString(InputStream in)
        throws IOException
    {
        // size is the string's byte length including its two-byte zero terminator. For size 10 the
        // buffer holds 4 chars, the terminator is consumed, and 10 % 4 = 2 padding bytes are
        // skipped. Size below 2 throws NegativeArraySizeException, and more chars before the
        // terminator than size allows throws ArrayIndexOutOfBoundsException.
        int c, size = readLoHiInt(in);
        int alignSize = size % 4; // bytes skipped after the string for alignment

        char[] buf = new char[size / 2 - 1];

        int l=0;
        for (; (c=readLoHiChar(in))!= 0; buf[l++] = (char )c) ;

        for(; 0 < alignSize--; ) {
            in.read();
        }
        return String.copyValueOf(buf, 0, l);
    }
}
