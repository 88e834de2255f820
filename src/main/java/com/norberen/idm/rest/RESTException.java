/*
 * Checked exception carrying a message plus a status type, a thrower label and an integer
 * category, each exposed by a getter. Any field a constructor is not given takes a default.
 */
package com.norberen.idm.rest;

public class RESTException extends Exception {
    public static final long serialVersionUID = 1L;
    private String m_statusType;
    private String m_thrownBy;
    private int m_category;


    /**
     * Type defaults to "E", thrower to an empty string, category to 1.
     */
    public RESTException(String s) {
        super(s);
        m_statusType = "E";
        m_thrownBy = "";
        m_category = 1;
    }

    public RESTException(String s, String type) {
        super(s);
        m_statusType = type;
        m_thrownBy = "";
        m_category = 1;
    }

    /**
     * The only constructor that sets the category; the others fix it at 1.
     */
    public RESTException(String s, String type, String thrownBy, int category) {
        super(s);
        m_statusType = type;
        m_thrownBy = thrownBy;
        m_category  = category;
    }

    public RESTException(String s, String type, String thrownBy) {
        super(s);
        m_statusType = type;
        m_thrownBy = thrownBy;
        m_category = 1;
    }

    public String getErrorType() {
        return m_statusType;
    }
    public String getThrownBy() {
        return m_thrownBy;
    }

    public int getCategory()
    {
        return m_category;
    }

}
