// Stand-in for the workflow service's string list bean (com.novell.soa.af.impl.soap.StringArray).
package com.novell.soa.af.impl.soap;

import java.io.Serializable;

public class StringArray implements Serializable {
    private String[] _String;

    public StringArray() {
    }

    public StringArray(String[] StringVal) {
        _String = StringVal;
    }

    public String[] getString() {
        return _String;
    }

    public void setString(String[] StringVal) {
        _String = StringVal;
    }
}
