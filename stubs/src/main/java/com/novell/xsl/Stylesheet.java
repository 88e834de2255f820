// Stand-in for the maker's XSLT library: a compiled XSLT 1.0 style sheet, on Xalan-J (interpretive), with Java and
// ECMAScript extension functions, xsl:message content handed over as nodes, and the XmlHook applied to every sheet.
package com.novell.xsl;

import com.novell.xml.parser.XMLParser;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.extensions.JavaCall;
import com.novell.xsl.extensions.JavaInstance;
import com.novell.xsl.process.ResultTreeFragment;
import com.novell.xsl.result.DOMResultHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.xalan.extensions.ExpressionContext;
import org.apache.xalan.extensions.ExtensionHandler;
import org.apache.xalan.extensions.ExtensionNamespaceSupport;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xalan.templates.ElemTemplate;
import org.apache.xalan.templates.ElemTemplateElement;
import org.apache.xalan.templates.StylesheetRoot;
import org.apache.xalan.trace.GenerateEvent;
import org.apache.xalan.trace.SelectionEvent;
import org.apache.xalan.trace.TraceListener;
import org.apache.xalan.trace.TracerEvent;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.functions.FuncExtFunction;
import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Stylesheet
{
	public static final NamespaceName NAMESPACE = new NamespaceName("http://www.w3.org/1999/XSL/Transform");

	/** The namespace of the function that the rewritten xsl:message elements call. */
	static final String MESSAGE_NS = "urn:x-stand-in:xsl-message";

	private final ClassLoader loader;
	private String baseURI;
	private ErrorHandler errorHandler;
	private MessageHandler messageHandler;
	private DOMResultHandler resultHandler;
	private XmlHook xmlHook;
	private final Map parameters = new LinkedHashMap();
	private Templates templates;
	private int messageCount = 0;

	public Stylesheet(ClassLoader loader)
	{
		this.loader = loader;
	}

	public void setBaseURI(String uri)
	{
		baseURI = uri;
	}

	public String getBaseURI()
	{
		return baseURI;
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		errorHandler = handler;
	}

	public ErrorHandler getErrorHandler()
	{
		return errorHandler;
	}

	public void setMessageHandler(MessageHandler handler)
	{
		messageHandler = handler;
	}

	public void setResultHandler(DOMResultHandler handler)
	{
		resultHandler = handler;
	}

	public void setXmlHook(XmlHook hook)
	{
		xmlHook = hook;
	}

	/** A compatibility switch of the original processor; kept, with no effect here. */
	public void setBrokenMode(boolean broken)
	{
	}

	/** A value for the top-level xsl:param of that name (a Java object stays one). */
	public void setParameter(String name, Object value)
	{
		parameters.put(name, value);
	}

	public void clearParameters()
	{
		parameters.clear();
	}

	/** Compiles the style-sheet document (the document given is not changed). */
	public void load(Document doc) throws XSLException
	{
		try
		{
			TransformerFactoryImpl factory = new TransformerFactoryImpl();
			factory.setErrorListener(errors);
			factory.setURIResolver(resolver);
			templates = factory.newTemplates(new DOMSource(prepare(doc), baseURI));
			Vector extensions = ((StylesheetRoot) templates).getExtensionNamespacesManager().getExtensions();
			for (int i = 0; i < extensions.size(); i++)
			{
				String ns = ((ExtensionNamespaceSupport) extensions.get(i)).getNamespace();
				if (ns.startsWith(JavaCall.JAVA_NS) || ns.equals(JavaCall.ECMASCRIPT_NS) || ns.equals(MESSAGE_NS))
					extensions.set(i, new ExtensionNamespaceSupport(ns, Handler.class.getName(), new Object[] { ns, this }));
			}
		}
		catch (TransformerException e)
		{
			throw toXSLException(e);
		}
		catch (XSLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new XSLException(String.valueOf(e));
		}
	}

	/** Transforms the source node into the result handler's node (the second argument is not used). */
	public void process(Node source, Object unused) throws XSLException
	{
		if (templates == null)
			throw new XSLException("no style sheet loaded");
		try
		{
			Transformer t = templates.newTransformer();
			t.setErrorListener(errors);
			t.setURIResolver(resolver);
			for (Iterator it = parameters.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				Object v = parameterValue(e.getValue());
				if (v != null)
					t.setParameter((String) e.getKey(), v);
			}
			if (Trace.getTraceLevel() > 0 && t instanceof TransformerImpl)
				((TransformerImpl) t).getTraceManager().addTraceListener(new Tracer());
			DOMResult result = resultHandler != null ? resultHandler.getResult()
				: new DOMResult(new com.novell.xml.dom.DocumentImpl());
			t.transform(new DOMSource(source, baseURI), result);
		}
		catch (TransformerException e)
		{
			throw toXSLException(e);
		}
		catch (java.util.TooManyListenersException e)
		{
			throw new XSLException(e.toString());
		}
	}

	private static Object parameterValue(Object v)
	{
		if (v instanceof JavaInstance)
			return ((JavaInstance) v).getObject();
		if (v instanceof NodeSet)
			return ((NodeSet) v).getNodeList();
		if (v instanceof ResultTreeFragment)
			return ((ResultTreeFragment) v).getRoot();
		if (v instanceof NumberValue)
			return Double.valueOf(((NumberValue) v).getValue());
		if (v instanceof ExpressionValue)
			return v.toString();
		return v;
	}

	private static XSLException toXSLException(TransformerException e)
	{
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof XSLException)
				return (XSLException) t;
		return new XSLException(e.getMessageAndLocation());
	}

	// The hook's version of a copy of the document, with its xsl:message elements rewritten.
	private Document prepare(Document doc) throws Exception
	{
		Document d = (Document) doc.cloneNode(true);
		if (doc.getDocumentURI() != null)
			d.setDocumentURI(doc.getDocumentURI());
		if (xmlHook != null)
		{
			Document hooked = xmlHook.processDocument(d);
			if (hooked != null)
				d = hooked;
		}
		NodeList messages = d.getElementsByTagNameNS(NAMESPACE.getString(), "message");
		for (int i = messages.getLength() - 1; i >= 0; i--)
			rewriteMessage((Element) messages.item(i));
		return d;
	}

	// <xsl:message terminate="t">content</xsl:message> becomes
	// <xsl:if test="true()"><xsl:variable name="v">content</xsl:variable>
	//   <xsl:if test="m:message($v, 't')" xmlns:m="MESSAGE_NS"/></xsl:if>
	private synchronized void rewriteMessage(Element message)
	{
		Document d = message.getOwnerDocument();
		String xsl = NAMESPACE.getString();
		String p = message.getPrefix() == null ? "" : message.getPrefix() + ":";
		String var = "nxsl-message-" + (++messageCount);
		Element wrapper = d.createElementNS(xsl, p + "if");
		wrapper.setAttributeNS(null, "test", "true()");
		Element variable = d.createElementNS(xsl, p + "variable");
		variable.setAttributeNS(null, "name", var);
		while (message.getFirstChild() != null)
			variable.appendChild(message.getFirstChild());
		Element call = d.createElementNS(xsl, p + "if");
		call.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:nxslmsg", MESSAGE_NS);
		String terminate = "yes".equals(message.getAttributeNS(null, "terminate")) ? "yes" : "no";
		call.setAttributeNS(null, "test", "nxslmsg:message($" + var + ", '" + terminate + "')");
		wrapper.appendChild(variable);
		wrapper.appendChild(call);
		message.getParentNode().replaceChild(wrapper, message);
	}

	// Errors and warnings of Xalan go to the ErrorHandler; an XSLException it throws stops the run.
	private final ErrorListener errors = new ErrorListener()
	{
		public void warning(TransformerException e)
		{
			if (errorHandler != null)
				errorHandler.warning(e.getMessageAndLocation());
		}

		public void error(TransformerException e) throws TransformerException
		{
			if (errorHandler == null)
				throw e;
			Terminate terminate = null;
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof Terminate)
					terminate = (Terminate) t;
			if (terminate == null || !terminate.reported)
			{
				try
				{
					errorHandler.error(e.getMessageAndLocation());
				}
				catch (XSLException x)
				{
					throw new TransformerException(x);
				}
			}
			if (terminate != null)
			{
				terminate.reported = true;
				throw e;
			}
		}

		public void fatalError(TransformerException e) throws TransformerException
		{
			error(e);
			throw e;
		}
	};

	// Included, imported and document() documents: parsed, passed through the XmlHook, messages rewritten.
	private final URIResolver resolver = new URIResolver()
	{
		public Source resolve(String href, String base) throws TransformerException
		{
			String uri = com.novell.util.URIResolver.resolveURI(href, base != null ? base : baseURI);
			XMLParser parser = new XMLParser();
			Document doc = parser.parse(uri);
			if (doc == null)
				throw new TransformerException("cannot read " + uri + ": " + parser.getErrorMsgString());
			try
			{
				doc.setDocumentURI(uri);
				return new DOMSource(prepare(doc), uri);
			}
			catch (Exception e)
			{
				throw new TransformerException(e);
			}
		}
	};

	/** Thrown by xsl:message terminate="yes"; always stops the transformation. */
	static class Terminate extends TransformerException
	{
		boolean reported;

		Terminate(String message)
		{
			super(message);
		}
	}

	/** Template activity to the debug Trace writer: templates at level 1, every instruction above. */
	private static class Tracer implements TraceListener
	{
		public void trace(TracerEvent ev)
		{
			ElemTemplateElement e = ev.m_styleNode;
			if (e instanceof ElemTemplate)
			{
				ElemTemplate t = (ElemTemplate) e;
				Trace.println("template " + (t.getMatch() != null ? "match=\"" + t.getMatch().getPatternString() + "\""
					: "name=\"" + t.getName() + "\"") + " line " + t.getLineNumber() + " on " + TracerEvent.printNode(ev.m_sourceNode));
			}
			else if (Trace.getTraceLevel() > 1)
				Trace.println("  " + e.getNodeName() + " line " + e.getLineNumber());
		}

		public void selected(SelectionEvent ev)
		{
		}

		public void generated(GenerateEvent ev)
		{
		}
	}

	/** Xalan's extension handler for the Java, ECMAScript and message namespaces of a loaded sheet. */
	public static class Handler extends ExtensionHandler
	{
		private final Stylesheet sheet;

		public Handler(String ns, Stylesheet sheet)
		{
			super(ns, "java");
			this.sheet = sheet;
		}

		public boolean isFunctionAvailable(String name)
		{
			return m_namespaceUri.equals(MESSAGE_NS)
				|| JavaCall.isAvailable(m_namespaceUri, name, sheet.loader, null);
		}

		public boolean isElementAvailable(String name)
		{
			return false;
		}

		public Object callFunction(String name, Vector args, Object methodKey, ExpressionContext ec)
			throws TransformerException
		{
			if (m_namespaceUri.equals(MESSAGE_NS))
			{
				ExpressionValue content = JavaCall.toValue((XObject) args.get(0));
				if (sheet.messageHandler != null)
					sheet.messageHandler.message(content instanceof ResultTreeFragment
						? ((ResultTreeFragment) content).getRoot() : content.getNodeSetValue().first());
				if ("yes".equals(((XObject) args.get(1)).str()))
					throw new Terminate("xsl:message terminated the transformation: " + content);
				return XBoolean.S_FALSE;
			}
			return JavaCall.call(m_namespaceUri, name, args, sheet.loader, null,
				ec.getXPathContext());
		}

		public Object callFunction(FuncExtFunction f, Vector args, ExpressionContext ec) throws TransformerException
		{
			return callFunction(f.getFunctionName(), args, null, ec);
		}

		public void processElement(String name, ElemTemplateElement element, TransformerImpl transformer,
			org.apache.xalan.templates.Stylesheet tree, Object methodKey) throws TransformerException
		{
			throw new TransformerException("extension element " + name + " is not supported");
		}
	}
}
