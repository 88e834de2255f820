/*
 * Objects that have a name and a numeric sort position. DEFAULT_POSITION equals Integer.MAX_VALUE.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

interface JDBCPositionedObject {

    int DEFAULT_POSITION = Integer.MAX_VALUE;

    int getPosition();
    JDBCIdentifier getName();
}
