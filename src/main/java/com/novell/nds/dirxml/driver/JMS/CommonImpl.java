package com.novell.nds.dirxml.driver.JMS;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xsl.util.Util;
import java.util.HashMap;
import java.util.Map;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class CommonImpl
{
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FATAL = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_WARNING = 3;
    public static final int STATUS_RETRY = 4;

    protected Trace tracer;
    public static String TemporaryMessageString = "";

    /**
     * Indexed by the STATUS_* constants, so the order must match them: STATUS_RETRY (4) maps to
     * "retry".
     */
    protected static final String STATUS_LEVELS[] = {
        "success",
        "fatal",
        "error",
        "warning",
        "retry"
    };
    
    protected CommonImpl(String traceName)
    {
        tracer = new Trace(traceName);
    }

    /**
     * Reuses the first init-params element and its first temp_htid child, creating each if absent,
     * but always appends a new key_temp element. Calling it twice with the same key gives two
     * sibling elements. An empty or null text leaves the element without content.
     */
    protected Element addState(Element e, String temp_htid, String key_temp, String text)
    {
        Document doc = e.getOwnerDocument();
        Element initParams = (Element)e.getElementsByTagName("init-params").
            item(0);
        Element stateL;
        if (initParams == null)
        {
            Element state = doc.createElement("init-params");
            e.appendChild(state);
            stateL = doc.createElement(temp_htid);
            state.appendChild(stateL);
        }
        else
        if ((stateL = (Element)initParams.getElementsByTagName(temp_htid).
            item(0)) == null)
        {
            stateL = doc.createElement(temp_htid);
            initParams.appendChild(stateL);
        }
        Element option = doc.createElement(key_temp);
        stateL.appendChild(option);
        if (text != null && text.length() > 0)
            option.appendChild(doc.createTextNode(text));
        return option;
    }

    /**
     * statusLevel must be 0 to 4, because it indexes STATUS_LEVELS and any other value throws
     * ArrayIndexOutOfBoundsException. Empty or null message and eventId are left out.
     */
    protected Element addStatusElement(Element parent, int statusLevel, String message, String eventId)
    {
        Document doc = parent.getOwnerDocument();
        Element statusEl = doc.createElement("status");
        parent.appendChild(statusEl);
        statusEl.setAttribute("level", STATUS_LEVELS[statusLevel]);
        if (eventId != null && eventId.length() > 0)
            statusEl.setAttribute("event-id", eventId);
        if (message != null && message.length() > 0)
            statusEl.appendChild(doc.createTextNode(message));
        return statusEl;
    } 
    
    /**
     * Returns the input element, not the document root; use getOwnerDocument to reach the
     * document.
     */
    protected Element createInputDocument()
    {
        Element output = createXdsDocument();
        Document doc = output.getOwnerDocument();
        Element inputEl = doc.createElement("input");
        output.appendChild(inputEl);
        return(inputEl);
    }

    protected Element createOutputDocument()
    {
        Element output = createXdsDocument();
        Document doc = output.getOwnerDocument();
        Element outputEl = doc.createElement("output");
        output.appendChild(outputEl);
        return(outputEl);
    }
    
    protected XmlDocument createStatusDocument(int level, String message)
    {
        Element outputEl = createOutputDocument();
        addStatusElement(outputEl, level, message, null);
        XmlDocument status = new XmlDocument(outputEl.getOwnerDocument());
        return(status);
    }

    protected XmlDocument createSuccessDocument()
    {
        return(createStatusDocument(STATUS_SUCCESS, null));
    }

    /**
     * Builds a new document whose root is nds; the input and output builders attach their element
     * under this root.
     */
    protected Element createXdsDocument()
    {
        Document doc = DocumentFactory.newDocument();
        Element outputEl = doc.createElement("nds");
        doc.appendChild(outputEl);
        outputEl.setAttribute("ndsversion", "8.5"); 
        outputEl.setAttribute("dtdversion", "1.0"); 
        return(outputEl);
    }

    /**
     * A null element is a no-op. Only the first element with each parameter name is read. Empty
     * values are skipped, so they do not count as present in the required-option check. Any type
     * other than STRING_TYPE is parsed as an int, so a value like "12a" fails.
     */
    private void loadParams(Element e, ShimParams params, ShimParamDesc pd[])
    {
        if (e != null)
        {
            for (int i = 0; i < pd.length; i++)
            {
                Element paramEl = (Element)e.getElementsByTagName(pd[i].paramName).item(0);
                if (paramEl != null)
                {
                    String paramStr = Util.getXSLStringValue(paramEl);
                    
                    if (paramStr != null && paramStr.length() != 0)
                    {
                    	if (pd[i].paramType == ShimParamDesc.STRING_TYPE)
                    	{
                    		params.putStringParam(pd[i].paramName, paramStr);
                    		tracer.trace("ParamName:" + pd[i].paramName);
                    		tracer.trace("content:" + paramStr);
                    	}
	                    else
	                    {
	                        try
	                        {
	                            int value = Integer.parseInt(paramStr);
	                            params.putIntParam(pd[i].paramName, value);
	                        }
	                        catch (NumberFormatException ex)
	                        {
	                            throw new IllegalArgumentException(new StringBuffer("option '")
	                                .append(pd[i].paramName).append("' must be integer type").toString());
	                        }
	                    }
	                }
                }

            }
        }
    }

    /**
     * init-params only has to exist, and authentication-info is then looked up anywhere in the
     * document. Fields whose element is missing stay null.
     */
    protected AuthenticationParams getAuthenticationParams(Document doc )
    {
        AuthenticationParams ap = new AuthenticationParams();
        
        Element initParams = (Element)doc.getElementsByTagName("init-params").item(0);

        if ( initParams == null )
            return ap;
                    
        Element auth_info = (Element)doc.getElementsByTagName("authentication-info").item(0);
        
        if ( auth_info == null )
            return ap;
            
        Element in = (Element)auth_info.getElementsByTagName("server").item(0);
        if ( in != null )
        	ap.authenticationContext = Util.getXSLStringValue(in);
        
        in = (Element)auth_info.getElementsByTagName("user").item(0);
        if ( in != null )
        	ap.authenticationId = Util.getXSLStringValue(in);

        in = (Element)auth_info.getElementsByTagName("password").item(0);
        if ( in != null )
        	ap.applicationPassword = Util.getXSLStringValue(in);

    	return ap;
    }

    /**
     * Options are loaded before state, so a state value replaces an option of the same name. The
     * required check runs only after both are loaded.
     */
    protected ShimParams getShimParams(Document doc, String prefix, ShimParamDesc pd[])
        throws IllegalArgumentException
    {
        ShimParams params = new ShimParams();

        Element optionsEl;
        String tagName = prefix + "-options";
        tracer.trace(prefix + "-options");
        
        optionsEl = (Element)doc.getElementsByTagName(tagName).item(0);
        loadParams(optionsEl, params, pd);
        
        optionsEl = (Element)doc.getElementsByTagName(prefix + "-state").item(0);
        loadParams(optionsEl, params, pd);
        
        StringBuffer msg = new StringBuffer(128);
        int msgCount = 0;
        
        // Collects every missing required option before throwing, one per line, each line starting
        // with a newline.
        for (int i = 0; i < pd.length; i++)
        {
            if (pd[i].required)
            {
                if (params.haveParam(pd[i].paramName) == false)
                {
                    msgCount++;
                    msg.append('\n');
                    msg.append(new StringBuffer("missing required option: '")
                        .append(pd[i].paramName).append("'").toString());
                }
            }
        }
        
        if (msgCount > 0)
            throw new IllegalArgumentException(msg.toString());

        return(params);
    }

    /**
     * This function takes in a JMS MapMessage object and stores the contents of the object's
     * attributes and properties into a single string which is returned to the caller.  This
     * function is intended to take advantage of a message which utilizes the MapMessage type.
     * 
     * @parameters
     *             Message message - An object of the JMS Message type.  This should contain
     *                                a MapMessage object to ensure proper behavior.
     * 
     * @throws JMSException
     * 
     * @return      A string containing representation of all the attributes and properties of
     *              the MapMessage.
     *      
     */
    protected String getStringFromMapMessage(Message message) throws JMSException
    {
    	String bodyText = "";
    	String fieldValue = null; 
    	String mapText = "";
    	
    	System.out.println("Entering Map Message");
    	MapMessage mapmessage = (MapMessage) message;
    	
    	// Get the contents of the MapMessage attributes
    	try
    	{
    		Enumeration attrItr = mapmessage.getMapNames();
        	Enumeration propItr = mapmessage.getPropertyNames();
	    	while(attrItr.hasMoreElements()){
	    		String thisKey = (String) attrItr.nextElement();
	    		fieldValue = escapeXml(this.toText(mapmessage.getObject(thisKey)));
	    		String keyText = escapeXml(thisKey);
	    		bodyText = bodyText + "<" + keyText + ">" + fieldValue + "</" + keyText + ">";
	    	}
	    	
	    	// Get the contents of the MapMessage properties
	    	while(propItr.hasMoreElements()){
	    		String thisKey = (String) propItr.nextElement();
	    		fieldValue = escapeXml(this.toText(mapmessage.getObjectProperty(thisKey)));
	    		String keyText = escapeXml(thisKey);
	    		bodyText = bodyText + "<" + keyText + ">" + fieldValue + "</" + keyText + ">";
	    	}
    	}
    	catch ( MessageEOFException eofe)
    	{
    		// End of message content; ignored.
    	}
    	
    	return bodyText;
    }

    /**
     * A null input becomes an empty string. The five XML special characters are replaced, so "a<b"
     * becomes "a&lt;b".
     */
    private static String escapeXml(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * This function is intended to take the specified Java object and turn in into kind of
     * string representation using a formatting method determined by the object's type.  This
     * most often will get called when formatting a MapMessage object.
     * 
     * @parameters
     *             Object objVal - An object of some type - can be any of the primitive wrapper types,
     *                        any other object of java.lang.Object type, or an instance of JMS Message.
     *                        
     * @return      A string containing the representation of the Object 'objVal', or an empty
     *              string for types that are not handled.
     *              
     */
    private String toText(Object objVal)
    {
    	Object obj = null;
    	obj = objVal;
    	String returnValue = "";
    	
    	// Convert the known wrapper types to their string form.
    	if(obj instanceof String){
    		returnValue = (String) obj;
    	} else if (obj instanceof Integer){
    		returnValue = ((Integer)obj).toString();
    	} else if (obj instanceof Long){
    		returnValue = ((Long)obj).toString();
    	} else if (obj instanceof Short){
    		returnValue = ((Short)obj).toString();
    	} else if (obj instanceof Float){
    		returnValue = ((Float)obj).toString();
    	} else if (obj instanceof Double){
    		returnValue = ((Double)obj).toString();
    	} else if (obj instanceof Character){
    		returnValue = ((Character)obj).toString();
    	} else if (obj instanceof Boolean){
    		returnValue = ((Boolean)obj).toString();
    	} 
    	// Bytes and nested messages are only described, not converted
    	else if (obj instanceof Byte){
    		returnValue = "Byte Map Message Component";
    	} else if (obj instanceof Message){
    		returnValue = "Instance of JMS Message Type";
    	} 
    	
    	return returnValue;
    } // convert an object in a text string message format
    
    /**
     * This function is intended to take a specified Java object and turn in into a readable, non-complex
     * string of hexadecimal digits representing its serialized bytes.
     * 
     * @parameters
     *             Object o - A Java java.lang.Object type
     *                        
     * @return      A string containing a hexadecimal value of the passed in object
     */
     protected String ConvertMapMessageByteProperty(Object o)
     {
         Object vObj = null;
         StringBuffer byteStr = new StringBuffer(); 
         try
         {
             // Create the intermediary streams between pulling the byte out and displaying it
             Object objStream = null;
             ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ByteArrayOutputStream bosReim = new ByteArrayOutputStream();
        
             // Write the object into the secondary representation to parse out each individual piece
             ObjectOutputStream objs = new ObjectOutputStream(bosReim);
             objs.writeObject(o);
             // Flush and close the streams
             objs.flush();
             bos.write(bosReim.toByteArray());
            
             objs.close();
             bosReim.close();
        
             // Put all the bytes in a readable format
             byte[] bytesFinal = bos.toByteArray();
             bos.close();
        
             // Extract each byte into a hexadecimal value to print out to the XML node
             for(int i=0; i < bytesFinal.length; i++)
             {
                 byteStr = byteStr.append(BytetoHex(bytesFinal[i]));
             }
         } 
         catch(IOException ioe){
            tracer.trace("Convert Map Message Byte Property : " + ioe.toString());
         }
        
         return byteStr.toString();
     }
    
    /**
     * This function is intended to take a binary value - a number between 0 and 255 in decimal form -
     * and represent that value in a two-digit hexadecimal value.
     * @param
     *      byte byteValue - The value to be converted into a readable form
     */
     protected String BytetoHex(byte byteValue)
     {
         char[] hexChar = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
         int byteInt;
         int lByte,hByte;
        
         // Convert a byte to an integer keeping only the low 8 bits
         byteInt = (0x000000FF & ((int)byteValue));
        
         // Split the byte into its low and high nibbles
         lByte = (byteInt & 0x0F);
         hByte = ((byteInt >>> 4) & 0x0F);
         char[] hexRep = new char[2];
         // High nibble first, so 0x0A gives "0A" and the result is always two digits.
         hexRep[0] = hexChar[hByte];
         hexRep[1] = hexChar[lByte];
        
         // Store the two hex digits into a string
         return new String(hexRep);
     }   

    static class ShimParamDesc
    {
    	public static final int STRING_TYPE=0;
    	public static final int INT_TYPE=1;
    	
        public String paramName;
        public int paramType;
        public boolean required;

        public ShimParamDesc(String paramName, int paramType, boolean required)
        {
            this.paramName = paramName;
            this.paramType = paramType;
            this.required = required;
        }
    }

    static class ShimParams
    {
        private Map values = new HashMap();
        
        public ShimParams()
        {
        }
        
        public void putStringParam(String paramName, String value)
        {
        	values.put(paramName, value);
        }
        
        public String getStringParam(String paramName)
        {
        	return( (String)values.get(paramName) );
        }

        public void putIntParam(String paramName, int value)
        {
            Integer iObj = new Integer(value);
            values.put(paramName, iObj);
        }
        
        /**
         * Returns -1 when the parameter is absent, which cannot be told apart from a stored -1. A
         * name stored through putStringParam makes the cast throw ClassCastException.
         */
        public int getIntParam(String paramName)
        {
            int ret = -1;
            Integer iObj = (Integer)values.get(paramName);
            if (iObj != null)
                ret = iObj.intValue();
            return(ret);
        }


        /**
         * Reports presence only. loadParams never stores empty values, so an option given as empty
         * text counts as absent.
         */
        public boolean haveParam(String paramName)
        {
            return(values.containsKey(paramName));
        }
    }
    static class AuthenticationParams
    {
        public String authenticationId = null;
        public String authenticationContext = null;
        public String applicationPassword = null;

        public AuthenticationParams()
        {
        }
    }
}
