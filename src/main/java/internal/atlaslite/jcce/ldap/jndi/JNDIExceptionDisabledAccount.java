/*
 * JNDIException subtype holding no extra state; each constructor forwards its message or cause
 * unchanged, letting handlers select it by type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionDisabledAccount extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionDisabledAccount(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionDisabledAccount(Exception e) {
        super(e);
    }

    public JNDIExceptionDisabledAccount(String string) {
        super(string);
    }
}
