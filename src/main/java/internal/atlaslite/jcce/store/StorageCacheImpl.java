package internal.atlaslite.jcce.store;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A implementation of <code>internal.atlaslite.jcce.store.StorageCache</code>.
 */
public class StorageCacheImpl implements StorageCache {

    private static final String TAG_NAME = "sc";
    private static final String TAG_ENTRY = "e";
    private static final String ATTR_KEY = "k";
    private static final String ATTR_ITEM = "i";

    /**
     * Cache.
     */
    private final Map<String, String> m_cache = new HashMap<String, String>();

    /**
     * Empty Constructor.
     */
    public StorageCacheImpl() {

    }

    /**
     * Initializing Constructor
     * @param cache The cache to copy the entries from, may be <code>null</code>.
     */
    public StorageCacheImpl(final StorageCache cache) {
        // Copies through setFrom, so a null source gives an empty cache rather than an exception.
        setFrom(cache);
    }

    /**
     * Re-hydrates a instance of attributes from the supplied DOM node.
     * @param data The node to read from.
     * @return The restored instance or <code>null</code> if the node holds no cache element.
     */
    public static StorageCacheImpl fromXml(final Node data) {

        StorageCacheImpl    impl    = null;

        // Only the first matching cache element is read; any later ones under the same node are
        // ignored.
        Element elem = XMLUtil.getFirstElementByTagNameNS(data, Namespace.NULL, TAG_NAME);

        if ( null != elem ) {

            impl = new StorageCacheImpl();

            List<Element>   entries = XMLUtil.getChildElementsNS(elem, Namespace.NULL, TAG_ENTRY);

            for ( Element anEntry : entries ) {

                String key  = XMLUtil.getAttributeNS(anEntry, Namespace.NULL, ATTR_KEY);

                // An entry is kept only when it has both a key and an item attribute; if either is
                // missing, the entry is dropped.
                if ( null == key ) {
                    continue;
                }

                String item  = XMLUtil.getAttributeNS(anEntry, Namespace.NULL, ATTR_ITEM);

                if ( null == item ) {
                    continue;
                }

                // A key that appears twice overwrites the earlier one, so the last occurrence in
                // document order wins.
                impl.putItem(key, item);
            }
        }

        return  impl;
    }

    protected Map<String, String> getCache() {
        return m_cache;
    }

    public void setFrom(final StorageCache sharedAttributes) {

        // Clearing first makes this a replace, not a merge. Passing this same instance leaves it
        // empty, because its entries are cleared before they are read.
        getCache().clear();

        if ( null != sharedAttributes ) {
            for (Entry<String, String> anEntry : sharedAttributes.items()) {
                getCache().put(anEntry.getKey(), anEntry.getValue());
            }
        }

    }

    /**
     * Retrieves an item from the shared attributes dictionary.
     * @param key The key of the item to retrieve.
     * @return The value of the item.
     */
    @Override
    public String getItem(final String key) {
        return getCache().get(key);
    }

    /**
     * Puts an item in the shared attributes dictionary.
     * @param key The key of the value to put.
     * @param value The value of the item to put.
     */
    @Override
    public void putItem(final String key, final String value) {
        getCache().put(key, value);
    }

    /**
     * Removes an item from the shared attributes dictionary.
     * @param key The key of the item to remove.
     * @return The value of the item to remove or <code>null</code> if the item associated with the given key does not exist.
     */
    @Override
    public String removeItem(final String key) {
        return getCache().remove(key);
    }

    /**
     * Returns attribute entries as an iterable.
     * @return attribute entries as an iterable, an empty iterable if no attributes are defined.
     */
    @Override
    public Iterable<Entry<String, String>> items() {
        // This is the live entry set of the map, so changing an entry or removing through its
        // iterator changes the cache itself.
        return getCache().entrySet();
    }

    /**
     * Builds an XML representation of the object.
     * @param parent A Node to which the resulting XML will be appended.
     * @return An XML representation of the object, <code>null</code> if the cache is empty.
     */
    public Element toXml(final Node parent) {

        Element elem = null;

        // An empty cache writes no element and returns null. Reading that output back with fromXml
        // therefore gives null, not an empty instance.
        if ( !getCache().isEmpty() ) {

            elem = XMLUtil.appendChildNS(parent, Namespace.NULL, TAG_NAME);

            for (Entry<String, String> anEntry : items()) {

                // Entries are written in HashMap iteration order, which is neither insertion order
                // nor sorted order.
                Element entry = XMLUtil.appendChildNS(elem, Namespace.NULL, TAG_ENTRY);
                XMLUtil.setAttributeNS(entry, Namespace.NULL, ATTR_KEY, anEntry.getKey());
                XMLUtil.setAttributeNS(entry, Namespace.NULL, ATTR_ITEM, anEntry.getValue());

            }

        }

        return  elem;
    }

    @Override
    public String getLoggableName() {
        StringBuilder   result = new StringBuilder();

        if ( !getCache().isEmpty() ) {

            boolean bFirst = true;

            for (Entry<String, String> anEntry : items()) {

                if ( !bFirst ) {
                    result.append(',');
                }

                result.append(anEntry.getKey()).append('=').append(anEntry.getValue());

                bFirst = false;

            }
        }
        else {
            result.append("<none>");
        }

        return result.toString();
    }

    @Override
    public StringBuilder buildString(final StringBuilder result, final int tabLevel) {

        StringUtil.toStringSimpleClass(result, this, tabLevel);
        StringUtil.toString(result, "Key", "Item", getCache(), tabLevel + 1);

        return result;
    }

    @Override
    public final String toString() {
        // This method is final, so subclasses change their text output through buildString
        // instead.
        return this.buildString(new StringBuilder(), 0).toString();
    }

}
