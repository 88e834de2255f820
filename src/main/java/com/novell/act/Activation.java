package com.novell.act;

/**
 * <P>
 * Entry point of the activator library. The native JNI library is loaded when
 * this class is first used; loading fails if it cannot be located. A product
 * needs to call <b>initialize</b> before attempting calls to the
 * <b>createContext</B> method.
 * </P>
 * 
 */
public final class Activation {
    /** Internal variable to track usage of this class **/
    private static int initCount = 0;

    static {
        // A missing library is printed to stderr and rethrown, so the class fails to initialize
        // and every later use of it throws.
        try {
            System.loadLibrary("novlactj");
        } catch (UnsatisfiedLinkError e) {
            System.err.println(e);
            throw (e);
        }
    }

    /**
     * Initializes the ACT library for use. Call <b>cleanup</b> when done.
     * Only the first of nested calls initializes the native library.
     * 
     * @see #cleanup()
     * @throws ActErr
     */
    public static synchronized void initialize() throws ActErr {
        // Only the transition from 0 to 1 calls the native init; nested calls just count.
        if (++initCount == 1) {
            try {
                init(0);
            } catch (ActErr e) {
                System.err
                        .println("JNI library for NOVLact failed to initialize: "
                                + e.getMessage());
                // Undo the count on failure so the next initialize retries the native init and a
                // cleanup is not expected for this call.
                initCount--;
                throw (e);
            }
        }
    }

    /**
     * Creates a new context. The expected call sequence is:
     * <p> 1. <b>Activation.initialize()</b> 2. <b>Activation.createContext()</b>
     * 3. Other Activator methods. The final method call for a product should be
     * <p> <b>Activation.cleanup()</b>
     */
    public static ActContext createContext(String productURN, String createString, 
                                                   String certificateFileName, byte[] certificateFileData)
            throws ActErr {
        return new ActContext(nativeCreateContext(productURN, createString, certificateFileName, certificateFileData));
    }

    /**
     * Used to terminate the library use. If <b>Activation.initialize()</b> is
     * called by a product N times, <b>Activation.cleanup()</b> must be called N
     * times. That is, each call to <b>Activation.cleanup()</b> must have a
     * matching call to <b>Activation.initialize()</b>.
     * 
     * @see #initialize()
     */
    public static synchronized void cleanup() {
        // Native shutdown runs only when the last matching cleanup brings the count back to 0; an
        // extra call leaves it negative and throws.
        if (--initCount == 0) {
            shutdown();
        } else if (initCount < 0) {
            throw new RuntimeException(
                    "Activation.cleanup() called without matching initialize() call");
        }
    }

    /**
     * Native declarations. See the individual public methods for more detailed
     * descriptions.
     */
    private static native void init(int flags) throws ActErr;

    private static native long nativeCreateContext(String productURN, String createString,
                                                           String certificateFileName, byte[] certificateFileData)
            throws ActErr;

    private static native void shutdown();

}
