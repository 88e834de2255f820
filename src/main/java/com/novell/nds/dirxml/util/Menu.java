package com.novell.nds.dirxml.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A numbered console menu of MenuItems, with a last entry that leaves the menu, and
 * console prompts.
 */
public class Menu
{
	private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	private String label;
	private String header;
	private String exitLabel;
	private List items;
	private boolean allowMultiSelect = false;

	/**
	 * header (a line over the entries) and exitLabel (the leaving entry, "Exit" if null)
	 * may be null.
	 */
	public Menu(String label, String header, String exitLabel, List items)
	{
		this.label = label;
		this.header = header;
		this.exitLabel = (exitLabel == null) ? "Exit" : exitLabel;
		this.items = items;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Lets one answer name several entries ("1 3 5-7"), each of which is run.
	 */
	public void setAllowMultiSelect(boolean allowMultiSelect)
	{
		this.allowMultiSelect = allowMultiSelect;
	}

	/**
	 * Shows the menu until an entry that exits is chosen, and returns its index; the
	 * leaving entry (or the end of input) gives items.size().
	 */
	public int run() throws IOException
	{
		int count = items.size();
		while (true)
		{
			System.out.println();
			System.out.println(label);
			System.out.println();
			if (header != null)
			{
				System.out.println("      " + header);
			}
			for (int i = 0; i < count; i++)
			{
				System.out.println(format(i + 1, count + 1) + ((MenuItem) items.get(i)).getDisplayString());
			}
			System.out.println(format(count + 1, count + 1) + exitLabel);
			String answer = promptForData("");
			if (answer == null)
			{
				return count;
			}
			int[] choices;
			try
			{
				choices = parseNumberList(answer);
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			if (choices == null || (!allowMultiSelect && choices.length != 1))
			{
				continue;
			}
			for (int i = 0; i < choices.length; i++)
			{
				int index = choices[i] - 1;
				if (index == count)
				{
					return count;
				}
				if (index >= 0 && index < count)
				{
					MenuItem item = (MenuItem) items.get(index);
					item.run();
					if (item.exit && !allowMultiSelect)
					{
						return index;
					}
				}
			}
		}
	}

	private static String format(int number, int max)
	{
		StringBuffer sb = new StringBuffer();
		for (int w = String.valueOf(max).length() - String.valueOf(number).length(); w > 0; w--)
		{
			sb.append(' ');
		}
		return sb.append("  ").append(number).append(". ").toString();
	}

	/**
	 * Prints the prompt and returns the line typed, or null at the end of input.
	 */
	public static String promptForData(String prompt) throws IOException
	{
		System.out.print(prompt.length() == 0 ? "> " : prompt + " ");
		System.out.flush();
		return in.readLine();
	}

	/**
	 * As promptForData, without echo where a console is present.
	 */
	public static String promptForPassword(String prompt) throws IOException
	{
		Console console = System.console();
		if (console == null)
		{
			return promptForData(prompt);
		}
		char[] password = console.readPassword("%s ", prompt);
		return (password == null) ? null : new String(password);
	}

	/**
	 * 1 for yes, 0 for no, -1 for anything else (cancel), a read error included.
	 */
	public static int getYesNoResponse(String prompt)
	{
		String answer;
		try
		{
			answer = promptForData(prompt + " (y/n)");
		}
		catch (IOException e)
		{
			return -1;
		}
		if (answer != null)
		{
			answer = answer.trim().toLowerCase();
			if (answer.equals("y") || answer.equals("yes"))
			{
				return 1;
			}
			if (answer.equals("n") || answer.equals("no"))
			{
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Numbers separated by blanks or commas, and ranges such as 3-5; null if there are
	 * none.
	 */
	public static int[] parseNumberList(String list) throws NumberFormatException
	{
		if (list == null)
		{
			return null;
		}
		List numbers = new ArrayList();
		StringTokenizer st = new StringTokenizer(list, " \t,");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			int dash = token.indexOf('-', 1);
			if (dash < 0)
			{
				numbers.add(Integer.valueOf(token));
				continue;
			}
			int from = Integer.parseInt(token.substring(0, dash));
			int to = Integer.parseInt(token.substring(dash + 1));
			if (from > to)
			{
				throw new NumberFormatException(token);
			}
			for (int n = from; n <= to; n++)
			{
				numbers.add(Integer.valueOf(n));
			}
		}
		if (numbers.isEmpty())
		{
			return null;
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ((Integer) numbers.get(i)).intValue();
		}
		return result;
	}
}
