/*
 * Subtype of JNDIException with pass-through constructors only; it holds no state of its own and
 * is told apart from its siblings by its type.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionNameNotFound extends JNDIException {

    public static final long serialVersionUID = 11122008001L;

    public JNDIExceptionNameNotFound(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionNameNotFound(Exception e) {
        super(e);
    }

    public JNDIExceptionNameNotFound(String string) {
        super(string);
    }
}
