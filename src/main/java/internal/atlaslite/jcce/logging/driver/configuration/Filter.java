package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Collection;

/**
 * Common interface for the whitelists and blacklists scheme in logging configurations.
 */
public interface Filter<T> {

    /**
     * Name of the optional attribute that selects whitelist or blacklist mode.
     */
    String ATTR_TYPE = "type";
    /**
     * Optional attribute. WHITELIST is supplied to the definition as its default.
     */
    AttrDefEnum<Type> ATTR_DEF_TYPE = new AttrDefEnum<>(ATTR_TYPE, Namespace.NULL, Required.OPTIONAL, Type.WHITELIST);

    Type getType();

    Collection<? extends T> getFilterEntries();

    /**
     * Enumeration of the type of filters available in a logging configuration.
     */
    enum Type implements XMLEnum<Type> {

        /**
         * Whitelist filter, ie. only these elements shall be processed.
         */
        WHITELIST("whitelist", "white"),

        /**
         * Blacklist filter, ie. all but these elements shall be processed, ie. processing of these should be blocked.
         */
        BLACKLIST("blacklist", "black");

        private final String m_xml;
        private final String m_secondary;

        private Type(final String xml, final String secondary) {
            m_xml = xml;
            m_secondary = secondary;
        }

        /**
         * Unrecognized text, including null, returns the constant this method is called on. For
         * example, WHITELIST.fromXml("grey") gives WHITELIST.
         */
        @Override
        public Type fromXml(final String xml) {
            for (final Type t : Type.values()) {
                // Matches either the primary or the short name, ignoring case. For example,
                // "White", "whitelist" and "BLACK" are all accepted.
                if (t.toXml().equalsIgnoreCase(xml) || t.getSecondary().equalsIgnoreCase(xml)) {
                    return t;
                }
            }
            return this;
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        /** The alternative XML name that is also accepted when parsing. */
        protected String getSecondary() { return m_secondary; }

        /** Returns all values of this enumeration. */
        public Type[] enumValues() { return Type.values(); }
    }
}
