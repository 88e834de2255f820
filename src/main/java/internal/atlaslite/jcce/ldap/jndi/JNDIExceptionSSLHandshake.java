/*
 * JNDIException subtype whose three constructors only forward the message and cause, so it can be
 * caught separately from the other JNDI exceptions.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionSSLHandshake extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionSSLHandshake(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionSSLHandshake(Exception e) {
        super(e);
    }

    public JNDIExceptionSSLHandshake(String string) {
        super(string);
    }
}
