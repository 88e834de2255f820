/*
 * Base type for named schema objects. The constructor derives an unqualified copy of the name and
 * the metadata from the given JDBCIdentifier. Equality, hashing and the string form all come from
 * the full name alone.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

public abstract class JDBCObject {

    protected JDBCIdentifier name;
    protected JDBCIdentifier unqualifiedName;
    protected JDBCMetaData metaData;

    protected JDBCObject(final JDBCIdentifier name) {
        this.name = name;
        this.unqualifiedName = name.cloneUnqualified();
        this.metaData = name.getMetaData();
    }

    public boolean hasName (final JDBCIdentifier name) {
        return this.name.equals(name);
    }

    public boolean hasUnqualifiedName (final JDBCIdentifier name) {
        return this.unqualifiedName.equals(name);
    }

    public JDBCIdentifier getName() {
        return this.name;
    }

    public JDBCIdentifier getUnqualifiedName() {
        return this.unqualifiedName;
    }

    /**
     * Reads the metadata from the name on each call instead of returning the metaData field
     * captured at construction.
     */
    JDBCMetaData getMetaData() {
        return this.name.getMetaData();
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Objects of different classes are never equal, even with the same name. Since hashCode
        // uses only the name, equal objects always hash alike.
        if (this.getClass() == o.getClass()) {
            return this.name.equals(((JDBCObject) o).getName());
        }
        return false;
    }

    public String toString() {
        return this.name.toString();
    }
}
