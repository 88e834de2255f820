/*
 * Defines element content that must parse as an XNF expression. The inherited check handles
 * missing content and replacement tags. The text is then passed to XNFExpression.parseExpression
 * and judged only by whether it throws.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.expressions.xnf.XNFExpression;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;

public class ContentDefXNFExpression extends ContentDefItem {
    private static final String MSG_MISSING_REQUIRED_XNF_EXPRESSION_CONTENT = "The required XNF Expression content of element ''{0}'' is missing.";

    private static final String MSG_INVALID_XNF_EXPRESSION_CONTENT = "The content of element ''{0}'' must be a valid XNF Expression value (found ''{1}'').";

    public ContentDefXNFExpression(Required required) {
        super(required);

    }

    @Override
    public ValidationResultValue validate(String elementName, String content, ValidationMessages messages) {
        ValidationResultValue result = super.validate(elementName, content, messages);

        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        } else {
            try {
                // The parsed expression is discarded, since parsing serves only as the test.
                XNFExpression.parseExpression(content);
            } catch (Exception e) {
                // Any exception counts as invalid content. It is attached to the error message,
                // and the content is still returned, wrapped as ExistsButInvalid.
                messages.add(ValidationMessage.Level.ERROR, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_XNF_EXPRESSION_CONTENT, elementName, content), e);

                return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(content));
            }

            // Reached only when parsing finished without an exception.
            return new ValidationResultValueExistsAndValid(this, new ValidationValueString(content));
        }
    }

    @Override
    public String getContentTypeDisplayName() {
        return "XNF Expression";
    }

    @Override
    public String getMissingRequiredContentFormatString() {
        return MSG_MISSING_REQUIRED_XNF_EXPRESSION_CONTENT;
    }

}
