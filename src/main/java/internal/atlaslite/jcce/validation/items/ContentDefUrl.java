/*
 * Defines URL-valued element content. The inherited content check decides presence, then a
 * UrlWithTagsValidator built from the two tag maps judges the text. validate, hashCode, equals and
 * buildString all reach the validator through getValidator. The display name "Url" and the
 * URL-specific missing-content wording replace those of the base.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Map;

public class ContentDefUrl extends ContentDefTrimmedItem {
    private final UrlValidator m_validator;

    private static final String MSG_MISSING_REQUIRED_URL_CONTENT = "The required URL content of element ''{0}'' is missing.";

    private static final String MSG_INVALID_URL_CONTENT = "The content of element ''{0}'' must be a valid URL value (found ''{1}'').";

    public ContentDefUrl() {
        this(Required.OPTIONAL);
    }

    public ContentDefUrl(Required required) {
        this(required, null, null);
    }

    public ContentDefUrl(Required required, Map<? extends String, ? extends String> tags, Map<? extends String, ? extends String> moreTags) {
        super(required);

        m_validator = new UrlWithTagsValidator(tags, moreTags);
    }

    protected UrlValidator getValidator() {
        return m_validator;
    }

    @Override
    public ValidationResultValue validate(String elementName, String content, ValidationMessages messages) {
        // A DoesNotExist result from the parent means there is nothing to test, so it is returned
        // without calling the validator. Otherwise the validator's result replaces the parent's.
        ValidationResultValue result = super.validate(elementName, content, messages);

        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        } else {
            ValidationResultValue validatorResult = getValidator().validate(content, this);

            if (validatorResult instanceof ValidationResultValueExistsButInvalid) {
                // The error repeats the element name and the content exactly as they were passed
                // in.
                messages.add(ValidationMessage.Level.ERROR, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_URL_CONTENT, elementName, content));
            }

            return validatorResult;
        }
    }

    @Override
    public String getContentTypeDisplayName() {
        return "Url";
    }

    @Override
    public String getMissingRequiredContentFormatString() {
        return MSG_MISSING_REQUIRED_URL_CONTENT;
    }

    @Override
    public int hashCode() {
        // Combines the parent hash, which covers the Required setting, with the validator, which
        // are the same two parts that equals compares.
        return HashCodeUtil.hash(super.hashCode(),
                                 getValidator());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!super.equals(other) || !(other instanceof ContentDefUrl)) {
            return false;
        } else {
            ContentDefUrl otherContentDefUrl = (ContentDefUrl)other;

            return ObjectUtil.areReferencesEqual(getValidator(), otherContentDefUrl.getValidator());
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringBuilder result = super.buildString(builder, indent);

        StringUtil.toString(result, getValidator(), indent + 1);

        return result;
    }

}
