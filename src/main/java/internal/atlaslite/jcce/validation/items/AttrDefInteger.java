package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * A specialized form of {@link AttrDefItem} for an attribute that contains an
 * integer value.
 */
public class AttrDefInteger extends AttrDefItem {
    //////////////////////////////////////////////////
    // Validation failure message formats

    private static final String MSG_MISSING_REQUIRED_INTEGER_ATTR = "The required integer attribute ''{0}'' is missing.";
    /**
     * {0} takes the attribute name and {1} the value found.
     */
    private static final String MSG_INVALID_INTEGER_ATTR = "The attribute ''{0}'' must be a valid integer value (found ''{1}''}.";
    /**
     * {2} and {3} are the inclusive minimum and maximum, passed as strings.
     */
    private static final String MSG_OUT_OF_RANGE_INTEGER_ATTR = "The attribute ''{0}'' must be a valid integer value between {2} and {3} (found ''{1}''}.";

    //////////////////////////////////////////////////
    // Member variables

    private final int m_maximum;
    /**
     * After construction m_minimum <= m_maximum always holds; equal bounds accept exactly one
     * value.
     */
    private final int m_minimum;

    //////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs an integer attribute definition.
     *
     * @param name The name of the attribute.
     */
    public AttrDefInteger(final String name) {
        // The full int range is the default, so any string parseInt accepts is also in range.
        this(name, Namespace.NULL, Required.OPTIONAL, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name    The name of the attribute.
     * @param minimum The minimum for the integer inclusive, or {@link
     *                Integer#MIN_VALUE} for unbounded.
     * @param maximum The maximum for the integer inclusive, or {@link
     *                Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, minimum, maximum);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name     The name of the attribute.
     * @param required Flag that indicates whether the element is required or
     *                 optional.
     */
    public AttrDefInteger(final String name, final Required required) {
        this(name, Namespace.NULL, required, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name     The name of the attribute.
     * @param required Flag that indicates whether the element is required or
     *                 optional.
     * @param minimum  The minimum for the integer inclusive, or {@link
     *                 Integer#MIN_VALUE} for unbounded.
     * @param maximum  The maximum for the integer inclusive, or {@link
     *                 Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Required required, final int minimum, final int maximum) {
        this(name, Namespace.NULL, required, minimum, maximum);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     */
    public AttrDefInteger(final String name, final Deprecation deprecation) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     */
    public AttrDefInteger(final String name, final Deprecation deprecation, final String description) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, description, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param minimum     The minimum for the integer inclusive, or {@link
     *                    Integer#MIN_VALUE} for unbounded.
     * @param maximum     The maximum for the integer inclusive, or {@link
     *                    Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Deprecation deprecation, final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, minimum, maximum);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     * @param minimum     The minimum for the integer inclusive, or {@link
     *                    Integer#MIN_VALUE} for unbounded.
     * @param maximum     The maximum for the integer inclusive, or {@link
     *                    Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Deprecation deprecation, final String description,
                          final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, description, minimum, maximum);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name      The name of the attribute.
     * @param namespace The namespace of the attribute
     * @param required  Flag that indicates whether the element is required or
     *                  optional.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required) {
        // Chains with a null description and then picks up the unbounded default range.
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required,
                          final Deprecation deprecation) {
        this(name, namespace, required, deprecation, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required,
                          final Deprecation deprecation, final String description) {
        this(name, namespace, required, deprecation, description, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name      The name of the attribute.
     * @param namespace The namespace of the attribute
     * @param required  Flag that indicates whether the element is required or
     *                  optional.
     * @param minimum   The minimum for the integer inclusive, or {@link
     *                  Integer#MIN_VALUE} for unbounded.
     * @param maximum   The maximum for the integer inclusive, or {@link
     *                  Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required,
                          final int minimum, final int maximum) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, minimum, maximum);
    }

    /**
     * Constructs an integer attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param minimum     The minimum for the integer inclusive, or {@link
     *                    Integer#MIN_VALUE} for unbounded.
     * @param maximum     The maximum for the integer inclusive, or {@link
     *                    Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required,
                          final Deprecation deprecation, final int minimum, final int maximum) {
        this(name, namespace, required, deprecation, null, minimum, maximum);
    }

    /**
     * Constructs an integer attribute definition. If the minimum is greater
     * than the maximum, the two are swapped.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     * @param minimum     The minimum for the integer inclusive, or {@link
     *                    Integer#MIN_VALUE} for unbounded.
     * @param maximum     The maximum for the integer inclusive, or {@link
     *                    Integer#MAX_VALUE} for unbounded.
     */
    public AttrDefInteger(final String name, final Namespace namespace, final Required required,
                          final Deprecation deprecation, final String description,
                          int minimum, int maximum) {
        super(name, namespace, required, deprecation, description);
        // Reversed bounds are swapped rather than rejected. For example, (10, 1) is stored as
        // minimum 1 and maximum 10.
        if (minimum > maximum) {
            final int temp = minimum;
            minimum = maximum;
            maximum = temp;
        }
        this.m_minimum = minimum;
        this.m_maximum = maximum;
    }

    //////////////////////////////////////////////////
    // Properties

    /**
     * Gets the minimum value, inclusive, of the integer range of the attribute.
     *
     * @return The minimum value.
     */
    public int getMinimum() {
        return m_minimum;
    }

    /**
     * Gets the maximum value, inclusive, of the integer range of the attribute.
     *
     * @return The maximum value.
     */
    public int getMaximum() {
        return m_maximum;
    }

    //////////////////////////////////////////////////
    // Methods

    /**
     * Evaluates whether the value is in range using the defined limitations.
     * If both minRange and MaxRange values are undefined then it is always
     * accepted.
     *
     * @param value The value to test.
     * @return True if the value is inside the defined range or no range was
     * defined; false otherwise.
     */
    public boolean inRange(final int value) {
        // Both bounds are inclusive plain comparisons, so no arithmetic and no overflow occur.
        // With the default limits every int passes.
        return value >= this.m_minimum && value <= this.m_maximum;
    }

    //////////////////////////////////////////////////
    // Validation methods

    /**
     * Validates the integer value of the attribute.
     */
    @Override
    public ValidationResultValue validate(final String value,
                                          final ValidationMessages messages) {
        final ValidationResultValue superResult = super.validate(value, messages);
        // A value the superclass reports as absent is returned unchanged.
        if (superResult instanceof ValidationResultValueDoesNotExist) return superResult;

        try {
            // parseInt rejects decimals, surrounding whitespace and numbers beyond int range. For
            // example, "2147483648" throws and is reported as invalid, not as out of range. A
            // leading '+' is accepted.
            if (inRange(Integer.parseInt(value))) {
                return new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
            }
        } catch (NumberFormatException e) {
            messages.add(ValidationMessage.Level.ERROR,
                    ValidationEngine.createMessageAttrNameAndValue(
                            MSG_INVALID_INTEGER_ATTR, getNamespace(), getName(), value), e);
            return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
        }
        // This is reached only when parsing succeeded but the number lies outside the bounds. It
        // yields the distinct out-of-range result rather than the invalid one.
        messages.addError(
                ValidationEngine.createMessageAttrNameValueAndRange(
                        MSG_OUT_OF_RANGE_INTEGER_ATTR, getNamespace(), getName(), value, getMinimum() + "", getMaximum() + ""));
        return new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(value));
    }

    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_INTEGER_ATTR;
    }

    //////////////////////////////////////////////////
    // Object methods

    /**
     * Provides a hash code using both the superclass and the members of this class.
     *
     * @return A hash code based on the members.
     */
    @Override
    public int hashCode() {
        // The maximum and then the minimum are folded into the superclass hash, covering the same
        // fields equals compares.
        return HashCodeUtil.hash(
                HashCodeUtil.hash(
                        super.hashCode(),
                        getMaximum()
                ),
                getMinimum());
    }

    /**
     * Compares this instance to the other instance for equality.
     *
     * @param other The other instance to compare with.
     * @return true if the superclass and the range are equal, otherwise false.
     */
    @Override
    public boolean equals(final Object other) {
        if (super.equals(other) && other instanceof AttrDefInteger) {
            final AttrDefInteger that = (AttrDefInteger)other;
            // Both stored bounds must match. Since bounds are normalised in the constructor, (10,
            // 1) and (1, 10) compare equal.
            if (this.getMaximum() == that.getMaximum() &&
                    this.getMinimum() == that.getMinimum()) return true;
        }
        return false;
    }

    /**
     * Adds the member variables and values to the string builder for output.
     *
     * @param builder A StringBuilder to append to.
     * @param indent  The number of indentation levels.
     * @return A StringBuilder for chaining.
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        final StringBuilder b = super.buildString(builder, indent);
        // A bound at its int limit is taken to mean unbounded and is left out of the output. An
        // explicit Integer.MIN_VALUE or Integer.MAX_VALUE therefore prints the same as no limit.
        if (getMinimum() != Integer.MIN_VALUE) {
            StringUtil.toString(b, "Min", Integer.valueOf(getMinimum()), indent + 1);
        }
        if (getMaximum() != Integer.MAX_VALUE) {
            StringUtil.toString(b, "Max", Integer.valueOf(getMaximum()), indent + 1);
        }
        return b;
    }
}
