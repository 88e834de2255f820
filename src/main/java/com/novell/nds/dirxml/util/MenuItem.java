package com.novell.nds.dirxml.util;

/**
 * An entry of a console Menu. Choosing it calls run(); if exit is set, the menu then
 * returns the entry's index, otherwise it shows itself again.
 */
public class MenuItem
{
	private String displayString;

	protected boolean exit = true;

	protected MenuItem()
	{
	}

	/**
	 * A plain choice: choosing it ends the menu.
	 */
	public MenuItem(String displayString)
	{
		this.displayString = displayString;
	}

	public MenuItem(String displayString, boolean exit)
	{
		this.displayString = displayString;
		this.exit = exit;
	}

	/**
	 * The action of the entry; a plain choice does nothing.
	 */
	public void run()
	{
	}

	public String getDisplayString()
	{
		return displayString;
	}
}
