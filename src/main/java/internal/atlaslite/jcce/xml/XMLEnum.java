package internal.atlaslite.jcce.xml;

/**
 The interface <code>XMLEnum</code> describes
 an enumeration whose values map to XML text.

 \*==========================================================================*/
public interface XMLEnum<T extends Enum<?>> {


    T enumValues()[];

    T fromXml(String value);

    String toXml();

    /**
     * XMLEnumImpl.fromXml compares toXml() text ignoring case unless this is overridden.
     */
    default boolean isIgnoreCase()
    {return true;}

}
