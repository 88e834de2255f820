/*
 * Defines a URL-valued XML attribute for validation. The AttrDefItem base checks whether the
 * attribute is present, then a UrlWithTagsValidator built from the two tag maps judges the value
 * itself. The constructor chain fills in Namespace.NULL, OPTIONAL, NOT_DEPRECATED and null maps as
 * defaults. It ends in one of the two constructors that create the validator. validate and
 * buildString both reach the validator through getValidator, so a subclass that overrides it
 * changes both the check and the printed description.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Map;

public class AttrDefUrl extends AttrDefItem {
    /**
     * Created once in each of the two terminal constructors and never replaced, so it is non-null
     * after construction.
     */
    private final UrlValidator m_validator;

    private static final String MSG_MISSING_REQUIRED_URL_ATTR = "The required URL attribute ''{0}'' is missing.";

    private static final String MSG_INVALID_URL_ATTR = "The attribute ''{0}'' must be a valid URL value (found ''{1}''}.";

    /**
     * Each shorter constructor fills in the omitted arguments and forwards. For example
     * AttrDefUrl("href") becomes name "href", Namespace.NULL, OPTIONAL, NOT_DEPRECATED, no
     * resolution message and no tag maps.
     */
    public AttrDefUrl(String name) {
        this(name, Namespace.NULL, Required.OPTIONAL);
    }

    public AttrDefUrl(String name, Required required) {
        this(name, Namespace.NULL, required);
    }

    public AttrDefUrl(String name, Deprecation deprecation) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
    }

    public AttrDefUrl(String name, Deprecation deprecation, String deprecationResolutionMessage) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationResolutionMessage);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Deprecation deprecation) {
        this(name, namespace, required, deprecation, null, null, null);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage) {
        this(name, namespace, required, deprecation, deprecationResolutionMessage, null, null);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Map<? extends String, ? extends String> tags) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, tags, null);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Map<? extends String, ? extends String> tags, Map<? extends String, ? extends String> moreTags) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, tags, moreTags);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Deprecation deprecation, Map<? extends String, ? extends String> tags, Map<? extends String, ? extends String> moreTags) {
        super(name, namespace, required, deprecation, null);

        m_validator = new UrlWithTagsValidator(tags, moreTags);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage, Map<? extends String, ? extends String> tags, Map<? extends String, ? extends String> moreTags) {
        super(name, namespace, required, deprecation, deprecationResolutionMessage);

        m_validator = new UrlWithTagsValidator(tags, moreTags);
    }

    protected UrlValidator getValidator() {
        return m_validator;
    }

    @Override
    public ValidationResultValue validate(String attrValue, ValidationMessages messages) {
        // The base check runs first. A DoesNotExist result means there is no value to test, so the
        // URL validator is skipped and the base result is returned unchanged.
        ValidationResultValue result = super.validate(attrValue, messages);

        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        } else {
            // The validator receives this definition as well as the value. Its result replaces the
            // base result, so callers see the URL validator's verdict on any present value.
            ValidationResultValue validatorResult = getValidator().validate(attrValue, this);

            if (validatorResult instanceof ValidationResultValueExistsButInvalid) {
                // Only the ExistsButInvalid outcome adds a message here, and the error names the
                // attribute's namespace, its name and the raw value that failed.
                messages.add(ValidationMessage.Level.ERROR, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_URL_ATTR, getNamespace(), getName(), attrValue));
            }

            return validatorResult;
        }
    }

    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_URL_ATTR;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        // The validator's own description is appended one indent level below the base attribute
        // description.
        StringBuilder result = super.buildString(builder, indent);

        StringUtil.toString(result, getValidator(), indent + 1);

        return result;
    }

}
