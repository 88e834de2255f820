/*
 * Base definition for an element's text content. validate only decides whether content is present
 * and wraps it as a string value. Subclasses call it first and apply their own checks when the
 * result is not DoesNotExist. The required flag and the format string from
 * getMissingRequiredContentFormatString decide the missing-content error, so overriding that
 * method changes the wording without touching the logic. Equality and hashing depend only on the
 * Required setting. toString is fixed to the output of buildString, which subclasses extend.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

public abstract class ContentDefItem implements ValidationItem {
    private static final String MSG_MISSING_REQUIRED_CONTENT = "The required content on element ''{0}'' is missing.";
    private static final String MSG_ERROR_VALIDATING_CONTENT = "An internal error ocurred validating content on element ''{0}''.";
    private static final String MSG_REPLACEMENT_TAG = "The content of the element named ''{0}'' is a replacement tag that has not been replaced with valid content. The content value needs to be replaced with ''{1}''.";

    private Required required;

    public ContentDefItem(Required required) {
        this.required = required;
    }

    public boolean isRequired() {
        return Required.REQUIRED == required;
    }

    public String getContentTypeDisplayName() {
        return "Un-typed String";
    }

    private Required getRequired() {
        return required;
    }

    public ValidationResultValue validate(String elementName, String content, ValidationMessages messages) {

        // Missing content returns DoesNotExist whether or not it is required. Only a required item
        // adds an error, so optional missing content passes without any message.
        if (!StringUtil.isDefined(content)) {
            if (isRequired()) {
                messages.addError(ValidationEngine.createMessageAttrName(getMissingRequiredContentFormatString(), elementName));
            }

            return new ValidationResultValueDoesNotExist(this);
        }

        // Warn about content that still holds a replacement tag that was never replaced
        String replacementTag = ReplacementTagParser.parse(content);

        // A found tag yields only a warning, and the content is still returned as ExistsAndValid.
        // MessageFormat turns each '' into one quote, so the warning shows the element name and
        // the tag in single quotes.
        if (null != replacementTag) {
            messages.addWarning(MessageFormat.format(MSG_REPLACEMENT_TAG, elementName, replacementTag));
        }

        return new ValidationResultValueExistsAndValid(this, new ValidationValueString(content));
    }

    public String getMissingRequiredContentFormatString() {
        return MSG_MISSING_REQUIRED_CONTENT;
    }

    public String getErrorValidatingContentFormatString() {
        return MSG_ERROR_VALIDATING_CONTENT;
    }

    public boolean isAllowAllWhitespace() {
        return true;
    }

    /**
     * Collects display names from ContentDefItem entries only, skipping other items and names that
     * StringUtil.isDefined rejects. Null input gives an empty list, and duplicates are kept. For
     * example, a ContentDefUrl and a ContentDefXNFExpression give ["Url", "XNF Expression"].
     */
    public static Collection<String> getNames(Collection<? extends ValidationItem> items) {
        Collection<String> names = new ArrayList<String>();

        if (null != items) {
            for (ValidationItem item : items) {
                if (item instanceof ContentDefItem) {
                    String contentTypeDisplayName = ((ContentDefItem)item).getContentTypeDisplayName();

                    if (StringUtil.isDefined(contentTypeDisplayName)) {
                        names.add(contentTypeDisplayName);
                    }
                }
            }
        }

        return names;
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hash(0,
                                 getRequired());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ContentDefItem) {
            ContentDefItem otherContentDefItem = (ContentDefItem)other;

            return getRequired() == otherContentDefItem.getRequired();
        } else {
            return false;
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringUtil.toStringSimpleClass(builder, this, indent);

        StringUtil.toString(builder, "Required", isRequired(), indent + 1);

        StringUtil.toString(builder, "Content type", getContentTypeDisplayName(), indent + 1);

        return builder;
    }

    @Override
    public final String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

}
