package novell.jclient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads are positional. This class keeps its own position and passes it on every NWFile.read, so
 * the handle's own pointer is not relied on.
 */
public class NWFileInputStream extends InputStream
{
  public static final int     CLOSED_FILE_HANDLE   = -1;
  public static final long    CLOSED_FILE_POSITION = -1;


  public static final int     EOF = -1;
  private JCContext           context;
  private int                 hFile;
  private long                position;   


  //  Use to open a previously opened NetWare file as an NWFileInputStream
  public NWFileInputStream( 
    JCContext context,              //  in: connection/task
    int       hFile)                //  in: file handle
  {
    // Pairs with JClient.cleanup in finalize.
    JClient.initialize();

    this.context  = context;
    this.hFile    = hFile;
    // Reading starts at byte 0 whatever was done with the handle before.
    this.position = 0;
  }



  //  Use to open a java.io.File file as a NetWare file as an NWFileInputStream
  public NWFileInputStream( 
    JCContext context,              //  in: connection/task
    File      file)                 //  in: file
  throws NoSuchMethodError
  {
    JClient.initialize();

    this.context  = context;
    this.hFile    = CLOSED_FILE_HANDLE;
    this.position = CLOSED_FILE_POSITION;

    // not implemented
    throw new NoSuchMethodError( "NWFileInputStream.NWFileInputStream( JCContext context, java.io.File file ): Method not implemented");
  }


  //  Use to open a NetWare filespec as an NWFileInputStream
  public NWFileInputStream( 
    JCContext context,              //  in: connection/task
    String    filespec)             //  in: file spec
  throws  FileNotFoundException,
          SecurityException
  {
    JClient.initialize();

    try
    {
      this.context  = context;
      this.hFile    = NWFile.open( context, filespec, (byte)1, (short)0, 0, (short)1);
      this.position = 0;
    }
    catch (JCException e)
    {
      // Error code -144 becomes SecurityException. Every other code becomes FileNotFoundException.
      switch ( e.getErrorCode() )
      {
        case -144:  throw new SecurityException( "NWFileInputStream.NWFileInputStream( JCContext context, String filespec ): " + e);

        default:      throw new FileNotFoundException( "NWFileInputStream.NWFileInputStream( JCContext context, String filespec ): " + e);
      }
    }
  }


  public int available()
  throws IOException
  {
    //  Return the number of bytes available for reading.
    try
    {
      // This reports the bytes from the current position to the end of the file.
      long remaining = NWFile.getSize( this.context, this.hFile) - this.position;
      return remaining > 0 ? (int) remaining : 0;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.available(): " + e);
    }
  }



  public void close()
  throws IOException
  {
    try
    {
      NWFile.close( this.context, this.hFile);
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.close(): " + e);
    }

    // The handle is reset only after NWFile.close succeeds. If close throws, hFile keeps its
    // value.
    this.hFile    = CLOSED_FILE_HANDLE;
    this.position = CLOSED_FILE_POSITION;
  }



  public int getFileHandle()
  {
    return this.hFile;
  }



  public long getPosition()
  {
    return this.position;
  }


  
  public  int read()
  throws IOException
  {
    //  Read the next data byte from a file.
    //  Return the byte read, or -1 at the end of the file.

    byte[] byteToRead = new byte[1];

    try
    {
      // Any count other than 1 is treated as end of file, and the position is left unchanged.
      if ( NWFile.read(this.context, this.hFile, this.position, byteToRead, byteToRead.length) != 1 )
      {
        return EOF;
      }
      ++this.position;                    // go to next byte to read  
      // Masking gives 0-255. Without it, a byte 0xFF would come back as -1 and look like EOF.
      return byteToRead[0] & 0xFF;  
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.read(): " + e);
    }
  }



  public int read(
    byte[] buffer)          //  out: buffer to receive data read from file
  throws IOException
  {
    //  Reads the next buffer.length bytes from a file into a byte buffer.
    //  Return the number of bytes placed in the buffer.
    //  Read returns -1 at the end of the file.

    try
    {
      int count;
      if ( (count = NWFile.read(this.context, this.hFile, this.position, buffer, buffer.length)) != EOF )
      {
        this.position += count;
      }

      return count;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.read( byte[] buffer ): " + e);
    }
  }



  public byte[] read(
    int   nByteToRead)                    //  in: number of bytes to read
  throws IOException, IllegalArgumentException
  {
    //  Read the next nByteToRead bytes from a file.

    if ( nByteToRead < 0 )
    {
      throw new IllegalArgumentException( "NWFileInputStream.read( int length )");
    }

    byte[]  byteToRead = new byte[nByteToRead];
    byte[]  byteRead;

    try
    {
      int     nByteRead = NWFile.read( this.context, this.hFile, this.position, byteToRead, byteToRead.length);

      // The position advances only by what was actually read.
      if ( nByteRead != EOF )
      {
        this.position += nByteRead;
      }

      if ( nByteRead == byteToRead.length )
      {
        return byteToRead;
      }

      //  Throw away unused bytes in the buffer.
      if ( nByteRead != EOF )
      {
        // Short reads are trimmed. For example, asking for 100 bytes with 40 left returns a
        // 40-byte array and advances the position by 40. At EOF an empty array is returned.
        byteRead = new byte[nByteRead];
        System.arraycopy(byteToRead, 0, byteRead,0, nByteRead);
      }
      else
      {
        byteRead = new byte[0];
      }

      return byteRead;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.read( int length ): " + e);
    }
  }



  public int read(
    byte[] buffer,                //  out: target buffer
    int    startingIndex,         //  in: starting index in buffer
    int    length)                //  in: number of bytes to read
  throws IOException, IllegalArgumentException
  {
    //  Read the next length bytes from a file into a byte buffer
    //  starting at buffer[startingIndex].

    if ( length < 0 )
    {
      throw new IllegalArgumentException( "NWFileInputStream.read( byte[] buffer, int offset, int length ): length < 0");
    }

    byte[]  byteToRead = new byte[length];

    try
    {
      int     nByteRead;

      // Data is read into a temporary array first, because NWFile.read takes no buffer offset.
      // System.arraycopy throws IndexOutOfBoundsException if startingIndex+count exceeds buffer.
      if ( (nByteRead = NWFile.read( this.context, this.hFile, this.position, byteToRead, byteToRead.length)) != EOF )
      {
        //  Place read bytes into the buffer.
        System.arraycopy(byteToRead, 0, buffer, startingIndex, nByteRead);
        this.position += nByteRead;
      }

      return nByteRead;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileInputStream.read( byte[] buffer, int offset, int length ): " + e);
    }
  }



  public void setPosition(
    long pos)                 //   in: new file position
  throws IOException
  {
    //  Sets the file position pointer.

    if ( this.hFile != CLOSED_FILE_HANDLE )
    {
      // Any value is accepted, including one past the end of the file. Only a closed handle is
      // rejected.
      this.position = pos;
    }
    else
    {
      throw new IOException("NWFileInputStream.setPosition( long pos ): FILE CLOSED");
    }
  }



  public long skip(
    long cBytesToSkip)    //  in: number of bytes to skip
  throws IOException
  {
    //  Move the position forward or backward.

    if ( cBytesToSkip > 0)
    {
      // skip forward
      try
      {
        long fileSize = NWFile.getSize( this.context, this.hFile);
        long fileSizeFromCurrentPosition = fileSize - this.position;

        // Forward skips are clamped to the file size. For example, with size 100, position 90 and
        // a skip of 20, the position becomes 100 and 10 is returned.
        if ( fileSizeFromCurrentPosition > cBytesToSkip )
        {
          this.position += cBytesToSkip;

          return cBytesToSkip;
        }
        else
        {
          if ( fileSizeFromCurrentPosition <= 0 )
          {
            return 0;
          }
          this.position = fileSize;
          return fileSizeFromCurrentPosition;
        }
      }
      catch (JCException e)
      {
        throw new IOException( "NWFileInputStream.skip( long cBytesToSkip ): " + e);
      }
    }
    else
    {
      // skip backwards
      if ( this.position >= -cBytesToSkip)
      {

        this.position += cBytesToSkip;
        return cBytesToSkip;
      }
      else
      {
        // Backward skips are clamped to 0 and the result is negative. For example, position 5 with
        // a skip of -8 gives position 0 and returns -5.
        long returnVal = -this.position;

        this.position = 0;
        return returnVal;
      }
    }
  }



  protected void finalize()
  {
    try
    {
      // Errors from close are swallowed, but cleanup still runs in the finally block.
      close();
    }
    catch (IOException e)
    {
      // ignore the error
    }
    finally
    {
      JClient.cleanup();
    }
  }


}
