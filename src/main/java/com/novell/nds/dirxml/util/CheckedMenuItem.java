package com.novell.nds.dirxml.util;

/**
  * A MenuItem with an associated state of checked and unchecked.
  */
public class CheckedMenuItem extends MenuItem
{
	/**
	 * Both messages are looked up once, when the class loads, and shared by every item.
	 */
	private static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.util.CheckedMenuItem");

	// Message IDs
	private static final String MSG_UNCHECKED = "cmi_unchk";
	private static final String MSG_CHECKED   = "cmi_chk";

	// Message data
	private static String msgUnchecked = messageSource.getMessage(MSG_UNCHECKED, null);
	private static String msgChecked   = messageSource.getMessage(MSG_CHECKED, null);

	protected boolean state;

	/**
	 * The checked state stays at its default of false.
	 */
	protected CheckedMenuItem()
	{
		super();
	}

	/**
	 * Constructor sets the displayed string and if the value is initially
	 * checked.
	 */
	public CheckedMenuItem(String displayString, boolean initiallyChecked)
	{
		super(displayString);
		this.state = initiallyChecked;
		this.exit = false;
	}

	/**
	 * isChecked is used to determine the state of the CheckedMenuItem
	 *
	 * @return the state of the MenuItem
	 */
	public boolean isChecked()
	{
		return(state);
	}

	/**
	 * run overrides the default run method and is used to toggle the state 
	 * associated with this item.
	 */
	public void run()
	{
		this.state = !this.state; // toggle state
	}
	
	/**
	 * getDisplayString is used to dynamically determine
	 * the display string based on the associated state
	 * of the MenuItem.
	 *
	 * @return the String used as the label for the MenuItem
	*/
	public String getDisplayString()
	{
		// The localized marker is prefixed to the base label on every call, so the label follows
		// each toggle made by run().
		return(new StringBuffer().append((isChecked() ? msgChecked : msgUnchecked)).append(super.getDisplayString()).toString());
	}
}
