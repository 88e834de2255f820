package com.novell.nds.dirxml.driver.ldap.util;

import java.util.StringTokenizer;

import jdbm.helper.Comparator;

public class SortDNsLeafToRoot extends Comparator
{
    /**
     * Orders deeper DNs first, so children come before their parents. Equal depths are compared
     * after normalizeLDAPDN, which ignores case and a space after commas.
     */
    public int compare(Object o1, Object o2)
    {
        return compareDNsByDepthAndAlpha((String) o1, (String) o2);
    }   /* Compare */

    // This will sort a list of semicolon- or comma-delimited LDAP DNs
    // first by level in the LDAP tree (deeper entries come first,
    // a list with the same level of depth will be sorted alphabetically
    // this should be used to sort a list of DNs to be deleted
    private int compareDNsByDepthAndAlpha(String s1, String s2)
    {
        int c = 0;

        // Depth is the number of parts split at ',' or ';'. Example: "cn=a,ou=b,o=c" has depth 3
        // and sorts before "ou=b,o=c". Escaped separators are counted too.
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
            // have to invert to put deeper longer first
            c = (depth1 < depth2) ? 1:-1;
        }

        return c;
    }
}
