package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.NetAddressUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.security.InvalidParameterException;

/**
 * A specialized form of {@link AttrDefItem} for an attribute that contains an
 * IPv4 or IPv6 network address.
 */
public class AttrDefIPAddress extends AttrDefItem {
    //////////////////////////////////////////////////
    // Validation failure message formats

    private static final String MSG_MISSING_REQUIRED_IPADDRESS_ATTR = "The required ip address attribute ''{0}'' is missing.";
    /**
     * {0} takes the attribute name and {1} the value found.
     */
    private static final String MSG_INVALID_IPADDRESS_ATTR = "The attribute ''{0}'' must be a valid IP v4 or v6 address value (found ''{1}'').";

    //////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs an IP address string attribute definition.
     *
     * @param name The name of the attribute.
     */
    public AttrDefIPAddress(final String name) {
        this(name, Namespace.NULL, Required.OPTIONAL);
    }

    /**
     * Constructs an IP address string attribute definition.
     *
     * @param name     The name of the attribute.
     * @param required Flag that indicates whether the element is required or
     *                 optional.
     */
    public AttrDefIPAddress(final String name, final Required required) {
        this(name, Namespace.NULL, required);
    }

    /**
     * Constructs an IP address string attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     */
    public AttrDefIPAddress(final String name, final Deprecation deprecation) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
    }

    /**
     * Constructs an IP address string attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     */
    public AttrDefIPAddress(final String name, final Deprecation deprecation,
                            final String description) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, description);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name      The name of the attribute.
     * @param namespace The namespace of the attribute
     * @param required  Flag that indicates whether the element is required or
     *                  optional.
     */
    public AttrDefIPAddress(final String name, final Namespace namespace, final Required required) {
        // This constructor goes straight to the three-argument superclass constructor. Deprecation
        // and description are left to that constructor rather than passed explicitly.
        super(name, namespace, required);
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
    public AttrDefIPAddress(final String name, final Namespace namespace, final Required required,
                            final Deprecation deprecation) {
        this(name, namespace, required, deprecation, null);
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
    public AttrDefIPAddress(final String name, final Namespace namespace, final Required required,
                            final Deprecation deprecation, final String description) {
        super(name, namespace, required, deprecation, description);
    }

    //////////////////////////////////////////////////
    // Validation methods

    /**
     * Validates the IP address string value of the attribute.
     */
    @Override
    public ValidationResultValue validate(final String value,
                                          final ValidationMessages messages) {
        final ValidationResultValue superResult = super.validate(value, messages);
        // A value the superclass reports as absent is returned unchanged.
        if (superResult instanceof ValidationResultValueDoesNotExist) return superResult;

        // The address checks may throw InvalidParameterException. That case is reported as an
        // invalid value, not propagated.
        try {
            // The value is valid if either form matches. The IPv6 check runs only when the IPv4
            // check fails.
            if (!NetAddressUtil.isIPv4(value) && !NetAddressUtil.isIPv6(value)) {
                messages.addError(
                        ValidationEngine.createMessageAttrNameAndValue(
                                MSG_INVALID_IPADDRESS_ATTR, getNamespace(), getName(), value));
                return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
            }
        } catch (InvalidParameterException e) {
            // Unlike the plain mismatch above, this message carries the thrown exception as its
            // cause.
            messages.add(ValidationMessage.Level.ERROR,
                    ValidationEngine.createMessageAttrNameAndValue(
                            MSG_INVALID_IPADDRESS_ATTR, getNamespace(), getName(), value), e);
            return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
        }
        return new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
    }

    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_IPADDRESS_ATTR;
    }
}
