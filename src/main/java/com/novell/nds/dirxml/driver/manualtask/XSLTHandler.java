/*
 * Collects errors and warnings reported during an XSLT run and routes xsl:message output. error()
 * counts the error and then throws, which stops the transform, while warning() counts the warning
 * and stores a formatted message for getWarnings(). message() formats the node and sends it to the
 * Trace if one was given, otherwise to standard output. resetCounts() clears both counts and the
 * stored warnings between runs.
 */
package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.xml.dom.DOMUtil;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.MessageHandler;
import com.novell.xsl.XSLException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import org.w3c.dom.Node;

public class XSLTHandler implements ErrorHandler, MessageHandler {
   private int errorCount;
   private int warningCount;
   private Vector warnings;
   private Trace tracer;

   public XSLTHandler(Trace tracer) {
      errorCount = 0;
      warningCount = 0;
      warnings = new Vector();
      this.tracer = null;
      this.tracer = tracer;
   }

   public XSLTHandler() {
      errorCount = 0;
      warningCount = 0;
      warnings = new Vector();
      tracer = null;
   }

   public int getErrorCount() {
      return errorCount;
   }

   public int getWarningCount() {
      return warningCount;
   }

   public void resetCounts() {
      errorCount = 0;
      warningCount = 0;
      warnings.removeAllElements();
   }

   public void error(String message)
      throws XSLException
   {
      // The count rises before the throw, so getErrorCount() still reflects the error after the
      // exception ends the run.
      errorCount++;
      String msg = XSLException.constructMessage("e1", new String[] {
               message
            });
      throw new XSLException(msg);
   }

   public void warning(String message) {
      warningCount++;
      String msg = XSLException.constructMessage("e2", new String[] {
               message
            });
      warnings.addElement(msg);
   }

   /**
    * Returns null rather than an empty array when there are no warnings; the count and the vector
    * grow together, so the copy matches the stored messages.
    */
   public String[] getWarnings() {
      if (warningCount > 0) {
         String list[] = new String[warningCount];
         for (int i = 0; i < warningCount; i++)
            list[i] = (String)warnings.elementAt(i);
         return list;
      } else
         return null;
   }

   public void message(Node n) {
      try {
         StringWriter sw = new StringWriter();
         sw.write("xsl:message: ");
         int type = n.getNodeType();
         // Node types 9 and 11 are the DOM document and document fragment; any other node is
         // printed whole on a new line.
         if (type != 9 && type != 11) {
            sw.write("\n");
            DOMUtil.printFragment(sw, n);
         } else {
            Node child = n.getFirstChild();
            // A document or fragment holding exactly one text node (type 3) is shown inline after
            // " -> "; anything else is printed as a fragment.
            if (child != null && child.getNextSibling() == null && child.getNodeType() == 3) {
               sw.write(" -> ");
               sw.write(child.getNodeValue());
            } else {
               sw.write("\n");
               DOMUtil.printFragment(sw, n);
            }
         }
         // An IOException from printing is caught and dropped, so an xsl:message never raises an
         // error from this handler.
         if (tracer != null)
            tracer.trace(sw.toString());
         else
            System.out.println(sw.toString());
      }
      catch (IOException ioexception) {
      }
   }
}
