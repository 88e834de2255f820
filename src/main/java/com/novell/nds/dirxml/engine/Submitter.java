/*
 * Command-line tool that signs in to a directory server, sends it one XDS document and prints the
 * reply. It takes host, port, username and password from the arguments, plus an input file that
 * replaces stdin. It connects and authenticates a JCContext, sets the base DN from the tree part
 * of the username and refreshes SchemaCache. It then parses the input, passes it to
 * XmlInputProcessor and prints the indented result to stdout. Any failure prints a stack trace,
 * and JClient is cleaned up only if it was initialized.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;

import java.io.FileInputStream;
import java.io.InputStream;

import novell.jclient.JCContext;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JClient;

import org.w3c.dom.Document;

public class Submitter
{
    public static void main(String[] args)
    {
        InputStream inputStream = System.in;
        boolean jclientInitialized = false;
        
        // usage() ends the process, so the args indexing below never runs with too few or too many
        // arguments.
        if ( args.length < 4 || args.length > 5)
        {
            usage();
        }
        
        try
        {
            String host = args[0];
            String port = args[1];
            String username = args[2];
            String password = args[3];
            
            if (args.length == 5)
            {
                // The optional fifth argument replaces stdin as the source of the input document.
                inputStream = new FileInputStream(args[4]);
            }
            
            // initialize jclient
            JClient.initialize();
            // Set only after initialize() returns, so the finally block never calls cleanup() for
            // a JClient that failed to start.
            jclientInitialized = true;

            //allocate context owned by this thread
            JCContext baseContext = new JCContext(0, null,
                                                  "00.\\+=*'");

            // connect, and set fields for bind
            baseContext.connect(
                0, new JCNetworkAddress(9,
                                        host, Long.parseLong(port))
            );
            baseContext.resolve(2, username);
            baseContext.login(password);

            // bind the connection
            baseContext.authenticate();

            // set the default base object
            int sep = username.indexOf('\\', 1);
            String baseDN = username.substring(0, sep);
            baseContext.resolve(1, "\\");
            baseContext.setBaseDN(baseDN, "00.\\+=*'");

            // populate the schema cache
            SchemaCache.refresh(baseContext);
            // read input document             
            XmlDocument xmlInputDocument = new XmlDocument();
            xmlInputDocument.readDocument(inputStream);
            Document inputDocument = xmlInputDocument.getDocumentNS();
            
            // A null DOM means the parse failed, so the parser message is printed instead. The
            // finally block still runs on this return.
            if (inputDocument == null)
            {
                System.err.println(xmlInputDocument.getParserErrorMsgString());
                return;
            }
            
            XmlInputProcessor inputProcessor = 
                new XmlInputProcessor(baseContext, null,
                                      new EngineTrace(0));
            // The processor works with the authenticated context set up above and a trace at level
            // 0.
            Document outputDocument = 
                inputProcessor.process(xmlInputDocument.getDocumentNS());
            
            XmlDocument xmlOutputDocument = new XmlDocument(outputDocument);
            xmlOutputDocument.setIndent(true);
            System.out.print(xmlOutputDocument.getDocumentString());
        }
        catch (Throwable jce)
        {
            // Bad input, such as a non-numeric port that makes Long.parseLong throw, ends up here.
            // It is printed but not rethrown.
            jce.printStackTrace();
        }
        finally
        {
            if (jclientInitialized)
            {
                JClient.cleanup();
            }
        }
        
        return;
    }

    /**
     * Prints the argument help, then exits with status 0.
     */
    private static void usage()
    {
        System.err.println(
        "Usage: java com.novell.nds.dirxml.engine.Submitter host port username password [input_file]"
        );

        System.err.println("    host                   TCP/IP hostname or address");
        System.err.println("    port               TCP/IP port");
        System.err.println("    username               complete NDS username in SLASH format, ie. "
            + "\\treename\\container\\user");
        System.err.println("    password               the password for the user");
        System.err.println("    input_file             name of the file containing the input XDS"
            + " (default=stdin)");
        System.exit(0);
    }
}
