/*
 * A foreign key that links back to the primary key it references and turns primary key fields into
 * foreign key fields. setColumns indexes each column under its own name and under the name of the
 * column it refers to, so a lookup by either name finds it. getFields walks the inherited
 * columnList to find, for each field in order, the column that refers to that field's column.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class JDBCForeignKey extends JDBCKey {
    private JDBCPrimaryKey pkey;

    JDBCForeignKey(JDBCPrimaryKey key,
                JDBCIdentifier keyName,
                LinkedList columns) {
        super(keyName, columns);
        pkey = key;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    public boolean isForeignKey() {
        return true;
    }

    protected void setColumns(LinkedList columns) {
        columnList = columns;

        this.columns = new HashMap();

        ListIterator iter = columnList.listIterator();
        JDBCColumn column;

        while (iter.hasNext()) {
            column = (JDBCColumn)iter.next();
            this.columns.put(column.getName(), column);
            this.columns.put(column.getRefersTo().getName(), column);
        }
    }

    public LinkedList getFields(List fields) {
        LinkedList retList = new LinkedList();
        ListIterator iter = fields.listIterator();
        JDBCField field;
        JDBCColumn kcol;

        while (iter.hasNext()) {
            kcol = null;
            field = (JDBCField)iter.next();

            ListIterator fkiter = columnList.listIterator();
            // Stops at the first referring column in key order; if none matches it throws, so
            // every field passed in must belong to the referenced key.
            while (fkiter.hasNext() && (kcol == null)) {
                JDBCColumn col = (JDBCColumn)fkiter.next();

                if (col.refersTo(field.getColumn())) {
                    kcol = col;
                }
            }
            if (kcol == null) {
                throw new RuntimeException(
                        "Foreign key column lookup failed.");
            }

            // The new field takes the referencing column and the same literal text, and the
            // database-style constructor leaves it not marked as from the data stream.
            retList.add(new JDBCField(kcol , field.getLiteralValue()));
        }

        return retList;
    }

    public JDBCPrimaryKey getPrimaryKey() {
        return pkey;
    }
}
