/*
 * Validates how often a named child element occurs under a parent. Children are matched by
 * namespace and local name, and their count is checked against the Cardinality. A deprecation
 * warning is raised whenever at least one such child exists. The result records the count and
 * whether it satisfied the cardinality.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public class ElementDefStaticChild extends ElementDefStatic {
    private static final String MSG_MISSING_REQUIRED_CHILD_ELEMENT = "The required child element ''{0}'' is missing under parent ''{1}''.";

    private static final String MSG_CARDINALITY_MISMATCH = "The child element ''{0}'' should exist ''{1}'' times under parent element ''{2}'', but ''{3}'' instances were found.";

    private final Cardinality m_cardinality;

    public ElementDefStaticChild(QName name, Cardinality cardinality) {
        this(name, cardinality, Deprecation.NOT_DEPRECATED, null);
    }

    public ElementDefStaticChild(QName name, Cardinality cardinality, Deprecation deprecation, String deprecationResolutionMessage) {
        // The QName must not be null, because its local name and namespace are read directly.
        this(name.getLocalName(), name.getNamespace(), cardinality, deprecation, deprecationResolutionMessage);
    }

    public ElementDefStaticChild(String name, Namespace namespace, Cardinality cardinality) {
        this(name, namespace, cardinality, Deprecation.NOT_DEPRECATED, null);
    }

    public ElementDefStaticChild(String name, Namespace namespace, Cardinality cardinality, Deprecation deprecation, String deprecationResolutionMessage) {
        super(name, namespace, deprecation, deprecationResolutionMessage);

        // Falls back to ZEROORMORE so that validate never works with a null cardinality.
        m_cardinality = null != cardinality ? cardinality : Cardinality.ZEROORMORE;
    }

    protected Cardinality getCardinality() {
        return m_cardinality;
    }

    @Override
    public ValidationResultElement validate(Element element, ValidationMessages messages) {
        int size = XMLUtil.getChildElementsNS(element, getNamespace(), getName()).size();

        // Deprecation is reported only for children that are actually present, so an absent
        // deprecated child gives no warning.
        if (size > 0) {
            checkDeprecation(messages);
        }

        if (!m_cardinality.evaluate(size)) {
            // A failed check with no children is reported as a missing required child. Any other
            // failure, such as 2 found where the cardinality needs exactly 1, reports the expected
            // cardinality and the count. The count is passed as a String so that MessageFormat
            // does not format it as a number.
            if (0 == size) {
                messages.addError(MessageFormat.format(MSG_MISSING_REQUIRED_CHILD_ELEMENT, getName(), element.getLocalName()));
            } else {
                messages.addError(MessageFormat.format(MSG_CARDINALITY_MISMATCH, getName(), m_cardinality.toXml(), element.getLocalName(), "" + size));
            }

            return new ValidationResultElementUnMatchedCardinality(this, size);
        } else {
            return new ValidationResultElementMatchedCardinality(this, size);
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringBuilder result = super.buildString(builder, indent);

        StringUtil.toString(result, "Cardinality", getCardinality(), indent + 1);

        return result;
    }

}
