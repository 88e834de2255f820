/*
 * Definition for the element being validated, rather than one of its children. Validation only
 * reports deprecation and always returns a matched result with a count of 1, without inspecting
 * the element.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import org.w3c.dom.Element;

public class ElementDefStaticMe extends ElementDefStatic {
    public ElementDefStaticMe(String name, Namespace namespace) {
        this(name, namespace, Deprecation.NOT_DEPRECATED, null);
    }

    public ElementDefStaticMe(String name, Namespace namespace, Deprecation deprecation, String deprecationResolutionMessage) {
        super(name, namespace, deprecation, deprecationResolutionMessage);
    }

    @Override
    public ValidationResultElement validate(Element element, ValidationMessages messages) {
        checkDeprecation(messages);

        return new ValidationResultElementMatchedCardinality(this, 1);
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringBuilder result = super.buildString(builder, indent);

        // The Deprecated line is printed only when it is set, so a non-deprecated definition shows
        // just its class and name.
        if (isDeprecated()) {
            StringUtil.toString(result, "Deprecated", isDeprecated(), indent + 1);
        }

        return result;
    }

}
