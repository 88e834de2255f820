package com.novell.nds.dirxml.remote.driver;

import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.remote.Connection;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This is the Publisher side subscriber shim. It receives calls
 * from the Engine and transmits the appropriate data back to the loader.
 * Query documents returned by the loader are passed to the Engine's query
 * processor and the results sent back to the loader, until a non-query
 * document is returned.
 */
final class SubscriptionShimImpl extends CommonImpl
                         implements SubscriptionShim {
  private Trace tracer = new Trace("Remote Interface Subscriber");

  private Connection connection;
  private static final int TRACE_CONNECTION = 4;
  private DriverShimImpl driver;
  private PublicationShimImpl publisher;

  /**
   * Initialize the object.
   *
   * @param driver the owning driver shim
   * @param connection the connection that will be used to talk to the other side
   */
  SubscriptionShimImpl(DriverShimImpl driver, Connection connection)
                                                         throws Exception {
    this.driver = driver;
    this.connection = connection;
  }


  /**
   * Called by Engine to initialize the Subscriber shim.
   *
   * @param initParameters the document associated with the init
   *
   */
  public XmlDocument init(XmlDocument initParameters) {
    try {
      //  Hand the init document to the connection.

      connection.setSubscriberInitDocument(initParameters.getDocumentNS());
      initReturnDocument();

      return defaultReturnDocument();
    }
    catch (final Exception e) {
      return returnError(e, SL_FATAL);
    }
    finally {
      releaseReturnDocument();
    }
  }

  /**
   * Called by Engine to execute a subscriber command.
   *
   * @param sendXml the command to send remotely to the loader.
   * @param query the query processor that links back to the engine.
   *
   */
  public XmlDocument execute(XmlDocument sendXml, XmlQueryProcessor query) {

    try {
      //  Set up for a query loop, if need be.

      Document sendDOM = sendXml.getDocumentNS();
      Document receiveDOM;

      if (connection.isClosed()) {
        publisher.tryConnection();

        Thread.sleep(1000); // See if anythings happening.

        if (connection.isClosed()) {
          // This uses the same "no connection" handling as the subscription service: one reconnect
          // attempt, a one-second wait, then an error document.
          return returnErrors("No connection to remote loader", SL_RETRY, sendDOM);
        }
      }

      // Each reply that is a query goes to the Engine's query processor, and the answer is sent
      // back to the loader. The loop ends only when a reply is not a query, so a loader that keeps
      // querying keeps this call here.
      for(;;) {
        connection.send(Connection.CONNECTION_SUBSCRIBER_EXECUTE, sendDOM);

        receiveDOM = connection.receive(Connection.CONNECTION_SUBSCRIBER_CHANNEL);

        if (!checkForQuery(receiveDOM)) {
          break;
        }

        XmlDocument qResult = query.query(new XmlDocument(receiveDOM));

        sendDOM = qResult.getDocumentNS();
        // The loop exits only through the break just after receive, so the document returned below
        // is always the last reply and never this null.
        receiveDOM = null; // GC it quickly.
      }
      return new XmlDocument(receiveDOM);
    }
    catch (final IOException e) {
      return returnError(e, SL_RETRY);
    }
    catch (final Throwable e) {
      return returnError(e, SL_ERROR);
    }
    finally {
      releaseReturnDocument();
    }
  }

  /**
   * Returns true only when the first top-level, namespace-less "nds" element has a namespace-less
   * "input" child element. For example, <nds><input/></nds> gives true, while <nds><output/></nds>
   * and <x:nds><input/></x:nds> give false.
   */
  boolean checkForQuery(Document doc) {
    for (Node node = doc.getFirstChild();
        node != null;
        node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE
          && node.getNamespaceURI() == null
          && node.getLocalName().equals("nds")) {
        for (node = node.getFirstChild();
            node != null;
            node = node.getNextSibling()) {
          if (node.getNodeType() == Node.ELEMENT_NODE
              && node.getNamespaceURI() == null
              && node.getLocalName().equals("input")) {
            return true;
          }
        }
        // Only the first top-level "nds" element is examined. Any later ones are ignored.
        break;
      }
    }
    return false;
  }

  void setPublisher(PublicationShimImpl publisher) {
    this.publisher = publisher;
  }
}
