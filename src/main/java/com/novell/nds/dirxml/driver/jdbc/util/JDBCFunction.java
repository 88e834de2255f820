/*
 * Turns a copied stored routine into a JDBC function-call escape whose first placeholder receives
 * the return value, e.g. two parameters give "{? = CALL name(?,?)}" and zero give "{? = CALL
 * name()}".
 */
package com.novell.nds.dirxml.driver.jdbc.util;

public class JDBCFunction extends JDBCStoredRoutine {
    private static final String PREFIX = "{? = CALL ";
    private static final String POSTFIX = ")}";

    public JDBCFunction(JDBCStoredRoutine r) {
        super(r);
        buildSignature();
    }

    protected void buildSignature() {
        StringBuffer buf = new StringBuffer(20);

        buf.append(PREFIX);
        buf.append(name + "(");

        for (int I = 1; I <= noOfParams; I++) {
            if (I == 1) {
                buf.append("?");
            } else {
                buf.append(",?");
            }
        }
        buf.append(POSTFIX);

        signature = buf.toString();
    }
}
