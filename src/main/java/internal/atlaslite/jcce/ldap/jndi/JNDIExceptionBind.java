/*
 * Subtype of JNDIException whose constructors only pass the message and cause through, so callers
 * can catch this case by its type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionBind extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionBind(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionBind(Exception e) {
        super(e);
    }

    public JNDIExceptionBind(String string) {
        super(string);
    }
}
