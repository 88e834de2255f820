package internal.atlaslite.jcce.expressions.xnf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A Scanner for XNF expressions.
 * 
 * <br>Grammar: EXP ::= IDENTIFIER OP LITERAL | IDENTIFIER
 * <br>         SS  ::= EXP C
 * <br>         C   ::= OPER SS | nothing
 * <br>         OPER::= AND | OR
 * <br>         OP  ::= equal | notEqual | lessEqual | lessThan | greaterEqual | greaterThan | contains
 * <br>         LITERAL ::= Any text within (")'s
 * <br>
 * <br>Based on our XNF ScannerToken Table, they would look something like this:
 * <br>
 * <br>EXP ::= scnAR scnWS OP scnDQ [sbLIT] scnDQ | scnAR
 * <br>sbLIT::= Anything up until " is found
 * <br>SS  ::= scnAR scnWS OP scnDQ [sbLIT] scnDQ scnWS C | scnAR scnWS C
 * <br>C   ::= OPER scnWS SS | nothing
 * <br>OP  ::= scnEQ| nothing | scnEQ | scnRA | scnLA | scnEQ | scnEQ.
 * <br>
 * <ul>
 * <li> scnWS: White Space
 * <li> scnAR: IDENTIFIER
 * <li> scnEQ: The character '='
 * <li> scnDQ: "
 * <li> scnRA: >
 * <li> scnLA: <
 * <li> Others: The character they are signifing
 * </ul>
 * <br>
 */
class Scanner
{
    /**
     * Maps each ASCII character to its ScannerToken,
     * e.g. the character '0' maps to the ScannerToken NUMBER.
     */
    private static ScannerToken[] arScannerCharacters = {
        ScannerToken.INVALID_CHAR, //0x000
        ScannerToken.INVALID_CHAR, //0x001
        ScannerToken.INVALID_CHAR, //0x002
        ScannerToken.INVALID_CHAR, //0x003
        ScannerToken.INVALID_CHAR, //0x004
        ScannerToken.INVALID_CHAR, //0x005
        ScannerToken.INVALID_CHAR, //0x006
        ScannerToken.INVALID_CHAR, //0x007
        ScannerToken.INVALID_CHAR, //0x008
        ScannerToken.WHITE_SPACE,  //0x009 TAB
        ScannerToken.NEW_LINE,     //0x00A \n
        ScannerToken.INVALID_CHAR, //0x00B \v
        ScannerToken.WHITE_SPACE,  //0x00C \f
        ScannerToken.WHITE_SPACE,  //0x00D \r
        ScannerToken.INVALID_CHAR, //0x00E
        ScannerToken.INVALID_CHAR, //0x00F
        ScannerToken.INVALID_CHAR, //0x010
        ScannerToken.INVALID_CHAR, //0x011
        ScannerToken.INVALID_CHAR, //0x012
        ScannerToken.INVALID_CHAR, //0x013
        ScannerToken.INVALID_CHAR, //0x014
        ScannerToken.INVALID_CHAR, //0x015
        ScannerToken.INVALID_CHAR, //0x016
        ScannerToken.INVALID_CHAR, //0x017
        ScannerToken.INVALID_CHAR, //0x018
        ScannerToken.INVALID_CHAR, //0x019
        ScannerToken.INVALID_CHAR, //0x01A
        ScannerToken.INVALID_CHAR, //0x01B
        ScannerToken.INVALID_CHAR, //0x01C
        ScannerToken.INVALID_CHAR, //0x01D
        ScannerToken.INVALID_CHAR, //0x01E
        ScannerToken.INVALID_CHAR, //0x01F
        ScannerToken.WHITE_SPACE,  //0x020 Space
        ScannerToken.NOT,          //0x021 !
        ScannerToken.D_QUOTE,      //0x022 "
        ScannerToken.POUND,        //0x023 #
        ScannerToken.DOLLAR,       //0x024 $
        ScannerToken.PERCENT,      //0x025 %
        ScannerToken.ADDRESS,      //0x026 &
        ScannerToken.QUOTE,        //0x027 '
        ScannerToken.L_PAREN,      //0x028 (
        ScannerToken.R_PAREN,      //0x029 )
        ScannerToken.MULTIPLY,     //0x02A *
        ScannerToken.PLUS,         //0x02B +
        ScannerToken.COMMA,        //0x02C ,
        ScannerToken.MINUS,        //0x02D -
        ScannerToken.PERIOD,       //0x02E .
        ScannerToken.DIVIDE,       //0x02F /
        ScannerToken.NUMBER,       //0x030 0
        ScannerToken.NUMBER,       //0x031 1
        ScannerToken.NUMBER,       //0x032 2
        ScannerToken.NUMBER,       //0x033 3
        ScannerToken.NUMBER,       //0x034 4
        ScannerToken.NUMBER,       //0x035 5
        ScannerToken.NUMBER,       //0x036 6
        ScannerToken.NUMBER,       //0x037 7
        ScannerToken.NUMBER,       //0x038 8
        ScannerToken.NUMBER,       //0x039 9
        ScannerToken.COLON,        //0x03A :
        ScannerToken.SEMI,         //0x03B ;
        ScannerToken.LESS,         //0x03C <
        ScannerToken.EQUAL,        //0x03D =
        ScannerToken.GREATER,      //0x03E >
        ScannerToken.QUESTION,     //0x03F ?
        ScannerToken.AT,           //0x040 @
        ScannerToken.IDENTIFIER,   //0x041 A
        ScannerToken.IDENTIFIER,   //0x042 B
        ScannerToken.IDENTIFIER,   //0x043 C
        ScannerToken.IDENTIFIER,   //0x044 D
        ScannerToken.IDENTIFIER,   //0x045 E
        ScannerToken.IDENTIFIER,   //0x046 F
        ScannerToken.IDENTIFIER,   //0x047 G
        ScannerToken.IDENTIFIER,   //0x048 H
        ScannerToken.IDENTIFIER,   //0x049 I
        ScannerToken.IDENTIFIER,   //0x04A J
        ScannerToken.IDENTIFIER,   //0x04B K
        ScannerToken.IDENTIFIER,   //0x04C L
        ScannerToken.IDENTIFIER,   //0x04D M
        ScannerToken.IDENTIFIER,   //0x04E N
        ScannerToken.IDENTIFIER,   //0x04F O
        ScannerToken.IDENTIFIER,   //0x050 P
        ScannerToken.IDENTIFIER,   //0x051 Q
        ScannerToken.IDENTIFIER,   //0x052 R
        ScannerToken.IDENTIFIER,   //0x053 S
        ScannerToken.IDENTIFIER,   //0x054 T
        ScannerToken.IDENTIFIER,   //0x055 U
        ScannerToken.IDENTIFIER,   //0x056 V
        ScannerToken.IDENTIFIER,   //0x057 W
        ScannerToken.IDENTIFIER,   //0x058 X
        ScannerToken.IDENTIFIER,   //0x059 Y
        ScannerToken.IDENTIFIER,   //0x05A Z
        ScannerToken.L_BRACKET,    //0x05B [
        ScannerToken.BACKSLASH,    //0x05C "\"
        ScannerToken.R_BRACKET,    //0x05D ]
        ScannerToken.EXPONENT,     //0x05E ^
        ScannerToken.IDENTIFIER,   //0x05F _
        ScannerToken.INVALID_CHAR, //0x060 `
        ScannerToken.IDENTIFIER,   //0x061 a
        ScannerToken.IDENTIFIER,   //0x062 b
        ScannerToken.IDENTIFIER,   //0x063 c
        ScannerToken.IDENTIFIER,   //0x064 d
        ScannerToken.IDENTIFIER,   //0x065 e
        ScannerToken.IDENTIFIER,   //0x066 f
        ScannerToken.IDENTIFIER,   //0x067 g
        ScannerToken.IDENTIFIER,   //0x068 h
        ScannerToken.IDENTIFIER,   //0x069 i
        ScannerToken.IDENTIFIER,   //0x06A j
        ScannerToken.IDENTIFIER,   //0x06B k
        ScannerToken.IDENTIFIER,   //0x06C l
        ScannerToken.IDENTIFIER,   //0x06D m
        ScannerToken.IDENTIFIER,   //0x06E n
        ScannerToken.IDENTIFIER,   //0x06F o
        ScannerToken.IDENTIFIER,   //0x070 p
        ScannerToken.IDENTIFIER,   //0x071 q
        ScannerToken.IDENTIFIER,   //0x072 r
        ScannerToken.IDENTIFIER,   //0x073 s
        ScannerToken.IDENTIFIER,   //0x074 t
        ScannerToken.IDENTIFIER,   //0x075 u
        ScannerToken.IDENTIFIER,   //0x076 v
        ScannerToken.IDENTIFIER,   //0x077 w
        ScannerToken.IDENTIFIER,   //0x078 x
        ScannerToken.IDENTIFIER,   //0x079 y
        ScannerToken.IDENTIFIER,   //0x07A z
        ScannerToken.L_BRACE,      //0x07B {
        ScannerToken.VBAR,         //0x07C |
        ScannerToken.R_BRACE,      //0x07D }
        ScannerToken.ENYE,         //0x07E ~
        ScannerToken.INVALID_CHAR  //0x07F
    };

//private members
    private final StringBuilder m_sb;
    /**
     * Index in m_sb of the next character not yet read; pushed-back characters do not move it.
     */
    private int m_iCurrentIdx;
    /**
     * Where the latest scan began; reported as the offset in ParseException.
     */
    private int m_iCurrentIdxOfPreviousScan;
    /**
     * Characters read one too far and pushed back; readCharacter returns them before reading m_sb
     * again.
     */
    private final LinkedList<Character> m_characterList;
    private final LinkedList<ScannerResponse> m_responseList; //responses saved for later calls to request()
    private boolean m_bScanningLiteralString; //true if white space is returned as a token instead of skipped
    private static final char CHAR_END_OF_STRING = (char) 255; //returned by readCharacter when the input is exhausted

//methods
/**
 * Constructor.
 *
 * @param szBuffer buffer to scan
 */
    public Scanner(final String szBuffer)
    {
        // A null buffer makes the StringBuilder constructor throw NullPointerException.
        m_sb = new StringBuilder(szBuffer);
        m_iCurrentIdx = 0;
        m_iCurrentIdxOfPreviousScan = 0;
        m_characterList = new LinkedList<Character>();
        m_responseList = new LinkedList<ScannerResponse>();
        m_bScanningLiteralString = false;
    }


/**
 * Requests the next ScannerToken that is <EM>NOT</EM> equal to
 * scnttToken. A ScannerResponse with ScannerToken equal to
 * scnttToken terminates the scan, and is saved until the next call to scan.
 *
 * @param scnttToken terminating ScannerToken
 *
 * @return a collection of ScannerResponse
 */
   public Collection<? extends ScannerResponse> request(final ScannerToken scnttToken) throws ParseException
   {
     // Collects tokens up to, but not including, scnttToken; the terminator stays saved so the
     // next request() returns it. An empty result means the terminator came first, as for an empty
     // literal.
     List<ScannerResponse> rlReturn = new ArrayList<ScannerResponse>();
     ScannerResponse        response = null    ;

     // Saved responses are drained first; if one of them is the terminator it is put back at the
     // front and the scan stops there.
     while(false == m_responseList.isEmpty())
     {
       response = m_responseList.removeFirst();

       if(response.getToken() == scnttToken)
       {
         m_responseList.addFirst(response);
         return rlReturn;
       }
       else
       {
         rlReturn.add(response);
       }
     }

     // Scanning resumes once nothing saved is left; reaching END_OF_FILE before the terminator
     // throws.
     response = request();

     while(response.getToken() != scnttToken)
     {
       if(ScannerToken.END_OF_FILE == response.getToken())
       {
         throw new ParseException("Scanner error: Encountered end of string before terminating token", m_iCurrentIdxOfPreviousScan);
       }
       else
       {
         rlReturn.add(response);
         response = request();
       }
     }

     m_responseList.add(response);

     return rlReturn;

   } // request

/**
 * Requests the next ScannerResponse.
 * Returns END_OF_FILE if CHAR_END_OF_STRING is reached.
 *
 * @return the next ScannerResponse
 */
    public ScannerResponse request() throws ParseException
    {
        // Saved responses are replayed first, in the order they were saved, before any new text is
        // scanned.
        if (!m_responseList.isEmpty())
            return m_responseList.removeFirst();
        else
        {
            final StringBuffer sbScan = new StringBuffer(25);
            ScannerToken tokenScan = scan(sbScan);

            if (tokenScan == ScannerToken.IDENTIFIER)
            {
                // Only whole identifiers are checked against the keyword table, and the match is
                // case-sensitive: AND and OR become operators, while and stays an identifier.
                final ScannerKeywordTableEntry skte = ScannerKeywordTable.getInstance().map(sbScan.toString());

                if (null != skte)
                    tokenScan = skte.getScannerToken();
            }

            // The text is whatever scan left in the buffer; for tokens other than numbers,
            // identifiers and escaped characters it may include whitespace or newlines skipped
            // before the token.
            final ScannerResponse response = new ScannerResponse(tokenScan, sbScan.toString());

            return response;
        }

    } // request


/**
 * Sometimes the Scanner needs to be able to save the output and utilize
 * it in a future call to request(). Here's where it happens.
 *
 * Restore a previously returned ScannerResponse back onto the saved list.
 *
 * @param response
 */
    public void saveResponse(final ScannerResponse response)
    {
        // Appended to the end, so several saved responses come back first in, first out.
        m_responseList.add(response);
    }


    /**
     * While on, whitespace is returned as WHITE_SPACE instead of skipped and a backslash escapes
     * the next character; newlines are skipped in either mode. The parser turns it on after the
     * opening quote and off once the closing quote has been scanned and saved.
     */
    public void setScanningLiteralString(final boolean bScanningLiteralString)
    {
        this.m_bScanningLiteralString = bScanningLiteralString;
    }


    /**
     * Reflects the last call to scan, not responses replayed from the saved list.
     */
    public int getIdxOfPreviousScan()
    {
        return m_iCurrentIdxOfPreviousScan;
    }


/**
 * Scans m_sb for the next ScannerToken.
 *
 * @return the ScannerToken identifying the next token in m_sb
 */
    private ScannerToken scan(final StringBuffer sbToken) throws ParseException
    {
        boolean bContinue = true;
        // Recorded before any skipped whitespace, so error offsets point at where this scan
        // started.
        m_iCurrentIdxOfPreviousScan = m_iCurrentIdx;

        // bContinue is never cleared; the loop ends only by returning or throwing, and continue
        // skips ignored characters.
        while (bContinue)
        {
            char cchRead = readCharacter();

            // The end marker is tested before the table lookup because the table has entries only
            // for 0x00 to 0x7F.
            if (cchRead == CHAR_END_OF_STRING) //the input is exhausted
                return ScannerToken.END_OF_FILE;

            // Appended before classification, so skipped whitespace and newlines stay in the
            // buffer; the number and identifier branches clear it.
            sbToken.append(cchRead);

            ScannerToken scnTokType = tokenOf(cchRead);

            if (scnTokType == ScannerToken.INVALID_CHAR)
                throw new ParseException("Invalid Character: " + cchRead, m_iCurrentIdxOfPreviousScan);
            else if (scnTokType == ScannerToken.NEW_LINE)
                continue; //new lines are skipped
            else if (scnTokType == ScannerToken.WHITE_SPACE) //white space is only kept inside literal strings
            {
                if (!m_bScanningLiteralString)
                    continue;
                else
                    return scnTokType;
            }
            else if (scnTokType == ScannerToken.EQUAL) //if it is an =, it could be == token or =
            {
                // One character of lookahead: if it is not '=', it is pushed back to be read first
                // by the next scan.
                cchRead = readCharacter();

                if (tokenOf(cchRead) == ScannerToken.EQUAL)
                {
                    sbToken.append('=');
                    return ScannerToken.DOUBLE_EQUALS;
                }
                else
                {
                    m_characterList.add(new Character(cchRead));
                    return ScannerToken.EQUAL;
                }
            }
            else if (scnTokType == ScannerToken.NOT) //if it is an !, it could be != or just !
            {
                cchRead = readCharacter();

                if (tokenOf(cchRead) == ScannerToken.EQUAL)
                {
                    sbToken.append('=');
                    return ScannerToken.NOT_EQUAL;
                }
                else
                {
                    m_characterList.add(new Character(cchRead));
                    return ScannerToken.NOT;
                }
            }
            else if (scnTokType == ScannerToken.ENYE)
            {
                // ~= is CONTAINS and ~! is NOT_CONTAINS; for ~! no '=' is read, so in ~!= the '='
                // starts the next token.
                cchRead = readCharacter();
                final ScannerToken tok = tokenOf(cchRead);

                if (tok == ScannerToken.EQUAL)
                {
                    sbToken.append('=');
                    return ScannerToken.CONTAINS;
                }
                else if (tok == ScannerToken.NOT) //~! is not contains
                {
                    sbToken.append('!');
                    return ScannerToken.NOT_CONTAINS;
                }
                else
                {
                    m_characterList.add(new Character(cchRead));
                    return ScannerToken.ENYE;
                }
            }
            else if (scnTokType == ScannerToken.GREATER) //if it is a >, it could be >= or just >
            {
                cchRead = readCharacter();

                if (tokenOf(cchRead) == ScannerToken.EQUAL)
                {
                    sbToken.append('=');
                    return ScannerToken.GREATER_OR_EQUAL;
                }
                else
                {
                    m_characterList.add(new Character(cchRead));
                    return ScannerToken.GREATER;
                }
            }
            else if (scnTokType == ScannerToken.LESS) //if it is a <, it could be <= or just <
            {
                cchRead = readCharacter();

                if (tokenOf(cchRead) == ScannerToken.EQUAL)
                {
                    sbToken.append('=');
                    return ScannerToken.LESS_OR_EQUAL;
                }
                else
                {
                    m_characterList.add(new Character(cchRead));
                    return ScannerToken.LESS;
                }
            }
            else if (scnTokType == ScannerToken.BACKSLASH) //if it is a '\', it could be removed, if it was being used to escape another character
            {
                // Outside literal mode the backslash is returned as its own token.
                if (m_bScanningLiteralString)
                {
                    cchRead = readCharacter(); //the escaped character

                    // A backslash at the very end yields END_OF_FILE, so the unclosed literal is
                    // reported by request.
                    if (cchRead == CHAR_END_OF_STRING)
                        return ScannerToken.END_OF_FILE;

                    // The buffer is replaced by the escaped character alone, dropping the
                    // backslash; example: \" yields the text ". It skips the table lookup, so an
                    // escaped quote never ends the literal.
                    sbToken.delete(0, sbToken.length());
                    sbToken.append(cchRead);

                    return ScannerToken.ESCAPEDCHARACTER;
                }
                else
                    return ScannerToken.BACKSLASH;
            }
            else if (scnTokType == ScannerToken.MULTIPLY) ;            // *
            else if (scnTokType == ScannerToken.ADDRESS) ; //&
            else if (scnTokType == ScannerToken.AT) ;                // @
            else if (scnTokType == ScannerToken.COMMA) ;             // ,
            else if (scnTokType == ScannerToken.PERIOD) ;            // .
            else if (scnTokType == ScannerToken.DIVIDE) ;            // /
            else if (scnTokType == ScannerToken.EXPONENT) ;          // ^
            else if (scnTokType == ScannerToken.PLUS) ;              // +
            else if (scnTokType == ScannerToken.MINUS) ;             // -
            else if (scnTokType == ScannerToken.QUOTE) ;             // '
            else if (scnTokType == ScannerToken.D_QUOTE) ;           // "
            else if (scnTokType == ScannerToken.L_PAREN) ;           // (
            else if (scnTokType == ScannerToken.R_PAREN) ;           // )
            else if (scnTokType == ScannerToken.SEMI) ;              // ;
            else if (scnTokType == ScannerToken.COLON) ;             // :
            else if (scnTokType == ScannerToken.L_BRACKET) ;           // [
            else if (scnTokType == ScannerToken.R_BRACKET) ;           // ]
            else if (scnTokType == ScannerToken.L_BRACE) ;           // {
            else if (scnTokType == ScannerToken.R_BRACE) ;           // }
            else if (scnTokType == ScannerToken.POUND) ;             // #
            else if (scnTokType == ScannerToken.DOLLAR) ;            // $
            else if (scnTokType == ScannerToken.PERCENT) ;           // %
            else if (scnTokType == ScannerToken.QUESTION) ;          // ?
            else if (scnTokType == ScannerToken.VBAR) ;              // |
            else if (scnTokType == ScannerToken.NUMBER)  //a scnNUM in scannerCharacter must be the beginning of a Number
            {
                // Clears skipped whitespace and the first digit, which the loop appends again.
                // Example: 42a gives NUMBER 42 and leaves a for the next scan.
                sbToken.delete(0, sbToken.length());

                while ((scnTokType == ScannerToken.NUMBER) && (cchRead != CHAR_END_OF_STRING))
                {
                    sbToken.append(cchRead);
                    cchRead = readCharacter();

                    if (cchRead != CHAR_END_OF_STRING)
                        scnTokType = tokenOf(cchRead);
                }

                // The first character after the digits is pushed back; at the end of input this is
                // the end marker itself, so the next scan also sees the end.
                m_characterList.add(new Character(cchRead));

                return ScannerToken.NUMBER;
            }
            else if (scnTokType == ScannerToken.IDENTIFIER) //an identifier may continue with letters, digits, ':', '-', '.', '/' and '#'
            {
                // Clears skipped whitespace and the first character, which the loop appends again.
                // Example: a-b/c.d#1 is a single identifier, while 1abc is NUMBER 1 followed by
                // IDENTIFIER abc.
                sbToken.delete(0, sbToken.length());

                while (((scnTokType == ScannerToken.IDENTIFIER) || (scnTokType == ScannerToken.NUMBER) || (scnTokType == ScannerToken.COLON) ||
                        (scnTokType == ScannerToken.MINUS) || (scnTokType == ScannerToken.PERIOD) || (scnTokType == ScannerToken.DIVIDE) || (scnTokType == ScannerToken.POUND)) && (cchRead != CHAR_END_OF_STRING))
                {
                    sbToken.append(cchRead);
                    cchRead = readCharacter();

                    if (cchRead != CHAR_END_OF_STRING)
                        scnTokType = tokenOf(cchRead);
                }

                // Same pushback as for numbers: the first character outside the identifier, or the
                // end marker, is read first by the next scan.
                m_characterList.add(new Character(cchRead));

                return ScannerToken.IDENTIFIER;
            }
            else
            {
                // Reached only by a table entry that none of the branches above handles.
                throw new ParseException("Scanner Error: Unrecognized token: " + scnTokType.toString(1), m_iCurrentIdxOfPreviousScan);
            }


            // Single punctuation characters, including quotes and parentheses, fall through the
            // empty branches above and come back as their own token.
            return scnTokType;
        } //while (bContinue)

        return null;

    } // scan


/**
 * Returns the next character to read.
 * Returns CHAR_END_OF_STRING if end of m_sb is reached.
 * Does not advance index in m_sb if m_charcacterList is not empty.
 *
 * @return next character to read
 */
    private char readCharacter()
    {
        // Pushed-back characters come first and do not advance m_iCurrentIdx.
        if (!m_characterList.isEmpty())
            return m_characterList.removeFirst().charValue();
        else if (m_iCurrentIdx >= m_sb.length())
            return CHAR_END_OF_STRING;
        else
        {
            char cchReturn = m_sb.charAt(m_iCurrentIdx);
            m_iCurrentIdx++;
            return cchReturn;
        }
    } // readCharacter


    /**
     * Characters outside the table, including the end marker, map to INVALID_CHAR.
     */
    private static ScannerToken tokenOf(final char cch)
    {
        return (cch < arScannerCharacters.length) ? arScannerCharacters[cch] : ScannerToken.INVALID_CHAR;
    }

} // Scanner
