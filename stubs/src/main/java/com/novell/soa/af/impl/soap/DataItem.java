// Stand-in for the workflow service's named data item bean (com.novell.soa.af.impl.soap.DataItem).
package com.novell.soa.af.impl.soap;

import java.io.Serializable;

public class DataItem implements Serializable {
    private String _Name;
    private StringArray _Value;

    public DataItem() {
    }

    public DataItem(String NameVal, StringArray ValueVal) {
        _Name = NameVal;
        _Value = ValueVal;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String NameVal) {
        _Name = NameVal;
    }

    public StringArray getValue() {
        return _Value;
    }

    public void setValue(StringArray ValueVal) {
        _Value = ValueVal;
    }
}
