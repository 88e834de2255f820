/*
 * Runs one rule test from the command line: it reads an XML file whose root is rule-test, builds a
 * static context from its attributes and configuration values, and creates a processor for the
 * first policy, attr-name-map, stylesheet or transform element found, in that order. Queries get
 * stub answers copied from the app-instance or nds-instance elements, and commands always get the
 * same status document. The nds element is copied into a new document and passed through
 * applyRules. Tracing goes to stderr at level 3, and the process-wide tracers are restored when
 * main ends.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.ThreadVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsCommandProcessor;
import com.novell.nds.dirxml.engine.XdsQueryProcessor;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.classloader.OurLoader;
import com.novell.nds.dirxml.engine.gcv.GCDefinitions;
import com.novell.nds.dirxml.engine.gcv.GCStringValue;
import com.novell.nds.dirxml.engine.rules.util.XDASEvent;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.util.URIResolver;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.extensions.ECMAScriptFunction;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class
Test implements RuleConstants
{

	public static void
	main(String[] args)
	{
		// usage calls System.exit, so main goes on only with exactly one argument.
		if (args.length != 1) {
			usage();
		}

		// Saved here and put back in the finally block, because the static tracer is shared by the
		// whole process.
		EngineTrace previousStaticTracer = EngineTrace.staticTracer;
		try {
			// Set up tracing
			EngineTrace tracer = new EngineTrace(1L, "Test");
			tracer.setDisableDSTrace(true);
			tracer.setDisableTimestamp(true);
			tracer.setTraceFile("stderr");
			tracer.setLevel(3);
			// The thread-local default tracer is also removed in the finally block.
			ThreadVars.put("default-tracer", tracer);
			// Actions that trace through the engine's static tracer (the REST clients) use it too.
			EngineTrace.staticTracer = tracer;
			Trace.registerImpl(Class.forName("com.novell.nds.dirxml.engine.TraceImpl"), 10d);

			// Read the rule test description document
			String file = args[0];
			InputStream stream = new FileInputStream(file);
			XmlDocument xmlDoc = new XmlDocument();
			xmlDoc.readDocument(stream, file);
			Document doc = xmlDoc.getDocumentNS();
			Element ruleTest = doc.getDocumentElement();
			if (!ruleTest.getNodeName().equals("rule-test")) {
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleTest), "rule-test");
			}

			// Read the test parameters
			boolean fromNDS = RuleUtil.getAttrBoolean(ruleTest, "from-nds", true);
			// NDS delimiters are fixed; app delimiters come from app-dn-format, which defaults to
			// "ldap".
			char[] ndsDelims = "00.\\+=*\'".toCharArray();
			String appFormat = RuleUtil.getAttrString(ruleTest, "app-dn-format", "ldap");
			char[] appDelims = DNConverterImpl.getDelims(appFormat, new boolean[1]);
			String driverGUID = RuleUtil.getAttrString(ruleTest, "driver-guid", "DUMMY");
			String driverDN = RuleUtil.getAttrString(ruleTest, "driver-dn", "\\TREE\\org\\driverset\\driver");
			// The leading DN fragment is later published as dirxml.auto.treename.
			String treeName = new XdsDN(driverDN, ndsDelims).getDNFragment(ndsDelims, 0, 1, false);

			// Create the variables map
			Map driverVariables = new TreeMap();

			// Construct the GCDefinitions object
			char[] srcDelims, destDelims;
			// Source and destination delimiters swap with the direction, as the instance elements
			// do below.
			if (fromNDS) {
				srcDelims = ndsDelims; destDelims = appDelims;
			}
			else {
				destDelims = ndsDelims; srcDelims = appDelims;
			}
			GCDefinitions gcvDefs;
			// Optional configuration-values are copied into their own document before parsing;
			// without them the definitions start empty.
			Element gcvElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "configuration-values");
			if (gcvElement != null) {
				Document gcvDoc = DocumentFactory.newDocument();
				XdsUtil.graftSubtree(gcvDoc, gcvElement);
				gcvDefs = GCDefinitions.construct(gcvDoc);
			}
			else {
				gcvDefs = new GCDefinitions();
			}
			// The three auto values are appended in both cases, after any definitions from the
			// file.
			GCStringValue gcValue;
			gcValue = new GCStringValue("dirxml.auto.treename");
			gcValue.setValue(treeName);
			gcvDefs.appendValue(gcValue);
			gcValue = new GCStringValue("dirxml.auto.driverdn");
			gcValue.setValue(driverDN);
			gcvDefs.appendValue(gcValue);
			gcValue = new GCStringValue("dirxml.auto.driverguid");
			gcValue.setValue(driverGUID);
			gcvDefs.appendValue(gcValue);

			// Construct the ClassLoader
			NDSURLConnection.enableURLHandlers();
			// The loader is refreshed and set as the thread context class loader before the static
			// context receives it.
			OurLoader.getLoader().refresh();
			OurLoader.getLoader().setAsCurrentThreadContextClassLoader();

			// Construct the static context
			RuleStaticContext staticContext = new RuleStaticContext(driverDN,
				srcDelims, destDelims, fromNDS, OurLoader.getLoader(), tracer,
				gcvDefs, null, driverVariables);

			// Persistent log events go to the LogProvider below, which writes them to the trace.
			staticContext.setAltPersistentLog(new LogProvider());

			// Set up ECMAScript evaluation scope
			Element[] scriptInstances = XdsUtil.getChildElementsByTagNameNS(ruleTest, null, "script");
			if (scriptInstances.length != 0) {
				// Script hrefs resolve against the URL of the current working directory.
				String base = XMLUtil.filenameToURL(".").toString();
				List scripts = new ArrayList(scriptInstances.length);
				for (int i = 0; i < scriptInstances.length; i++) {
					String href = RuleUtil.getAttrString(scriptInstances[i], "href", null);
					scripts.add(URIResolver.resolveURI(href, base));
				}
				// Any script element turns on this evaluation scope; when there are none, the
				// property is not set.
				staticContext.setXPathProperty(
					"com.novell.xsl.extensions.ECMAScriptFunction.scope",
					ECMAScriptFunction.evaluateCommandLineScripts(scripts, null));
			}

			// Construct the rule processor
			Element ruleElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "policy");
			if (ruleElement == null) {
				ruleElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "attr-name-map");
			}
			if (ruleElement == null) {
				ruleElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, Stylesheet.NAMESPACE.getString(), "stylesheet");
			}
			if (ruleElement == null) {
				ruleElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, Stylesheet.NAMESPACE.getString(), "transform");
			}
			if (ruleElement == null) {
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleTest), "policy");
			}
			String ruleElementName = ruleElement.getLocalName();
			RuleProcessor processor;
			// The processor type is chosen from the element's local name.
			if (ruleElementName.equals("policy")) {
				processor = new DirXMLScriptProcessor(ruleElement, staticContext);
			}
			else if (ruleElementName.equals("attr-name-map")) {
				processor = new SchemaMappingRuleProcessor(ruleElement, staticContext);
			}
			else if (ruleElementName.equals("stylesheet") || ruleElementName.equals("transform")) {
				processor = new XSLTRuleProcessor(ruleElement, staticContext);
			}
			else {
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleTest), "policy");
			}

			// Construct the dynamic context
			Element appInstance = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "app-instance");
			Element ndsInstance = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "nds-instance");
			Element srcInstance, destInstance;
			// The element for the source side depends on the direction; either may be absent, and
			// a query against it then returns an empty output element.
			if (fromNDS) {
				srcInstance = ndsInstance; destInstance = appInstance;
			}
			else {
				destInstance = ndsInstance; srcInstance = appInstance;
			}
			RuleDynamicContext dynamicContext = new RuleDynamicContext(
				new TestQueryProcessor("srcQueryProcessor", tracer, srcInstance),
				new TestQueryProcessor("destQueryProcessor", tracer, destInstance),
				new TestCommandProcessor("srcCommandProcessor", tracer),
				new TestCommandProcessor("destCommandProcessor", tracer),
				null);

			// Get the test document element
			Element xdsElement = XdsUtil.getFirstChildElementByTagNameNS(ruleTest, null, "nds");
			if (xdsElement == null) {
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleTest), "nds");
			}

			// Set up the input document
			Document xdsDoc = DocumentFactory.newDocument();
			XdsUtil.graftSubtree(xdsDoc, xdsElement);

			// Apply the rules
			new XmlDocument(processor.applyRules(xdsDoc, dynamicContext));
		}
		catch(Throwable jce) {
			jce.printStackTrace();
		}
		finally {
			ThreadVars.remove("default-tracer");
			EngineTrace.staticTracer = previousStaticTracer;
		}
	}

	/**
	 * Prints the expected arguments and exits with status 0.
	 */
	private static void
	usage()
	{
		System.err.println("Usage: java com.novell.nds.dirxml.engine.rules.Test test_file");
		System.err.println("    test_file     file containing the rule test case");
		System.exit(0);
	}

	private static class
	TestQueryProcessor implements XdsQueryProcessor {

		Element instance;

		/**
		 * label and tracer are accepted but not kept.
		 */
		TestQueryProcessor(String label, EngineTrace tracer, Element instance) {
			this.instance = instance;
		}

		/**
		 * Ignores the query and returns an output element holding copies of every child element of
		 * the instance, whatever is asked.
		 */
		public Document query(Document doc) {
			Element replyOutput = NdsDtd.createDoc("output");
			Document replyDoc = replyOutput.getOwnerDocument();
			if (instance != null) {
				Element[] elements = XdsUtil.getChildElements(instance);
				for (int i = 0; i < elements.length; i++) {
					XdsUtil.graftSubtree(replyOutput, elements[i]);
				}
			}
			return replyDoc;
		}
	}

	private static class
	TestCommandProcessor implements XdsCommandProcessor {

		/**
		 * Parameters are accepted to match the query stub but are not used.
		 */
		TestCommandProcessor(String label, EngineTrace tracer) {
		}

		/**
		 * Every command gets the same status document, and the command itself is never read.
		 */
		public Document execute(Document doc) {
			return NdsDtd.createStatusDocument(0, null, "");
		}
	}

	private static class
	LogProvider implements PersistentLogProvider {
		/**
		 * Traces each argument on its own indented line; the finally block pops the indent even if
		 * a trace call throws.
		 */
		public void logEvent(RuleStaticContext staticContext, RuleDynamicContext dynamicContext, int eventID,
			int level, String target, long targetType, String subTarget, String text1, String text2,String text3,
			long value1, long value3, long mimeType, String data)
		{
			staticContext.tracer.trace("Alternate Persistent Log Hook");
			staticContext.tracer.pushIndent(1);
			try {
				staticContext.tracer.trace("eventID = " + eventID);
				staticContext.tracer.trace("level = " + level);
				staticContext.tracer.trace("target = " + target);
				staticContext.tracer.trace("targetType = " + targetType);
				staticContext.tracer.trace("subTarget = " + subTarget);
				staticContext.tracer.trace("text1 = " + text1);
				staticContext.tracer.trace("text2 = " + text2);
				staticContext.tracer.trace("text3 = " + text3);
				staticContext.tracer.trace("value1 = " + value1);
				staticContext.tracer.trace("value3 = " + value3);
				staticContext.tracer.trace("mimeType = " + mimeType);
				staticContext.tracer.trace("data = " + data);
			}
			finally {
				staticContext.tracer.popIndent();
			}
		}

		/**
		 * Writes each text field of the XDAS event to the trace, as logEvent does.
		 */
		public void logXDASEvent(RuleStaticContext staticContext, RuleDynamicContext dynamicContext, XDASEvent event)
		{
			staticContext.tracer.trace("Alternate Persistent Log Hook");
			staticContext.tracer.pushIndent(1);
			try {
				// Only public String fields are traced; numeric and other fields are skipped.
				for (Field field : XDASEvent.class.getFields()) {
					if (field.getType() == String.class) {
						staticContext.tracer.trace(field.getName() + " = " + field.get(event));
					}
				}
			}
			catch (IllegalAccessException e) {
				staticContext.tracer.trace(e.toString());
			}
			finally {
				staticContext.tracer.popIndent();
			}
		}
	}
}
