/*
 * A table that child tables reference through foreign keys. Children are held twice: in a map
 * keyed by name for lookup, and in a list that keeps insertion order. The "proper" children are
 * the subset that names this table as its primary parent. setProperties finalizes the table in a
 * fixed order: it sorts keys, builds the proper children, sets the abstract columns, decides
 * container status, and then sorts columns. setProperChildren must run before setContainer,
 * because setContainer reads the proper child list.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class JDBCParentTable extends JDBCConstrainedTable {

    /**
     * Key generation methods: none, the driver, or a stored procedure (held in routine). NONE is
     * the default.
     */
    public static final short NONE = -1;
    public static final short DRIVER = (short)0;
    public static final short PROCEDURE = (short)1;

    private static final boolean DEFAULT_CONTAINER = false;
    private static final short DEFAULT_KEY_GEN = JDBCParentTable.NONE;

    private JDBCPrimaryKey primaryKey = null;

    private short keyGenMethod;
    private JDBCStoredRoutine routine;

    /**
     * Records whether setKeyGenMethod was called, so an explicitly set NONE can be told apart from
     * the default.
     */
    private boolean keyGenMethodSet;

    /**
     * childList never holds a name twice, because addChild appends only when the map had no
     * earlier entry under that name.
     */
    private HashMap children;
    private LinkedList childList;

    private HashMap properChildren;
    private LinkedList properChildList;

    private boolean container;

    JDBCParentTable(final JDBCIdentifier name) {
        super(name);
        this.children = new HashMap();
        this.childList = new LinkedList();
        this.properChildren = new HashMap();
        this.properChildList = new LinkedList();
        routine = null;
        keyGenMethod = JDBCParentTable.DEFAULT_KEY_GEN;
        keyGenMethodSet = false;
        container = false;
    }

    public boolean isParent() {
        return true;
    }

    public boolean isChild() {
        return false;
    }

    // The table becomes a container if any of its proper children has more
    // than one foreign key.
    private void setContainer(final boolean usedAll) {
        // With usedAll true and no proper child holding more than one foreign key, container keeps
        // its current value. With false, it is always reset.
        if (usedAll) {
            ListIterator li = properChildList.listIterator();
            while (li.hasNext()) {
                JDBCChildTable ctab = (JDBCChildTable)li.next();
                if (ctab.getForeignKeys().size() > 1) {
                    container = true;
                    return;
                }
            }
        } else {
            container = false;
        }
    }

    public boolean isContainer() {
        return this.container;
    }

    void setPrimaryKey(JDBCPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
        // Also links the key back to this table. It must be called with a non-null key before
        // setProperties, since sortKeys uses primaryKey without a null check.
        this.primaryKey.setTable(this);
    }

    public JDBCPrimaryKey getPrimaryKey() {
        return this.primaryKey;
    }

    /**
     * Only the general child collections are touched; the proper-child map and list stay as they
     * are.
     */
    void removeChild(JDBCChildTable cTab) {
        children.remove(cTab.getName());
        childList.remove(cTab);
    }

    void addChild(JDBCChildTable cTable) throws JDBCException {
        // addParent runs first, so if it throws, the child is not recorded here.
        cTable.addParent(this);
        if (children.put(cTable.getName(), cTable) == null) {
            childList.add(cTable);
        }
    }

    public JDBCChildTable getProperChild(JDBCIdentifier name) {
        return (JDBCChildTable)properChildren.get(name);
    }

    public JDBCChildTable getChild(JDBCIdentifier name) {
        return (JDBCChildTable)children.get(name);
    }

    public boolean hasProperChild(JDBCIdentifier name) {
        return properChildren.get(name) != null;
    }

    public boolean hasChild(JDBCIdentifier name) {
        return children.get(name) != null;
    }

    public List getProperChildren() {
        return Collections.unmodifiableList(this.properChildList);
    }

    public List getChildren() {
        return Collections.unmodifiableList(this.childList);
    }

    public void setKeyGenMethod(short method) {
        this.keyGenMethod = method;
        keyGenMethodSet = true;
        return;
    }

    public boolean keyGenMethodSet() {
        return keyGenMethodSet;
    }

    public short getKeyGenMethod() {
        return this.keyGenMethod;
    }

    public void setRoutine(JDBCStoredRoutine routine) {
        this.routine = routine;
        return;
    }

    public JDBCStoredRoutine getRoutine() {
        return this.routine;
    }

    void setProperChildren() {
        // Build a list of children this table has proper parents in.
        final ListIterator li = childList.listIterator();
        JDBCChildTable child;
        while (li.hasNext()) {
            child = (JDBCChildTable)li.next();
            if (child.hasPrimaryParent(this)) {
                properChildren.put(child.getName(), child);
                properChildList.add(child);
            }
        }
    }

    /**
     * keepKeys is passed to each step. With false, sortKeys drops all foreign keys, so
     * setAbstractColumns then clears the foreign-key flag on every column instead of adding keys
     * as abstract columns.
     */
    void setProperties(final boolean keepKeys) {
        sortKeys(keepKeys);
        setProperChildren();
        setAbstractColumns(keepKeys);
        setContainer(keepKeys);
        super.sortColumns();
    }

    public boolean isView() {
        return false;
    }

    void sortKeys(final boolean keepKeys) {
        // Sort the primary key's columns.
        primaryKey.sortColumns();
        // Tell the exports that the relation is gone if not keeping them.
        if (!keepKeys) {
            // Make sure the exports go before the key lists are cleared
            // below.
            ListIterator litab = foreignKeyList.listIterator();
            while (litab.hasNext()) {
                JDBCForeignKey fkey = (JDBCForeignKey)litab.next();
                fkey.getPrimaryKey().dereference(fkey);
            }
            foreignKeys.clear();
            foreignKeyList.clear();
        } else {
            super.sortKeys();
        }
    }

    protected void setAbstractColumns(final boolean usedAll) {
        // Each foreign key is added to the abstract columns before the superclass builds the rest,
        // so the keys come first in abstractColumnList.
        if (usedAll) {
            final ListIterator li = foreignKeyList.listIterator();
            while (li.hasNext()) {
                final JDBCKey key = (JDBCKey)li.next();
                abstractColumnList.add(key);
                abstractColumns.put(key.getName(), key);
            }
        } else {
            final ListIterator li = columnList.listIterator();
            while (li.hasNext()) {
                JDBCColumn column = (JDBCColumn)li.next();
                column.setForeignKey(false);
            }
        }
        super.setAbstractColumns();
    }
}
