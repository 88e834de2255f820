/*
 * Checks how many child elements a given factory contributed. A child counts when its DOM user
 * data stored under the ServiceLoader class name equals the configured factory class name. The
 * count is tested against the Cardinality, and an error is added on failure. The result type
 * records whether the count matched, together with the count itself.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;
import java.util.ServiceLoader;

import org.w3c.dom.Element;

public class ElementDefDynamicChild extends ElementDefItem {
    private static final String MSG_CARDINALITY_MISMATCH = "The child element(s) dynamically loaded using the factory ''{0}'' should exist ''{1}'' times under parent element ''{2}'', but ''{3}'' instances were found.";

    private final String m_strFactoryClassName;
    private final Cardinality m_cardinality;

    public ElementDefDynamicChild(String strFactoryClassName, Cardinality cardinality) {
        // Both arguments are stored as given, with no defaults. validate calls methods on the
        // cardinality, so it must not be null.
        m_strFactoryClassName = strFactoryClassName;
        m_cardinality = cardinality;
    }

    protected String getFactoryClassName() {
        return m_strFactoryClassName;
    }

    protected Cardinality getCardinality() {
        return m_cardinality;
    }

    @Override
    public ValidationResultElement validate(Element element, ValidationMessages messages) {
        int count = 0;

        for (Element child : XMLUtil.getChildElements(element)) {
            if (dynamicallyLoadedByFactory(child)) {
                ++count;
            }
        }

        if (!m_cardinality.evaluate(count)) {
            // The count is passed as a String so that MessageFormat prints it plainly instead of
            // formatting it as a number, which could add grouping separators such as in 1,000.
            messages.addError(MessageFormat.format(MSG_CARDINALITY_MISMATCH, m_strFactoryClassName, m_cardinality.toXml(), element.getLocalName(), "" + count));

            return new ValidationResultElementUnMatchedCardinality(this, count);
        } else {
            return new ValidationResultElementMatchedCardinality(this, count);
        }
    }

    public boolean dynamicallyLoadedByFactory(Element element) {
        // The user data stored under this key must be a String or the cast fails. An element with
        // no such data returns false.
        String userData = (String)element.getUserData(ServiceLoader.class.getName());

        if (null != userData && userData.equals(m_strFactoryClassName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringBuilder result = super.buildString(builder, indent);

        StringUtil.toString(result, "Factory classname", getFactoryClassName(), indent + 1);

        StringUtil.toString(result, "Cardinality", getCardinality(), indent + 1);

        return result;
    }

}
