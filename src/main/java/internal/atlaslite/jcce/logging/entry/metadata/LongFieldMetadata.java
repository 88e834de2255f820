/*
 * Describes a long-valued log field: it reports the primitive long type, writes values as JSON
 * numbers, and converts incoming objects to Long.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

/**
 *
 * Metadata for long field.
 */
public class LongFieldMetadata extends FieldMetadata {

    /**
     * Constructor.
     *
     * @param field The field for metadata.
     * @param identifiers The identifiers for this field.
     */
    public LongFieldMetadata(final IField field,
            final FieldIdentifiers identifiers) {
        super(field, identifiers);
    }

    /**
     * @{inheritDoc}.
     */
    @Override
    public Class<?> getType() {
        return long.class;
    }

    /**
     * @{inheritDoc}.
     */
    @Override
    public void valueToJSON(final JSONHandler handler, final Object value)
            throws IOException {
        // The handler receives the decimal text, so the value must already be a Long, as castValue
        // produces.
        handler.numberValue(((Long) value).toString());
    }

    /**
     * @{inheritDoc}.
     */
    @Override
    public Object castValue(final Object object) throws ClassCastException {
        // Long and null pass through unchanged, so an absent value stays null.
        if (object instanceof Long || object == null) {
            return object;
        }
        if (object instanceof Integer) {
            return new Long((Integer) object);
        }
        try {
            // Other objects go through their string form: "42" or a Short 7 become 42L, while
            // "4.5" fails to parse and is reported as a ClassCastException.
            return Long.parseLong(object.toString());
        } catch (NumberFormatException e) {
            throw new ClassCastException(getClassCastMsg(object.getClass()));
        }
    }

}
