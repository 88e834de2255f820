/*
 * Turns an XML landscape description into a set of framed HTML pages. The parser calls
 * startElement and endElement for each element, and these dispatch by element name to process
 * methods that copy the element's attributes into shared Hashtables and write HTML as elements
 * open and close. A base element opens the navigation, overview, index and brand pages and closes
 * them at its end. Each area opens its own page and adds a link to the navigation page, and blocks
 * become tables whose cells are servers, maxCol to a row. All state lives in fields, so element
 * order matters: type and tapp must close before the servers that use them, and areas must sit
 * inside base so the navigation writer is open.
 */
import jargs.gnu.CmdLineParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import qdxml.DocHandler;
import qdxml.QDParser;

public class Reporter implements DocHandler {

	// define global variables
    // Reporter variables
	Hashtable customer = new Hashtable();
	/**
	 * area, block and server hold the attributes of the element now open. processArea and
	 * processBlock clear theirs on both start and end, but processServer clears only on start, so
	 * server keeps its values until the next server opens.
	 */
	Hashtable area     = new Hashtable();
	Hashtable block    = new Hashtable();
	Hashtable server   = new Hashtable();
	/**
	 * Scratch table for one app's attributes: processApp fills it and stores a clone, and
	 * showTypeContent reuses it for each tapp entry.
	 */
	Hashtable app      = new Hashtable();
	Hashtable files      = new Hashtable();
	
	/**
	 * Scratch table for one tapp's attributes, copied into type when the tapp closes.
	 */
	Hashtable tapp     = new Hashtable();
	
	/**
	 * Maps keys made of a type name, "#" and a number to the stored tapp tables. It is built from
	 * tapp while tapp is still empty, because fields initialise in textual order, so it starts
	 * empty.
	 */
	Hashtable type     = new Hashtable(tapp);
	
	/**
	 * sapp collects the current server's own app tables and sappt the entries drawn from its type,
	 * both keyed by their insertion count as a string.
	 */
	Hashtable sapp     = new Hashtable(app);
	Hashtable sappt    = new Hashtable(app);
	
	/**
	 * Attributes of a server's line elements, keyed by attribute name plus lineCount so that
	 * repeated names do not collide.
	 */
	Hashtable line     = new Hashtable();
	
	/**
	 * Name of the type most recently opened; processTApp files each tapp under it.
	 */
	String    thisType = "";

	/**
	 * curCol is the 1-based column in the open table row, and the value maxCol + 1 means the row
	 * is full. The base element's maxcol and colwidth attributes override maxCol and colWidth.
	 */
	int curCol   = 1;
	int maxCol   = 5;
	int colWidth = 120;

	/**
	 * sappCount and sapptCount restart at each server's start, and lineCount restarts at each
	 * server's end; typeCount counts type attributes seen.
	 */
	int typeCount   = 0;
	int tappCount   = 0;
	int lineCount   = 0;
	int sappCount   = 0;
	int sapptCount  = 0;
	
	boolean header       = false;

	/**
	 * Each flag is set once its page has been opened and its head written. A second base element
	 * therefore does not reopen that page, and base's end only closes pages that were opened.
	 */
	boolean headerNav    = false;
	boolean headerOvv    = false;
	boolean headerInx    = false;
	boolean headerBra    = false;
	
	// output file names
	String out      = "";
	/**
	 * These are relative names, so the pages land in the working directory. writeHTMLText picks a
	 * writer by matching against these names and against out, the current area's page.
	 */
	String ovv      = "nnls_overview.html";
	String nav      = "nnls_nav.html";
	String inx      = "index.html";
	String bra      = "nnls_brand.html";

	
	/**
	 * Each writer is opened by the start of base or area and closed by the matching end.
	 */
	FileWriter  outWriter;
	FileWriter  navWriter;
	FileWriter  ovvWriter;
	FileWriter  inxWriter;
	FileWriter  braWriter   = null;
	
	/**
	 * Prefix for every resource path: either empty, or the -b directory plus "/" as set by
	 * reportOnFile.
	 */
	static String commonbase = "";
	
	// switch for page transition effects
	static boolean cSValue2 = false;
	
	// define object
	static Reporter reporter = new Reporter();

	/**
	 * Maps an element name, case-sensitively, to the case number used by startElement. Any other
	 * name gives -1, which matches no case, so unknown elements are ignored.
	 */
	private int getElementNumber(String s) {
		if (s.compareTo("base")==0) {
			return 0;
		} else 	if (s.compareTo("area")==0) {
			return 1;
		} else if (s.compareTo("block")==0) {
			return 2;
		} else if (s.compareTo("server")==0) {
			return 3;
		} else if (s.compareTo("app")==0) {
			return 4;
		} else if (s.compareTo("type")==0) {
			return 5;
		} else if (s.compareTo("tapp")==0) {
			return 6;
		} else if (s.compareTo("line")==0) {
			return 7;
		} else { 
			return -1;
		}
	}
	
	/**
	 * Writes to every writer whose file name equals target, so writing only works once the
	 * matching writer has been opened. No line separator is added, so each page comes out as one
	 * long line. A write error stops the run with an unchecked exception.
	 */
	private void writeHTMLText(String target, String text) {
		try {
			// Each name is tested separately, so if an area page name equals a fixed name the text
			// goes to both writers. For example, an area named "index" gives out "index.html",
			// which is also inx.
			if (target.compareTo(nav) == 0) {
				navWriter.write(text);
			}
			
			if (target.compareTo(ovv) == 0) {
				ovvWriter.write(text);
			}
			
			if (target.compareTo(out) == 0) {
				outWriter.write(text);
			}
			
			if (target.compareTo(inx) == 0) {
				inxWriter.write(text);
			}

			if (target.compareTo(bra) == 0) {
				braWriter.write(text);
			}
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Element end: the empty table and the false flag reach the three-argument form, which acts
	 * only on start, so a type's end writes nothing.
	 */
	private void processType(boolean bstart) {
		Hashtable h = new Hashtable();
		processType(false, h.keys(),h);
	}

	/**
	 * Records the type's attribute value as thisType for the tapp elements that follow. Each
	 * attribute overwrites it, so with several attributes the one enumerated last is kept;
	 * typeCount grows by one per attribute.
	 */
	private void processType(boolean bstart, Enumeration keys, Hashtable h) {
		
		if (bstart) {

			// iterate over the attributes
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String el  = (String)h.get(key);
				
				thisType = el;
				String newType = key + typeCount;
				typeCount++;
			}

		}

	}
	
	// True when the type part of a key (the text before its last "#") equals typeName.
	private boolean isTypeKey(String element, String typeName) {
		// Using the last "#" lets type names contain "#" themselves: "a#b#4" has type part "a#b".
		// A key without "#" never matches.
		int sep = element.lastIndexOf('#');
		return sep >= 0 && element.substring(0, sep).equals(typeName);
	}

	/**
	 * Called at a server's end to find an icon when the server has no icon attribute of its own.
	 */
	private String getTypeIcon(String thisType) {
		Enumeration typeKeys;
		String      element;
		Hashtable   parts;
		Hashtable   subparts;
		String      subkey;

		typeKeys = type.keys();
		while (typeKeys.hasMoreElements()) {
			element = (String)typeKeys.nextElement();
			// Exact match on the type part of the key: type "web" matches keys "web#0" and "web#7"
			// but not "webserver#2". The first "ticon" found wins. Returns "" when there is none,
			// and callers test the length.
			if (isTypeKey(element, thisType)) {
				parts = (Hashtable) type.get(element);
				subparts = parts;
				Enumeration subKeys = subparts.keys();
				
				while(subKeys.hasMoreElements()) {
					subkey = (String)subKeys.nextElement();
					String val = (String)subparts.get(subkey);

					if (subkey.equalsIgnoreCase("ticon")) {
						return val;
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Turns each tapp stored for the given type into an entry in sappt for the current server. For
	 * example, tapps "web#0" holding only ticon and "web#1" holding name and url give one sappt
	 * entry.
	 */
	private void showTypeContent(String thisType) {
		Enumeration typeKeys;
		String      element;
		Hashtable   parts;
		Hashtable   subparts;
		String      subkey;
		int thisElement = 1;
		
		typeKeys = type.keys();
		while (typeKeys.hasMoreElements()) {
			element = (String)typeKeys.nextElement();
			if (isTypeKey(element, thisType)) {
				parts = (Hashtable) type.get(element);
				subparts = parts;

				Enumeration subKeys = subparts.keys();
				// app is cleared for each tapp so attributes never carry over from one tapp to the
				// next; this also drops what the last app element left, which sapp already holds
				// as a clone.
				app.clear();
				thisElement = 0;
				while(subKeys.hasMoreElements()) {
					subkey = (String)subKeys.nextElement();
					String val = (String)subparts.get(subkey);
					if (subkey.equalsIgnoreCase("ticon")) {
						// the type icon alone does not make an entry
					} else {
						app.put(subkey, val);
						thisElement = 1;
					}
				}
				
				if (thisElement == 1) {
					// Cloned because app is cleared again for the next tapp; keys continue from
					// sapptCount, which processServer reset to 0.
					sappt.put("" + sapptCount, app.clone());
					sapptCount++;
				}
			}
		}
		
		
	}
	
	private void processTApp(boolean bstart) {
		Hashtable h = new Hashtable();
		processTApp(false, h.keys(),h);
	}

	private void processTApp(boolean bstart, Enumeration keys, Hashtable h) {
		
		if (bstart) {
			// The tapp is filed under whatever thisType holds when it closes, so it belongs to the
			// nearest preceding type element.
			tapp.clear();

			// iterate over the attributes
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String el  = (String)h.get(key);
				tapp.put(key, el);
			}

		} else {
			// Clone, because tapp is cleared and refilled by the next tapp. The values are
			// Strings, so a shallow copy is enough. tappCount is never reset, which keeps keys
			// unique across all types, e.g. type "web" with tappCount 3 gives "web#3".
			type.put(thisType + "#" + tappCount, tapp.clone());
			tappCount++;

		}

	}

	private void processBase(boolean bstart) {
		Hashtable h = new Hashtable();
		processBase(false, h.keys(),h);
	}

	/**
	 * On start, stores base's attributes in customer and writes the heads of the navigation,
	 * overview, index and brand pages. On end, writes their closing tags and closes them; all area
	 * output lands in between, so base must enclose the areas.
	 */
	private void processBase(boolean bstart, Enumeration keys, Hashtable h) {
		
		if (bstart) {
	
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String el  = (String)h.get(key);
				customer.put(key, el);
			}
			// get maxcol
			if (customer.containsKey("maxcol")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric maxcol or
				// colwidth, which stops the run.
				maxCol = Integer.parseInt((String)customer.get("maxcol"));
			}
			// get colWidth
			if (customer.containsKey("colwidth")) {
				colWidth = Integer.parseInt((String)customer.get("colwidth"));
			}	

			// create Navigation file
			if (!headerNav) {
				System.out.println("NAV file: " + nav);
				
				try {
					// A failure to open the navigation page stops the run, since every area later
					// writes its link there.
					navWriter = new FileWriter(nav);
					
				} catch(IOException e) { throw new RuntimeException(e); }
				
				writeHTMLText(nav, "<html>");
				writeHTMLText(nav, "<head>");
				writeHTMLText(nav, "		<title>NNLS Navigation</title>");
				// The page-transition meta tags are written only when -s was given; every page
				// tests the same switch.
				if(cSValue2) {
					writeHTMLText(nav, "		<meta http-equiv=\"Page-Open\" content=\"blandTrans(Duration=0.5)\"/>");
					writeHTMLText(nav, "		<meta http-equiv=\"Page-Enter\" content=\"blandTrans(Duration=0.5)\"/>");					
					writeHTMLText(nav, "		<meta http-equiv=\"Page-Exit\" content=\"blandTrans(Duration=0.5)\"/>");					
				}
				// commonbase is prepended to resource paths: with -b /web this becomes
				// /web/common/CSS_styles/ls_style.css.
				writeHTMLText(nav, "		<link rel=\"stylesheet\" href=\"" + commonbase + "common/CSS_styles/ls_style.css\"/>");
				writeHTMLText(nav, "		<script language=\"JavaScript1.2\" src=\"" + commonbase + "common/javascripts/navshowhide.js\"></script>");
				writeHTMLText(nav, "		<style type=\"text/css\" media=\"screen\"><!--");
				writeHTMLText(nav, "body { background: #efeee9 url(" + commonbase + "common/images/nav_bg_efeee9.gif) repeat-x 0px 0px }");
				writeHTMLText(nav, "--></style>");
				writeHTMLText(nav, "	</head>");
				writeHTMLText(nav, "	<body bgcolor=\"#babdb6\">");

				headerNav = true;
			}
			
			// create Overview file
			if (!headerOvv) {
				// create OVV file
				System.out.println("OVV file: " + ovv);
				
				try {
					ovvWriter = new FileWriter(ovv);
				} catch(IOException e) {
					// do nothing
				}
				
				writeHTMLText(ovv, "<html>");
				writeHTMLText(ovv, "<head>");
				writeHTMLText(ovv, "		<title>NNLS Overview</title>");
				if(cSValue2) {
					writeHTMLText(ovv, "		<meta http-equiv=\"Page-Open\" content=\"blandTrans(Duration=0.5)\"/>");
					writeHTMLText(ovv, "		<meta http-equiv=\"Page-Enter\" content=\"blandTrans(Duration=0.5)\"/>");					
					writeHTMLText(ovv, "		<meta http-equiv=\"Page-Exit\" content=\"blandTrans(Duration=0.5)\"/>");					
				}
				writeHTMLText(ovv, "		<link rel=\"stylesheet\" href=\"" + commonbase + "common/CSS_styles/ls_style.css\"/>");
				writeHTMLText(ovv, "		<style type=\"text/css\" media=\"screen\">");
				writeHTMLText(ovv, "			body { background: white url(" + commonbase + "common/images/top_bg.gif) repeat-x 0px 0px }");
				writeHTMLText(ovv, "		</style>");
				writeHTMLText(ovv, "	</head>");
				writeHTMLText(ovv, "	<body>");
				// With a start attribute the index shows that page instead, and no header image is
				// written here. Otherwise the customer's graphic is shown if given, or a default
				// background image.
				if (!customer.containsKey("start")) {
					if (customer.containsKey("graphic")) {
						// write header graphic
						writeHTMLText(ovv, "	<p style=\"background: white\">");
						writeHTMLText(ovv, "	<img src=\"" + commonbase + (String)customer.get("graphic") + "\"/>");
					} else {
						writeHTMLText(ovv, "	<p style=\"background: white url(" + commonbase + 
										"common/images/homepgbk.gif) no-repeat center center 0px 0px; line-height: 40em\">");
						writeHTMLText(ovv, "	&nbsp;");
					}
				}
				writeHTMLText(ovv, "	</p>");
					
		
				headerOvv = true;
			}
			
			// create Index file
			if (!headerInx) {
				System.out.println("INX file: " + inx);
				
				try {
					inxWriter = new FileWriter(inx);
					
				} catch(IOException e) {
					// do nothing
				}
				
				writeHTMLText(inx, "<html>");
				writeHTMLText(inx, "<head>");
				// If base has no customer attribute, string concatenation writes the word null as
				// the title.
				writeHTMLText(inx, "		<title>" + (String)customer.get("customer") + "</title>");
				if(cSValue2) {
					writeHTMLText(inx, "		<meta http-equiv=\"Page-Open\" content=\"blandTrans(Duration=0.5)\"/>");
					writeHTMLText(inx, "		<meta http-equiv=\"Page-Enter\" content=\"blandTrans(Duration=0.5)\"/>");					
					writeHTMLText(inx, "		<meta http-equiv=\"Page-Exit\" content=\"blandTrans(Duration=0.5)\"/>");					
				}
				writeHTMLText(inx, "	</head>");
				// A 55-pixel brand frame sits on top, with a 150-pixel navigation column beside
				// the content frame. Content is the target of the area Map links and of the brand
				// page's home button.
				writeHTMLText(inx, "	<frameset rows=\"55,*\" framespacing=\"0\" border=\"0\" frameborder=\"NO\">");
				writeHTMLText(inx, "		<frame src=\"nnls_brand.html\" name=\"Branding\" noresize=\"\" scrolling=\"NO\" marginheight=\"0\" marginwidth=\"7\"/>");
				writeHTMLText(inx, "		<frameset cols=\"150,*\" framespacing=\"0\" border=\"0\" frameborder=\"NO\">");
				writeHTMLText(inx, "			<frame src=\"nnls_nav.html\" name=\"Nav\" noresize=\"\">");
				// start names a page without its extension: start="Core" loads Core.html, the page
				// an area named Core produces.
				if (customer.containsKey("start")) {
					writeHTMLText(inx, "			<frame src=\"" + (String) customer.get("start") + 
							".html\" name=\"Content\" noresize=\"\" scrolling=\"YES\"/>");
				} else {
					writeHTMLText(inx, "			<frame src=\"nnls_overview.html\" name=\"Content\" noresize=\"\" scrolling=\"YES\"/>");
				}
				writeHTMLText(inx, "		</frameset>");
				writeHTMLText(inx, "	</frameset>");
		
				headerInx = true;
			}

			// create Brand file
			if (!headerBra) {
				System.out.println("BRA file: " + bra);
				
				try {
					braWriter = new FileWriter(bra);
					
				} catch(IOException e) {
					// do nothing
				}
				
				writeHTMLText(bra, "<html>");
				writeHTMLText(bra, "<head>");
				writeHTMLText(bra, "		<title>Novell NLS Brand page</title>");
				if(cSValue2) {
					writeHTMLText(bra, "		<meta http-equiv=\"Page-Open\" content=\"blandTrans(Duration=0.5)\"/>");
					writeHTMLText(bra, "		<meta http-equiv=\"Page-Enter\" content=\"blandTrans(Duration=0.5)\"/>");					
					writeHTMLText(bra, "		<meta http-equiv=\"Page-Exit\" content=\"blandTrans(Duration=0.5)\"/>");					
				}
				writeHTMLText(bra, "		<link rel=\"stylesheet\" href=\"" + commonbase + "common/CSS_styles/ls_style.css\"/>");
				writeHTMLText(bra, "			<style type=\"text/css\"><!--");
				writeHTMLText(bra, "				#NWheader  { position: absolute; z-index: 0; top: 0px; left: 0px; width: 650px; height: 70px; visibility: visible }");
				writeHTMLText(bra, "				#homehint       { position: absolute; top: 35px; left: 285px; width: 160px; height: 17px; visibility: hidden }");
				writeHTMLText(bra, "				#title1        { position: absolute; z-index: 1; top: 1px; left: 0px; width: 240px; height: 22px; visibility: visible }");
				writeHTMLText(bra, "				#title2      { position: absolute; z-index: 2; top: 1px; left: 5px; width: 171px; height: 20px; visibility: hidden }");
				writeHTMLText(bra, "	#helphint  { position: absolute; top: 35px; left: 285px; width: 160px; height: 17px; visibility: hidden }");
				writeHTMLText(bra, "				body    { background: white url(" + commonbase + "common/images/Head_bg.gif) repeat-x 0% 0% }");
				writeHTMLText(bra, "				#abouthint  { position: absolute; z-index: 2; top: 5px; left: 217px; width: 300px; height: 17px; visibility: hidden }");
				writeHTMLText(bra, "				#logo     { position: absolute; z-index: 2; top: 10px; right: 10px; width: 35px; height: 35px; visibility: visible }");
				writeHTMLText(bra, "	-->");
				writeHTMLText(bra, "			</style>");
				writeHTMLText(bra, "			<script language=\"JavaScript\">");
				writeHTMLText(bra, "			<!--");
				writeHTMLText(bra, "			var winWidth = \"400\"");
				writeHTMLText(bra, "			var winHeight = \"200\"");
				writeHTMLText(bra, "			var winScrollbars = \"no\"");
				writeHTMLText(bra, "			var winToolbar = \"no\"");
				writeHTMLText(bra, "			var winSizeable = \"no\"");
				writeHTMLText(bra, "			function doWin(winURL) {");
				writeHTMLText(bra, "			  window.open(winURL,\"\",\"width=\"+winWidth+\",height=\"+winHeight+\",scrollbars=\"+winScrollbars+\",toolbars=\"+winToolbar+\",sizeable=\"+winSizeable)");
				writeHTMLText(bra, "			}");
				writeHTMLText(bra, "			-->");
				writeHTMLText(bra, "			</script>");
				writeHTMLText(bra, "	</head>");
				writeHTMLText(bra, "	<body bgcolor=\"white\" marginwidth=\"0\" marginheight=\"0\" leftmargin=\"0\" topmargin=\"0\">");
				writeHTMLText(bra, "			<div id=\"title1\">");
				writeHTMLText(bra, "				<b>" + (String) customer.get("customer") + "</b></div>");
				writeHTMLText(bra, "		<div id=\"homebut\" style=\"position: absolute; z-index: 6; top: 31px; left: 220px; width: 24px; height: 24px; visibility: visible\">");
				// The home button repeats the index page's choice, so it returns to the same start
				// page the content frame first loaded.
				if (customer.containsKey("start")) {
					writeHTMLText(bra, "			<a href=\"" + (String) customer.get("start") + 
							".html\" target=\"Content\">");
				} else {
					writeHTMLText(bra, "			<a href=\"nnls_overview.html\" target=\"Content\">");
				}
				writeHTMLText(bra, "			<img name=\"Home\" height=\"24\" width=\"24\" src=\"" + commonbase + "common/images/But_home2.gif\" border=\"0\" title=\"Back to the start page\"/>");
				writeHTMLText(bra, "			</a>");
				writeHTMLText(bra, "		</div>");
				writeHTMLText(bra, "		<div id=\"logo\">");
				writeHTMLText(bra, "			<a title=\"Novell, Inc.\" href=\"http://www.novell.com/\" target=\"_blank\"><img height=\"35\" width=\"35\" "
						+ "src=\"" + commonbase + "common/images/N_logo_35.gif\" border=\"0\"/></a></div>");
				writeHTMLText(bra, "		<div id=\"NWheader\">");
				writeHTMLText(bra, "			<img name=\"Home2\" height=\"70\" width=\"700\" src=\"" + commonbase + 
						"common/images/Hamachi_H1.gif\" border=\"0\"/></div>");
				writeHTMLText(bra, "	</body>");

				headerBra = true;
			}

		} else {
			// The brand and index pages get only a closing html tag here, because their body and
			// frameset were already closed when they were opened.
			if (headerNav) {
				writeHTMLText(nav, "	</body>");
				writeHTMLText(nav, "	</html>");
				
				try {
					navWriter.close();
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}

			if (headerOvv) {
				writeHTMLText(ovv, "	</body>");
				writeHTMLText(ovv, "	</html>");
				
				try {
					ovvWriter.close();
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
			
			if (headerBra) {
				writeHTMLText(bra, "	</html>");
				
				try {
					braWriter.close();
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}

			if (headerInx) {
				writeHTMLText(inx, "	</html>");
				
				try {
					inxWriter.close();
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private void processArea(boolean bstart) {
		Hashtable h = new Hashtable();
		processArea(false, h.keys(),h);
	}

	/**
	 * area is cleared on both start and end, so an area's attributes vanish when it closes, while
	 * out keeps naming its page until the next area starts.
	 */
	private void processArea(boolean bstart, Enumeration keys, Hashtable h) {
		String key;
		String el;

		area.clear();
		if (bstart) {
			
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				el  = (String)h.get(key);
				area.put(key, el);
			}

			// create the OUT file
			out  = (String)area.get("name") + ".html";
			System.out.println("OUT file: " + out);
				
			// write header
			if (!header) {
				try {
					outWriter = new FileWriter(out);
					
				} catch(IOException e) {
					// do nothing
				}
				
				writeHTMLText(out, "<html>");
				writeHTMLText(out, "");
				writeHTMLText(out, "<head>");
				if(cSValue2) {
					writeHTMLText(out, "		<meta http-equiv=\"Page-Open\" content=\"blandTrans(Duration=0.5)\"/>");
					writeHTMLText(out, "		<meta http-equiv=\"Page-Enter\" content=\"blandTrans(Duration=0.5)\"/>");					
					writeHTMLText(out, "		<meta http-equiv=\"Page-Exit\" content=\"blandTrans(Duration=0.5)\"/>");					
				}
				writeHTMLText(out, "		<link rel=\"stylesheet\" type=\"text/css\" href=\"" + commonbase + "common/CSS_styles/ls_style.css\"/>");
				writeHTMLText(out, "");
				writeHTMLText(out, "		<style type=\"text/css\" media=\"screen\">");
				writeHTMLText(out, "		<!--");
				writeHTMLText(out, "		body     { background: white url(" + commonbase + "common/images/top_bg.gif) repeat-x scroll 0px 0px }");
				writeHTMLText(out, "		--></style>");
				writeHTMLText(out, "</head>");
				writeHTMLText(out, "<body>");
				
				// Each area adds a heading and a Map link to the navigation page, which needs
				// navWriter already opened by base's start.
				writeHTMLText(nav, "	<div class=\"role1\" style=\"margin-top: 1.5em\">" + (String)area.get("name") + "</div>");
				writeHTMLText(nav, "	<div class=\"task1\">");
				writeHTMLText(nav, "		<a href=\"" + (String)area.get("name") + ".html\" target=\"Content\"><img class=\"margin5r\" src=\"" 
						+ commonbase + (String)area.get("icon") + "\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"/>Map</a></div>");
				
				// write document header
				if (area.containsKey("titel")) {
					writeHTMLText(out, "	<h1>" + (String)area.get("titel") + "</h1>");
					writeHTMLText(out, "	<div><img src=\"" + commonbase + "common/images/dotline_400.gif\"/></div>");
				}
				if (area.containsKey("subtitel")) {
					writeHTMLText(out, " <div class=\"allcaps\">" + (String)area.get("subtitel") + "</div>");
				}
				writeHTMLText(out, "");

			}

		} else {
			writeHTMLText(out, "</body>" );
			writeHTMLText(out, "</html>" );
			
			try {
				// The area's end closes its page, so the blocks and servers inside it must write
				// before this point.
				outWriter.close();
			} catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	private void processBlock(boolean bstart) {
		Hashtable h = new Hashtable();
		processBlock(false, h.keys(),h);
	}

	/**
	 * The start writes the block heading and opens a table with its first row. It resets curCol so
	 * that each block's servers begin in column 1.
	 */
	private void processBlock(boolean bstart, Enumeration keys, Hashtable h) {
		String key;
		String el;

		block.clear();
		if (bstart) {
			
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				el  = (String)h.get(key);
				block.put(key, el);
			}
			
			writeHTMLText(out, "	<p>");
			writeHTMLText(out, "	<h3>" + (String)block.get("name") + "</h3>");
			writeHTMLText(out, "		<table cellspacing=\"20\">");
			writeHTMLText(out, "		  <tr valign=\"top\">");
			curCol = 1;

		} else {
			// Closes the last row as it stands; no empty cells are added to fill a partial row.
			writeHTMLText(out, "		  </tr>");
			writeHTMLText(out, "		</table>");
			writeHTMLText(out, "	</p>");
		}
	}

	private void addEmptyTD() {
		// Blank cell of colWidth, used to pad a server out to its position attribute.
		writeHTMLText(out, "			<td width=\"" + colWidth + "\"/>");
	}

	private void addNewTR() {
		// Called when the row already holds maxCol cells: closes it, opens the next and resets the
		// column count.
		writeHTMLText(out, "		  </tr>");
		writeHTMLText(out, "		  <tr valign=\"top\">");
		curCol = 1;
	}

	private void processServer(boolean bstart, String s) {
		Hashtable h = new Hashtable();
		processServer(false, h.keys(),h);
	}

	/**
	 * On start, resets all per-server state and records the attributes. Nested line and app
	 * elements and the type lookup then fill that state, and only the end writes the whole cell,
	 * because the output needs everything gathered first.
	 */
	private void processServer(boolean bstart, Enumeration keys, Hashtable h) {
		String key;
		String el;
		Enumeration lineKeys;
		String lineKey;
		String lineEl;

		if (bstart) {
			
			server. clear();
			line.   clear();
			app.    clear();
			sapp.   clear();
			sappt.  clear();
			// The counters restart so that sapp and sappt keys begin at "0" for each server.
			sappCount  = 0;
			sapptCount = 0;
			
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				el  = (String)h.get(key);
				server.put(key, el);
			}
			
		} else {
	
			// pad with empty cells up to the requested position
			if (server.containsKey("position")) {
				// position is a 1-based column, and one empty cell is written per column skipped.
				// For example, curCol 2 and position 4 write two cells and set curCol to 4. A
				// position at or before curCol writes nothing, and a non-numeric value makes
				// parseInt throw.
				int pos = Integer.parseInt((String) server.get("position"));
				if (curCol <= pos) {
					int j = curCol;
					while (j < pos) {
						addEmptyTD();
						j++;
					}
					if (j != curCol) curCol = j;
				}
			}

			// With maxCol 5, five cells fill the row and curCol becomes 6, so the sixth server
			// opens a new row. The test is an equality, so it fires only at exactly maxCol + 1.
			if (curCol == maxCol +1 ) {
				addNewTR();
				curCol = 1;
			}

			writeHTMLText(out, "			<td width=\"" + colWidth + "\">");

			String st = (String)server.get("name");
			// A server's own icon attribute takes precedence. Otherwise the first ticon found
			// among its type's tapps is used, and with neither, no image is written.
			if (server.containsKey("icon")) {
				st = "<img src=\"" + commonbase + (String)server.get("icon") + "\"/> " + st;
			} else if (server.containsKey("type")) {
				String icon = getTypeIcon((String)server.get("type"));
				if (icon.length() > 0) {
					if (commonbase.length() > 0) {
						st = "<img src=\"" + commonbase + icon + "\"/> " + st;
					} else {
						st = "<img src=\"" + icon + "\"/> " + st;
					}
				}
			}
			
			writeHTMLText(out, "				<div class=\"role1\" style=\"margin-top: 1.5em\">" + st + "</div>");
			
			// output the extra lines
			if (!line.isEmpty()) {
				// Line entries become key and text pairs of sortable and are sorted with
				// Collections.sort, so their output order follows sortable's ordering instead of
				// Hashtable order.
				sarray lsa = new sarray();
				
				// copy Hashtable to array
				lineKeys = line.keys();
				while(lineKeys.hasMoreElements()) {
					lineKey = (String)lineKeys.nextElement();
					lineEl  = (String)line.get(lineKey);
					lsa.add(new sortable(lineKey, lineEl));
				}
				
				// sort the array
				Collections.sort(lsa);
				
				for (int i=0; i < lsa.size(); i++) {
					sortable srt = (sortable) lsa.elementAt(i);
					lineKey = (String)srt.getKey();
					lineEl  = (String)srt.getObject();
					writeHTMLText(out, "	<div class=\"smalltext1\">" + lineEl + "</div>");
				}
			}

			// show the servertype details
			if (server.containsKey("type")) {
				// Fills sappt from the server's type before output; processApptHash writes those
				// type entries ahead of the server's own apps.
				showTypeContent((String)server.get("type"));
			}

			// process APPTs first
			processApptHash();
			
			// process APPs
			processAppHash();

			writeHTMLText(out, "	  		</td>");
			
			// Moves to the next column; lineCount restarts so the next server's line keys begin
			// again at 0.
			curCol++;
			lineCount = 0;
		}
	}

	private void processLine(boolean bstart, String s) {
		Hashtable h = new Hashtable();
		processLine(false, h.keys(),h);
	}

	/**
	 * Each attribute becomes a line entry keyed by its name plus lineCount: two line elements with
	 * attribute text give text0 and text1. lineCount grows per attribute, not per element.
	 */
	private void processLine(boolean bstart, Enumeration keys, Hashtable h) {
		String key;
		String el;

		if (bstart) {
			
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				el  = (String)h.get(key);
				line.put(key + lineCount++, el);
			}
			
		}
	}

	private void processApp(boolean bstart) {
		Hashtable h = new Hashtable();
		processApp(false, h.keys(),h);
	}

	/**
	 * Start collects the app's attributes into app, and end stores a clone in sapp under
	 * sappCount, so the clone survives the next clear.
	 */
	private void processApp(boolean bstart, Enumeration keys, Hashtable h) {
		String key;
		String el;

		if (bstart) {
			
			app.clear();
			// iterate over the attributes
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				el  = (String)h.get(key);
				app.put(key, el);
			}
			
		} else {
			
			sapp.put("" + sappCount, app.clone());
			sappCount++;
		}
	}

	// do extra processing of the APPs
	private void processAppHash() {
		// Writes one task entry per app of the current server, in sorted key order. It reads
		// server for the address and ports, so it must run before the next server's start clears
		// them.
		sarray lsa = new sarray();
		String key;

		// copy Hashtable to array
		Enumeration appKeys = sapp.keys();
		while(appKeys.hasMoreElements()) {
			key     = (String)appKeys.nextElement();
			Hashtable apps = (Hashtable) sapp.get(key);
			
			lsa.add(new sortable(key, apps));
		}
			
		// sort the array
		Collections.sort(lsa);
		
		for (int i=0; i < lsa.size(); i++) {
			sortable srt   = (sortable) lsa.elementAt(i);
			key            = (String)srt.getKey();
			Hashtable apps = (Hashtable)srt.getObject();
			
			// process APP
			String protocol     = "";
			String port         = "";
			String host         = "";
			String url          = "";
			String alt          = "";
			String external     = "";
			String link         = "";
			String title        = "";
			
			// deal with the protocol
			if (apps.containsKey("port")) {
				protocol = (String)apps.get("port");
			}
			
			// get server address
			host = (String)server.get("address");
			if (host == null) {
				host = "";
			}
			
			// get url and flags
			url = (String)apps.get("url");
			if (apps.containsKey("external")) {
				external = (String)apps.get("external");
			}
			if (apps.containsKey("link")) {
				link = (String)apps.get("link");
			}
			
			String finalURL = "";
			
			if (external.length() > 0) {
				finalURL = url;
			} else {
				// deal with the web port
				if (protocol.length() == 0) {
					protocol = "http";
				} else if (protocol.compareTo("http") == 0) {
					if (server.containsKey("http")) {
						port = ":" + (String)server.get("http");
					} else if (server.containsKey("https")) {
						port = ":" + (String)server.get("https");
					}
				}
				
				// generate final URL
				finalURL = protocol + "://" + host + port + url;
			}

			// write the entry, linked unless "link" is set
			title       = (String)apps.get("name");
			alt         = commonbase + (String)apps.get("icon");
			writeHTMLText(out, "				<div class=\"task1\">");
			// A non-empty link attribute shows the icon and name without an anchor. Otherwise the
			// anchor targets _top, so the link replaces the whole frameset.
			if (link.length() > 0) {
				writeHTMLText(out, "					<img class=\"margin5r\" src=\"" + alt + "\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"/>" + title + "</div>");
			} else {
				writeHTMLText(out, "					<a href=\"" + finalURL + "\" target=\"_top\"><img class=\"margin5r\" src=\"" + alt + 
						"\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"/>" + title + "</a></div>");
			}
		}
	}

	// do extra processing of the APPTs
	private void processApptHash() {
		// Builds entries from sappt, the entries showTypeContent took from the server's type, with
		// the same URL and link rules as processAppHash and the same server address and ports.
		sarray lsa = new sarray();
		String key;

		// copy Hashtable to array
		Enumeration apptKeys = sappt.keys();
		while(apptKeys.hasMoreElements()) {
			key     = (String)apptKeys.nextElement();
			Hashtable apps = (Hashtable) sappt.get(key);
			
			lsa.add(new sortable(key, apps));
		}
			
		// sort the array
		Collections.sort(lsa);
		
		for (int i=0; i < lsa.size(); i++) {
			sortable srt   = (sortable) lsa.elementAt(i);
			key            = (String)srt.getKey();
			Hashtable apps = (Hashtable)srt.getObject();
			
			// process APPT
			String protocol     = "";
			String port         = "";
			String host         = "";
			String url          = "";
			String alt          = "";
			String external     = "";
			String link         = "";
			String title        = "";
			
			// deal with the protocol
			if (apps.containsKey("port")) {
				protocol = (String)apps.get("port");
			}
			
			// get server address
			host = (String)server.get("address");
			if (host == null) {
				host = "";
			}
			
			// get url and flags
			url = (String)apps.get("url");
			if (apps.containsKey("external")) {
				external = (String)apps.get("external");
			}
			if (apps.containsKey("link")) {
				link = (String)apps.get("link");
			}
			
			String finalURL = "";
			
			if (external.length() > 0) {
				finalURL = url;
			} else {
				// deal with the web port
				if (protocol.length() == 0) {
					protocol = "http";
				} else if (protocol.compareTo("http") == 0) {
					if (server.containsKey("http")) {
						port = ":" + (String)server.get("http");
					} else if (server.containsKey("https")) {
						port = ":" + (String)server.get("https");
					}
				}
				
				// generate final URL
				finalURL = protocol + "://" + host + port + url;
			}

			// write the entry, linked unless "link" is set
			title       = (String)apps.get("name");
			alt         = commonbase + (String)apps.get("icon");
			writeHTMLText(out, "				<div class=\"task1\">");
			if (link.length() > 0) {
				writeHTMLText(out, "					<img class=\"margin5r\" src=\"" + alt + "\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"/>" + title + "</div>");
			} else {
				writeHTMLText(out, "					<a href=\"" + finalURL + "\" target=\"_top\"><img class=\"margin5r\" src=\"" + alt + 
						"\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"/>" + title + "</a></div>");
			}
		}
	}

	/**
	 * The document-boundary and character-data callbacks are empty: all output comes from element
	 * attributes, and any text between tags is ignored.
	 */
	public void startDocument() {
	}

	public void endDocument() {
	}

	/**
	 * Passes both the key enumeration and the table, so each process method can walk the keys and
	 * look up their values.
	 */
	public void startElement(String name, Hashtable h) {
		
		Enumeration keys = h.keys();

		switch (getElementNumber(name)) {
			case 0 : // base
				processBase(true, keys,h);
				break;
			case 1 : // area
				processArea(true, keys,h);
				break;
			case 2 : // block
				processBlock(true, keys,h);
				break;
			case 3 : // server
				processServer(true, keys,h);
				break;
			case 4 : // app
				processApp(true, keys,h);
				break;
			case 5 : // type
				processType(true, keys,h);
				break;
			case 6 : // tapp
				processTApp(true, keys,h);
				break;
			case 7 : // line
				processLine(true, keys,h);
				break;
		}
	}

	public void endElement(String name) {
		// Element names are distinct, so at most one branch runs. Each branch calls the short
		// form, which passes bstart false.
		if (name.compareTo("base")==0) {
			processBase(false);
		}
		if (name.compareTo("area")==0) {
			processArea(false);
		}
		if (name.compareTo("block")==0) {
			processBlock(false);
		}
		if (name.compareTo("server")==0) {
			processServer(false, name);
		}
		if (name.compareTo("type")==0) {
			processType(false);
		}
		if (name.compareTo("tapp")==0) {
			processTApp(false);
		}
		if (name.compareTo("app")==0) {
			processApp(false);
		}
		if (name.compareTo("line")==0) {
			processLine(false, name);
		}
	}

	public void text(String text) {
	}

	private static void printUsage() {
		// Printed to standard error before exiting with status 2.
		System.err.println("\nUsage: Reporter "
						   + " [{-f,--file} xml_file]"
						   + " [{-b,--base} common_base]"
						   + " [{-s,--smooth}]");
	}

	/**
	 * Parses -f, -b and -s with jargs. A bad option or a missing -f prints the usage and exits
	 * with status 2.
	 */
	public static void main(String[] args) throws Exception {
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option file   = parser.addStringOption('f', "file");
		CmdLineParser.Option common = parser.addStringOption('b', "base");
		CmdLineParser.Option cSVal2 = parser.addBooleanOption('s', "smooth");

		try {
			parser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		// Extract the values entered for the various options -- if the
		// options were not specified, the corresponding values will be
		// null.
		Boolean jSVal = (Boolean)parser.getOptionValue(cSVal2);
		// -s is a boolean flag whose value is null when absent, so its mere presence turns page
		// transitions on.
		if (jSVal == null) {
			jSVal = false;
			cSValue2 = false;
		} else {
			cSValue2 = true;
		}

		String fileValue = (String)parser.getOptionValue(file);
		String commonValue = (String)parser.getOptionValue(common);

		// get common base dir
		String baseDir = "";
		if (commonValue != null) {
			baseDir = commonValue;
		}
	
		// get xml file
		String xmlFile = "";
		if (fileValue != null) {
			xmlFile = fileValue;
		}
	
		// process
		if (fileValue == null) {
			System.out.println("no xml file");
			printUsage();
			System.exit(2);
		} else {
			reportOnFile(xmlFile, baseDir);
		}
	}

	public static void reportOnFile (String xmlFile, String baseDir) throws Exception {
		FileReader fr;

		// write ID message
		System.out.println("\n\n**********************************************************************");
		System.out.println("LandscapeGenerator - Reporter v1.06a, by Jan Example, Novell Consulting");
		System.out.println("");
		System.out.println("XML file: " + xmlFile);
		// commonbase gets a trailing slash only when -b is given, so resource paths are either
		// relative to the pages or placed under that directory.
		if (baseDir.length() > 0) {
			System.out.println("COMM dir: " + baseDir);
			commonbase = baseDir + "/";
		}

		// parse XML file
		fr = new FileReader(xmlFile);
		// QDParser drives the single static reporter through the DocHandler callbacks. That
		// instance keeps its tables and header flags, so a second call in the same JVM would not
		// reopen the fixed pages. FileReader decodes with the platform's default charset.
		QDParser.parse(reporter, fr);
		fr.close();
	}

}
