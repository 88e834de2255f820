/*
 * JNDIException subtype carrying no extra data; its three constructors pass the message and cause
 * up, letting handlers pick this case out by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionIntruderDetection extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionIntruderDetection(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionIntruderDetection(Exception e) {
        super(e);
    }

    public JNDIExceptionIntruderDetection(String string) {
        super(string);
    }
}
