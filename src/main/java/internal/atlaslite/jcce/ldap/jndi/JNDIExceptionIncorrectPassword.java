/*
 * Forwards its message and cause to JNDIException and adds nothing else, so it exists only to be
 * recognised and caught by its type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionIncorrectPassword extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionIncorrectPassword(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionIncorrectPassword(Exception e) {
        super(e);
    }

    public JNDIExceptionIncorrectPassword(String string) {
        super(string);
    }
}
