// Stand-in for the workflow service's data item list bean (com.novell.soa.af.impl.soap.DataItemArray).
package com.novell.soa.af.impl.soap;

import java.io.Serializable;

public class DataItemArray implements Serializable {
    private DataItem[] _Dataitem;

    public DataItemArray() {
    }

    public DataItemArray(DataItem[] DataitemVal) {
        _Dataitem = DataitemVal;
    }

    public DataItem[] getDataitem() {
        return _Dataitem;
    }

    public void setDataitem(DataItem[] DataitemVal) {
        _Dataitem = DataitemVal;
    }
}
