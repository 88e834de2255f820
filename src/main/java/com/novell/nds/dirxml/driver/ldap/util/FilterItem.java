/*
 * Copies a DriverFilter's allowed class and attribute names into serializable public fields; a
 * null class leaves an empty name, a null attribute vector an empty array.
 */
package com.novell.nds.dirxml.driver.ldap.util;

import com.novell.nds.dirxml.driver.util.DriverFilter;

import java.io.Serializable;
import java.util.Vector;

public class FilterItem implements Serializable
{
    public String className = "";
    public String attrList[] = {};

    public FilterItem(DriverFilter dfItem)
    {
        if (dfItem.getAllowClass() != null)
        {
            this.className = dfItem.getAllowClass();
        }

        Vector filterAttrs = dfItem.getAllowAttributes();
        if (filterAttrs != null)
        {
            this.attrList = new String[filterAttrs.size()];
            for (int attrItem = 0; attrItem < filterAttrs.size(); attrItem++)
            {
                // Each element is cast to String, so a non-String entry throws ClassCastException.
                this.attrList[attrItem] = (String) filterAttrs.get(attrItem);
            }
        }
    }
}
