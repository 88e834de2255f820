/*
 * Adds no behaviour to JNDIException: its three constructors forward the message, the cause, or
 * both, so it can be caught separately by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionConnectionTimeout extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionConnectionTimeout(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionConnectionTimeout(Exception e) {
        super(e);
    }

    public JNDIExceptionConnectionTimeout(String string) {
        super(string);
    }
}
