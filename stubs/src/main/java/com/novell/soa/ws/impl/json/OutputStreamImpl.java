// Stand-in for the SOAP runtime's JSON output stream (com.novell.soa.ws.impl.json.OutputStreamImpl):
// only its growable byte buffer is used by the program.
package com.novell.soa.ws.impl.json;

public class OutputStreamImpl {
    public static class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
        public ByteArrayOutputStream(int size) {
            super(size);
        }
    }
}
