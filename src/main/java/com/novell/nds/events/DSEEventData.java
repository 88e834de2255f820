package com.novell.nds.events;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Wraps an event data block.
 */
public class DSEEventData
{
  /**
   * value returned by getDataType() 
   * @see #getDataType
   */
  public static final int DSE_DATATYPE_CHAR = 1;

  /**
   * value returned by getDataType() 
   * @see #getDataType
   */
  public static final int DSE_DATATYPE_UNICODE = 2;

  /**
   * value returned by getDataType() 
   * @see #getDataType
   */
  public static final int DSE_DATATYPE_STRUCT_1 = 3;
  
  private Date eventTime;
  private int  curProcess;
  private int  connID;
  private int  verb;
  private int  perpetratorID;
  private int  d1;
  private int  d2;
  private int  d3;
  private int  d4;
  private int dataType;
  private byte[] data;
  private String name;
  private boolean loHi;

  /**
   * Exception thrown when the byte array passed to the DSEEventData 
   * constructor cannot be parsed successfully.<br>
   */
  public static class DataFormatException extends EventException
  {
    public DataFormatException( String msg )
    {
      // Format errors carry code -1, which getCode returns because no nested exception is set.
      super(-1, msg);
    }
  }

  /**
   * Constructor.
   * @param b the raw event data block
   * @param loHi indicates whether the data is presented
   * in low-high byte order (if true) or
   * high-low (if false)
   *
   * @throws DataFormatException if this fails to parse the given byte array.
   */
  public DSEEventData( byte[] b, boolean loHi ) throws DataFormatException
  {
    this.loHi = loHi;
    try
    {
      // The header is eleven 32-bit words (44 bytes), read in this order, each in the byte order
      // given by loHi.
      ByteArrayInputStream in = new ByteArrayInputStream( b );
      long ts;

      // The first word is seconds and the second is added as milliseconds, so 10 and 250 give
      // 10250 ms.
      ts = readUint32( in, loHi ) * 1000L + readUint32( in, loHi );
      eventTime = new Date( ts );
      curProcess      = readUint32( in, loHi );
      connID          = readUint32( in, loHi );
      verb            = readUint32( in, loHi );
      perpetratorID   = readUint32( in, loHi );
      d1 = readUint32( in, loHi );
      d2 = readUint32( in, loHi );
      d3 = readUint32( in, loHi );
      d4 = readUint32( in, loHi );
      dataType = readUint32( in, loHi );
      // A payload exists only for a non-zero data type in a block longer than 48 bytes, which is
      // the header plus a 4-byte pointer.
      if ( dataType != 0 && b.length - 48 > 0 )
      {
        // Skip the native pointer that precedes the data
        in.skip( EventNotification.getNativePointerSize() );
        // read rest of the data structure
        int dOffset = 44 + EventNotification.getNativePointerSize();
        // With an 8-byte pointer the data starts at 52, so blocks of 49 to 51 bytes give a
        // negative length, which the catch below reports.
        int dLen = b.length - dOffset;
        data = new byte[ dLen ];
        System.arraycopy( b, dOffset, data, 0, dLen );
      }
      else
      {
        data = null;
      }
    }
    catch ( Throwable e )
    {
      // Any failure while parsing becomes DataFormatException, with the cause's text appended.
      throw new DataFormatException( "Invalid DSEEventData format: " +
                                     e.toString() );
    }
  }
  


  /**
   * Returns the time
   */
  public Date getEventTime()
  {
    return eventTime;
  }

  /**
   * Returns the current process/thread, if applicable
   */
  public int getCurProcess()
  {
    return curProcess;
  }

  /**
   * Returns the connection id
   */
  public int getConnID()
  {
    return connID;
  }

  /**
   * Returns the verb/action that caused the event
   */
  public int getVerb()
  {
    return verb;
  }


  /**
   * Returns the id of the object that performed the action
   */
  public int getPerpetratorID()
  {
    return perpetratorID;
  }

  /**
   * Returns 1st integer data item
   */
  public int getD1()
  {
    return d1;
  }

  /**
   * Returns 2nd integer data item
   */
  public int getD2()
  {
    return d2;
  }

  /**
   * Returns 3rd integer data item
   */
  public int getD3()
  {
    return d3;
  }

  /**
   * Returns 4th integer data item
   */
  public int getD4()
  {
    return d4;
  }

  /**
   * Returns the data type - one of DSE_DATATYPE_CHAR, DSE_DATATYPE_UNICODE,
   * or DSE_DATATYPE_STRUCT_1.
   */
  public int getDataType()
  {
    return dataType;
  }

  /**
   * Returns the raw data - an array of bytes
   */
  public byte[] getData()
  {
    return data;
  }

  /**
   * If the data is of type DSE_DATATYPE_CHAR or DSE_DATATYPE_UNICODE,
   * this returns the decoded string value.
   * @return returns the decoded string value, or null if not
   * DSE_DATATYPE_CHAR or DSE_DATATYPE_UNICODE.
   */
  public String getName()
  {
    // Only a non-null result is cached, so a null result is recomputed on each call.
    if ( name != null )
    {
      return name;
    }
    try
    {
      if ( dataType == DSE_DATATYPE_CHAR )
      {
        name = new String( data, "US-ASCII" );
      }
      else
      if ( dataType == DSE_DATATYPE_UNICODE )
      {
        // Each character is one two-byte UTF-16 unit ordered by loHi, so an odd-length array fails
        // on its last byte.
        StringBuffer sb = new StringBuffer( data.length / 2 );
        for ( int i = 0; i < data.length; i += 2)
        {
          if ( loHi )
            sb.append( (char) (((char)data[i] & 0xFF) |
                       (((char)data[i+1] & 0xFF) << 8 )) );
          else
            sb.append( (char) (((char)data[i+1] & 0xFF) |
                       (((char)data[i] & 0xFF) << 8 )) );
        }
        name = sb.toString();
      }
    }
    catch ( Throwable e) {}
    // This is null when the type is neither string type, when data is null, or when decoding
    // threw.
    return name;
  }

  /**
   * Private method - reads four bytes
   */
  private int readUint32( InputStream in, boolean loHi) throws IOException
  {
    // The result is signed, so values of 2^31 or more come out negative. Bytes 12 34 56 78 read
    // high-low, or 78 56 34 12 read low-high, give 0x12345678.
    if ( loHi )
      return readByte( in ) |
             readByte( in ) << 8 |
             readByte( in ) << 16 |
             readByte( in ) << 24;
    else
      return readByte( in ) << 24 & ~((1<<24)-1) |
             readByte( in ) << 16 & ((1<<24)-1 & ~((1<<16)-1)) |
             readByte( in ) <<  8 & ((1<<16)-1 & ~((1<<8)-1)) |
             readByte( in ) & ((1<<8)-1);
  }

  /**
   * Private method - reads one byte, failing at end of stream
   */
  private int readByte( InputStream in ) throws IOException
  {
    int b = in.read();
    if ( b < 0 )
      throw new EOFException( "Unexpected end of event data" );
    return b;
  }

}
