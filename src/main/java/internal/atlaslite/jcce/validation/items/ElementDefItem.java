/*
 * Root of the element-definition items. Each subclass implements validate against a DOM element
 * and extends buildString to describe itself. Every subclass inherits a toString that cannot be
 * overridden and always starts from buildString at indent 0.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;

public abstract class ElementDefItem implements ValidationItem {
    public ElementDefItem() {
    }

    public abstract ValidationResultElement validate(Element element, ValidationMessages messages);

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        StringUtil.toStringSimpleClass(builder, this, indent);

        return builder;
    }

    @Override
    public final String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Builds display labels for a mixed collection. Static definitions add their name, and dynamic
     * child definitions add "Factory: " plus the factory class name. Other items and undefined
     * names add nothing, and null input gives an empty list.
     */
    public static Collection<String> getNames(Collection<? extends ValidationItem> items) {
        Collection<String> names = new ArrayList<String>();

        if (null != items) {
            for (ValidationItem item : items) {
                if (item instanceof ElementDefStatic) {
                    String name = ((ElementDefStatic)item).getName();

                    if (StringUtil.isDefined(name)) {
                        names.add(name);
                    }
                }

                if (item instanceof ElementDefDynamicChild) {
                    String factoryClassName = ((ElementDefDynamicChild)item).getFactoryClassName();

                    if (StringUtil.isDefined(factoryClassName)) {
                        names.add("Factory: " + factoryClassName);
                    }
                }
            }
        }

        return names;
    }

}
