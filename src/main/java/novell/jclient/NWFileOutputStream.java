package novell.jclient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class NWFileOutputStream extends OutputStream
{
  private JCContext         context;
  private int               hFile;
  private long              position;

  //  File handle invalid/closed value
  public static final int   FILE_HANDLE_INVALID = -1;

  //  File position indicators
  public static final long  FILE_POSITION_INVALID = -1;  
  public static final long  FILE_POSITION_END     = -2;



  //  Use to open an previously opened NetWare file as an NWFileOutputStream
  public NWFileOutputStream( 
    JCContext context,          //  in: connection/task
    int       hFile)            //  in: file handle
  throws IOException
  {
    // The position starts at the current file size, so writes through an existing handle append.
    this.context  = context;
    this.hFile    = hFile;

    try
    {
      this.position = NWFile.getSize( context, hFile);
    }
    catch (JCException e)
    {
      // The IOException means the caller never gets this instance, so the 0 is only a placeholder.
      this.position = 0;
      throw new IOException( "NWFileOutputStream.NWFileOutputStream( JCContext context, int hFile ): " + e);
    }
  }


  //  Use to open a java.io.File file as a NetWare file as an NWFileOutputStream
  public NWFileOutputStream( 
    JCContext context,          //  in: connection/task
    File      file)             //  in: file
  throws NoSuchMethodError
  {
    this.context  = context;
    this.hFile    = FILE_HANDLE_INVALID;
    this.position = FILE_POSITION_INVALID;

    // not implemented
    throw new NoSuchMethodError( "NWFileOutputStream.NWFileOutputStream( JCContext context, java.io.File file ): Method not implemented");
  }


  //  Use to open a NetWare filespec as an NWFileOutputStream.
  //  If the first open succeeds, writing appends to the file;
  //  otherwise it is opened again with the other access mode and written from the start.
  public NWFileOutputStream( 
    JCContext context,          //  in: connection/task
    String    filespec)         //  in: filespec
  throws  IOException, 
          SecurityException
  {
    // The loop runs at most twice. After continue, rights become 8, and that attempt either breaks
    // or throws. Error -144 throws at once with no retry.
    for ( int fileAccessRights = 1; ; fileAccessRights = 8)
    {
      try
      {
        this.hFile  = NWFile.open( context, filespec, (byte)fileAccessRights, (short)0, 0, (short)2);
        // The context is assigned only once an open has succeeded.
        this.context  = context;

       if ( fileAccessRights == 1 )
        {
          try
          {
            this.position = NWFile.getSize( context, hFile);
          }
          catch (JCException sizeError)
          {
            try
            {
              NWFile.close( context, hFile);
            }
            catch (JCException closeError)
            {
              // ignore error here
            }
            throw sizeError;
          }
        }
        else
        {
          this.position = 0;
        }
        break;
      }
      catch (JCException e)
      {
        switch ( e.getErrorCode() )
        {
          case -144:      throw new SecurityException( "NWFileOutputStream.NWFileOutputStream( JCContext context, String filespec ): " + e);

          default:        if ( fileAccessRights == 1 )
                          {
                            continue; // try again
                          }
                          throw new IOException( "NWFileOutputStream.NWFileOutputStream( JCContext context, String filespec ): " + e);
         }
      }
    }
  }



  public int available()
  throws IOException
  {
    //  Return the size of the file.
    try
    {
      // This is the file size, not a count of bytes that can be written.
      return NWFile.getSize( this.context, this.hFile );
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileOutputStream.available(): " + e);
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
      throw new IOException( "NWFileOutputStream.close: " + e);
    }

    // The handle is reset only after NWFile.close succeeds.
    this.hFile    = FILE_HANDLE_INVALID;
    this.position = FILE_POSITION_INVALID;
  }



  public void flush()
  throws IOException
  {
    // Flush this output stream and forces any buffered output bytes to be written out.
    try
    {
      NWFile.flush( this.context, this.hFile);
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileOutputStream.flush: " + e);
    }
  }



  public int getFileHandle()
  {
    return this.hFile;
  }



  public long getPosition()
  {
    return this.position;
  }



  public void write( 
    int byteToWrite)
  throws IOException
  {
    //  Write the value of byteToWrite at the file pointer and increment the file position by one byte.

    byte[] byteToWriteArray = new byte[1];
    // Only the low 8 bits of byteToWrite are kept.
    byteToWriteArray[0] = (byte)byteToWrite;

    try
    {
      NWFile.write( this.context, this.hFile, this.position, byteToWriteArray, byteToWriteArray.length);
      // The position advances only after NWFile.write returns without throwing.
      this.position++;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileOutputStream.write( int byteToWrite ): " + e);
    }
  }



  public void write( 
    byte[] buffer)
  throws IOException
  {
    //  Write the array of buffer.length bytes at the file pointer and increment the file position by buffer.length bytes.

    try
    {
      NWFile.write( this.context, this.hFile, this.position, buffer, buffer.length);
      this.position += buffer.length;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileOutputStream.write( byte[] buffer ): " + e);
    }
  }



  public void write( 
    byte[] buffer, 
    int startingIndex, 
    int length)
  throws IOException
  {
    //  Write length bytes of the array at the file pointer and increment the file position by length bytes.

    try
    {
      // NWFile.write takes no source offset, so a nonzero startingIndex needs a copy. With
      // startingIndex 0, the original buffer is passed along with length.
      if ( startingIndex != 0 )
      {
        byte[] myBuffer = new byte[length];
        System.arraycopy(buffer, startingIndex, myBuffer, 0, length);
        NWFile.write( this.context, this.hFile, this.position, myBuffer, myBuffer.length);
      }
      else
      {
        NWFile.write( this.context, this.hFile, this.position, buffer, length);
      }
      this.position += length;
    }
    catch (JCException e)
    {
      throw new IOException( "NWFileOutputStream.write( byte[] buffer, int offset, int length ): " + e);
    }
  }



  public void setPosition( 
    long pos)
  throws IOException
  {
    //  Sets the file position pointer.

    if ( this.hFile != FILE_HANDLE_INVALID )
    {
      // FILE_POSITION_END (-2) is resolved to the current file size. Every other value, including
      // other negatives, is stored as given.
      if ( pos == FILE_POSITION_END )
      {
        try
        {
          this.position = NWFile.getSize( this.context, this.hFile);
        }
        catch (JCException e)
        {
          throw new IOException( "NWFileOutputStream.setPosition( long pos ): " + e);
        }
      }
      else
      {
        this.position = pos;
      }
    }
    else
    {
      throw new IOException( "NWFileOutputStream.setPosition( long pos ): FILE HANDLE INVALID");
    }
  }



  protected void finalize()
  {
    try
    {
      // Close errors are ignored so that cleanup always runs.
      close();
    }
    catch (IOException e)
    {
      // ignore error here
    }
    finally
    {
      JClient.cleanup();
    }
  }


}
