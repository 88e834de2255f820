/*
 * Orders positioned objects by position, or by name string when either position is below 1.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Comparator;

class JDBCPositionedObjectComparator implements Comparator {

    public boolean equals(Object o1, Object o2) {
        return o1 == o2;
    }

    public int compare(Object o1, Object o2) {

        JDBCPositionedObject pObj1 = (JDBCPositionedObject)o1;
        JDBCPositionedObject pObj2 = (JDBCPositionedObject)o2;

        // For example, positions 3 and 7 give -4, while positions 0 and 5 fall back to comparing
        // names. Both positions are at least 1 in the subtraction branch, so the difference cannot
        // overflow, even with DEFAULT_POSITION.
        if (pObj1.getPosition() < 1 || pObj2.getPosition() < 1) {
            // Return string comparison result.
            return pObj1.getName().toString().compareTo(pObj2.getName().toString());
        } else {
            // Return position difference.
            return pObj1.getPosition() - pObj2.getPosition();
        }
    }
}
