/*
 * Base for URI parts that keep the raw text they were built from, passed through
 * StringUtil.notEmpty before it is stored. Subclasses supply the PercentCodex that escapes their
 * decoded value and may adjust the encoded output through postEncode, whose default returns it
 * unchanged. The base isEmpty looks only at the raw text, so subclasses with decoded state, such
 * as Query, also check that state.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.HasIsEmpty;

public abstract class UriComponent implements HasIsEmpty
{
    //> ==================================================================================================
    // Constructors
    //> ==================================================================================================
    protected UriComponent() {

    }

    protected UriComponent(String raw) {
        this.setRaw(raw);
    }

    protected UriComponent(UriComponent other) {
        // Copies only the raw text; subclasses copy their own decoded state.
        this.setRaw(other.getRaw());
    }

    //> ==================================================================================================
    // Accessors
    //> ==================================================================================================
    @Override
    public boolean isEmpty() {
        return !StringUtil.isDefined(getRaw());
    }

    /**
     * Obtain the raw (non-decoded) counter-part to this string
     *
     * @return Raw string based on input, or null
     */
    public final String getRaw() {
        return m_raw;
    }

    protected final void setRaw(String raw) {
        // final, so every subclass stores raw text the same way.
        m_raw = StringUtil.notEmpty(raw);
    }

    //> ==================================================================================================
    // Virtual overrides
    //> ==================================================================================================

    protected abstract PercentCodex getCodex();

    protected String postEncode(String encodedString) {
        return encodedString;
    }

    //> ==================================================================================================
    // Fields
    //> ==================================================================================================
    private String m_raw;
}
