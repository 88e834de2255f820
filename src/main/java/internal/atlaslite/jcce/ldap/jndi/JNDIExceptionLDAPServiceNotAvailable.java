/*
 * JNDIException subtype with pass-through constructors plus a no-argument one that supplies a
 * fixed default message.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionLDAPServiceNotAvailable extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    /**
     * Carries no cause, so toString shows only the fixed message.
     */
    public JNDIExceptionLDAPServiceNotAvailable() {
        super("No LDAP connection available.");
    }

    public JNDIExceptionLDAPServiceNotAvailable(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionLDAPServiceNotAvailable(Exception e) {
        super(e);
    }

    public JNDIExceptionLDAPServiceNotAvailable(String string) {
        super(string);
    }
}
