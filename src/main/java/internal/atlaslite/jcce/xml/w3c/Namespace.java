package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Immutable XML namespace notion.
 */
public class Namespace implements Comparable<Namespace>
{
    /** name -> instance wrapper. */
    private static final Cache CACHE;
    /** Pre-defined NULL (zero) namespace. */
    public static final Namespace NULL;
    /** Pre-defined ANY namespace. */
    public static final Namespace ANY;
    
    /**
     * Construct namespace name from plain inputs.
     * 
     * @param uri
     *            name
     * @param prefix
     *            prefix
     * @return constructed instance
     */
    public static Namespace get( String uri, String prefix )
    {
        return get( NamespaceURI.get( uri ), NamespacePrefix.get( prefix ) );
    }
    
    /**
     * Construct namespace name.
     * 
     * @param uri
     *            name
     * @param prefix
     *            prefix
     * @return constructed instance
     */
    public static Namespace get( final NamespaceURI uri, final NamespacePrefix prefix )
    {
        return CACHE.get( new Key( uri, prefix ) );
    }
    
    /** Namespace URI. */
    private final NamespaceURI m_uri;
    /** Namespace prefix. */
    private final NamespacePrefix m_prefix;
    
    /**
     * Private constructor.
     * 
     * @param uri
     *            namespace URI
     * @param prefix
     *            namespace prefix
     */
    private Namespace( final NamespaceURI uri, final NamespacePrefix prefix )
    {
        if( uri == null )
        {
            throw new IllegalArgumentException("XML namespace URI instance may not be null.");
        }
        if( prefix == null )
        {
            throw new IllegalArgumentException("XML namespace prefix instance may not be null.");
        }
        m_uri = uri;
        m_prefix = prefix;
    }
    
    /**
     * Returns with namespace name component.
     * 
     * @return name component
     */
    public NamespaceURI getURI()
    {
        return m_uri;
    }
    
    /**
     * Returns with namespace prefix component.
     * 
     * @return prefix component
     */
    public NamespacePrefix getPrefix()
    {
        return m_prefix;
    }
    
    /**
     * Compares OBJ with this namespace, first by URI, then by prefix.
     * 
     * @param obj
     *            to be compared
     * @return negative if this namespace is less, 0 if equal, positive when greater
     */
    public int compareTo( final Namespace obj )
    {
        int b = getURI().compareTo( obj.getURI() );
        if( b == 0 )
        {
            b = getPrefix().compareTo( obj.getPrefix() );
        }
        return b;
    }
    
    /**
     * Composes hash-code from name and prefix components.
     * 
     * @return hash-code of this namespace
     */
    public int hashCode()
    {
        return HashCodeUtil.hash( getURI().hashCode(), getPrefix().hashCode() );
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals( Object o )
    {
        return this == o || (o instanceof Namespace && compareTo( ((Namespace) o) ) == 0 )
            || (o instanceof String && getURI().equals( o ) );
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return getPrefix().toString() + ':' + getURI().toString();
    }
    
    /**
     * Qualify design name passed in with contained namespace and constructs QName.
     * 
     * @param name
     *            to be qualified
     * @return string value of newly constructed QNAME
     */
    public String constructQName( final String name )
    {
        String prefix = name;
        
        if( !StringUtil.isDefined( getPrefix().getValue() ) )
        {
            // namespace not defined so nothing to qualify
            return prefix;
        }
        else
        {
            // check for existing qualification of the name
            final int colon = name.indexOf( ':' );
            if( colon >= 0 )
            {
                // if the name is already qualified, extract the local-name and
                // re-prefix it with the current namespace...
                prefix = prefix.substring( colon + 1 );
            }
            
            // ... and qualify the name with that value
            prefix = getPrefix().getValue() + ':' + prefix;
        }
        return prefix;
    }
    
    /**
     * Cache key.
     */
    private static class Key
    {
        /** Namespace URI. */
        private final NamespaceURI m_uri;
        /** Namespace prefix. */
        private final NamespacePrefix m_prefix;
        
        /**
         * Constructor.
         * 
         * @param uri
         *            namespace URI
         * @param prefix
         *            namespace prefix
         */
        Key( final NamespaceURI uri, final NamespacePrefix prefix )
        {
            m_uri = uri;
            m_prefix = prefix;
        }
        
        /**
         * Returns with namespace name component.
         * 
         * @return namespace name component
         */
        public NamespaceURI getUri()
        {
            return m_uri;
        }
        
        /**
         * Returns with namespace prefix component.
         * 
         * @return namespace prefix component
         */
        public NamespacePrefix getPrefix()
        {
            return m_prefix;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash( getUri().hashCode(), getPrefix().hashCode() );
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals( final Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            
            if( obj instanceof Key )
            {
                final Key that = (Key) obj;
                return getUri().equals( that.getUri() ) && getPrefix().equals( that.getPrefix() );
            }
            
            return false;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            final StringBuilder p = new StringBuilder();
            
            if( getPrefix() == NamespacePrefix.DEFAULT )
            {
                p.append( "<default>" );
            }
            else
            {
                p.append( getPrefix().getValue() );
            }
            
            p.append( ':' ).append( getUri().getValue() );
            
            return p.toString();
        }
    }
    
    /**
     * Cache accessor type.
     */
    private static class Cache extends NamespaceCache<Key, Namespace>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        protected Namespace construct( Key key )
        {
            return new Namespace( key.getUri(), key.getPrefix() );
        }
    }
    
    static
    {
        CACHE = new Cache();
        NULL = new Namespace( NamespaceURI.NULL, NamespacePrefix.DEFAULT );
        ANY = new Namespace( NamespaceURI.ANY, NamespacePrefix.DEFAULT );
    }
}
