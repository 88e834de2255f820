package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.w3c.dom.Element;

public abstract class ExecutableFactoryImpl<T extends ExecutableConfig> implements ExecutableFactory<T>
{
    private final Map<? extends QName, ? extends ConfigItemFactory<? extends T>> m_factories;

    protected ExecutableFactoryImpl (Collection<? extends ConfigItemFactory<? extends T>> factories)
    {
        // Keys use QName.MATCH_COMPARATOR, so construct finds factories by the same matching rule.
        // If two factories have matching QNames, the later one replaces the earlier.
        final Map<QName, ConfigItemFactory<? extends T>> working = new TreeMap<> (QName.MATCH_COMPARATOR);
        for (ConfigItemFactory<? extends T> fact : factories)
        {
            working.put (fact.getQName (), fact);
        }
        m_factories = Collections.unmodifiableMap (working);
    }

    @Override
    public Collection<? extends QName> getSupportedElements ()
    {
        return m_factories.keySet ();
    }

    @Override
    public T construct (Element data)
    {
        QName qName = XMLUtil.getQName (data);
        // An element with no registered factory yields null rather than an exception.
        ConfigItemFactory<? extends T> fact = m_factories.get (qName);

        if (fact != null)
        {
            return fact.newInstance (data);
        }

        return null;
    }

    /**
     * Use ServiceLoader to create instances of executable objects as specified in XML.
     * @param parentName The QName of the parent element.
     * @param parentElement The parent element.
     * @param executableFactoryClass The factory class to search for.
     * @param contextClassLoader The class loader to be used. If {@code null} the current thread's context class loader will be used.
     * @param <T> The Java class implementing the interface that can be read from XML.
     * @param <F> The Java class implementing the construction of the objects listed in the configuration.
     * @return A collection of objects implementing the interface that can be read from XML.
     */
    public static <T extends ExecutableConfig, F extends ExecutableFactory<T>> Collection<? extends T> newExecutables
            (final QName parentName, final Element parentElement,
             final Class<? extends F> executableFactoryClass,
             final ClassLoader contextClassLoader)
    {
        final QName actualParentName = XMLUtil.getQName (parentElement);
        final Collection<T> result = new ArrayList<> ();
        // A null loader falls back to the current thread's context class loader.
        ClassLoader useCl = contextClassLoader != null ? contextClassLoader : Thread.currentThread ().getContextClassLoader ();
        ServiceLoader<? extends F> builders = ServiceLoader.load (executableFactoryClass, useCl);
        // If parentElement matches parentName, it is treated as the container and its children are
        // built. Otherwise parentElement itself is treated as the item.
        if (parentName.matches (actualParentName))
        {
            // First we'll read the list to determine if there are any items defined there.
            Collection<QName> items = new HashSet<> ();
            // ServiceLoader caches the providers it has instantiated, so later passes over
            // builders reuse the same instances.
            for (F builder : builders)
            {
                items.addAll (builder.getSupportedElements ());
            }
            // Now we can retrieve a collection of the un-handled child elements.
            final Collection<? extends Element> unhandled = XMLUtil.getChildElementsByQName (parentElement, items);
            for (Element child : unhandled)
            {
                final QName childQName = XMLUtil.getQName (child);
                // Find the child items and read their log classes.
                for (F builder : builders)
                {

                    for (QName supported : builder.getSupportedElements ())
                    {
                        // The break only ends the search within one builder. Every builder that
                        // supports the child still constructs from it, so one child can produce
                        // several executables.
                        if (supported.matches (childQName) )
                        {
                            T executable = builder.construct (child);
                            if (executable != null)
                            {
                                result.add (executable);
                                // Indicate we have handled this child element
                                child.setUserData (ServiceLoader.class.getName (), executableFactoryClass.getName (), null);
                            }
                            // Move along to the next handler.
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // In this case we have found the items themselves.
            for (F builder : builders)
            {
                for (QName supported : builder.getSupportedElements ())
                {
                    if (supported.matches (actualParentName) )
                    {
                        T executable = builder.construct (parentElement);
                        if (executable != null)
                        {
                            result.add (executable);
                        }
                        // If we've constructed a log object move along to the next handler
                        break;
                    }
                }
            }
        }
        return result;
    }
}
