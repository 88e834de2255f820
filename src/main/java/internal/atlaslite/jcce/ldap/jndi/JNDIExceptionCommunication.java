/*
 * JNDIException subtype with only pass-through constructors; it adds no state, and its value lies
 * in letting callers catch it by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionCommunication extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionCommunication(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionCommunication(Exception e) {
        super(e);
    }

    public JNDIExceptionCommunication(String string) {
        super(string);
    }
}
