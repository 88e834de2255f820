package com.novell.nds.dirxml.driver.jdbc.util;

import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Parsed form of a stored procedure or function call used for primary key generation: the
 * routine's name, whether it returns a value, and the table columns passed to it as parameters.
 */
public class JDBCStoredRoutine
{
	//
	// constants for use q-state-machine'ing
	//
	private final static short FAIL_STATE				= -1;
	private final static short START_STATE				= 0;
	private final static short RETURN_STATE				= 1;
	private final static short NAME_STATE				= 2;
	private final static short PARAM_LIST_STATE			= 3;
	private final static short PARAM_STATE				= 4;
	private final static short SUCCESS_STATE			= 5;

	protected String name;
	protected int noOfParams;
	protected LinkedList columns;
	protected String signature;
	protected boolean procedure;
	protected JDBCParentTable table;

	/**
	 * Parses the text once and wraps the result in a JDBCProcedure, or in a JDBCFunction when the
	 * text begins with "? =". Any syntax or column error surfaces as a ParseException.
	 */
	public static JDBCStoredRoutine newRoutine( JDBCParentTable table, StringTokenizer tokens, String parameter, int parseIndex ) throws ParseException
	{
		JDBCStoredRoutine srb;

		srb = new JDBCStoredRoutine( table, tokens, parameter, parseIndex );

		if ( srb.isProcedure() )
		{
			return new JDBCProcedure( srb );
		}
		else if ( srb.isFunction() )
		{
			return new JDBCFunction( srb );
		}
		else
		{
			// This should NEVER happen.
			throw new RuntimeException( "Broken IF-ELSEIF-ELSE statement." );
		}
	}

	private JDBCStoredRoutine()
	{
	}

	/**
	 * Copies field references only, so the copy shares the same column list as b.
	 */
	JDBCStoredRoutine( JDBCStoredRoutine b )
	{
		this.name = b.getName();
		this.noOfParams = b.getNoOfParams();
		this.columns = b.getColumns();
		this.signature = b.getSignature();
		this.procedure = b.isProcedure();
		this.table = b.getTable();
		return;
	}

	/**
	 * A routine counts as a procedure until the parser meets a leading '?'.
	 */
	JDBCStoredRoutine( JDBCParentTable table, StringTokenizer tokens, String parameter, int parseIndex ) throws ParseException
	{
		this.noOfParams = 0;
		this.columns = new LinkedList();
		this.procedure = true;
		this.table = table;
		this.procedure = true;
		parseProc( this.table, tokens, parameter, parseIndex );
		return;
	}

	/**
	 * The tokenizer must return '(', ')', ',', '?' and '=' as separate tokens, because whole
	 * tokens are compared. Example: "? = f ( a , b )" gives function f with columns a and b, and
	 * "p ( )" gives procedure p with no parameters. Tokens after the closing ')' are left unread
	 * in the tokenizer.
	 */
	private void parseProc( JDBCTable table, StringTokenizer tokens, String parameter, int parseIndex ) throws ParseException
	{
		//
		// variables for use in the state machine
		//
		short state = START_STATE;
		String token = null;
		JDBCIdentifier identity = null;

		// The loop ends on FAIL_STATE, on SUCCESS_STATE, or when tokens run out. Only
		// SUCCESS_STATE is accepted afterwards.
		while ( ( tokens.hasMoreTokens() == true )
				&& ( state != FAIL_STATE )
				&& ( state != SUCCESS_STATE ) )
		{
			token = tokens.nextToken().trim();

			// A whitespace-only token trims to empty and is skipped without changing the state.
			if ( "".equalsIgnoreCase( token ) )
			{
				//
				// If the token has an EMPTY string then skip over it.
				//
				continue;
			}
			else if ( token.equalsIgnoreCase( "(" ) )
			{
				if ( state == PARAM_LIST_STATE )
				{
					//
					// If we are in the process of parsing a stored procedure/function
					// and we encounter the '(' we start the parameter list.
					//
					state = PARAM_STATE;
				}
				else
				{
					//
					// The '(' character can only occur immediately after the stored
					// procedure/function name and it indicates the beginning of the
					// parameter list parsing.  If we find a '(' after any other
					// token then it is an error.
					//
					state = FAIL_STATE;
				} // end of if ( state == PARAM_LIST )
			}
			else if ( token.equalsIgnoreCase( ")" ) )
			{
				// An empty list "( )" also succeeds, since '(' has already moved the parser into
				// PARAM_STATE.
				if ( state == PARAM_STATE )
				{
					//
					// If we encounter a ')' after we have just finished parsing a
					// parameter then that is wonderful and the parameter list is
					// finished.  The state has to be PARAMETER for match up
					// correctly.  If it is anything else then it is an error.
					state = SUCCESS_STATE;
				}
				else
				{
					//
					// A ')' after encountering anything other than a parameter is an
					// error.
					//
					state = FAIL_STATE;
				} // end of if ( state == PARAM_STATE )
			}
			else if ( token.equalsIgnoreCase( "," ) )
			{
				if ( state != PARAM_STATE )
				{
					//
					// A ',' can only occur inside the parameter list.  If a ','
					// occurs anywhere else then it is an error.
					//
					state = FAIL_STATE;
				}
				else
				{
					//
					// Otherwise, this is just a regular delimeter that doesn't affect
					// the parser's state.
					//
				} // end of if ( state != PARAM_STATE )
			}
			else if ( token.equalsIgnoreCase( "?" ) )
			{
				if ( state == START_STATE )
				{
					//
					// A '?' can only occur immediately in the BEGIN state after which
					// the '=' follows and then comes the Stored Procedure/Function's
					// name.  If '?' occurs anywhere else then it is an error.
					//
					this.procedure = false;
					state = RETURN_STATE;
				}
				else
				{
					//
					// If we are in some other state and we encounter a '?' then that
					// is an error.
					//
					state = FAIL_STATE;
				} // end of if ( state == START_STATE )
			}
			else if ( token.equalsIgnoreCase( "=" ) )
			{
				if ( state == RETURN_STATE )
				{
					//
					// A '=' can only occur immediately following a '?'.  If it occurs
					// anywhere else then it is an error.
					//
					state = NAME_STATE;
				}
				else
				{
					//
					// This is NOT a good thing--'=' encountered elsewhere...
					//
					state = FAIL_STATE;
				} // end of if ( state == RETURN )
			}
			else if ( ( state == START_STATE ) || ( state == NAME_STATE ) )
			{
				//
				// If we are at the very beginning or if we are expecting a Stored
				// Procedure/Function's name, after having the '=' then that is what we
				// got.  Otherwise, we could not have possibly gotten a Stored
				// Procedure/Function's name until it was expected/when it was
				// expected.
				//
				this.name = token;
				state = PARAM_LIST_STATE;
			}
			else if ( state == PARAM_STATE )
			{
				String columnName = token;
				JDBCColumn col = null;

				// column exists?
				identity = new JDBCIdentifier( token, table.getMetaData() );
				// A parameter must name one existing, non-foreign-key column of this table. These
				// checks throw at once instead of setting FAIL_STATE.
				if ( identity.isComposite() )
				{
					throw new ParseException( "Error encountered while parsing \"Primary Key Generation\" parameter." +
						"  Unable to pass foreign key columns to stored procedures.", 0 );
				}

				col = table.getColumn( identity );

				if ( col == null )
				{
					throw new ParseException( "Error encountered while parsing \"Primary Key Generation\" parameter." +
						"  Column '" + columnName + "' is not a member of the table '" + table.getName() + "'.", 0 );
				}

				if ( col.isForeignKey() )
				{
					throw new ParseException( "Error encountered while parsing \"Primary Key Generation\" parameter." +
						"  Unable to pass foreign key columns to stored procedures.", 0 );
				}

				// There is no duplicate check: a column named twice is added twice and counted
				// twice.
				this.columns.add( col );
				this.noOfParams += 1;
			}
			else
			{
				//
				// Any other token where none of the above was expected
				// is an error.
				//
				state = FAIL_STATE;
			} // end of if ( token.equalsIgnoreCase("(") )

			//
			// Let us constantly update our parse index to keep up.
			//
			parseIndex += token.length();

		} // while ( ( tokens.hasMoreTokens() == true ) && ( state != FAIL_STATE ) )

		// The message carries the last token read and the parse index. The error offset passed to
		// ParseException is always 0.
		if ( state != SUCCESS_STATE )
		{
			throw new ParseException( "Syntax error encountered while parsing \"Primary Key Generation\" parameter."+
				"  Parameter:  '" + parameter + "'  Current Token:   '" + token +
				"'  Parse Index:  " + parseIndex + ".", 0 );
		}

		return;
	}

	public boolean isProcedure()
	{
		return this.procedure;
	}

	public boolean isFunction()
	{
		return ( ! this.procedure );
	}

	public String getName()
	{
		return this.name;
	}

	public JDBCParentTable getTable()
	{
		return this.table;
	}

	public int getNoOfParams()
	{
		return this.noOfParams;
	}

	public String getSignature()
	{
		return this.signature;
	}

	/**
	 * Returns the live list, which routines built by the copy constructor share.
	 */
	LinkedList getColumns()
	{
		return this.columns;
	}

	/**
	 * Read-only view for callers outside the package.
	 */
	public ListIterator columns()
	{
		return Collections.unmodifiableList( this.columns ).listIterator();
	}
}
