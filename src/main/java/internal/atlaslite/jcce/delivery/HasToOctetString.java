package internal.atlaslite.jcce.delivery;

/**
 * Interface for elements used with octet stream techniques
 */
public interface HasToOctetString
{
    /**
     * Get the required octet string
     * 
     * @return The octet string
     */
    public byte[] toOctetString();
}
