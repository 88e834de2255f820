/*
 * Resolves XML namespace prefixes and URIs from a fixed prefix map first and falls back to a
 * delegate context for anything not mapped. The constructor copies the forward map and builds a
 * reverse map from each URI to all of its prefixes, so lookups in both directions need no
 * scanning.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class MappedNamespaceContext implements NamespaceContext
{
    private final Map<String, String> prefixToURI;
    private final Map<String, Collection<String>> uriToPrefix;
    private final NamespaceContext other;

    public MappedNamespaceContext (Map<String, String> namespaceMap)
    {
        // The default fallback resolves nothing: null for both single lookups and an empty
        // iterator for prefixes.
        this (namespaceMap, new NamespaceContext ()
        {
            @Override
            public String getNamespaceURI (String prefix)
            {
                return null;
            }
            @Override
            public String getPrefix (String namespaceURI)
            {
                return null;
            }
            @Override
            public Iterator<String> getPrefixes (String namespaceURI)
            {
                return Collections.<String> emptyList ().iterator ();
            }
        });
    }

    public MappedNamespaceContext (Map<String, String> prefixToURI, NamespaceContext other)
    {
        this.prefixToURI = new HashMap<> (prefixToURI);
        this.uriToPrefix = new HashMap<> ();
        this.other = other;
        for (Map.Entry<String, String> entry : prefixToURI.entrySet ())
        {
            // Several prefixes can share one URI, so they are grouped; for {a→u, b→u},
            // getPrefixes("u") yields both and getPrefix("u") returns whichever the source map
            // iterated first.
            Collection<String> prefixes = uriToPrefix.get (entry.getValue ());
            if (prefixes == null)
            {
                prefixes = new ArrayList<> ();
                uriToPrefix.put (entry.getValue (), prefixes);
            }
            prefixes.add (entry.getKey ());
        }
    }
    @Override
    public String getNamespaceURI (String prefix)
    {
        String ret = prefixToURI.get (prefix);
        // A prefix mapped to null is treated like an unmapped one and goes to the fallback.
        return ret != null ? ret : other.getNamespaceURI (prefix);
    }

    @Override
    public String getPrefix (String namespaceURI)
    {
        Collection<String> prefixes = uriToPrefix.get (namespaceURI);
        return prefixes == null || prefixes.isEmpty () ?
                other.getPrefix (namespaceURI) :
                prefixes.iterator ().next ();
    }

    @Override
    public Iterator<String> getPrefixes (String namespaceURI)
    {
        Collection<String> prefixes = uriToPrefix.get (namespaceURI);
        return prefixes == null || prefixes.isEmpty () ?
                other.getPrefixes (namespaceURI) :
                prefixes.iterator ();
    }
}
