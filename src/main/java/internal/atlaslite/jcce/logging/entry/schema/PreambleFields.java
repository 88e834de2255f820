package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.IFormattableFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.List;

/**
 * These are the standard log preamble fields.
 */
public enum PreambleFields implements IField {

    /**
     * Text that is printed before the actual log entry.
     */
    FIELD_PREAMBLE(FieldConstants.PREAMBLE_PREAMBLE, String.class),

    /**
     * Control record version.
     */
    FIELD_VERSION(FieldConstants.PREAMBLE_VERSION, float.class);

    /**
     * The meta information about the field.
     */
    private FieldMetadata m_metadata;

    /**
     * Private constructor.
     *
     * @param identifiers
     *            The identifiers associated parsable names.
     * @param type
     *            The type of the field value.
     */
    private PreambleFields(final FieldIdentifiers identifiers, final Class<?> type) {
        // An unsupported type makes the factory return null. The exception then fails
        // initialization of the whole enum. The constant is passed in while it is still being
        // constructed.
        m_metadata = FieldMetadataFactory.create(this, identifiers, type);
        if (null == m_metadata) {
            throw new IllegalArgumentException(
                    "Invalid type specifier in constructor: " + type.getName());
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getIdentifier(FieldNameFormat format) {
        return m_metadata.getIdentifier(format);
    }

    /**
     * @{inheritDoc}
     * This is always the preamble group;
     * no instance member.
     */
    @Override
    public IFieldGroup getGroup() {
        // All constants return the same group singleton.
        return PreambleFieldsGroup.getInstance();
    }

    /**
     * @{inheritDoc}
     *
     * @return
     *      The Java data Object class.
     */
    @Override
    public Class<?> getType() {
        return m_metadata.getType();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public FieldMetadata getMetadata() {
        return m_metadata;
    }

    /**
     * The field group definition for preamble fields.
     */
    public static class PreambleFieldsGroup implements IFieldGroup,
            IFormattableFieldGroup {

        /**
         * ID of the group.
         */
        private static final String GROUP_ID = "JCCE."
                + PreambleFieldsGroup.class.getSimpleName();

        /**
         * Group readable name.
         */
        private static final String READABLE_NAME = "Log Entry Preamble";

        /**
         * Group parsable name.
         */
        private static final String PARSEABLE_NAME = GROUP_ID;

        /**
         * Group XML name.
         */
        private static final String XML_NAME = "preamble";

        /**
         * Group JSON name.
         */
        private static final String JSON_NAME = "preamble";

        /**
         * Singleton.
         */
        private static final LazyAllocator<PreambleFieldsGroup> SINGLETON = new LazyAllocator<>(
                new LazyAllocator.HasAllocate<PreambleFieldsGroup>() {
                    @Override
                    public PreambleFieldsGroup allocate() {
                        // This runs on the first getInstance call, not when the class loads. The
                        // member set is then built from PreambleFields.values().
                        return new PreambleFieldsGroup();
                    }
                });

        /**
         * Identifiers for this group.
         */
        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(
                GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME,
                XML_NAME, JSON_NAME);

        /**
         * Fields for this group.
         */
        private final Collection<? extends IField> m_members = CollectionUtil
                .finalHashSet(PreambleFields.values());

        /**
         * Constructor.
         */
        private PreambleFieldsGroup() {
        }

        /**
         * @return The singleton instance.
         */
        public static PreambleFieldsGroup getInstance() {
            return SINGLETON.get();
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String getIdentifier(final FieldNameFormat format) {
            // The readable name is used both as the display and the description identifier, and
            // the parsable name equals GROUP_ID.
            return m_identifiers.get(format);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public Collection<? extends IField> getGroupMembers() {
            return m_members;
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String format(final LogEntry entry, final List<Object> objects) {
            // The result is an empty string when the entry has none of the group's fields or the
            // preamble is undefined. FIELD_VERSION is not written by any branch.
            final StringBuilder buffer = new StringBuilder();

            /*
             * If the entry has preamble fields.
             */
            if (entry.hasFields(getGroupMembers())) {

                /*
                 * Look for the field name format objects.
                 */
                FieldNameFormat format = CollectionUtil.findFirstOfClass(objects,
                        FieldNameFormat.class);

                /*
                 * If no field name format, use the default.
                 */
                if (null == format) {
                    // If the list holds several FieldNameFormat objects, the first one found wins.
                    format = FieldNameFormat.DEFAULT_NAME_FORMAT;
                }

                /*
                 * Look for the output format object.
                 */
                OutputFormat outputFormat = CollectionUtil.findFirstOfClass(
                        objects, OutputFormat.class);

                /*
                 * If no output format, use the default.
                 */
                if (null == outputFormat) {
                    // With no OutputFormat in the list, the output falls back to the READABLE
                    // layout.
                    outputFormat = OutputFormat.READABLE;
                }

                /*
                 * Get the string preamble from the entry.
                 */
                final String preamble = (String) entry
                        .get(PreambleFields.FIELD_PREAMBLE);

                /*
                 * Don't do anything with an undefined string.
                 */
                if (StringUtil.isDefined(preamble)) {
                    /*
                     * Output the preamble fields using the specified output
                     * format.
                     */
                    switch (outputFormat) {
                        /*
                         * Output with or without format identifiers, with new
                         * line at end.
                         */
                        case READABLE:
                        // READABLE and RAW produce the same text: an optional group name with ":
                        // ", then the preamble and a newline.
                        case RAW:
                            // FieldNameFormat.NONE drops the name prefix, leaving just the
                            // preamble text on its own line.
                            if (format != FieldNameFormat.NONE) {
                                // The name comes from this group, not from FIELD_PREAMBLE.
                                buffer.append(format.getNameInFormat(this))
                                        .append(": ");
                            }
                            buffer.append(preamble).append('\n');
                            break;

                        /*
                         * Output with parsable name.
                         */
                        case PARSEABLE:
                            // The parsable name joins the group and the field as chosen by
                            // FieldsUtil for the given name format.
                            FieldsUtil.appendParseable(
                                    buffer,
                                    FieldsUtil.buildParseableName(this,
                                            PreambleFields.FIELD_PREAMBLE,
                                            format), preamble);
                            break;

                        /*
                         * Output XML.
                         */
                        case XML:
                            // The element uses the group's XML identifier and wraps only
                            // FIELD_PREAMBLE, read from the entry.
                            FieldsUtil.appendXml(buffer,
                                    getIdentifier(FieldNameFormat.XML),
                                    ArrayUtil
                                            .toCollection(new IField[]{PreambleFields.FIELD_PREAMBLE}),
                                    entry, format);
                            break;

                        /*
                         * Output JSON entry.
                         */
                        case JSON:
                            buffer.append("PreambleGroup does not yet support JSON formatting.\n");
                            break;
                    }
                }
            }
            // An OutputFormat that is not listed in the switch adds nothing, so the result is
            // empty for it.
            return buffer.toString();
        }
    }
}
