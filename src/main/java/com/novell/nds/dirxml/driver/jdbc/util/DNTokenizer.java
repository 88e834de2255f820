/*
 * Splits a DN into name/value pairs by classing each character as ordinary, '=', quote, ',' or
 * '+', backslash or end of string and feeding it through the STATE table. Callers alternate left()
 * and right() on one instance: left() reads up to '=' and returns the trimmed name, and right()
 * reads a plain, quoted or backslash-escaped value up to a separator outside quotes and escapes,
 * or to the end. Both share the reader, the states, the position and the last two characters. Each
 * call steps back one character so that the next call rereads the character that ended it.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.io.IOException;
import java.io.StringReader;

/*******************************************************************************
*
* State machine that splits a DN into attribute names (left()) and
* attribute values (right()).
*
******************************************************************************/

class DNTokenizer {

  // value of a char read at the end of the stream
  private static final char		END_OF_STREAM = (char)-1;
  private static final int		SIZE_STRING = 16;

  /**
   * One character of read-ahead: nextChar marks before each read so that stepBack can undo exactly
   * that read.
   */
  private static final int		READ_AHEAD_LIMIT = 1;

  private static final int		DEFAULT_POSITION = 0;

  /**
   * States double as row indexes into STATE and as indexes into ERROR, so their values must match
   * the row order of both arrays.
   */
  private static final int		STATE_FAIL = 0;
  private static final int		STATE_PARSE_LEFT = 1;
  private static final int		STATE_PARSE_DELIMITER_NAME_VALUE = 2;
  private static final int		STATE_PARSE_RIGHT = 3;
  private static final int		STATE_BEGIN_DELIM = 4;
  private static final int		STATE_DELIMITED = 5;
  private static final int		STATE_DELIMITED_ESCAPED = 6;
  private static final int		STATE_END_DELIM = 7;
  private static final int		STATE_SUCCESS = 8;
  private static final int		STATE_UNDELIMITED = 9;
  private static final int		STATE_UNDELIMITED_ESCAPED = 10;

  /**
   * Character classes, used as column indexes within a STATE row.
   */
  private static final int		INDEX_CHAR = 0;
  private static final int		INDEX_DELIMITER_NAME_VALUE = 1;
  private static final int		INDEX_DN_DELIMITER = 2;
  private static final int		INDEX_DELIMITER_RDN = 3;
  private static final int		INDEX_ESCAPE_CHAR = 4;
  private static final int		INDEX_END_OF_STREAM = 5;

  /**
   * FAIL is state 0, and its row maps every class back to FAIL, so once that state is reached it
   * is never left.
   */
  private static final int		I = STATE_FAIL; // invalid condition

  /***************************************************************************
   * The following 2D array is a state table.
   * It is indexed by the current state and the INDEX_ class of the
   * character just read, and gives the next state.
   **************************************************************************/
  private static final int STATE[][] =
	{
	 new int[] 	{I, I, I, I, I, I}, // FAIL
	 new int[] 	{STATE_PARSE_DELIMITER_NAME_VALUE, I, STATE_PARSE_DELIMITER_NAME_VALUE,
	                 STATE_PARSE_DELIMITER_NAME_VALUE, STATE_PARSE_DELIMITER_NAME_VALUE, I}, // PARSE_LEFT
	 new int[]	{STATE_PARSE_DELIMITER_NAME_VALUE, STATE_PARSE_RIGHT, STATE_PARSE_DELIMITER_NAME_VALUE,
	                 STATE_PARSE_DELIMITER_NAME_VALUE, STATE_PARSE_DELIMITER_NAME_VALUE, I}, // PARSE_DELIMITER_NAME_VALUE
	 new int[]	{STATE_UNDELIMITED, STATE_UNDELIMITED, STATE_BEGIN_DELIM,
	                 STATE_UNDELIMITED, STATE_UNDELIMITED_ESCAPED, I}, // PARSE_RIGHT
	 new int[]	{STATE_DELIMITED, STATE_DELIMITED, I,
	                 STATE_DELIMITED, STATE_DELIMITED, I}, // BEGIN_DELIM
	 new int[]	{STATE_DELIMITED, STATE_DELIMITED, STATE_END_DELIM,
	                 STATE_DELIMITED, STATE_DELIMITED_ESCAPED, I}, // DELIMITED
	 new int[]	{STATE_DELIMITED, STATE_DELIMITED, STATE_DELIMITED,
	                 STATE_DELIMITED, STATE_DELIMITED, I}, // DELIMITED_ESCAPED
	 new int[]	{I, I, I, STATE_PARSE_LEFT, I, STATE_SUCCESS}, // END_DELIM
	 new int[]	{I, I, I, I, I, STATE_SUCCESS}, // SUCCESS
	 new int[]	{STATE_UNDELIMITED, STATE_UNDELIMITED, STATE_UNDELIMITED,
	                 STATE_PARSE_LEFT, STATE_UNDELIMITED_ESCAPED, STATE_SUCCESS}, // UNDELIMITED
	 new int[]	{STATE_UNDELIMITED, STATE_UNDELIMITED, STATE_UNDELIMITED,
	                 STATE_UNDELIMITED, STATE_UNDELIMITED, I} // UNDELIMITED_ESCAPED
        }; //end of state table


  // error messages, indexed by the state before the failing transition
  private static final String[] ERROR =
	{null,                                         //FAIL
	 "Expecting character other than '=' or end of string",
                                                       //PARSE_LEFT
	 "Expecting '=' character",                    //PARSE_DELIMITER_NAME_VALUE
	 "Expecting character",                        //PARSE_RIGHT
	 "Expecting character other than '\"' or end of string",
                                                       //BEGIN_DELIM
	 "Expecting character",                        //DELIMITED
	 "Expecting character",                        //DELIMITED_ESCAPED
	 "Expecting end of string",                    //END_DELIM
	 "Expecting ',' or '+' character",             //SUCCESS
	 null,                                         //UNDELIMITED
	 "Expecting character"                         //UNDELIMITED_ESCAPED
        };

  private StringReader reader;
  private StringBuffer buffer;

  private int	state;
  private int   prevState;
  /**
   * Count of characters read so far, 1 after the first read; stepBack decrements it.
   */
  private int   position = DEFAULT_POSITION;
  /**
   * Because read() returns -1 at the end and it is cast to char, reading past the end yields
   * END_OF_STREAM in c.
   */
  private char  c;
  private char  p;
  
  DNTokenizer(String filterText) {
    reader = new StringReader(filterText);
    prevState = STATE_PARSE_LEFT;
    state = STATE_PARSE_LEFT;
    p = END_OF_STREAM;
    c = END_OF_STREAM;
    buffer = null;
  }

  /**
   * Undoes only the most recent read; a second call before another read returns to the same mark.
   */
  private void stepBack() throws IOException {
    reader.reset();
    c = p;
    position--;
  }
  
  private void nextChar() throws IOException {
    reader.mark(READ_AHEAD_LIMIT);
    position++;
    p = c;
    c = (char)reader.read();
  }

  /**
   * Returns null once a prior right() has reached SUCCESS, signalling that no pairs are left.
   */
  String left() throws JDBCException, IOException {
    if (state == STATE_SUCCESS)
      return(null);

    buffer = new StringBuffer(SIZE_STRING);
    nextChar();

    // Only '=' and end of string are special here, so quotes, backslashes, ',' and '+' go into the
    // name. For the input =x, the first '=' in PARSE_LEFT leads to FAIL, and the failure is
    // reported at position 1.
    while (state != STATE_FAIL && state != STATE_PARSE_RIGHT) {
      switch (c) {
        case '=':
          nextState(INDEX_DELIMITER_NAME_VALUE);
          break;
        case END_OF_STREAM:
          nextState(INDEX_END_OF_STREAM);
          break;
        default:
          buffer.append(c);
          nextState(INDEX_CHAR);
          break;
      }
      nextChar();
    }
    
    if (state == STATE_FAIL) {
      throw new JDBCException(getMessage());
    }
    // Reading ends one character past the '='; stepping back lets right() start on the first
    // character of the value.
    stepBack();
    return(buffer.toString().trim());
  }
  
  private boolean inDelimitedState() {
    return (state == STATE_BEGIN_DELIM) ||
	   (state == STATE_DELIMITED) ||
           (state == STATE_DELIMITED_ESCAPED);
  }

  private boolean inEscapedState() {
    return (state == STATE_DELIMITED_ESCAPED) ||
           (state == STATE_UNDELIMITED_ESCAPED);
  }

  private boolean isDelimiterRDN() {
    return ((c == '+') || (c == ','));
  }
  
  private void nextState(int index) {
    prevState = state;
    state = STATE[state][index];
  }
  
  String right() throws JDBCException, IOException {
    if (state != STATE_PARSE_RIGHT) {
      throw new RuntimeException("Method invoked out-of-sequence.");
    }

    buffer = new StringBuffer(SIZE_STRING);
    nextChar();

    while (state != STATE_FAIL && state != STATE_SUCCESS && state != STATE_PARSE_LEFT) {
      switch (c) {
        // A quote is kept only when escaped; otherwise it opens or closes a quoted value, and an
        // empty quoted value fails from BEGIN_DELIM.
        case '\"':
          if (inEscapedState()) {
            buffer.append(c);
          }
          nextState(INDEX_DN_DELIMITER);
          break;
        // The backslash itself is dropped unless it is the escaped character, so two backslashes
        // yield one.
        case '\\':
          if (inEscapedState()) {
            buffer.append(c);
          }
          nextState(INDEX_ESCAPE_CHAR);
          break;
        // Inside quotes or after a backslash the separator is part of the value; in UNDELIMITED it
        // ends the value and moves to PARSE_LEFT for the next pair.
        case ',':
        case '+':
          if (inDelimitedState() || inEscapedState()) {
            buffer.append(c);
          }
          nextState(INDEX_DELIMITER_RDN);
          break;
        // End of string is accepted only from UNDELIMITED or END_DELIM, so a value that is empty
        // or ends on a lone backslash or an open quote fails.
        case END_OF_STREAM:
          nextState(INDEX_END_OF_STREAM);
          break;
        default:
          buffer.append(c);
          nextState(INDEX_CHAR);
          break;
      }
      nextChar();
    }

    if (state == STATE_FAIL) {
      throw new JDBCException(getMessage());
    }
    stepBack();
    // Unlike left(), the value is not trimmed, so spaces in an unquoted value are kept.
    return(buffer.toString());
  }  

  /**
   * position has already moved one read past the failing character, so it is decremented to give
   * that character's 1-based position.
   */
  private String getMessage() {
    --position;
    return ERROR[prevState] + " @ position " + position + ".";
  }
}
