/*
 * Holds a set of allowed attribute names compared without regard to case; passAttribute reports
 * whether a given name was added.
 */
package com.novell.nds.dirxml.driver;

import java.util.Set;
import java.util.TreeSet;

public class ClassFilter
{
    public boolean passAttribute(String attrName)
    {
        return attributes.contains(attrName);
    }
                    
    void addAttribute(String name)
    {
        attributes.add(name);
    }
    
    ClassFilter()
    {
    }

    private Set attributes = new TreeSet(DriverFilter.noCaseComparator);
}
