/*
 * JNDIException subtype with only forwarding constructors and no state of its own, so its sole
 * role is to be caught by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionSocketTimeout extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionSocketTimeout(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionSocketTimeout(Exception e) {
        super(e);
    }

    public JNDIExceptionSocketTimeout(String string) {
        super(string);
    }
}
