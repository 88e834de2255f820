/*
 * Maps XML text to constants of an enum that implements XMLEnum, using a default constant both as
 * the source of the value list and as the fallback. The plain lookups return the default when
 * nothing matches. The validating variants return null instead, so a caller can tell text that
 * names the default from text that matches nothing.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;

public abstract class XMLEnumImpl {
    /**
     * Suffix appended to the input to form a probe string in fromXmlAttrWithValidation.
     */
    private final static String NEVER_USED_IN_A_VALUE = "#!gP6@cV$M0n3y";

    /*-------------------------------------------------------------------------*\
     ---- Public CLASS Methods
     \*-------------------------------------------------------------------------*/

    public static <T extends Enum<T> & XMLEnum<T>> T fromXml(String s, T defaultVal)
    {
        T result = defaultVal;
        if(s != null && !s.isEmpty())
        {
            // The default's isIgnoreCase picks the comparison for every constant, and defaultVal
            // must be non-null once s is non-empty.
            if(defaultVal.isIgnoreCase())
            {
                for(T check : defaultVal.enumValues())
                {
                    if(check.toXml().equalsIgnoreCase(s))
                    {
                        result = check;
                        break;
                    }
                }
            }
            else
            {
                for(T check : defaultVal.enumValues())
                {
                    if(check.toXml().equals(s))
                    {
                        result = check;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlWithValidation(String s, T defaultVal)
    {
        // When fromXml falls back to the default, the text is compared with the default's own XML
        // text: with ignore case and default text red, input RED gives the default and input blue
        // gives null.
        return StringUtil.isDefined(s) ?
               XMLEnumImpl.fromXml(s, defaultVal) == defaultVal ?
               (defaultVal.isIgnoreCase() ? defaultVal.toXml().equalsIgnoreCase(s) : defaultVal.toXml().equals(s)) ?
               defaultVal : null : XMLEnumImpl.fromXml(s, defaultVal) : null;
    }

    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlAttr(String value, T defaultVal)
    {
        T result = defaultVal;
        if(StringUtil.isDefined(value))
        {
            for(T check : defaultVal.enumValues())
            {
                // Each constant's own fromXml decides, and the first constant that maps the value
                // to itself wins.
                if(check.fromXml(value) == check)
                {
                    result = check;
                    break;
                }
            }
        }

        return result;
    }

    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlAttrWithValidation(String value, T defaultVal)
    {
        // If some constant still claims the suffixed probe, the default from the first lookup is
        // returned without the exact-text check; otherwise the check decides between the default
        // and null.
        return StringUtil.isDefined(value) ?
               XMLEnumImpl.fromXmlAttr(value, defaultVal) == defaultVal ?
               XMLEnumImpl.fromXmlAttr(value + NEVER_USED_IN_A_VALUE, defaultVal) == defaultVal ?
               (defaultVal.isIgnoreCase() ? defaultVal.toXml().equalsIgnoreCase(value) : defaultVal.toXml().equals(value)) ?
               defaultVal : null : XMLEnumImpl.fromXmlAttr(value, defaultVal) : XMLEnumImpl.fromXmlAttr(value, defaultVal) : null;
    }
}
