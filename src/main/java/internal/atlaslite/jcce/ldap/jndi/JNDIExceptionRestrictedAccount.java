/*
 * Adds nothing to JNDIException except its type; each constructor forwards the message, the cause,
 * or both, for handlers that catch this case alone.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionRestrictedAccount extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionRestrictedAccount(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionRestrictedAccount(Exception e) {
        super(e);
    }

    public JNDIExceptionRestrictedAccount(String string) {
        super(string);
    }
}
