/*
 * Pass-through subtype of JNDIException: it has no fields or logic, and its constructors forward
 * the message and cause for catching by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionSecretStoreLocked extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionSecretStoreLocked(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionSecretStoreLocked(Exception e) {
        super(e);
    }

    public JNDIExceptionSecretStoreLocked(String string) {
        super(string);
    }
}
