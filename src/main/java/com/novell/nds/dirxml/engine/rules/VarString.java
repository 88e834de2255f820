package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.xml.util.XMLUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A VarString is a string containing embedded variable references.
 *	The value portion of a variable reference consists of literal text
 *	interspersed with zero or more variable references. Each variable
 *	reference consists of a dollar-sign ($) followed by a variable name
 *	enclosed in dollar-signs. For instance, "Address is $addr$" is a
 *	value portion containing one variable reference: "$addr$". That
 *	portion of the value portion to the left of the initial "$" and all
 *	that between variable references is plain text which gets included
 *	as-is. To include a literal "$", "$$" is used.
 */

class VarString implements RuleConstants
{
	VarString(RuleStaticContext staticContext, String s)
	{
		this(staticContext, s, REGEX_NONE);
	}

	VarString(RuleStaticContext staticContext, String s, int regexLevel)
	{
		Component c[];
		ArrayList comps = new ArrayList(5);

	    // Initialize general fields

		this.staticContext = staticContext;
		this.regexLevel = regexLevel;
		stringOnly = true;

	    // Build a list of components from the source string

		StringTokenizer st = new StringTokenizer(s, "$", true);

		String tok = "";
		String delim;
		String varname;

		while (st.hasMoreTokens())
		{
			delim = st.nextToken();

		    // Is this delimiter a lone "$"?

			if (delim.equals("$"))
			{
			    // Is this "$" following a string ending in an odd number
			    // of backslashes?

				if (regexLevel != REGEX_NONE && tok.endsWith("\\"))
				{
					Matcher m = escapePattern1.matcher(tok);
					if (m.find())
					{
						if ((m.end() - m.start() & 1) == 1)
						{
							tok += delim;
							continue;
						}
					}
				}

			    // Get the next token

				if (st.hasMoreTokens())
				{
					varname = st.nextToken();

				    // Does the next token also consist of a lone "$"?
				    // If so, it's an escaped "$", so add it to the
				    // literal string so far.

					if (varname.equals("$"))
						tok += varname;

				    // Is there a token after the one just fetched?
				    // If so, it demarcates the end of the variable
				    // reference. Otherwise, we have an unterminated
				    // variable reference, so we have to add back in
				    // what we've seen so far.

					else
					{
						if (st.hasMoreTokens())
						{
							delim = st.nextToken();

						    // The variable reference is complete. Finish
						    // off the previous string component, if any.

							if (tok.length() != 0)
							{
								comps.add(new StringComponent(tok));
								tok = "";
							}

						    // Check if the variable reference is a valid
						    // XML name

							if (XMLUtil.isXMLName(varname))
							{
							    // Add a component for the variable reference.
							    // This disqualifies us from being a simple
							    // literal string.

								comps.add(new VarComponent(varname));
								stringOnly = false;
							}

						    // The variable reference is illegal; treat the
						    // whole mess as literal text.

							else
								tok += "$" + varname + "$";
						}

					    // The variable reference is unterminated; treat the
					    // whole mess as literal text, to be handled on the
					    // next pass.

						else
							tok += "$" + varname;
					}
				}

			    // There is nothing after the delimiter, so we just
			    // add it to the literal string so far.

				else
					tok += delim;
			}

		    // Not a "$" delimiter. Just add it to the literal string
		    // so far.

			else
				tok += delim;
		}

		if (tok.length() != 0 || comps.size() == 0)
		{
			comps.add(new StringComponent(tok));
		}
		c = (Component[])comps.toArray(new Component[comps.size()]);
		components = c;
	}

	public boolean isStringOnly()
	{
		return stringOnly;
	}

	String expand(RuleDynamicContext dynamicContext)
	{
		String value;

		if (stringOnly)
			value = components[0].expand(dynamicContext);
		else
		{
			StringBuffer sb = new StringBuffer(64);
			for (int i = 0; i < components.length; i++)
				sb.append(components[i].expand(dynamicContext));
			value = sb.toString();
		}
		return value;
	}

    //==========================================================================
    // Inner classes
    //==========================================================================

	abstract class Component
	{
		abstract String expand(RuleDynamicContext dynamicContext);
	}

	class StringComponent extends Component
	{
		StringComponent(String s)
		{
			this.s = s;
		}

		String expand(RuleDynamicContext dynamicContext)
		{
			return s;
		}

		private String s;
	}

	private class VarComponent extends Component
	{
		VarComponent(String name)
		{
			this.name = name;
		}

		String expand(RuleDynamicContext dynamicContext)
		{
		    // Obtain the variable's value.
		    //
		    // 1. If it's a session variable, use its value.
		    // 2. If not, if it is a driver variable, use its value.
		    // 3. If not, if it is a GCV, use its value.
		    // 4. If not, it's treated as a nonexistent variable
		    //    with value "".

            Object value = dynamicContext.localVariables.get(name);
        	if (value == null)
        	{
        		value = staticContext.driverVariables.get(name);
        		if (value == null)
        		{
        		    GCValue gcv = staticContext.gcvDefs.getValue(name);
        		    if (gcv == null)
		        		value = "";
		        	else
		        		value = gcv.getValue();
        		}
        	}
        	String v = value.toString();
			switch (regexLevel)
			{
			case REGEX_PATTERN:
   				v = escapePattern3.matcher(v).replaceAll("\\\\$1");
   				break;
			case REGEX_REPLACE:
   				v = escapePattern2.matcher(v).replaceAll("\\\u0001");
   				break;
			}
			staticContext.tracer.trace(3, "rct_exp_var", messageSource, name, v);
        	return v;
		}

		private String name;
	}

    //==========================================================================
    // Data members
    //==========================================================================

    private boolean stringOnly;
	private RuleStaticContext staticContext;
	private int regexLevel;

    //==========================================================================
    // Static fields
    //==========================================================================

    private static Pattern escapePattern1 = Pattern.compile("\\\\+$");
    private static Pattern escapePattern2 = Pattern.compile("([\\\\\\$])");
    private static Pattern escapePattern3 = Pattern.compile("([\\\\\\$\\^\\.\\?\\*\\+\\[\\]\\(\\)\\{\\}\\|])");

	static final int REGEX_NONE = 0;
	static final int REGEX_PATTERN = 1;
	static final int REGEX_REPLACE = 2;

    Component components[];
}
