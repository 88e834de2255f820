/*
 * Shared base for element definitions identified by a local name and a namespace. It holds the
 * deprecation state and builds the deprecation wording that subclasses emit through
 * checkDeprecation. The constructor replaces null inputs with defaults, so the getters never
 * return null for the name, the namespace or the deprecation.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.text.MessageFormat;

abstract class ElementDefStatic extends ElementDefItem {
    /**
     * Any of these characters in a resolution message marks it as free text rather than a single
     * element name.
     */
    private static final char[] WORD_DELIMS = new char[] {' ', '\t', '\n', '\r'};

    private static final String MSG_DEPRECATED_MSG = "The child element <{0}> is deprecated: {1}. Please update configuration.";

    private static final String MSG_DEPRECATION_RESOLUTION_DEFAULT = "remove the element";

    private static final String MSG_REPLACE_WITH_ELEMENT = "replace with <{0}> element";

    private final String m_name;
    private final Namespace m_namespace;
    private final Deprecation m_deprecation;
    private final String m_deprecationResolutionMessage;

    protected ElementDefStatic(String name, Namespace namespace) {
        this(name, namespace, Deprecation.NOT_DEPRECATED, null);
    }

    protected ElementDefStatic(String name, Namespace namespace, Deprecation deprecation, String deprecationResolutionMessage) {
        if (null == name) {
            name = "";
        }

        if (null == namespace) {
            namespace = Namespace.NULL;
        }

        m_name = name;
        m_namespace = namespace;
        m_deprecation = null != deprecation ? deprecation : Deprecation.NOT_DEPRECATED;
        m_deprecationResolutionMessage = StringUtil.notEmpty(deprecationResolutionMessage);
    }

    public String getName() {
        return m_name;
    }

    public Namespace getNamespace() {
        return m_namespace;
    }

    public Deprecation getDeprecation() {
        return m_deprecation;
    }

    public boolean isDeprecated() {
        return getDeprecation() == Deprecation.DEPRECATED;
    }

    public String getDeprecationResolutionMessage() {
        // Chooses the resolution text in one of three ways. With no defined message, a deprecated
        // element gets "remove the element" and any other gets null. A message containing a space,
        // tab or line break is used verbatim. A single word is taken as the replacement element's
        // name, so "newChild" becomes "replace with <newChild> element".
        if (!StringUtil.isDefined(m_deprecationResolutionMessage)) {
            return isDeprecated() ? MSG_DEPRECATION_RESOLUTION_DEFAULT : null;
        } else if (StringUtil.containsAnyOf(m_deprecationResolutionMessage, WORD_DELIMS)) {
            return m_deprecationResolutionMessage;
        } else {
            return MessageFormat.format(MSG_REPLACE_WITH_ELEMENT, m_deprecationResolutionMessage);
        }
    }

    public String getDeprecationMessage() {
        if (isDeprecated()) {
            return MessageFormat.format(MSG_DEPRECATED_MSG, getName(), getDeprecationResolutionMessage());
        } else {
            return null;
        }
    }

    protected void checkDeprecation(ValidationMessages messages) {
        // Adds the same text that getDeprecationMessage builds, as a warning, and does nothing
        // when the element is not deprecated. For element old with resolution newChild, it reads
        // "The child element <old> is deprecated: replace with <newChild> element. Please update
        // configuration."
        if (isDeprecated()) {
            messages.addWarning(MessageFormat.format(MSG_DEPRECATED_MSG, getName(), getDeprecationResolutionMessage()));
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringBuilder result = super.buildString(builder, indent);

        StringUtil.toString(result, "Name", getName(), indent + 1);

        return result;
    }

}
