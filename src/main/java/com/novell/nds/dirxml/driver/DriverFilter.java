/*
 * Turns a filter element into a map from class names to ClassFilter objects. Each allow-class
 * element found below the filter element becomes one entry. That entry is filled with the
 * attr-name of every allow-attr element below the class element. The map built from an element
 * compares names without regard to case. The no-argument constructor leaves an empty,
 * case-sensitive HashMap, so no class passes.
 */
package com.novell.nds.dirxml.driver;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DriverFilter
{
    public DriverFilter(
            Element filterElement)
    {
        classMap = new TreeMap(noCaseComparator);
        NodeList allowClasses = 
                filterElement.getElementsByTagNameNS(
                        null, ALLOW_CLASS);
        int ci = 0;
        Element clsElm;
        // item returns null once the index passes the end of the list, which stops the loop; a
        // repeated class name replaces the earlier entry.
        while ((clsElm = (Element)allowClasses.item(ci++)) != null)
        {
            String className = clsElm.getAttributeNS(null, CLASS_NAME);
            ClassFilter curClass = new ClassFilter();
            classMap.put(className, curClass);
            NodeList allowAttrs = 
                    clsElm.getElementsByTagNameNS(null, ALLOW_ATTR);
            int ai = 0;
            Element attrElm;
            while ((attrElm = (Element)allowAttrs.item(ai++)) != null)
                curClass.addAttribute(
                        attrElm.getAttributeNS(null, ATTR_NAME));
        } // while
    } // DriverFilter(Element)

    public DriverFilter()
    {
        classMap = new HashMap();
    } // DriverFilter()

    /**
     * A class passes only when it has an entry, so a class with no allowed attributes still
     * passes.
     */
    public boolean passClass(String className)
    {
        return getClassFilter(className) != null;
    } // passClass(String)

    public ClassFilter getClassFilter(String className)
    {
        return (ClassFilter) classMap.get(className);
    } // getClassFilter(String)
  
    private Map classMap = null;
  
    private static String ALLOW_CLASS = "allow-class";
    private static String CLASS_NAME = "class-name";
    private static String ALLOW_ATTR = "allow-attr";
    private static String ATTR_NAME = "attr-name";

    //---------------------------------------------------------------------
    // Support classes
    //---------------------------------------------------------------------

    static class NoCaseComparator implements Comparator
    {
        public boolean equals(Object lhs, Object rhs)
        {
            return (lhs == rhs);
        } // equals(Object, Object)

        /**
         * Lower-cases each pair of characters and returns the first difference; if one string is a
         * prefix of the other, the shorter sorts first, e.g. "CN" vs "cn" gives 0 and "cn" vs
         * "cnx" gives -1.
         */
        public int compare(Object lhs, Object rhs)
        {
            String lhsString = (String) lhs;
            String rhsString = (String) rhs;
      
            int len1 = lhsString.length();
            int len2 = rhsString.length();
            int max = Math.min(len1, len2);
            int dif;

            for (int i = 0; i < max; i++)
                if ((dif = Character.toLowerCase(lhsString.charAt(i)) - 
                            Character.toLowerCase(rhsString.charAt(i))) != 0)
                    return dif;

            return len1 - len2;
        } // compare(Object, Object)
    } // class NoCaseComparator

    static Comparator noCaseComparator = new NoCaseComparator();
} // class DriverFilter
