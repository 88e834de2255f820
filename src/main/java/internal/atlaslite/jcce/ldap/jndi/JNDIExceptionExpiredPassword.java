/*
 * Pass-through subtype of JNDIException with no fields of its own; its constructors forward the
 * message and cause, and callers catch it by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionExpiredPassword extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionExpiredPassword(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionExpiredPassword(Exception e) {
        super(e);
    }

    public JNDIExceptionExpiredPassword(String string) {
        super(string);
    }
}
