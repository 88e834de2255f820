/*
 * JNDIException subtype with pass-through constructors; unlike most of its siblings, its
 * single-argument cause constructor accepts any Throwable.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionDuplicateName extends JNDIException {

    private static final long serialVersionUID = 935017621176156023L;

    public JNDIExceptionDuplicateName(String string) {
        super(string);
    }

    public JNDIExceptionDuplicateName(Throwable e) {
        super(e);
    }

    public JNDIExceptionDuplicateName(Throwable cause, String string) {
        super(cause, string);
    }
}
