/*
 * Queries an LDAP directory for server-related entries and writes them as an XML landscape
 * description. main reads command-line options and then takes one of two paths. With -e it builds
 * sample tables in memory and renders them. Otherwise it connects, optionally through a TLS socket
 * factory, binds, stores one RootDSE value in root, and runs the searches chosen by -y. The
 * default runs the eDirectory searches, with "Lotus Domino" or "Active Directory" as alternatives;
 * each search fills its own Hashtable. The show*HashContent methods turn those tables into area,
 * block and server elements through the write* helpers. All output goes through the static xml
 * writer, so writeBase(…, true) must run before any other write call and writeBase(…, false) must
 * run last to close the root element and the file.
 */
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPReferralException;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.util.Base64;
import com.sun.net.ssl.internal.ssl.Provider;

import jargs.gnu.CmdLineParser;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Security;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Every member is static, so main and the rendering helpers share one writer, one output file name
 * and the RootDSE value without passing them around.
 */
public class LDAPSearch extends Reporter{

	//NCP Server Konstanten
	static String ncpSearchFilter = "(&(objectclass=ncpServer)(!(version=NWCS*)))";
	/**
	 * The order of this array matters because showHashContent reads each attribute by its index: 0
	 * cn, 1 Version, 2 networkAddress, 5 dn, 6 dsRevision. "dn" is not returned by the server; the
	 * NCP search loop stores the entry DN under that key itself.
	 */
	static String [] ncpServerAttributes = {"cn", "Version","networkAddress","httpServerDN","ldapServerDN","dn", "dsRevision"};
	/**
	 * Loop bound for the index walk in showHashContent; it equals the seven names in
	 * ncpServerAttributes.
	 */
	static int CncpServerAttributes = 7;

	//HTTP Server Konstanten
	static String httpSearchFilter = "(objectclass=httpServer)";
	static String [] httpServerAttributes = {"httpHostServerDN","httpDefaultClearPort", "httpDefaultTLSPort"};
	static int ChttpServerAttributes = 3;

	//DirXMLDriverSet Konstanten
	static String dxmlSearchFilter = "(objectclass=DirXML-DriverSet)";
	/**
	 * Each value of this attribute is the DN of a server attached to the driver set; main stores
	 * every value in dxTable so checkDxServer can match it against NCP server DNs.
	 */
	static String [] DirXMLDriverSetAttributes = {"DirXML-ServerList"};
	static int CDirXMLDriverSetAttributes = 1;

	//UserApp Driver Konstanten
	static String userappSearchFilter = "(&(objectclass=DirXML-Driver)(DirXML-JavaModule=*ComposerDriverShim))";
	/**
	 * This attribute holds the driver's configuration as XML text, from which main cuts out the
	 * Host, Port and ApplicationContext values to build a User Application address.
	 */
	static String [] UserAppAttributes = {"DirXML-ShimConfigInfo"};
	static int CUserAppAttributes = 1;

	//Audit Server Konstanten
	static String auditSearchFilter = "(objectclass=NAuditServer)";
	/**
	 * NAuditHost values are stored in auditTable keyed by audit server DN, and checkAuditServer
	 * compares them case-insensitively with each NCP server's DN.
	 */
	static String [] auditServerAttributes = {"NAuditHost"};
	static int CauditServerAttributes = 1;

	//Portal Service Konstanten
	static String bhPortalFilter = "(objectclass=bhPortal)";
	/**
	 * Only bhLocation values ending in "/nps/servlet/portal" become portal and iManager entries in
	 * main.
	 */
	static String [] bhPortalAttributes = {"bhLocation"};
	static int CbhPortalAttributes = 3;

	//RootDSE Konstanten
	static String [] RootDSEAttributes = {"directoryTreeName"};
	static int CRootDSEAttributes = 1;

    //Allgemeine Variablen
	static String rootSearchFilter = "RootDSE";
	/**
	 * Empty until the RootDSE search in main, which overwrites it with the last attribute value
	 * read. It then serves as the block title for eDirectory and Domino output and as the search
	 * base for the Active Directory search. In demo mode it stays empty.
	 */
	static String root="";

	//Domino Server Konstanten
	static String [] dominoRootDSEAttributes = {"vendorname"};
	static String dominoServerSearchFilter = "(objectclass=dominoServer)";
	/**
	 * Index order maps to the if-chain in showDominoHashContent (0 name, 1 domain, 2 home URL, 3
	 * net address, 4 build, 5 platform, 6 directory name, 7 and 8 ports, 9 "DEMO"). "DEMO" is only
	 * present in the sample data, where it names the remote-loader icon.
	 */
	static String [] dominoServerAttributes = {"dn", "domain", "http-homeurl", "netaddresses", "serverbuildnumber", "serverplatform", "serverdirectoryname", "http-port", "http-sslport", "DEMO" };
	/**
	 * Loop bound in showDominoHashContent; it equals the ten names above.
	 */
	static int CdominoServerAttributes = 10;

	//Active Directory Konstanten
	static String [] adRootDSEAttributes = {"defaultnamingContext"};
	static String adServerSearchFilter = "(objectclass=computer)";
	/**
	 * showAdHashContent reads these by index: 0 dn and 2 cn both set the display name, with cn
	 * winning because it comes later in the loop. Index 1 is the operating system, 3 the DNS host
	 * name, 5 the version and 6 the sample-only icon key.
	 */
	static String [] adServerAttributes = {"dn", "operatingSystem", "cn","dNSHostName", "distinguishedName", "operatingSystemVersion", "DEMO"};
	/**
	 * Loop bound in showAdHashContent; it equals the seven names above.
	 */
	static int CadServerAttributes = 7;

	//XML Defintionen
	static FileWriter xml = null;
	/**
	 * Default output path, relative to the working directory; main replaces it with the -f value
	 * before writeBase opens the file.
	 */
	static String xmlfile = "landscape.xml";
	/**
	 * Starting value for the per-server iManager and UserApp URL locals; an empty URL makes
	 * writeServer leave out the matching app element.
	 */
	static String emptyText = "";

		
	// Escapes a value for use inside a double-quoted XML attribute.
	private static String escapeXml(String mtext){
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		// Apostrophes are left as they are, so the result only fits inside double-quoted
		// attributes, which is how every caller uses it.
		return mtext.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * Adds a newline after each text and discards any IOException, so a failed write only shows up
	 * as a short or empty file. xml is null until writeBase opens it, so a call before that throws
	 * NullPointerException.
	 */
	private static void writeHTMLText(String mtext){
		
		try {
			xml.write(mtext + "\n");
		}catch (IOException e) {}
		
	}
	

	/**
	 * With mstart true, opens xmlfile (exiting with status 2 if it cannot be created) and writes
	 * the DOCTYPE, the opening base element and the fixed type table. With mstart false, writes
	 * the closing base tag and closes the writer. Every other write helper must run between these
	 * two calls.
	 */
	private static void writeBase(String mcustomer, boolean mstart, String mlogo) {

		if(mstart){
			try{
				System.out.println("\nXML file: " + xmlfile);
				xml = new FileWriter(xmlfile);
			}catch(IOException e){
				System.out.println("Error: " + e.toString());
				System.exit(2);
			}

			writeHTMLText("<!DOCTYPE base SYSTEM \"LandscapeDTD.dtd\">");
			
			// mlogo must not be null; main passes company2, which defaults to "". Without a logo
			// the base element gets start="Servers", and with one it gets a graphic attribute
			// instead.
			if(mlogo.length() == 0){
				writeHTMLText("<base customer=\"" + escapeXml(mcustomer) + "\" maxcol=\"7\" colwidth=\"200\" start=\"Servers\">");
			}else{
				writeHTMLText("<base customer=\"" + escapeXml(mcustomer) + "\" maxcol=\"7\" colwidth=\"200\" graphic=\"" + escapeXml(mlogo) + "\">");
			}
					
			//Icons
			writeHTMLText("<type name=\"NetWare\">");
				// Each type block supplies a default icon (ticon) and optional named apps with
				// port-relative URLs. The type names are the mtype values that writeServer emits:
				// NetWare, Win32 and Linux from the version heuristics, plus iManager, Workflow,
				// Domino, ADDC and Win2K3 from the fixed callers. NetWare uses port 8008 while
				// Win32 and Linux use 8028.
				writeHTMLText("\t<tapp ticon=\"common/images/unknown_ncp_server.gif\"/>");
				writeHTMLText("\t<tapp name=\"dhost\" icon=\"common/images/NDSHome.gif\" url=\":8008/\"/>");
				writeHTMLText("\t<tapp name=\"Trace\" icon=\"common/images/NDSTrace.gif\" url=\":8008/nds/trace\"/>");
				writeHTMLText("\t<tapp name=\"iMonitor\" icon=\"common/images/NDSiMonitor.gif\" url=\":8008/nds-summary\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Win32\">");
				writeHTMLText("\t<tapp ticon=\"common/images/unknown_windows_server.gif\"/>");
				writeHTMLText("\t<tapp name=\"dhost\" icon=\"common/images/NDSHome.gif\" url=\":8028/\"/>");
				writeHTMLText("\t<tapp name=\"Trace\" icon=\"common/images/NDSTrace.gif\" url=\":8028/nds/trace\"/>");
				writeHTMLText("\t<tapp name=\"iMonitor\" icon=\"common/images/NDSiMonitor.gif\" url=\":8028/nds-summary\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Linux\">");
				writeHTMLText("\t<tapp ticon=\"common/images/linux_ncp_server.png\"/>");
				writeHTMLText("\t<tapp name=\"dhost\" icon=\"common/images/NDSHome.gif\" url=\":8028/\"/>");
				writeHTMLText("\t<tapp name=\"Trace\" icon=\"common/images/NDSTrace.gif\" url=\":8028/nds/trace\"/>");
				writeHTMLText("\t<tapp name=\"iMonitor\" icon=\"common/images/NDSiMonitor.gif\" url=\":8028/nds/summary\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"iManager\">");
				writeHTMLText(" <tapp ticon=\"common/images/ConfigHeading.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Workflow\">");
				writeHTMLText(" <tapp ticon=\"common/images/ConfigHeading.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Domino\">");
				writeHTMLText("\t<tapp ticon=\"common/images/domino_server.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"ADDC\">");
				writeHTMLText("\t<tapp ticon=\"common/images/unknown_windows_server.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Win2K3\">");
				writeHTMLText("\t<tapp ticon=\"common/images/xp_2003_server.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"XPWS\">");
				writeHTMLText("\t<tapp ticon=\"common/images/xp_workstation.gif\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"AIX\">");
				writeHTMLText("\t<tapp ticon=\"common/images/aix.png\"/>");
			writeHTMLText("</type>");
			
			writeHTMLText("<type name=\"Sun\">");
				writeHTMLText("\t<tapp ticon=\"common/images/sunlogo.png\"/>");
			writeHTMLText("</type>");
			
		}
		else {
			// Closing the FileWriter also flushes it; without this call buffered output would
			// never reach the file. An exception on close is ignored.
			writeHTMLText("</base>");
			try {
				xml.close();
			}catch (IOException e) {}
			
		}
	}

	
	/**
	 * Opens or closes one area. mtext goes into the name attribute without escaping, and callers
	 * pass fixed literals, some with an embedded newline; title and subtitle are escaped because
	 * they can come from the command line.
	 */
	private static void writeArea(String mtext, String mtitel, String msubtitel, boolean mstart) {
		
		if(mstart){
			writeHTMLText("<area name=\"" + mtext + "\" icon=\"common/images/campus16.gif\" titel=\"" + escapeXml(mtitel) + "\" subtitel=\""+ escapeXml(msubtitel) +"\">");
		}
		else {
			writeHTMLText("</area>");
		}
	}

	
	/**
	 * Opens a block named after mtext, or closes it when mstart is false; callers always nest a
	 * block inside an area and close it before the area.
	 */
	private static void writeBlock(String mtext, boolean mstart) {
		
		if(mstart){
			writeHTMLText("\t<block name=\"" + escapeXml(mtext) + "\">");
		}
		else {
			writeHTMLText("\t</block>");
		}
	}

	/**
	 * Writes one server element in two calls. The mstart=true call writes the opening tag; the
	 * mstart=false call writes the app children and the closing tag. The opening tag ends with ">"
	 * when info text or an iManager or UserApp URL is present, and with "/>" only when none of
	 * these is present and mdirxml is false. Callers must make the closing call whenever the tag
	 * ended with ">", so that server elements stay balanced.
	 */
	private static void writeServer(
			String mposition, 
			String mservername, 
			String mtype, 
			String mserverinfo, 
			String mhostname, 
			String mhttpport, 
			String mhttpsport, 
			boolean mdirxml, 
			String mimanager, 
			String muserapp,
			boolean maudit,
			boolean mstart,
			String micon) {
		
		if(mstart){
			
			String mentry = "\t\t<server ";
			
			// Each optional attribute is added only when non-empty; position, ports and icon are
			// written without escaping because callers pass fixed or numeric text.
			if(mposition.length() > 0){
				mentry = mentry + "position=\""+ mposition + "\"";
			}
	
			mentry = mentry + " name=\""+ escapeXml(mservername) + "\"" 
					+ " type=\"" + escapeXml(mtype) + "\""
					+ " address=\"" + escapeXml(mhostname) + "\"";
			
			if(mhttpport.length() > 0){
				mentry = mentry + " http=\""+ mhttpport + "\"";
			}
			if(mhttpsport.length() > 0){
				mentry = mentry + " https=\""+ mhttpsport + "\"";
			}
	
			if(micon.length() > 0){
				mentry = mentry + " icon=\""+ micon + "\"";
			}

			// This chain decides only how the opening tag ends; the info lines and app children
			// themselves are written by later calls (writeVersion and the closing phase).
			if(mserverinfo.length() > 0){
				mentry = mentry + ">";
			}
			else if(mimanager.length() > 0 || muserapp.length() > 0) {
				mentry = mentry + ">";
			}
			else if(!mdirxml){
				mentry = mentry + "/>";
			}
			writeHTMLText(mentry);
			
		}
		
		else{
			
			// The closing phase writes app children in a fixed order: DirXML, Audit, iManager,
			// then UserApp. The URLs are escaped because they are taken from directory data and
			// can contain & or quotes.
			if(mdirxml){
				writeHTMLText("\t\t\t<app name=\"DirXML\" icon=\"common/images/but_dirxml2.gif\" url=\":8008/nds/dirxml\"/>");
			}
			
			if(maudit){
				writeHTMLText("\t\t\t<app name=\"Novell Audit\" icon=\"common/images/But_objectview2d.gif\" link=\"no\"/>");
			}
			
			if(mimanager.length() > 0){
				writeHTMLText("\t\t\t<app name=\"iManager\" icon=\"common/images/rbsModule16.gif\" url=\""+ escapeXml(mimanager) +"\" external=\"yes\"/>");
			}
	
			if(muserapp.length() > 0){
				writeHTMLText("\t\t\t<app name=\"UserApp\" icon=\"common/images/Provision16.gif\" url=\""+ escapeXml(muserapp) + "\" external=\"yes\"/>");
			}

			writeHTMLText("\t\t</server>");
			
			
		}
	}

	
	private static void writeVersion(String mserverinfo) {
		
		writeHTMLText("\t\t\t<info>");
		// Each pass removes the first piece together with its separator, so the loop ends once no
		// ";" is left.
		while(mserverinfo.indexOf(";") != -1){
			writeHTMLText("\t\t\t\t<line value=\"" + escapeXml(mserverinfo.substring(0,mserverinfo.indexOf(";"))) + "\"/>");	
			mserverinfo =  mserverinfo.substring(mserverinfo.indexOf(";")+1, mserverinfo.length());   
		}
		writeHTMLText("\t\t\t</info>");
		
	}

	/**
	 * Passes an empty link value, which selects the url-and-port form in the four-argument
	 * overload.
	 */
	private static void writeDominoUrls(String mname, String madress, String micon) {

		writeDominoUrls(mname,madress,micon,"");
	}

	/**
	 * When mlink equals "no" (ignoring case), the app is written as a non-link label with the
	 * address appended to its name, e.g. "IDM Remote Loader(8090)". Otherwise it gets url and
	 * port="http". Name, address and icon are written without escaping.
	 */
	private static void writeDominoUrls(String mname, String madress, String micon, String mlink) {

		if(mlink.compareToIgnoreCase("no") != 0){
			writeHTMLText("\t\t\t<app name=\""+ mname +"\" icon=\"common/images/"+ micon +"\"  url=\""+ madress +"\" port=\"http\"/>");
		}
		else {
			writeHTMLText("\t\t\t<app name=\"" + mname + "(" + madress + ")\" icon=\"common/images/" + micon + "\"  url=\"" + madress + "\" link=\"no\"/>");
		}

	}

	/**
	 * Writes the same two element forms as writeDominoUrls, for Active Directory servers.
	 */
	private static void writeAdUrls(String mname, String madress, String micon, String mlink) {

		if(mlink.compareToIgnoreCase("no") != 0){
			writeHTMLText("\t\t\t<app name=\""+ mname +"\" icon=\"common/images/"+ micon +"\"  url=\""+ madress +"\" port=\"http\"/>");
		}
		else {
			writeHTMLText("\t\t\t<app name=\"" + mname + "(" + madress + ")\" icon=\"common/images/" + micon + "\"  url=\"" + madress + "\" link=\"no\"/>");
		}

	}

	/**
	 * Scans every value of the table and returns true on the first value equal to the server DN,
	 * ignoring case. dxTable keys combine the driver set DN with the server DN, so a driver set
	 * listing several servers contributes one value per server. An empty table yields false.
	 */
	private static boolean checkDxServer(String mservername, Hashtable dxHash) {
		
		for(Enumeration e = dxHash.keys(); e.hasMoreElements();){
			String mkey = (String) e.nextElement();
			String mserver = dxHash.get(mkey).toString();
			if(mservername.equalsIgnoreCase(mserver)) return true;
		}
		
		return false;
	}

	/**
	 * Returns true when any stored NAuditHost value equals the server DN, ignoring case; an empty
	 * table yields false.
	 */
	private static boolean checkAuditServer(String mservername, Hashtable auditHash) {
		
		for(Enumeration e = auditHash.keys(); e.hasMoreElements();){
			String mkey = (String) e.nextElement();
			String mserver = auditHash.get(mkey).toString();
			if(mservername.equalsIgnoreCase(mserver)) return true;
		}
		
		return false;
	}

	/**
	 * Loops instead of calling get so that the key comparison ignores case. The key is the portal
	 * host or IP, the argument is the hostname taken from networkAddress, and the result is the
	 * iManager URL, or "" when nothing matches.
	 */
	private static String checkImServer(Hashtable imHash, String mipaddr) {
		
		for(Enumeration e = imHash.keys(); e.hasMoreElements();){
			String mkey = (String) e.nextElement();
			String murl = imHash.get(mkey).toString();
			if(mipaddr.equalsIgnoreCase(mkey)) return murl;
		}
		
		return "";
	}

	private static String checkUaServer(Hashtable uaHash, String mserver) {
		
		for(Enumeration e = uaHash.keys(); e.hasMoreElements();){
			String mdn = (String) e.nextElement();
			String murl = uaHash.get(mdn).toString();
			if(murl.indexOf(mserver) > 0) return murl;
		}
		
		return "";
	}

	/**
	 * Renders one "Servers" area with one block titled mtitel. For each NCP entry it copies the
	 * attribute table, then derives from the indexed attributes the name, platform type, host
	 * address, DirXML and audit flags and the revision. It looks up iManager and UserApp URLs by
	 * host address, builds the semicolon-separated info string and writes the server element with
	 * its info lines and apps.
	 */
	private static void showHashContent(Hashtable ncpHash, String mtitel,  Hashtable dxHash, Hashtable imHash, Hashtable uaHash, Hashtable auditHash, String customer, String titel, String subtitel) {

		int cnt = 1;

		writeArea("Servers", titel, subtitel, true);
		
		writeBlock(mtitel, true);
		
		for(Enumeration e = ncpHash.keys(); e.hasMoreElements();){
			
			String mhost = "";
			String mtype = "";
			String mhostname = "";
			String mhttpport = "";
			String mhttpsport = "";
			String mserverinfo = "";
			String mservername = "";
			String mrevision = "";
			String micon = "";
			String mimanagerurl = emptyText;
			String muserappurl = emptyText;
			String mserver = (String) e.nextElement();
			String mvalue = ncpHash.get(mserver).toString();
			
			boolean mdirxml = false;
			boolean maudit = false;
			
			cnt++;
			int v = 1;
			
			// Each value of ncpHash is itself a Hashtable of attribute name to a ";"-joined value
			// string. The copy casts every value to String, so a non-String value would throw
			// ClassCastException here.
			Object objValue = ncpHash.get(mserver);
			Enumeration enum10 = ((Hashtable) objValue).keys();
			Hashtable hashDirs = new Hashtable();
			while (enum10.hasMoreElements()) {
				
				// get key
				String key = (String) enum10.nextElement();
				// get value
				String value = (String) ((Hashtable) objValue).get(key);
				// put into another Hashtable
				hashDirs.put(key, value);
				
			}

			// Walks the expected attribute names by position; attributes the entry lacks are
			// skipped and leave their locals empty.
			for(int i=0; i < CncpServerAttributes ; i++){
				
				if(hashDirs.containsKey(ncpServerAttributes[i])){
					
					String mserverattributes = (String) hashDirs.get(ncpServerAttributes[i]);
					
					// Attribute values end each item with ";", so the name is the text before the
					// first ";". For example, "eDirServer;" gives "eDirServer". A cn value without
					// ";" makes indexOf return -1 and substring throw.
					if(i == 0) mservername = mserverattributes.substring(0,mserverattributes.indexOf(";"));
					
					// The type is chosen by the first substring match, tested in order: NetWare
					// strings (including two eDirectory 8.8 SMP strings), then NT strings, then
					// Unix and Linux strings. Anything else becomes "UNKNOWN", which is not one of
					// the type names written by writeBase.
					if(i == 1 && mserverattributes.length() > 0) {

						mserverinfo = mserverattributes;

					if( (mserverattributes. indexOf("NetWare") != -1) || (mserverattributes. indexOf("Novell eDirectory Version 8.8 SMP") != -1)|| (mserverattributes. indexOf("Novell eDirectory Version 8.8 SP1 SMP") != -1)){
							mtype = "NetWare";
						}
						else if( (mserverattributes.indexOf("NDS/NT") != -1) || (mserverattributes.indexOf("eDirectory for NT") != -1) ){
							mtype = "Win32";
						}
						else if( (mserverattributes.indexOf("NDS/Unix") != -1) || (mserverattributes.indexOf("eDirectory for Linux") != -1)|| (mserverattributes.indexOf("eDirectory for Unix v8.8") != -1)){
							mtype = "Linux";
						}
						else {
							mtype = "UNKNOWN";
						}
						
					}
					if(i == 2 && mserverattributes.length() > 0) {

						String mserveraddr = mserverattributes.substring(mserverattributes.indexOf("://") + 3, mserverattributes.indexOf(";"));   

						if(mserveraddr.indexOf(":") != -1){
							mhostname = mserveraddr.substring(0, mserveraddr.indexOf(":"));
						}else{
							mhostname = mserveraddr.substring(0, mserveraddr.indexOf("/"));
						}

					}
					// Index 5 is the entry DN that the NCP loop in main inserted; it is compared
					// with the driver-set server lists and the audit hosts to set the two app
					// flags.
					if(i == 5 && mserverattributes.length() > 0) {

						//DirXml Driverset Abfrage (Single)
						if(checkDxServer(mserverattributes, dxHash)){
							mdirxml = true;
						}
						
						//Audit Server Abfrage (Multi Tree Abfrage)
						if(checkAuditServer(mserverattributes, auditHash)){
							maudit = true;
						}

					}
					// The revision keeps its trailing ";" from the NCP loop, which the info string
					// below relies on to separate it from the address line.
					if(i == 6 && mserverattributes.length() > 0) {
						mrevision = mserverattributes;
					}

				}

			}//Ende AttributeLoop

			//iManager Aufruf
			mimanagerurl = checkImServer(imHash,mhostname);
		    //Aufruf des UserApp Servers
			muserappurl = checkUaServer(uaHash,mhostname);
			
			//Infoblock Generierung
			if(mrevision.length() > 0) mserverinfo = mserverinfo + "Rev" + " : " + mrevision;
			if(mhostname.length() > 0) mserverinfo = mserverinfo + "Addr: " + mhostname + ";";
						
			//Eintrag für NCP Server
			writeServer("",mservername,mtype,mserverinfo,mhostname,mhttpport,mhttpsport,mdirxml,mimanagerurl,muserappurl,maudit,true,"");
		
			//Eintrag für ServerInfo
			if(mserverinfo.length() > 0){
				// The closing phase runs only when info text exists, and in that case the opening
				// tag ended with ">" because mserverinfo was non-empty.
				writeVersion(mserverinfo);
				writeServer("","","","","","","",mdirxml,mimanagerurl,muserappurl,maudit,false,"");
			}
				
			if(cnt++ == 8){
				int dummy = 1;
			}
				
		}//Ende ServerLoop
		
		// Closes in the reverse order of opening: block first, then area.
		writeBlock("", false);
		writeArea("", "", "", false);


	}
	/**
	 * Renders one Domino area with one block. Every server gets type "Domino", info lines built
	 * from build, platform and address, Domino-specific apps for address book, web admin and
	 * remote loader, and a closing call. The true passed as mdirxml only affects how the opening
	 * tag ends, because the closing call passes false and no DirXML app is written.
	 */
	private static void showDominoHashContent(Hashtable dominoHash, String mtitel, String customer, String titel, String subtitel) {

		int cnt = 1;

		writeArea("Lotus Domino\nServer", titel, subtitel, true);
		
		writeBlock(mtitel, true);
		
		for(Enumeration e = dominoHash.keys(); e.hasMoreElements();){
			
			String mhost = "";
			String mservername = "";
			String mdomain = "";
			String mhomeurl = "";
			String mnetaddr = "";
			String mbuild = "";
			String mplatform = "";
			String mdir = "";
			String mhttpport = "";
			String mhttpsport = "";
			String mdemoicon = "";
			String mimanagerurl = emptyText;
			String muserappurl = emptyText;
			String mikey = (String) e.nextElement();
			String mvalue = dominoHash.get(mikey).toString();
						
			cnt++;
			int v = 1;
			
			Object objValue = dominoHash.get(mikey);
			Enumeration enumeration = ((Hashtable) objValue).keys();
			Hashtable hashDirs = new Hashtable();
			while (enumeration.hasMoreElements()) {
				
				// get key
				String key = (String) enumeration.nextElement();
				// get value
				String value = (String) ((Hashtable) objValue).get(key);
				// put into another Hashtable
				hashDirs.put(key, value);
				
			}

			// Only non-empty values are taken. In live mode each value is the concatenation of all
			// of that attribute's values with no separator.
			for(int i=0; i < CdominoServerAttributes ; i++){
				
				if(hashDirs.containsKey(dominoServerAttributes[i])){
					
					String mserverattributes = (String) hashDirs.get(dominoServerAttributes[i]);

					if(mserverattributes.length() > 0) {
						if(i == 0) mservername = mserverattributes;
						if(i == 1) mdomain = mserverattributes;
						if(i == 2) mhomeurl = mserverattributes;
						if(i == 3) mnetaddr = mserverattributes;
						if(i == 4) mbuild = mserverattributes;
						if(i == 5) mplatform = mserverattributes;
						if(i == 6) mdir= mserverattributes;
						if(i == 7) mhttpport = mserverattributes;
						if(i == 8) mhttpsport = mserverattributes;
						if(i == 9) mdemoicon = mserverattributes;

					}

				}

			}//Ende AttributeLoop

			
			//Infoblock Generierung
			if(mbuild.length() > 0) mbuild = "Version: " + mbuild;
			if(mplatform.length() > 0) mbuild = mbuild + ";" + "System : " + mplatform;
			if(mnetaddr.length() > 0) mbuild = mbuild + ";" +"Addr: " + mnetaddr + ";";
						
			//Eintrag für Domino Server
			writeServer("",mservername,"Domino",mbuild,mnetaddr,mhttpport,mhttpsport,true,mimanagerurl,muserappurl,false,true,"");
		
			//Eintrag für ServerInfo
			if(mbuild.length() > 0){
				// No closing-phase call here; the apps below are written straight into the open
				// server element, and the unconditional writeServer call further down closes it.
				writeVersion(mbuild);
			}

			//Eintrag für Dominospezifische URL's
			if(mdir.length() > 0){
				// The address-book link path is "/" plus the server directory name, e.g.
				// "/serverdirectoryname" in the sample data.
				writeDominoUrls("Addressbook","/"+ mdir, "dominoaddressbook.png");
			}
			if(mhomeurl.length() > 0){
				// The presence of a home URL only decides whether the app appears; the link itself
				// is always the fixed /webadmin.nsf path.
				writeDominoUrls("WebAdmin","/webadmin.nsf", "dominowebadmin.png");
			}
			if(mdemoicon.length() > 0){
				// Sample-only entry: the icon is looked up under apps/, e.g. "notes.gif" gives
				// "common/images/apps/notes.gif", and link "no" writes a label named "IDM Remote
				// Loader(8090)".
				writeDominoUrls("IDM Remote Loader","8090","apps/"+ mdemoicon,"no");
			}
				
			if(cnt++ == 8){
				int dummy = 1;
			}
				
			// Every flag is false and both URLs are empty, so this call writes only the closing
			// server tag.
			writeServer("","","","","","","",false,"","",false,false,"");
			
		}//Ende ServerLoop
		
		writeBlock("", false);
		writeArea("", "", "", false);


	}

	private static void showiManagerHashContent(Hashtable imHash) {

		String murl = emptyText;
		
		writeArea("iManager", "iManager Instances", "", true);
		
		for(Enumeration e = imHash.keys(); e.hasMoreElements();){
			
			String mkey = (String) e.nextElement();
			
			String mportalurl = (String) imHash.get(mkey);
			String mhost="";
			
			String mhostandport = mportalurl.substring(mportalurl.indexOf("://") + 3 , mportalurl.length());
			
			// Portal-Host (DNS)
			if(mhostandport.indexOf(":") != -1){
				mhost = mhostandport.substring(0, mhostandport.indexOf(":"));
			}else{
				mhost =  mhostandport.substring(0, mhostandport.indexOf("/nps"));
			}

			//iManager URL Konstruktion
			murl = mportalurl.replaceAll("nps/servlet/portal", "nps/iManager.html");

			// A non-empty iManager URL makes the opening tag end with ">", and the second call
			// then writes the iManager app and the closing tag.
			writeServer("",mhost,"iManager","","","","",false,murl,"",false,true,"");
			writeServer("","","","","","","",false,murl,"",false,false,"");

		}

		writeArea("", "", "", false);

	}

	private static void showUserAppServerHashContent(Hashtable uaHash) {

		String muarl = emptyText;
		
		writeArea("UserApplication", "User Application Instances", "", true);
		
		for(Enumeration e = uaHash.keys(); e.hasMoreElements();){
			
			String mkey = (String) e.nextElement();
			
			String mappurl = (String) uaHash.get(mkey);
			String mhost="";
			
			String mhostandport = mappurl.substring(mappurl.indexOf("://") + 3 , mappurl.length());
			
			// Host (DNS)
			if(mhostandport.indexOf(":") != -1){
				mhost = mhostandport.substring(0, mhostandport.indexOf(":"));
			}else{
				mhost =  mhostandport.substring(0, mhostandport.indexOf("/nps"));
			}

			//UserApp URL Konstruktion
			muarl = mappurl.replaceAll("nps/servlet/portal", "nps/iManager.html");

			writeServer("",mhost,"Workflow","","","","",false,"",muarl,false,true,"");
			writeServer("","","","","","","",false,"",muarl,false,false,"");

		}

		writeArea("", "", "", false);

	}


	/**
	 * Prints to standard error, next to parser errors; callers exit with status 2 afterwards.
	 */
	private static void printUsage()
	{
		
		System.err.println("\nUsage: LDAPSearch  " +
				"[{-l,--ldap} host_name] [{-p,--port} port] [{-a,--cacerts} cacerts_file] "  +
				"[{-u,--user} login dn] [{-w,--pwd} password] [{-b,--base} searchbase] " +
				"[{-d,--dns}] [{-r,--referral}] " +
				"[{-n,--name} customer_name] [{-t,--titel} titel] [{-s,--subtitel} subtitel] " +
				"[{-y,--system}] [{-f,--file} xml_export_file] " +
				"[{-g,--debug}] [{-c,--company} company_logo_file][{-e,--example}]");		

	}

	/**
	 * Integer division by 1000 truncates to whole seconds, so a run from 10.9 s to 11.1 s is
	 * reported as 1 second.
	 */
	private static long getSeconds(){
		
		long gettime = 0;
		
		try{
			gettime = (new Date()).getTime()/1000;
		}catch( Exception e){ e.printStackTrace(); }
		
		return gettime;

	}

	
				
	/**
	 * Parses the options and handles demo mode. Otherwise it validates the host, applies defaults,
	 * sets up TLS if a trust store is given, binds, and reads the RootDSE. It then runs the
	 * searches for the selected system into tables and renders the XML only after every search has
	 * finished. LDAP and encoding errors are printed, and the run still ends with the elapsed time
	 * and exit status 0.
	 */
	public static void main( String[] args )
		{

			// Each option has a short and a long form; -p is parsed as an integer, so a
			// non-numeric port fails in parse below.
			CmdLineParser parser = new CmdLineParser();
			CmdLineParser.Option optionLdapHost = parser.addStringOption('l',"ldap");
			CmdLineParser.Option optionLdapPort = parser.addIntegerOption('p',"port");
			CmdLineParser.Option optionSocket = parser.addStringOption('a', "cacerts");
			CmdLineParser.Option optionLdapLogin = parser.addStringOption('u',"user");
			CmdLineParser.Option optionLdapPassword = parser.addStringOption('w',"pwd");
			CmdLineParser.Option optionSearchbase = parser.addStringOption('b', "base");
			CmdLineParser.Option optionDns = parser.addBooleanOption('d', "dns");
			
			CmdLineParser.Option optionCustomer = parser.addStringOption('n',"name");
			CmdLineParser.Option optionTitel = parser.addStringOption('t',"titel");
			CmdLineParser.Option optionSubtitel = parser.addStringOption('s',"subtitel");
			CmdLineParser.Option optionFile = parser.addStringOption('f',"file");
			
			CmdLineParser.Option optionRef = parser.addBooleanOption('r',"referral");
			CmdLineParser.Option optionApp = parser.addStringOption('y',"system");
			
			CmdLineParser.Option optionDebug = parser.addBooleanOption('g',"debug");
			CmdLineParser.Option optionCompany = parser.addStringOption('c', "company");
			CmdLineParser.Option optionExample = parser.addBooleanOption('e',"example");
			
			System.out.println("\n\n************************************************************************");
			System.out.println("LandscapeGenerator - LDAPSearch v1.6, by Alex Sample, Example Consulting");
			
         
         try
         {
            // An unknown option or a bad value prints the parser message and the usage text, then
            // exits with status 2.
            parser.parse(args);
         }
         catch (CmdLineParser.OptionException e)
         {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(2);
         }

         System.out.println("\nSupported Systems: \"eDirectory\" (default), \"Lotus Domino\", \"Active Directory\"");

         // Extract the values entered for the various options on the
         // command line.  If an option wasn't set, its value will
         // be null.
         String ldapHost1        = (String)parser.getOptionValue(optionLdapHost);
         // Values of options that were not given are null; the string and integer values get their
         // defaults further down.
         Integer ldapPort1       = (Integer)parser.getOptionValue(optionLdapPort);
         String login1  		= (String)parser.getOptionValue(optionLdapLogin);
         String password1     	= (String)parser.getOptionValue(optionLdapPassword);
         String searchbase1     = (String)parser.getOptionValue(optionSearchbase);
         Boolean dns1     		= (Boolean)parser.getOptionValue(optionDns);

         String customer1		= (String)parser.getOptionValue(optionCustomer);
         String titel1			= (String)parser.getOptionValue(optionTitel);
         String subtitel1     	= (String)parser.getOptionValue(optionSubtitel);
         String file1			= (String)parser.getOptionValue(optionFile);

         Boolean newref  		= (Boolean)parser.getOptionValue(optionRef);
         String app1  			= (String)parser.getOptionValue(optionApp);

         Boolean verbose    	= (Boolean)parser.getOptionValue(optionDebug);
         String company    		= (String)parser.getOptionValue(optionCompany);
         Boolean example       	= (Boolean)parser.getOptionValue(optionExample);
         String trustfile		= (String)parser.getOptionValue(optionSocket);
         
         // The boolean flags are later unboxed in plain if conditions, so null would throw
         // NullPointerException; each one is defaulted to FALSE here.
         if ( verbose == null ) verbose = Boolean.FALSE;
         if ( newref == null ) newref = Boolean.FALSE;
         if ( dns1 == null ) dns1 = Boolean.FALSE;
         if ( example == null ){ example = Boolean.FALSE;}
         
		// Result tables: ncpTable, dominoTable and adTable map an entry DN to its own attribute
		// table. dxTable maps "driverSetDN;serverDN" to the server DN, and auditTable maps an
		// audit server DN to its NAuditHost. imTable maps a portal host or IP to an iManager URL,
		// uaTable maps a driver DN to a UserApp address, and portalTable maps a running counter to
		// a portal URL. sapTable is only filled in demo mode.
		Hashtable ncpTable = new Hashtable();
		Hashtable dxTable = new Hashtable();
		Hashtable auditTable = new Hashtable();
		Hashtable imTable = new Hashtable();
		Hashtable uaTable = new Hashtable();
		Hashtable portalTable = new Hashtable();
		Hashtable dominoTable = new Hashtable();
		Hashtable adTable = new Hashtable();
		Hashtable sapTable = new Hashtable();

		String demodn = "";
		String demoip = "";
		String demoattribs = "";
		// Counter that gives portalTable the keys "0", "1" and so on, so that several identical
		// portal URLs are kept as separate entries.
		int portalcnt = 0;
		
		// Demomodus
		if(example == Boolean.TRUE){

			// Demo mode writes every section from built-in sample data without contacting a server
			// and exits before the -l check, so -e works without a host.
			System.out.println("\nDemo Mode ...");

			// A non-empty logo path makes the base element carry a graphic attribute instead of
			// start.
			writeBase("CUSTOMER NAME",true,"common/images/logos/nc_light.gif");
			
			//iManager Server
			portalTable.put(portalcnt + "", "https://127.0.0.1:443/nps/servlet/portal");
			// Portal URLs in portalTable are raw portal addresses; showiManagerHashContent derives
			// the iManager URL from each one itself.
			showiManagerHashContent(portalTable);
			//UserApp Server
			uaTable.put("cn=eDirServer,o=system", "http://127.0.0.1:8080/IDM");
			showUserAppServerHashContent(uaTable);

			//NetWare Server
			Hashtable sampleHash = new Hashtable();
			// The sample values follow the format the live NCP loop produces: every value ends
			// with ";" and networkAddress holds the already decoded URLs, so showHashContent
			// parses them the same way.
			demodn = "cn=eDirServer,o=system";
			demoattribs = "eDirServer;";
			sampleHash.put("cn", demoattribs );
			demoip = "http://127.0.0.1:8008/nds;https://127.0.0.1:8010/nds;ldap://127.0.0.1:389;";
			sampleHash.put("networkAddress", demoip );
			demoattribs = "NetWare 6.5;";
			sampleHash.put("Version", demoattribs );
			demoattribs = "1055098;";
			sampleHash.put("dsRevision", demoattribs );
			demoattribs = "cn=LDAP Server - eDirServer,ou=system;";
			sampleHash.put("ldapServerDN", demoattribs );
			demoattribs = "cn=eDirServer,o=system";
			sampleHash.put("dn", demoattribs );
			demoattribs = "cn=Http Server - eDirServer,ou=system;";
			sampleHash.put("httpServerDN", demoattribs );
			
			//Server einbinden
			ncpTable.put(demodn, sampleHash);
			
			//iManager
			Hashtable imHash = new Hashtable();
			imHash.put("127.0.0.1", "http://127.0.0.1/nps/iManager.html");
			
			//DirXml Driversets (objectClass=DirXML-DriverSet)
			Hashtable dxHash = new Hashtable();
			// The stored server DN equals the sample server's "dn" value, so checkDxServer returns
			// true and the DirXML app is written.
			dxHash.put("cn=DriverSet,o=system", "cn=eDirServer,o=system");

			//Auditserver definieren (objectClass=NAuditServer)
			Hashtable auditHash = new Hashtable();
			auditHash.put("ou=eDirServer Logging Server,o=Logging Services", "cn=eDirServer,o=system");

			//Verarbeitung von non-MultiTree Daten und Heuristiken
			showHashContent(ncpTable, "eDir Tree", dxHash, imHash, uaTable, auditHash, "", "eDirectory Services", "powered by eDirectory 8.x");

			//Domino Server
			sampleHash.clear();
			// sampleHash is cleared and reused only after showHashContent has already written the
			// NCP section, because ncpTable still refers to the same table object.
			sampleHash.put("dn", "DominoServer");
			sampleHash.put("domain", "Notes Domain");
			sampleHash.put("http-homeurl", "server.domino.acme.example");
			sampleHash.put("netaddresses", "127.0.0.1");
			sampleHash.put("serverbuildnumber", "Release 6.5.4");
			sampleHash.put("serverplatform","Windows/2003 5.2 Intel Pentium");
			sampleHash.put("serverdirectoryname","serverdirectoryname");
			sampleHash.put("http-port","81");
			sampleHash.put("http-sslport","88");
			sampleHash.put("DEMO","notes.gif");
			//Server einbinden
			dominoTable.put("dn", sampleHash);

			//Verarbeitung von non-MultiTree Daten und Heuristiken
			showDominoHashContent(dominoTable, "Notes Domain", "", "Lotus Domino Services", "powered by IBM");

			//Active Directory Server
			sampleHash.clear();
			// In the sample data the name comes from "dn", the operating system contains "2003"
			// and so selects the 2003 server icon, and dNSHostName becomes the address.
			sampleHash.put("dn", "WinServer");
			sampleHash.put("operatingSystem", "Windows Server 2003");
			sampleHash.put("operatingSystemVersion", "5.2");
			sampleHash.put("dNSHostName","winserver.ad.doamin.acme.example");
			sampleHash.put("DEMO","ad.gif");
			//Server einbinden
			adTable.put("dn", sampleHash);

			//Verarbeitung von non-MultiTree Daten und Heuristiken
			showAdHashContent(adTable, "DC=ad,DC=domain,DC=acme,DC=example", "", "Active Directory Services", "powered by Microsoft");

			//SAP Server
			sapTable.put("cn=x.x", "127.0.0.1");
			// Each SAP table value becomes both the server name and the address; the key only
			// serves as the entry's identity.
			showSAPHashContent(sapTable, root, "", "SAP Services", "powered by SAP NetWeaver");
			
			// Closes the base element and the file before exiting; without this the demo file
			// would be incomplete.
			writeBase("",false,"common/images/logos/nc_light.gif");
				
		
			// Demo mode ends here with status 2, so none of the live LDAP code runs.
			System.exit(2);
		
		}

		// A host is required for live mode; without one the usage text is printed and the program
		// exits with status 2.
		if (ldapHost1 == null)
		{
			printUsage();
			System.exit(2);
		}

		String ldapHost2 = ldapHost1;
		// 389 is the standard plain LDAP port; -p overrides it, for example with an LDAPS port
		// when -a is given.
		int ldapPort2 = 389; // Default port
		if (ldapPort1 != null) ldapPort2 = ldapPort1.intValue();
		String loginDN = login1;
		String password2 = password1;
		String searchbase2 = "";
		if (searchbase1 != null) searchbase2 = searchbase1;

		// Defaults for the customer, title and subtitle shown in the XML when the options are
		// absent.
		String customer2 = "Customer Name";
		if (customer1 != null) customer2 = customer1;
		String titel2 = "Titel";
		if (titel1 != null) titel2 = titel1;
		String subtitel2 = "SubTitel";
		if (subtitel1 != null) subtitel2 = subtitel1;

		String company2 = "";
		if (company != null) company2 = company;

		// Must be set before writeBase opens the file further down.
		if (file1 != null) xmlfile = file1;
		
		// An empty app1 selects the eDirectory searches, which run only when -y is omitted. The
		// later branches compare app1 exactly with "Lotus Domino" and "Active Directory".
		if(app1 != null){
			System.out.println("\nSearch " + app1 + " components ...");
		}else{
			System.out.println("\nSearch eDirectory components ...");
			app1 = "";
		}
		
		System.out.println("");
		
		// The password itself is never printed; only whether one was given.
		if (verbose) System.out.println("DEBUG (LDAP): " + ldapHost2 + ":" + ldapPort2 + " - " + loginDN + "/" + (password2 == null ? "null" : "********") );
	
		// Every discovery search below the RootDSE covers the whole subtree under the search base.
		int ldapScope = LDAPConnection.SCOPE_SUB;
			
		int ldapVersion = LDAPConnection.LDAP_V3;
		long time1, time2;
		String myDN = "";
		String mycid = "";

	
		//Zeitmessung starten
		time1 = getSeconds();	

		//Wenn Parameter eingetragen wurde, SSL initialisieren
		if(trustfile != null){
			// With -a, the Sun JSSE provider is registered and the trust store path is set as a
			// system property. The JSSE socket factory is then set on LDAPConnection, so the
			// connection created afterwards validates the server certificate against that file.
			// This must happen before connect.
			String sTrustFile = trustfile;

			if(verbose) System.out.println("DEBUG (LDAP): use SSL connection ... " + sTrustFile);
			Security.addProvider(new Provider());
			System.setProperty("javax.net.ssl.trustStore", sTrustFile);

			LDAPConnection.setSocketFactory( new LDAPJSSESecureSocketFactory() );
		}
		//SSL KONFIGURATION ENDE

		LDAPConnection lc = new LDAPConnection();
		
	   	try {
	   		
				// Connects without binding; one of the four bind branches below then
				// authenticates, depending on which of DN and password are present.
				lc.connect( ldapHost2, ldapPort2 );
				
				//Anmeldung mit Benutzerdaten erfolgt
				if(loginDN != null && password2 != null) {
					// The password is sent as UTF-8 bytes; an unsupported encoding would be
					// reported by the UnsupportedEncodingException handler at the end of main.
					byte[] pwd = password2.getBytes("UTF8");
					lc.bind( ldapVersion, loginDN, pwd );
				}
				//Anmeldung ohne Passwort
				if(loginDN != null && password2 == null){
					if (verbose) System.out.println("DEBUG (LDAP): use ANONYMOUS connection ... " );
					// In LDAP a DN with an empty password is an unauthenticated bind, so this
					// branch acts like an anonymous one.
					lc.bind( ldapVersion, loginDN, "");				
				}

				//Anmeldung ohne LoginDN und Passwort
				if (loginDN == null && password2 == null){
					if (verbose) System.out.println("DEBUG (LDAP): use ANONYMOUS connection ... " );
					// With no DN the bind is anonymous, and a password given without a DN is
					// ignored in the next branch as well.
					lc.bind( ldapVersion, "", "");				
				}
				//Anmeldung ohne Logindn
				if (loginDN == null && password2 != null){
					if (verbose) System.out.println("DEBUG (LDAP): use ANONYMOUS connection ... " );
					lc.bind( ldapVersion, "", "");				
				}
				
				
			    // Changes are made on the connection's constraint object and then installed with
			    // setConstraints, so they apply to every search below.
			    LDAPSearchConstraints cons = lc.getSearchConstraints();
			    //Set the method to find entries on this LDAP Server and all referenced LDAP Servers 
				if(newref.booleanValue()){
					// Without -r, referrals arrive as LDAPReferralException from next(); the
					// result loops log them in debug mode and skip them.
					cons.setReferralFollowing(true);
				}

			    //To use cursor search
			    cons.setBatchSize( 0 );
			    // In this library a batch size of 0 makes search block until all results have
			    // arrived, so hasMore and next do not wait on the network afterwards.
			    lc.setConstraints( cons );
				
//				rootDSE Library Definition 
				if(verbose) System.out.println("DEBUG: Retrieve RootDSE value(s) ..." );
				// The default {""} is replaced by a known attribute list; a -y value other than
				// the three known names keeps it.
				String [] rootAttributes  = {""};

				if(app1.length() != 0){
					if(app1.equals("eDirectory")) rootAttributes = RootDSEAttributes;
					if(app1.equals("Lotus Domino")) rootAttributes = dominoRootDSEAttributes;
					if(app1.equals("Active Directory")) rootAttributes = adRootDSEAttributes;
				}else{
					app1 = "";
					rootAttributes = RootDSEAttributes;
				}
				
				// A base-scope search with an empty DN reads the RootDSE entry; only the
				// attributes chosen above are requested.
				LDAPSearchResults rootSearchResults = lc.search( "", LDAPConnection.SCOPE_BASE, "objectClass=*",  rootAttributes, false );

				
			    while ( rootSearchResults.hasMore() ) {
			    
			    	LDAPEntry rootEntry = null;	    
					
					try {
					    rootEntry = rootSearchResults.next();
						
					}
					catch ( LDAPException e ) {

						System.out.println("Error: " + e.toString());
					
					// An entry that fails to load is reported and skipped; root then keeps its
					// previous value.
					continue;
					}		
			
			    // Holen der RootDSE Attribute
					String rootDN = rootEntry.getDN();
					
				    // Every attribute's first string value is written to root in turn, so if
				    // several attributes came back the last one iterated would win; only one
				    // attribute is requested.
				    LDAPAttributeSet rootAttributeSet = rootEntry.getAttributeSet();
				    Iterator rootAllAttributes = rootAttributeSet.iterator();
				    Hashtable hashDirs = new Hashtable();
				    
				    while(rootAllAttributes.hasNext()){
				    
				    	LDAPAttribute rootAttribute = (LDAPAttribute)rootAllAttributes.next();
				    	String rootAttributeName = rootAttribute.getName();
				    	String rootAttributeValue = rootAttribute.getStringValue();
				    	
				    	if(verbose) System.out.println("DEBUG: " + rootAttributeName + "=" + rootAttributeValue + "\n");
				    	//Ermittlung des RootDSE Wertes
				    	root=rootAttributeValue;
				    } //while2 - End second While Loop
				    
					
			    } //while1 - End first While Loop
			
			    //Ermittle Server ...
			    LDAPSearchResults searchResults = rootSearchResults;
				
			    // searchResults starts out as the RootDSE results, which the loop above has
			    // already drained. This matters for the Domino and Active Directory loops below,
			    // which always run and only see entries when their search replaced this variable.
			    if(app1.length() == 0){

			    	//	DirXml Driverset
			    	System.out.println("Discover: DirXML Driver Set");
					// Collects each driver set's server list; the DN is printed for every entry
					// regardless of debug mode.
					searchResults = lc.search(searchbase2, ldapScope, dxmlSearchFilter, DirXMLDriverSetAttributes, false );
			    	
					while ( searchResults.hasMore() ) {
				    
				    	LDAPEntry nextEntry = null;	    
						
						try {
						    nextEntry = searchResults.next();
							
						}
						catch ( LDAPReferralException e ) {
							// Referral URLs are only logged; the entries behind them are not read
							// unless referral following was turned on with -r.
							String[] url = e.getReferrals();
							for (int i=0; i < url.length; i++) {
								if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
							}						
							continue;
						}		
						catch ( LDAPException e ) {
							if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
							continue;
						}		
						
					    mycid = "";
					    myDN = "";
					    

						myDN = nextEntry.getDN();
					    
						System.out.println("thisDN = "+ myDN);
					    
						LDAPAttributeSet ncpAttributeSet = null;
					    String ncpservername = "";
						String address = "";
						
					    if(verbose) System.out.println("DEBUG:   Attributes: ");
					    
					    ncpAttributeSet = nextEntry.getAttributeSet();
					    
					    Iterator allAttributes = ncpAttributeSet.iterator();
					    Hashtable hashDirs = new Hashtable();
					    
					    while(allAttributes.hasNext()){
						    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
						    String attributeName = attribute.getName();
						    if(verbose) System.out.println("DEBUG:     " + attributeName );

						    String objectclass = attributeName;
						    String value = "";
						    
						    Enumeration attrVals = attribute.getStringValues();
						    if ( attrVals != null ){
						    	while(attrVals.hasMoreElements()){
									String attrValS = (String)attrVals.nextElement();

									// The key joins the driver set DN and the server DN, so one
									// driver set with several servers keeps one entry per server
									// instead of overwriting.
									if(verbose) System.out.println("DEBUG:       "+ attrValS );
									//Hashtable mit DN des Driversets und dem zugeordneten Server
									dxTable.put(myDN + ";" + attrValS, attrValS);
										
								}
							}	
					    }
					    
				    } //while1 - End first While Loop

			    	//	NCP Server
			    	System.out.println("\nDiscover: NCP Server");
					// The filter excludes servers whose version starts with "NWCS".
					searchResults = lc.search(searchbase2, ldapScope, ncpSearchFilter, ncpServerAttributes, false );
			    	
					while ( searchResults.hasMore() ) {
				    
				    	LDAPEntry nextEntry = null;	    
						
						try {
						    nextEntry = searchResults.next();
							
						}
						catch ( LDAPReferralException e ) {
							String[] url = e.getReferrals();
							for (int i=0; i < url.length; i++) {
								if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
							}						
							continue;
						}		
						catch ( LDAPException e ) {
							if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
							continue;
						}		
						
					    mycid = "";
					    myDN = "";
					    

						myDN = nextEntry.getDN();
					    
						System.out.println(myDN);
					    
						LDAPAttributeSet ncpAttributeSet = null;
					    String ncpservername = "";
						String address = "";
						
					    if(verbose) System.out.println("DEBUG:   Attributes: ");
					    
					    ncpAttributeSet = nextEntry.getAttributeSet();
					    
					    Iterator allAttributes = ncpAttributeSet.iterator();
					    Hashtable hashDirs = new Hashtable();
					    // The entry DN is stored under "dn" so that index 5 of ncpServerAttributes
					    // finds it in showHashContent.
					    hashDirs.put("dn", myDN);
					    
					    while(allAttributes.hasNext()){
						    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
						    String attributeName = attribute.getName();
						    if(verbose) System.out.println("DEBUG:     " + attributeName );

						    String objectclass = attributeName;
						    String value = "";
						    
						    Enumeration attrVals = attribute.getStringValues();
						    if ( attrVals != null ){
						    	while(attrVals.hasMoreElements()){
									String attrValS = (String)attrVals.nextElement();

									// Values that Base64.isLDIFSafe accepts are appended with a
									// ";" after each. networkAddress values that pass this test
									// are left out, so only decoded addresses reach that
									// attribute.
									if(Base64.isLDIFSafe(attrValS)){
										if(attributeName.compareToIgnoreCase("networkAddress") != 0){
											if(verbose) System.out.println("DEBUG:       "+ attrValS );
											value = value + attrValS + ";";
										}
										
									}else{			
										
										//Jedes zweite Zeichen ab Position 3 übernehmen
										String decodearray = "";
										// Other values are decoded by taking the characters at
										// positions 3, 5, 7 and so on. For example, a value of
										// length 10 yields the characters at 3, 5, 7 and 9.
										int decl = attrValS.length();
										
										// The step is two, done by incrementing i twice; the bound
										// keeps substring(i, i+1) inside the string.
										for (int i=3; i < decl  ; i++, i++) {
											decodearray = decodearray + attrValS.substring(i,i+1);
										}
										// Only http and https addresses ending in "/nds", and ldap
										// or portal addresses, are kept. Each drops the last
										// character of the untrimmed decoded text and gets a ";".
										// The three prefixes exclude one another, so at most one
										// append happens; any other address is discarded.
										if(decodearray.startsWith("http://") && decodearray.trim().endsWith("/nds")) value = value + decodearray.substring(0,decodearray.length()-1) + ";";  
										if(decodearray.trim().endsWith("/nds") && decodearray.startsWith("https://")) value = value + decodearray.substring(0,decodearray.length()-1) + ";";
										if(decodearray.startsWith("ldap://") ||  decodearray.startsWith("portal://")) value = value + decodearray.substring(0,decodearray.length()-1) + ";";    
										if(verbose) System.out.println("DEBUG:       "+ attrValS );
									}
									
										
								}
							}	

						    // An attribute with no string values still gets an entry, holding "".
						    hashDirs.put(objectclass, value);
						    
						    // The same table object is stored again after every attribute, so the
						    // entry exists as soon as one attribute has been read. An entry with
						    // no attributes is never added to ncpTable.
						    ncpTable.put(myDN, hashDirs);
						    
					    }
					    
				    } //while1 - End first While Loop

					// NAudit Server
			    	System.out.println("\nDiscover: Novell Audit Server");
					// Reads NAuditHost for each audit server; the DN is printed for every entry.
					searchResults = lc.search(searchbase2, ldapScope, auditSearchFilter, auditServerAttributes, false );
			    	
					while ( searchResults.hasMore() ) {
				    
				    	LDAPEntry nextEntry = null;	    
						
						try {
						    nextEntry = searchResults.next();
							
						}
						catch ( LDAPReferralException e ) {
							String[] url = e.getReferrals();
							for (int i=0; i < url.length; i++) {
								if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
							}						
							continue;
						}		
						catch ( LDAPException e ) {
							if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
							continue;
						}		
						
					    mycid = "";
					    myDN = "";
					    

						myDN = nextEntry.getDN();
					    
						System.out.println("thisDN = "+ myDN);
					    
						LDAPAttributeSet ncpAttributeSet = null;
					    String ncpservername = "";
						String address = "";
						
					    if(verbose) System.out.println("DEBUG:   Attributes: ");
					    
					    ncpAttributeSet = nextEntry.getAttributeSet();
					    
					    Iterator allAttributes = ncpAttributeSet.iterator();
					    Hashtable hashDirs = new Hashtable();
					    
					    while(allAttributes.hasNext()){
						    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
						    String attributeName = attribute.getName();
						    if(verbose) System.out.println("DEBUG:     " + attributeName );

						    String objectclass = attributeName;
						    String value = "";
						    
						    Enumeration attrVals = attribute.getStringValues();
						    if ( attrVals != null ){
						    	while(attrVals.hasMoreElements()){
									String attrValS = (String)attrVals.nextElement();

									// The table is keyed by the audit server DN, so when an entry
									// has several NAuditHost values only the last one remains.
									if(verbose) System.out.println("DEBUG:       "+ attrValS );
									//Hashtable mit DN des Audit Servers und dem Wert von NAuditHost
									auditTable.put(myDN, attrValS);
										
								}
							}	
					    }
					    
				    } //while1 - End first While Loop

				    // Portal Services
			    	System.out.println("\nDiscover: Portal Services");
					// Each bhLocation value that ends in the portal servlet path produces one
					// portalTable entry and one imTable entry with an iManager URL.
					searchResults = lc.search(searchbase2, ldapScope, bhPortalFilter, bhPortalAttributes, false );
			    	
					while ( searchResults.hasMore() ) {
				    
				    	LDAPEntry nextEntry = null;	    
						
						try {
						    nextEntry = searchResults.next();
							
						}
						catch ( LDAPReferralException e ) {
							String[] url = e.getReferrals();
							for (int i=0; i < url.length; i++) {
								if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
							}						
							continue;
						}		
						catch ( LDAPException e ) {
							if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
							continue;
						}		
						
					    mycid = "";
					    myDN = "";
					    

						myDN = nextEntry.getDN();
					    
							System.out.println(myDN);
					    
						LDAPAttributeSet ncpAttributeSet = null;
					    String ncpservername = "";
						String address = "";
						
					    if(verbose) System.out.println("DEBUG:   Attributes: ");
					    
					    ncpAttributeSet = nextEntry.getAttributeSet();
					    
					    Iterator allAttributes = ncpAttributeSet.iterator();
					    Hashtable hashDirs = new Hashtable();
					    
					    while(allAttributes.hasNext()){
						    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
						    String attributeName = attribute.getName();
						    if(verbose) System.out.println("DEBUG:     " + attributeName );

						    String objectclass = attributeName;
						    String iHost = "";
						    
						    Enumeration attrVals = attribute.getStringValues();
						    if ( attrVals != null ){
						    	while(attrVals.hasMoreElements()){
									String attrValS = (String)attrVals.nextElement();
									String manManager = "";
						    		String mportalport = "";
						    		
									// Each location value is printed whether or not debug mode is
									// on.
									System.out.println("      "+ attrValS );

									// Portal Modul gefunden
									if(attrValS.trim().endsWith("/nps/servlet/portal")){
										
										//Hashtable für die Erstellung der field Einträge
										portalTable.put(portalcnt + "", attrValS);
										// The counter is shared across all portal entries, so keys
										// stay unique over the whole search.
										portalcnt = portalcnt + 1;
										
										//iManager URL Konstruktion
										String mportalstring = attrValS.substring(attrValS.indexOf("://") + 3 , attrValS.length());
										
										// Portal-Host (DNS) + Portal-Port
										if(mportalstring.indexOf(":") != -1){
											mportalport = mportalstring.substring(mportalstring.indexOf(":"), mportalstring.length());
											iHost = mportalstring.substring(0, mportalstring.indexOf(":"));
										}else{
											// Without an explicit port the port part is just
											// "/nps/servlet/portal" and the host ends where "/nps"
											// begins.
											mportalport = mportalstring.substring(mportalstring.indexOf("/nps"), mportalstring.length());
											iHost =  mportalstring.substring(0, mportalstring.indexOf("/nps"));
										}

										//IP-Adresse des Portals
										try{
											// Resolving to an IP lets checkImServer match the
											// address text in an NCP server's networkAddress; if
											// resolution fails, the exception is ignored and the
											// host name is kept.
											InetAddress address2 = InetAddress.getByName(iHost);
											iHost = address2.getHostAddress();
										}catch(Exception e){}
										
										manManager = attrValS.substring(0,attrValS.indexOf("://") + 3 ) + iHost + mportalport.substring(0,mportalport.indexOf("/nps/servlet/portal"))+"/nps/iManager.html";   
									}
									
									// The put below runs for every value, including those that are
									// not portal URLs. Those are stored under key "" with an empty
									// URL, which checkImServer only matches for an empty hostname.
									if(verbose) System.out.println("DEBUG:       "+ iHost + " " + manManager);

									//Hashtable mit IP-Adresse: und iManager-URL
									imTable.put(iHost, manManager);
										
								}
							}	
					    }
					    
				    } //while1 - End first While Loop

			    	//	UserApp Driverset
			    	System.out.println("\nDiscover: User Application Server");
					// Finds drivers whose Java module name ends in ComposerDriverShim and reads
					// their shim configuration.
					searchResults = lc.search(searchbase2, ldapScope, userappSearchFilter, UserAppAttributes, false );
			    	
					while ( searchResults.hasMore() ) {
				    
				    	LDAPEntry nextEntry = null;	    
						
						try {
						    nextEntry = searchResults.next();
							
						}
						catch ( LDAPReferralException e ) {
							String[] url = e.getReferrals();
							for (int i=0; i < url.length; i++) {
								if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
							}						
							continue;
						}		
						catch ( LDAPException e ) {
							if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
							continue;
						}		
						
					    mycid = "";
					    myDN = "";
					    

						myDN = nextEntry.getDN();
					    
						System.out.println("thisDN = "+ myDN);
					    
						LDAPAttributeSet ncpAttributeSet = null;
					    String ncpservername = "";
						String address = "";
						
					    if(verbose) System.out.println("DEBUG:   Attributes: ");
					    
					    ncpAttributeSet = nextEntry.getAttributeSet();
					    
					    Iterator allAttributes = ncpAttributeSet.iterator();
					    Hashtable hashDirs = new Hashtable();
					    
					    while(allAttributes.hasNext()){
						    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
						    String attributeName = attribute.getName();
						    if(verbose) System.out.println("DEBUG:     " + attributeName );

						    String objectclass = attributeName;
						    String value = "";
						    
						    Enumeration attrVals = attribute.getStringValues();
						    if ( attrVals != null ){
						    	while(attrVals.hasMoreElements()){
									String attrValS = (String)attrVals.nextElement();

									if(verbose) System.out.println("DEBUG:       "+ attrValS );
									// The text is first narrowed to the part starting at
									// "<driver-options>"; if either tag is missing, indexOf
									// returns -1 and substring throws, which leaves this loop and
									// jumps to the handlers at the end of main.
									String StartTag = "<driver-options>";
									String EndTag = "</driver-options>";
									//Filter Driver-Options
									attrValS = attrValS.substring(attrValS.indexOf(StartTag),attrValS.indexOf(EndTag));
									//Extracting Host/Port from driver options
									StartTag = "\"Host\"";
									EndTag = "</Host>";
									// The offset 7 skips the six characters of "\"Host\"" plus the
									// following ">", and the value ends at "</Host>". The port is
									// read the same way, giving for example "ua.example:8180".
									String uaServer = attrValS.substring(attrValS.indexOf(StartTag)+7, attrValS.indexOf(EndTag));
									StartTag = "\"Port\"";
									EndTag = "</Port>";
									uaServer = uaServer + ":" + attrValS.substring(attrValS.indexOf(StartTag)+7, attrValS.indexOf(EndTag));
									StartTag = "\"ApplicationContext\"";
									EndTag = "</ApplicationContext>";
									// Offset 21 skips the twenty characters of
									// "\"ApplicationContext\"" plus ">". The address, e.g.
									// "ua.example:8180/IDM", is stored only when that element is
									// found past the first character.
									if(attrValS.indexOf(StartTag)>0){
										uaServer = uaServer + "/" + attrValS.substring(attrValS.indexOf(StartTag)+21, attrValS.indexOf(EndTag));
									
										//Hashtable mit DN des UserApp Treibers und der URL des UserApplication Servers
										uaTable.put(myDN, uaServer);
									}
										
								}
							}	
					    }
					    
				    } //while1 - End first While Loop

			    
			    }//Auswahl eDirectory

			    //Anfang Lotus Domino Suche
			    if(app1.equals("Lotus Domino")){
			    	System.out.println("Discover: Lotus Domino Servers");
					// Runs only for -y "Lotus Domino"; the loop below always runs but finds
					// entries only after this search.
					searchResults = lc.search(searchbase2, ldapScope, dominoServerSearchFilter, dominoServerAttributes, false );
			    }

				// Without a preceding search this variable holds a result set that is already
				// drained, so the loop body does not run.
				while ( searchResults.hasMore() ) {
			    
			    	LDAPEntry nextEntry = null;	    
					
					try {
					    nextEntry = searchResults.next();
						
					}
					catch ( LDAPReferralException e ) {
						String[] url = e.getReferrals();
						for (int i=0; i < url.length; i++) {
							if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
						}						
						continue;
					}		
					catch ( LDAPException e ) {
						if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
						continue;
					}		
					
				   	mycid = "";
					myDN = "";
				    // A fresh table per entry, pre-filled with the DN under "dn" so that index 0
				    // of dominoServerAttributes finds the name.
				    Hashtable hashDirs1 = new Hashtable();

					myDN = nextEntry.getDN();

					if(verbose) System.out.println("DEBUG:   Attributes: ");
				    
					LDAPAttributeSet ncpAttributeSet = null;
				    
				    ncpAttributeSet = nextEntry.getAttributeSet();
				    
				    
				    Iterator allAttributes = ncpAttributeSet.iterator();
				    hashDirs1.put("dn", myDN);
				    while(allAttributes.hasNext()){
					    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
					    String attributeName = attribute.getName();

					    String objectclass = attributeName;
					    String value = "";
					    
					    Enumeration attrVals = attribute.getStringValues();
					    if ( attrVals != null ){
					    	while(attrVals.hasMoreElements()){
								String attrValS = (String)attrVals.nextElement();

								if(verbose) System.out.println("DEBUG:       "+ attrValS );

								// Multiple values of one attribute are joined with no separator.
								value = value + attrValS;
									
							}
						}	

					    hashDirs1.put(attributeName, value);
					    // The same per-entry table is stored again after every attribute, as in
					    // the NCP loop.
					    dominoTable.put(myDN, hashDirs1);
					    
				    }
				    
			    } //while1 - End first While Loop
			    
			    
			    
			    //Anfang Active Directory Server
			    if(app1.equals("Active Directory")){
			    	System.out.println("Discover: Active Directory Servers");
					// The search base is root, which for -y "Active Directory" holds the
					// defaultnamingContext read from the RootDSE, rather than the -b value.
					searchResults = lc.search(root, ldapScope, adServerSearchFilter, adServerAttributes, false );
			    }

				while ( searchResults.hasMore() ) {
			    
			    	LDAPEntry nextEntry = null;	    
					
					try {
					    nextEntry = searchResults.next();
						
					}
					catch ( LDAPReferralException e ) {
						// Unlike the other loops, this one prints referral exceptions even without
						// debug mode.
						System.out.println("Error: " + e.toString());
						String[] url = e.getReferrals();
						for (int i=0; i < url.length; i++) {
							if(verbose) System.out.println("DEBUG:   LDAPReferral: " + url[i]);       
						}						
						continue;
					}		
					catch ( LDAPException e ) {
						if(verbose) System.out.println("DEBUG:   LDAPException: " + e.getMessage());
						continue;
					}		
					
				   	mycid = "";
					myDN = "";
				    // A fresh table per computer entry, with the DN under "dn" as index 0 of
				    // adServerAttributes expects.
				    Hashtable hashDirs1 = new Hashtable();

					myDN = nextEntry.getDN();
					if(verbose) System.out.println("DEBUG: thisDN = "+ myDN);

					if(verbose) System.out.println("DEBUG:   Attributes: ");
				    
					LDAPAttributeSet ncpAttributeSet = null;
				    
				    ncpAttributeSet = nextEntry.getAttributeSet();
				    
				    
				    Iterator allAttributes = ncpAttributeSet.iterator();
				    hashDirs1.put("dn", myDN);
				    while(allAttributes.hasNext()){
					    LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
					    String attributeName = attribute.getName();
					    if(verbose) System.out.println("DEBUG:     " + attributeName );

					    String objectclass = attributeName;
					    String value = "";
					    
					    Enumeration attrVals = attribute.getStringValues();
					    if ( attrVals != null ){
					    	while(attrVals.hasMoreElements()){
								String attrValS = (String)attrVals.nextElement();

								if(verbose) System.out.println("DEBUG:       "+ attrValS );

								// As in the Domino loop, multiple values are concatenated without
								// a separator.
								value = value + attrValS;
									
							}
						}	

					    hashDirs1.put(attributeName, value);
					    adTable.put(myDN, hashDirs1);
					    
				    }
				    
			    } //while1 - End first While Loop
			    
			    
				// The file is opened only after all searches have finished, so an LDAP failure
				// above jumps to the handlers without creating an XML file.
				writeBase(customer2,true,company2);


			    // Sections are written in a fixed order: iManager, UserApp, then NCP servers. The
			    // first two appear only when data was found, while the NCP area is always written.
			    if(app1.length() == 0){

			    	if(!portalTable.isEmpty()) showiManagerHashContent(portalTable);
			    
			    	if(!uaTable.isEmpty()) showUserAppServerHashContent(uaTable);
			    
			    	//Ausgabe der NetWare Server
			    	showHashContent(ncpTable, root, dxTable, imTable, uaTable, auditTable, customer2,titel2,subtitel2);
			    	
			    }
			    
			    //Darstellung der Domino Daten
			    if(app1.equals("Lotus Domino")) showDominoHashContent(dominoTable, root, customer2,titel2,subtitel2);
			    
			    //Darstellung der Active Directory Daten
			    if(app1.equals("Active Directory")) showAdHashContent(adTable, root, customer2,titel2,subtitel2);

			    // Must follow every section writer, because it closes the root element and the
			    // file.
			    writeBase("",false,company2);
			    
			    // Only reached on the success path; when an exception occurs, the connection is
			    // not disconnected here.
			    lc.disconnect();

		}
		catch( LDAPException e ) {

			// Errors are printed and execution continues to the timing output and an exit status
			// of 0.
			System.out.println( "Error: " + e.toString() );    
		}
		catch( UnsupportedEncodingException u ){
			System.out.println("Error: " + u.toString());
		}
	   	
		//Zeitmessung stoppen
		time2 = getSeconds();
		
		// Reports whole seconds between the two getSeconds calls, including connect, bind,
		// searches and writing.
		System.out.println( "\nOperation processed in " + Long.toString(time2 - time1) + " seconds");

		// An explicit exit ends the JVM even if the LDAP library still has non-daemon threads
		// running.
		System.exit(0);
		
	}
	
	/**
	 * Renders one Active Directory area with one block. Each computer entry becomes an "ADDC"
	 * server whose icon is chosen from the operating system text, with info lines for system,
	 * version and address and an optional remote-loader app. The parameter named dominoHash holds
	 * the AD table.
	 */
	private static void showAdHashContent(Hashtable dominoHash, String mtitel, String customer, String titel, String subtitel) {

		int cnt = 1;

		writeArea("Active Directory\nDomain Controller", titel, subtitel, true);
		
		writeBlock(mtitel, true);
		
		for(Enumeration e = dominoHash.keys(); e.hasMoreElements();){
			
			String mhost = "";
			String mservername = "";
			String moperatingsystem = "";
			String mhomeurl = "";
			String mnetaddr = "";
			String mbuild = "";
			String mplatform = "";
			String mdir = "";
			String mhttpport = "";
			String mhttpsport = "";
			String mdemoicon = "";
			String micon = "";
			String mimanagerurl = emptyText;
			String muserappurl = emptyText;
			String mikey = (String) e.nextElement();
			String mvalue = dominoHash.get(mikey).toString();
						
			cnt++;
			int v = 1;
			
			Object objValue = dominoHash.get(mikey);
			Enumeration enumeration = ((Hashtable) objValue).keys();
			Hashtable hashDirs = new Hashtable();
			while (enumeration.hasMoreElements()) {
				
				// get key
				String key = (String) enumeration.nextElement();
				// get value
				String value = (String) ((Hashtable) objValue).get(key);
				// put into another Hashtable
				hashDirs.put(key, value);
				
			}

			for(int i=0; i < CadServerAttributes ; i++){
				
				if(hashDirs.containsKey(adServerAttributes[i])){
					
					String mserverattributes = (String) hashDirs.get(adServerAttributes[i]);

					if(mserverattributes.length() > 0) {
						// Index 2 (cn) runs after index 0 (dn), so when both are present cn
						// becomes the displayed name.
						if(i == 0) mservername = mserverattributes;
						if(i == 1) moperatingsystem = mserverattributes;
						if(i == 2) mservername = mserverattributes;
						if(i == 3) mhomeurl = mserverattributes;
						if(i == 5) mplatform = mserverattributes;
						if(i == 6) mdemoicon = mserverattributes;

					}

				}

			}//Ende AttributeLoop

			// The "2003" test runs second, so a string containing both "2000" and "2003" gets the
			// 2003 icon; any other system keeps an empty icon, and the ADDC type default applies.
			if(moperatingsystem.indexOf("2000") != -1) micon = "common/images/2000_server.gif";
			if(moperatingsystem.indexOf("2003") != -1) micon = "common/images/xp_2003_server.gif";
			
			//Infoblock Generierung
			if(moperatingsystem.length() > 0) moperatingsystem = "System: " + moperatingsystem;
			// With the sample data the info becomes "System: Windows Server 2003;Version :
			// 5.2;Addr: winserver.ad.doamin.acme.example;", which gives three lines.
			if(mplatform.length() > 0) moperatingsystem = moperatingsystem + ";" + "Version : " + mplatform;
			if(mhomeurl.length() > 0) moperatingsystem = moperatingsystem + ";" +"Addr: " + mhomeurl + ";";
						
			//Eintrag für Active Directory Server
			writeServer("",mservername,"ADDC",moperatingsystem,mhomeurl,mhttpport,mhttpsport,true,mimanagerurl,muserappurl,false,true, micon);
		
			//Eintrag für ServerInfo
			if(moperatingsystem.length() > 0){
				writeVersion(moperatingsystem);
			}

			//Eintrag für AdSpezifische URL's
			if(mdemoicon.length() > 0){
				// Sample-only remote-loader label, built as in the Domino section.
				writeAdUrls("IDM Remote Loader","8090","apps/"+ mdemoicon,"no");
			}
				
			if(cnt++ == 8){
				int dummy = 1;
			}
				
			// Closes the server element opened above; the info lines and app written in between
			// stay inside it.
			writeServer("","","","","","","",false,"","",false,false,"");
			
		}//Ende ServerLoop
		
		writeBlock("", false);
		writeArea("", "", "", false);


	}

	private static void showSAPHashContent(Hashtable dominoHash, String mtitel, String customer, String titel, String subtitel) {

		int cnt = 1;

		writeArea("SAP Services", titel, subtitel, true);
		
		writeBlock("SAP Hosts", true);
		
		for(Enumeration e = dominoHash.keys(); e.hasMoreElements();){
			
			String mhost = "";
			String mservername = "SAP Web AS:";
			String moperatingsystem = "";
			String mhomeurl = "127.0.0.1";
			String mnetaddr = "";
			String mbuild = "";
			String mplatform = "";
			String mdir = "";
			String mhttpport = "";
			String mhttpsport = "";
			String mdemoicon = "";
			String micon = "";
			String mimanagerurl = emptyText;
			String muserappurl = emptyText;
			String mikey = (String) e.nextElement();
			String mvalue = dominoHash.get(mikey).toString();
						
			cnt++;
			int v = 1;
			
			micon = "common/images/xp_2003_server.gif";
			
			//Infoblock Generierung
			mhost = "_____________________________";

			mhost = mhost + ";" +"System: " + "SAP Web AS 6.40";

			mhost = mhost + ";" +"Addr: " + mhomeurl + ";";
						
			//Eintrag für SAP Server
			writeServer("",mvalue,"Win2K3",mhost,mvalue,mhttpport,mhttpsport,true,mimanagerurl,muserappurl,false,true, micon);
			
			//Eintrag für ServerInfo
			if(mhost.length() > 0){
				// Always true here, because mhost was just built with content.
				writeVersion(mhost);
			}

			//Eintrag für Spezifische URL's
			writeHTMLText("\t\t\t<app name=\"SAP UME -- SPML Service\" icon=\"common/images/apps/soap.gif\"  url=\":59000/spml/spmlservice\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP UME -- WSDL Description\" icon=\"common/images/apps/soap.gif\"  url=\":59000/irj/servlet/prt/soap/UMWebService?Wsdl\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP UME User Admin\" icon=\"common/images/sap.jpg\"  url=\":59000/useradmin\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP NetWeaver Start Page\" icon=\"common/images/sap.jpg\"  url=\":59000/index.html\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP Portal\" icon=\"common/images/apps/sap_portal.gif\"  url=\":59000/irj/portal\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP J2EE Application\" icon=\"common/images/apps/sap_j2ee.png\"  link=\"no\"/>");
			writeHTMLText("\t\t\t<app name=\"SAP Web AS\" icon=\"common/images/apps/sap_ume.png\"  link=\"no\"/>");
				
			// Writes only the closing server tag, ending the element opened for this entry.
			writeServer("","","","","","","",false,"","",false,false,"");
			
		}//Ende ServerLoop
		
		writeBlock("", false);
		writeArea("", "", "", false);


	}


}//END PROGRAM!
