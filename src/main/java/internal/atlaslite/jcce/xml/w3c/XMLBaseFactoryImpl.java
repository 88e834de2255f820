package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * An abstract base implementation for instances that are generated from corresponding XML configuration elements.
 *
 * @param <T> The encryptable configurable instance type.
 *
 * @see XMLBase
 */
public abstract class XMLBaseFactoryImpl<T extends XMLBase>
        implements XMLBaseFactory<T> {

    /** The config factory element name. */
    private final QName m_name;

    /**
     * Construct the config factory instance.
     *
     * @param name - The config / factory name (e.g. element name.  Not null.
     */
    protected XMLBaseFactoryImpl(QName name) {
            m_name = name;
    }

    /**
     * Construct the config factory instance.
     *
     * @param namespace - The namespace.  Not null.
     * @param localName - The local config / factory name (e.g. element name).  Not null.
     */
    protected XMLBaseFactoryImpl(Namespace namespace, String localName) {
        this(new QName(localName, namespace != null ? namespace : Namespace.NULL));
    }

    @Override
    public Namespace getNamespace() {
        return getQName().getNamespace();
    }

    @Override
    public String getLocalName() {
        return getQName().getLocalName();
    }

    /**
     * @return Gets the QName.
     */
    @Override
    public QName getQName() {
        return m_name;
    }

    @Override
    public Collection<T> newCollection(Collection<? extends Element> config) {
        Collection<? extends Element> elementList = getConfigElements(config);
        Collection<T> result;
        if (!elementList.isEmpty()) {
            result = new ArrayList<>();
            for (Element configElement : elementList) {
                result.add(newInstance(configElement));
            }
        }
        else {
            result = Collections.emptyList();
        }
        return result;
    }

    @Override
    public T newInstance(Collection<? extends Element> config) {
        Collection<? extends Element> elementList = getConfigElements(config);
        T result = null;
        if (!elementList.isEmpty()) {
            result = newInstance(elementList.iterator().next());
        }
        return result;
    }

    @Override
    public boolean matches(Element configElement) {
        return getQName().matches(configElement);
    }

    /**
     * Get the specific factory configuration elements from the list of XML Element arguments of this factory instance.
     *
     * @param config The factory configuration XML element.
     *
     * @return The subset of factory configuration elements matching the name (namespace & local name) of this factory.
     */
    protected Collection<? extends Element> getConfigElements(Collection<? extends Element> config) {
        Collection<Element> elementList;
        if (!CollectionUtil.isEmpty(config)) {
            elementList = new ArrayList<>(config.size());
            for (Element el : config) {
                if (getQName().matches(el)) {
                    elementList.add(el);
                }
            }
        }
        else {
            elementList = Collections.emptyList();
        }
        return elementList;
    }

    /**
     * Get the specific factory configuration element from the list of XML Element arguments of this factory instance.
     *
     * @param config - The factory configuration XML element.
     *
     * @return The first factory configuration element matching the name (namespace & local name) of this factory.
     */
    protected Element getConfigElement(Collection<? extends Element> config) {
        return CollectionUtil.getFirst(getConfigElements(config));
    }
}
