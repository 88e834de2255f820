/*
 * Resolves each drv.connection.dn entry in a driver's init-params document into connection XML
 * read from the directory, with the password filled in. ResolveConnObjects gathers the entries
 * through parseConnections. Each constructor loads the entry's DirXML-Data document and resolves
 * the password. It then appends the password as a sensitive element. The first child of each
 * connection document is copied under init-params, and then the drv.connection* options are
 * stripped.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.dom.TextImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionInfo
{
/*
	This object is used to hold connection credential information
	with the way it is actually held in the directory and the way
	it is supplied to the drivers. The attributes are actually
	populated by the getXXX methods
*/
	private String 					connDn 			= null;
	private String 					pswd 			= null;
	private String 					pswdRef 		= null;
	private XmlDocument 			connInfo 		= null;
	private ConfigAbstraction 		registry 		= null;
	private boolean 				pswdIsRef 		= true;

	public XmlDocument getConnInfo()
	{
		return this.connInfo;
	}

	public ConnectionInfo(ConfigAbstraction registry,String dn,String pswdRef,boolean pswdIsRef) throws VRDException
	{
		this.registry 		= registry;
		this.connDn 		= dn;
		this.pswdRef 		= pswdRef;
		this.pswdIsRef 		= pswdIsRef;
		this.init();
	}

	/**
	 * Order matters: addPswdPayload dereferences connInfo, which the first call sets, and reads
	 * pswd, which the second call sets.
	 */
	private void init() throws VRDException
	{
		this.getConnectionInformation();
		this.getPswdData();
		this.addPswdPayload();
	}

	private void getPswdData() throws VRDException
	{
		// When true, pswdRef names a stored password looked up through the registry; otherwise it
		// is the password text itself.
		if (this.pswdIsRef)
		{
			pswd = this.registry.getNamedPassword(this.pswdRef);
		}
		else
		{
			pswd = this.pswdRef;
		}
	}

	private void getConnectionInformation() throws VRDException
	{
		Entry connEntry = new Entry(this.connDn);
		Document doc = null;
		try
		{
			// The DirXML-Data attribute of the connection entry is read as a DOM document; an
			// IOException is rethrown below as a VRDException.
			doc = this.registry.getAttributeXML(connEntry,"DirXML-Data");
			this.connInfo = new XmlDocument(doc);
		}
		catch (VRDException vrde)
		{
			throw vrde;
		}
		catch (IOException e)
		{
			throw new VRDException(e);
		}

	}
	private void addPswdPayload()
	{
		Document doc = this.connInfo.getDocument();
		// A null or empty password adds nothing, as does a document without authentication-info;
		// only the first such element receives the password.
		if (this.pswd != null && this.pswd.length() > 0)
		{
			Element authEle = (Element)doc.getElementsByTagNameNS(null,"authentication-info").item(0);
			if (authEle != null)
			{
				Element pEle = doc.createElementNS(null,"password");
				pEle.setAttributeNS(null,"is-sensitive","true");
				XdsUtil.setNodeText(pEle,this.pswd);
				authEle.appendChild(pEle);
			}
		}
	}

	public static void ResolveConnObjects(XmlDocument initParms,ConfigAbstraction registry) throws VRDException
	{
		ArrayList<ConnectionInfo> connections = new ArrayList<ConnectionInfo>();

		Document  drvInitDoc = initParms.getDocument();

		ConnectionInfo.parseConnections(drvInitDoc, connections, registry);
		if (connections.size() > 0)
		{
			Element initParamEle = (Element)(drvInitDoc.getElementsByTagNameNS(null,"init-params").item(0));
			Iterator<ConnectionInfo> iter = connections.iterator();
			while (iter.hasNext())
			{
				ConnectionInfo con = iter.next();
				XmlDocument perConnXml = con.getConnInfo();
				Node fNode = perConnXml.getDocument().getFirstChild();
				if (fNode != null)
				{
					// The node is copied into drvInitDoc because DOM will not append a node owned
					// by another document.
					Node cAuthNode = XdsUtil.cloneSubtree(drvInitDoc, fNode);
					initParamEle.appendChild(cAuthNode);
				}
			}
			// Stripping runs after every connection was resolved and appended, so no entry is lost
			// before its data is merged.
			ConnectionInfo.removeConnectionParameters(initParamEle);
		}
	}

	private static void parseConnections(Document drvInitDoc, ArrayList<ConnectionInfo> connections,ConfigAbstraction registry) throws VRDException
	{
		NodeList connNL = drvInitDoc.getDocumentElement().getElementsByTagNameNS(null,"drv.connection.dn");
		for (int i=0;i< connNL.getLength();i++)
		{
			Element currEle = (Element)connNL.item(i);
			String connDn = XdsUtil.getNodeText(currEle);
			// The password element is taken to be the next sibling of the dn element, skipping one
			// intervening text node such as whitespace.
			Node pwdNode = currEle.getNextSibling();
			if (pwdNode instanceof com.novell.xml.dom.TextImpl)
				pwdNode = pwdNode.getNextSibling();
			String pwdRef = XdsUtil.getNodeText(pwdNode);
			String type = ((Element)pwdNode).getAttribute("type");
			// A type of exactly "password-ref" gives false, so the value is used literally; a
			// missing attribute gives "" and thus true, a registry lookup.
			boolean pwdIsRef = (type == null || !(type.equals("password-ref")))?true:false;
			ConnectionInfo conn = new ConnectionInfo(registry,connDn,pwdRef,pwdIsRef);
			connections.add(conn);
		}
	}

	private static void removeConnectionParameters(Element initEle)
	{
		Node[] optNode = {null,null,null};
		optNode[0] = initEle.getElementsByTagNameNS(null,"driver-options").item(0);
		optNode[1] = initEle.getElementsByTagNameNS(null,"subscriber-options").item(0);
		optNode[2] = initEle.getElementsByTagNameNS(null,"publisher-options").item(0);
		// Only the first driver-options, subscriber-options and publisher-options elements are
		// scanned.
		for (int j=0;j<3;j++)
		{
			if (optNode[j] != null)
			{
				NodeList chldNL = optNode[j].getChildNodes();
				// Names are collected first and removed afterwards, because the child NodeList is
				// live and removing while indexing would skip nodes.
				ArrayList<String> nameList = new ArrayList<String>();
				for (int i=0;i<chldNL.getLength();i++)
				{
					Node currNode = chldNL.item(i);
					if (!(currNode instanceof com.novell.xml.dom.TextImpl))
					{
						String name = currNode.getNodeName();
						if (name.startsWith("drv.connection"))
						{
							nameList.add(name);
						}
					}
				}
				Iterator <String>iter = nameList.iterator();
				while (iter.hasNext())
				{
					XdsUtil.removeChildElementsByTagNameNS(optNode[j],null,iter.next());
				}	
			}	
		}
	}
}
