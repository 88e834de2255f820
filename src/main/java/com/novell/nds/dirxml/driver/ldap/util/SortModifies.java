package com.novell.nds.dirxml.driver.ldap.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

import jdbm.helper.Comparator;

public class SortModifies extends Comparator
{
    public ArrayList orderedFilter;

    /**
     * orderedFilter is a list of lists of FilterItem. A class's processing order is the index of
     * the first inner list that names it.
     */
    public SortModifies(ArrayList orderedFilter)
    {
        this.orderedFilter = orderedFilter;
    }

    // Sort entries so that we process objects in the correct order
    // objects are sorted by processing order then by depth in the tree
    public int compare(Object o1, Object o2)
    {
        SerializableMinimalEntry smEntry1 = (SerializableMinimalEntry) o1;
        SerializableMinimalEntry smEntry2 = (SerializableMinimalEntry) o2;

        // if they are the same kind of object, compare the dns by depth
        // and alpha order
        if ((smEntry1.className != null) && smEntry1.className.equalsIgnoreCase(smEntry2.className))
        {
            return compareDNsByDepthAndAlpha(smEntry1.dn, smEntry2.dn);
        }

        int orderForO1 = getProcessOrder(smEntry1.className);
        int orderForO2 = getProcessOrder(smEntry2.className);

        // If they are the same processing order compare
        // the dns by depth and alpha order
        if (orderForO1 == orderForO2)
        {
            return compareDNsByDepthAndAlpha(smEntry1.dn, smEntry2.dn);
        }

        // The lower processing order comes first
        return (orderForO1 < orderForO2) ? -1:1;
    }   /* Compare */

    // This will sort a list of semicolon- or comma-delimited LDAP DNs
    // first by level in the LDAP tree (shallow entries come first,
    // a list with the same level of depth will be sorted alphabetically
    // this should be used to sort a list of DNs to be added
    private int compareDNsByDepthAndAlpha(String s1, String s2)
    {
        int c = 0;

        int depth1 = new StringTokenizer(s1, ",;").countTokens();
        int depth2 = new StringTokenizer(s2, ",;").countTokens();

        if (depth1 == depth2)
        {
            // if they have the same depth, then do a case-insensitve compare
            c = Common.normalizeLDAPDN(s1).compareTo(Common.normalizeLDAPDN(s2));

            // Reduce the result to -1, 0 or 1
            if (c < 0)
            {
                c = -1;
            }
            else if (c > 0)
            {
                c = 1;
            }
        }
        else
        {
            // but if the levels are different, then do a numeric compare instead
            // shorter DNs get processed first
            c = (depth1 < depth2) ? -1:1;
        }

        return c;
    }

    /**
     * Class names are matched case-insensitively, and the first match wins. A null class or null
     * filter gives -1 for every entry, so only DN order applies.
     */
    private int getProcessOrder(String className)
    {
        if ((className == null) || (orderedFilter == null))
        {
            return -1;
        }

        for (int criteriaSetNum = 0; criteriaSetNum < orderedFilter.size(); criteriaSetNum++)
        {
            ArrayList criteriaSet = (ArrayList) orderedFilter.get(criteriaSetNum);

            for (int criteriaItemNum = 0; criteriaItemNum < criteriaSet.size(); criteriaItemNum++)
            {
                FilterItem itemCheck = (FilterItem) criteriaSet.get(criteriaItemNum);
                if (className.equalsIgnoreCase(itemCheck.className))
                {
                    return criteriaSetNum;
                }
            }
        }

        return -1;
    }
}
