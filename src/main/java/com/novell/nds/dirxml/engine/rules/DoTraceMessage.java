package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * The do-trace-message Action.
 *<br>
 * The do-trace-message Action allows a Rule to send a debug trace message.
 *
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd><pre class="code">
 *  &lt;xsd:element name="do-trace-message" type="do-trace-message"/&gt;
 * 
 *  &lt;xsd:complexType name="do-trace-message"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *   &lt;xsd:attribute name="level" type="xsd:int"/&gt;
 *   &lt;xsd:attribute name="color" type="color.type"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence&gt;
 *    &lt;xsd:element ref="arg-string"/&gt;
 *   &lt;/xsd:sequence&gt;
 *  &lt;/xsd:group&gt;
 * </pre></dd>
 * </dl>
 * Do-trace-message is used to put a message in the trace log
 * to debug a running driver.<br>
 * <br>
 * The <i>arg-string</i> instruction creates a string containing the message text.<br>
 * <br>
 * The <i>level</i> attribute specifies the trace level for the message.  Messages
 * are emitted in the trace log when the trace level of the driver is set to a level
 * greater than or equal to the value of this level number.<br>
 * <br>
 * The <i>color</i> atribute sets the color to display the output.  This can be one of
 * the following plain or bright colors:
 * <dl>
 *  <dt>black</dt>	<dd>Output in black.</dd>
 *  <dt>blue</dt>	<dd>Output in navy blue.</dd>
 *  <dt>green</dt>  <dd>Output in dark green.<dd>
 *  <dt>cyan</dt>   <dd>Output in teal.<dd>
 *  <dt>red</dt>    <dd>Output in crimson red.<dd>
 *  <dt>purple</dt> <dd>Output in purple.<dd>
 *  <dt>brown</dt>  <dd>Output in brown.<dd>
 *  <dt>grey</dt>   <dd>Output in gray.<dd>
 *  <dt>drgrey</dt>	<dd>Output in dark gray.<dd>
 *  <dt>brblue</dt>	<dd>Output in blue.<dd>
 *  <dt>brgreen</dt>    <dd>Output in green.<dd>
 *  <dt>brcyan</dt>     <dd>Output in turquoise.<dd>
 *  <dt>brred</dt>      <dd>Output in red.<dd>
 *  <dt>brpurple</dt>	<dd>Output in purple.<dd>
 *  <dt>yellow</dt>     <dd>Output in yellow.<dd>
 *  <dt>white</dt>      <dd>Output in white.<dd>
 * </dl>
 *
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoTraceMessage extends Action
{
	private Arg argString = null;

	/**
	 * A message is traced only when the tracer level is at least this value. With the default of
	 * 0, it is traced whenever the tracer level is 0 or more.
	 */
	private int level;
	private int color;
	private static final String[] COLOR_TABLE = {
		"black", "blue", "green", "cyan", "red", "purple", "brown",
		"grey", "drgrey", "brblue", "brgreen", "brcyan", "brred", "brpurple",
		"yellow", "white" };


	/** Constructor from the rule element.
	 * The caller, Action.createAction(), passes in an element that has a
	 * local name matching one of the supported elements.
	 *
	 * @param policy DirXMLScriptProcessor rule segment object.
	 * @param actionElement the rule element to process
	 * @exception VRDException if a script-related exception occurs.
	 */
	public DoTraceMessage(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{
		super(policy, actionElement);

		level = RuleUtil.getAttrInt(actionElement, "level", 0, false, 0, Integer.MAX_VALUE);
		// The color is looked up by position in COLOR_TABLE, so reordering the table changes the
		// color that existing policies get.
		color = RuleUtil.getAttrIndex(actionElement, "color", 13, COLOR_TABLE);

		// verify the presence of one data operand argument
		Arg[] args = Arg.getArgs(policy, actionElement);
		// Exactly one argument is accepted, and it must have type code 6. A missing argument gives
		// 9127; an extra or wrongly typed one gives 9124.
		if(args == null || args.length == 0)
			// if there are no arguments, it is an error
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
		else
		{	// if there are arguments, there must be one, and it must be an arg-string
			for(int i = 0; i < args.length; i++)
				if(i > 0)
				{	// no other than the first argument is acceptable
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
				}
				else
				{	// this is the first argument
					switch(args[i].getType())
					{
						case 6:
							// this is the only acceptable type
							argString = args[i];
							break;

						// handle all non-matching types
						default:
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
					}
				}
		}
		// make sure we got a value
		if(argString == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");

		return;
	}


	/** This method implements the Action-specific behavior.
	 *
	 * @param operation the Element to process
	 * @param dynamicContext the current dynamic context of the script engine.
	 * @return returns true if further rule processing should be aborted
	 * @exception VRDException if a script-related exception occurs.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// see if we need to generate a message
		if(staticContext.tracer.getLevel() >= level)
		{
			// evaluate the argument
			String message = argString.evaluate(operation, dynamicContext).toString();

			// set the indent and color levels of the driver's tracer
			staticContext.tracer.pushIndent(-staticContext.tracer.getIndent());
			// Pushing minus the current indent puts the message at the left margin. The nested
			// finally blocks undo color, then indent, in reverse order of pushing, even when trace
			// throws.
			try
			{
				// The "Always" variant of the push is paired with popColorAlways below. The two
				// must stay matched.
				staticContext.tracer.pushColorAlways(color);
				try
				{
					// write out the message
					staticContext.tracer.trace(level, message);
				}
				finally
				{	// restore the driver's color level
					staticContext.tracer.popColorAlways();
				}
			}
			finally
			{	// restore the driver's indent level
				staticContext.tracer.popIndent();
			}
		}

		// don't stop rule processing
		return false;
	}
}
