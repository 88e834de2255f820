package internal.atlaslite.jcce.delivery;

/**
 * Simple wrapper for a byte array so it can also implement HasToOctetString
 */
public class OctetStringElement 
    implements HasToOctetString
{

    /**
     * The factory for an octet string element
     */
    private static final ElementFactory<OctetStringElement> FACTORY =
        new Factory();
    
    /**
     * The underlying element
     */
    private final byte[] m_element;
    
    /**
     * Constructor
     * 
     * @param element The octets to wrap
     */
    public OctetStringElement(
        byte[] element)
    {
        super();
        // The array is stored, not copied, so later changes to the caller's array show through
        // toOctetString.
        m_element = element;
    }

    @Override
    public byte[] toOctetString()
    {
        return m_element;
    }
    
    /**
     * Get the element factory
     * 
     * @return The octet-string element factory
     */
    public static ElementFactory<OctetStringElement> getFactory()
    {
        // One stateless factory instance is shared by all callers.
        return FACTORY;
    }
    
    /**
     * The octet string element factory
     */
    private static class Factory
        implements ElementFactory<OctetStringElement>
    {

        @Override
        public OctetStringElement newElement(
            byte[] octets)
        {
            return new OctetStringElement(octets);
        }

        @Override
        public Class<? extends OctetStringElement> getElementClass()
        {
            // Reports the exact class. DeliveryFactory checks it with isAssignableFrom against the
            // factory's element class and HasToOctetString.
            return OctetStringElement.class;
        }
    }
}
