package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.util.DxPermSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A static class which handles all tracing for DirXML driver shims on java 
 * platforms.
 */
public abstract class TraceOutput {

	/*
	 *  color tags
	 */
	 // fg color
	public static final String BLACK 	  = "%0C";
	public static final String BLUE 	  = "%1C";
	public static final String GREEN 	  = "%2C";
	public static final String CYAN 	  = "%3C";
	public static final String RED 	      = "%4C";
	public static final String PURPLE 	  = "%5C";
	public static final String BROWN 	  = "%6C";
	public static final String GREY 	  = "%7C";
	// bright fg colors 
	public static final String DRGREY 	  = "%8C";
	public static final String BRBLUE 	  = "%9C";
	public static final String BRGREEN 	  = "%10C";
	public static final String BRCYAN 	  = "%11C";
	public static final String BRRED 	  = "%12C";
	public static final String BRPURPLE   = "%13C";
	public static final String YELLOW     = "%14C";
	public static final String WHITE 	  = "%15C";
    
	/**
	 * Initializes the trace output file.
	 * @param level Trace level.
	 * @param filename Trace file name.
	 * @param maxTraceFileSize Trace file size from which the size at which to
	 * begin cycling to new trace files is derived.
	 * If the size is exceeded, indication is written to the current trace file, and
	 * the full trace file is copied to filename_1.ext, previous filename_1.ext 
	 * is shuffled to filename_2.ext, filename_2.ext is shuffled to filename_3.ext
	 * etc.
	 * <p>
	 * This function must already be called before any other TraceOutput
	 * functions.
	 */
	public static void initialize( int level, String filename, long maxTraceFileSize ) 
	{
		// These fields must be set before openTraceFile, which reads them.
		TraceOutput.level = level;
		TraceOutput.traceFilename = filename;
		TraceOutput.maxTraceFileSize = maxTraceFileSize;
		openTraceFile();
	}
	
	/**
	 * Cleanup -- close the trace file.
	 */
	public static void cleanup()
	{
		closeTraceFile();
	}
	
	/**
	 * Get the current trace level.
	 * @return Trace level.
	 * @see #setLevel
	 */
	public static int getLevel() { return level; }
	
	/**
	 * Set a new trace level.
	 * @param lvl New trace level.
	 * @see #getLevel
	 */
	public static void setLevel(int lvl) { 
		level = lvl;
	}
	
	/**
	 * Set a new trace file
	 * If the filename is not blank, traces will be sent to the new 
	 * trace file.
	 * @param filename New trace file name.
	 */
	public static void setTraceFile(String filename) {
		// Close and reopen under one lock, so no write can land between them.
		synchronized(gate) {
			closeTraceFile();
			traceFilename = filename;
			openTraceFile();
		}
	}
	
	/**
	 * Output a string to the trace file.
	 * @param str String to trace.
	 * @param doErr if true, show the string as an error.
	 */
	public static void traceString(
			String str, 
			boolean doErr 
		) 
	{
		// Native tracing does not replace the file output; both happen.
		if (NativeHooks.isInitialized()) {
			NativeHooks.traceString(str,doErr);
		}
		
		StringBuffer	strBuf = new StringBuffer( MAX_TRACE_MESSAGE + 64 );
		char[]	ch = str.toCharArray();
		// This prefix is repeated on every split chunk, so each line keeps the same color and
		// "Error: " label.
		String	msg = doErr ? "%12CError: " : "%11C";
		
		// An empty str makes ch[beg] below throw; the catch swallows it, so nothing reaches the
		// file.
		try {
			int	beg = 0;
			int	end = ch.length;
			int	lastColor = DEFAULT_COLOR;
			
			// Remove a new line character from end of line
			if ( end > beg && ch[end-1] == '\n' ) {
				// The trailing line break is stripped because outputLineWithHeader adds its own
				// "\n".
				end--;
				// remove the \r as well
				if( end > beg && ch[end-1] == '\r' )
					end--;
			}
			
			// Is there a format for the message?
			// If the beginning char is a % then assume a COLOR format; in
			// that case no default format is prepended.
			// example  %n[.n]C
			if ( ch[beg] == '%' ) {
				// A leading "%n[.n]C" tag replaces the default prefix, so the caller's color wins.
				boolean gotDot = false;
				for ( int i = beg+1; i < end; i++ ) {
					if ( ch[i] >= '0' && ch[i] <= '9' ) {
						// do nothing
					} 
					else if ( ch[i] == 'C' ) {
						msg = "";
						break;
					}
					else if ( ch[i] == '.' && !gotDot) {
						gotDot = true;
					} 
					else {
						// break on any other character
						break;
					}

				}
			}
			// Is the message too long?  If so, break into sub messages.
			synchronized( gate ) {
				// Each chunk ends at the last '\n' in its first 1800 characters. With no break,
				// the cut is hard: 4000 characters become 1800, 1800 and 400.
				while ( end - beg > MAX_TRACE_MESSAGE ) {
					// Find a line break
					int	i;
					int	mid = beg + MAX_TRACE_MESSAGE;

					for ( i = mid; i > beg; --i ) {
						if ( ch[i] == '\n' ) {
							mid = i;
							break;
						}
					}

					// Output message
					strBuf.setLength( 0 );
					strBuf.append( msg );
					strBuf.append( ch, beg, mid - beg );
					lastColor = outputLineWithHeader( lastColor, strBuf.toString() );

					// The line break is dropped so the next chunk does not start with it.
					beg = (ch[mid] == '\n') ? mid + 1 : mid;
				}

				// Output message
				if ( beg < end ) {
					strBuf.setLength( 0 );
					strBuf.append( msg );
					strBuf.append( ch, beg, end - beg );
					lastColor = outputLineWithHeader( lastColor, strBuf.toString() );
				}

			} // synchronized( gate )
		} 
		catch( Throwable t ) 
		{
			// Ignore errors here
		}
	}
	
	/**
	 * Tag text is never written. Everything from a '%' up to the next 'C' is read as a tag, and a
	 * '%' with no later '.' or 'C' consumes the rest of the string. Returns the last color seen.
	 */
	private static int outputString( int curColor, String str )
	{
		char[]	ch = str.toCharArray();
		int	beg;
		int	end;

		// Iterate thru the string
		for ( beg = 0; beg < ch.length; ) {
			// Find the next '%'
			for ( end = beg; end < ch.length && ch[end] != '%'; end++ ) {
			}

			// Output the string (if any)
			if ( end > beg ) {
				showString( curColor, ch, beg, end - beg );
			}
			
			// Start where we left off.
			beg = end;

			// Parse the color tag (do this if a single % was found)
			if ( beg < ch.length && ch[beg] == '%' ) {
				// Tag form: %n[.m]C where n is the low color nibble
				// and the optional m the high color nibble.

				int i;
				int intVal = 0;
				beg++;
				// find the end of the first value
				for ( end = beg; end < ch.length && ch[end] != '.' && ch[end] != 'C'; end++ ) {
				}
				// if we didn't find a '.' or a terminating 'C"  then we just set i to 0
				i = 0;
				// if we found a terminator
				if( end < ch.length) {
					String sVal = new String( ch, beg, end - beg );
					// Get value
					try {
						i = Integer.parseInt( sVal );
					} 
					catch( NumberFormatException ne ) {
						// Invalid value, set to default
					}
				}
				// Truncate to a maximum color of 15
				intVal = (i > 15) ? 15 : i;
				curColor = intVal;
				beg = end;
				// If we found a '.' a second value follows
				if( beg < ch.length && ch[beg] == '.'){
					// Example: "%4.1C" gives 0x14, with 4 in the low nibble and 1 in the high.
					i = 0;
					// skip the .
					beg++;
					// starting where we last left off find the ending C;
					for ( end = beg; end < ch.length && ch[end] != 'C'; end++ ) {
					}
					String sVal = new String( ch, beg, end - beg );
					// Get value
					try {
						i = Integer.parseInt( sVal );
					} 
					catch( NumberFormatException ne ) {
						// Invalid value, set to default
					}
					// Truncate to a maximum color of 15
					intVal = (i > 15) ? 15 : i;
					// combine into the high nibble
					curColor = ((intVal & 0xf) << 4) | curColor;
					beg = end;
				}
				// Skip the C
				while ( beg < ch.length && ch[beg] != 'C' ) {
					beg++;
				}
				// color tag (must end in C)
				if ( beg < ch.length && ch[beg] == 'C' ) {
					beg++;
				}
			}
		}

		return curColor;
	}
		
	/**
	 * Each line gets a timestamp header in DEFAULT_COLOR.
	 */
	private static int outputLineWithHeader( int curColor, String str ) 
	{
		// Output prefix
		Date currtime = new Date( System.currentTimeMillis() );
		// SimpleDateFormat is not thread-safe. Every caller of this method holds gate.
		String prefix = formatter.format( currtime );
		showString( DEFAULT_COLOR, prefix );

		// Output message
		curColor = outputString( curColor, str );

		// Output newline
		showString( curColor, "\n" );

		return curColor;
	}
	
	private static void showString( int color, String str )
	{
		synchronized( gate ) {
			// With no file open, output is silently dropped.
			if(traceWriter != null) {
				try {
					// A maxFileSize of 0 turns rolling off. The check runs before the write, so
					// the write that would pass the limit goes to the new file.
					if ( maxFileSize != 0 && 
							traceFile.getSize() + str.length() > maxFileSize ) 
					{
						rollFiles();
					}
					
					// Output to trace file
					traceWriter.write(str);
					// The flush pushes the writer's buffered characters into traceFile, so getSize
					// stays current for the next check.
					traceWriter.flush();
				} catch(Throwable t) { }	// Ignore errors
			}
		}
	}
	
	private static void showString( int color, char[] ch, int offset, int length )
	{
		synchronized( gate ) {
			if(traceWriter != null) {
				try {
					if ( maxFileSize != 0 && 
							traceFile.getSize() + length > maxFileSize ) 
					{
						rollFiles();
					}

					// write to the output file
					traceWriter.write(ch, offset, length);
					traceWriter.flush();
				} catch(Throwable t) { }	// Ignore errors
			}
		}
	}
	
	private static void openTraceFile()
	{
		synchronized( gate ) {
			
			if ( TraceOutput.traceFilename != null &&
					TraceOutput.traceFilename.length() > 0 ) 
			{
				try {
					File file = new File(TraceOutput.traceFilename);	
					
					// Appending, so the existing length seeds the size count; a missing file gives
					// 0.
					long length = file.length();

					// append to the existing file
					TraceOutput.traceFile = new SizeOutputStream(
							new FileOutputStream(file, true), length );
		           	TraceOutput.traceWriter = new OutputStreamWriter(traceFile);

		           	// set permission on trace file
		           	String[] traceFileName = { TraceOutput.traceFilename };
		           	try{
		           		DxPermSetter.setTraceFilePermission(traceFileName, true);
		           	} catch( NoClassDefFoundError nc ) {
		           		// ignore this error
		           	}
					// Calculate file size for file switching
		            TraceOutput.maxFileSize = TraceOutput.maxTraceFileSize / 10;
		            // The current file plus _1 to _9 make ten files of maxTraceFileSize / 10 each.
		            // For example, 10,000,000 rolls each file at 1,000,000 bytes. Values under 10
		            // give 0, which turns rolling off.
		            TraceOutput.filenameFmt = new String[2];
		            int cp = 0;
		            char c = 0;
		            // The scan stops at a separator, so a dot in a directory name is not taken as
		            // the extension. "logs.d/trace" becomes "logs.d/trace_1", and "trace.log"
		            // becomes "trace_1.log".
		            for ( cp = TraceOutput.traceFilename.length()-1; cp > 0; --cp ) {
		            	c = TraceOutput.traceFilename.charAt( cp );
		            	if ( c == '.' || c == File.separatorChar ) {
		            		break;
		            	}
		            }
		            if ( c == '.' ) {
		            	// rolled file names: prefix + "_" + n + extension
		            	filenameFmt[0] = TraceOutput.traceFilename.substring(0, cp) + "_";
		            	filenameFmt[1] = TraceOutput.traceFilename.substring( cp,
		            			TraceOutput.traceFilename.length() );
		            } 
		            else /* no extension on file */ {
		            	/* With a filename having no suffix, our trace file names
		            	 * will be like "filename_n", where 'n' is the
		            	 * trace file number.
		            	 */
		            	filenameFmt[ 0 ] = TraceOutput.traceFilename + "_";
		            	filenameFmt[ 1 ] = new String();
		            }
													
				}			
				catch (Throwable t) {
					// If opening fails, traceWriter is usually left null and later traces are
					// dropped.
					System.err.println("Error creating trace file '" + traceFilename + "': " + t.toString());
				}	
			}
		}
	}
	
	private static void closeTraceFile()
	{
		synchronized( gate ) {			
			if ( traceWriter != null ) {
				try {
					traceWriter.flush();
					traceWriter.close();	
				}
				catch (Throwable t) { }
				finally {				
					// The fields are cleared even if close throws, so showString stops writing to
					// the closed stream.
					traceFile = null;
					traceWriter = null;
				}
			}
		}
	}
	
	private static void rollFiles() throws Throwable 
	{
		try {
			// Write to the file that we are rolling
			traceWriter.write(ROLL_MSG);
			
			int c;
			File fileN = null;
			// Shift the old tracefiles up
			for( c = 8; c > 0; --c ) {
				// After the loop, fileN names _1, which cp reuses below.
				fileN = new File( filenameFmt[ 0 ] + c + filenameFmt[ 1 ] );
				File fileNP = new File( filenameFmt[ 0 ] + (c + 1) + 
						filenameFmt[ 1 ] );
				// The target is deleted first because File.renameTo can fail when the target
				// exists on some platforms.
				fileNP.delete();
				fileN.renameTo( fileNP );
			}
			
			// Close old file
			try {
				// The file must be closed before the copy, so buffered text, including ROLL_MSG,
				// is in it.
				traceWriter.flush();
				traceWriter.close();
			}
			catch (Throwable t) { }
			finally {				
				// If the copy or reopen below fails, these stay null and tracing stops until
				// setTraceFile or initialize is called.
				traceFile = null;
				traceWriter = null;
			}
			
			// Copy old file to the first backup
			cp( new File( TraceOutput.traceFilename ), fileN );
			
			// _1 was just created by cp, so its permission is set again.
			String[] files = { filenameFmt[0] + "1" + filenameFmt[1] };
           	try {
           		DxPermSetter.setTraceFilePermission( files, true);
           	} catch( NoClassDefFoundError nc ) {
           		// ignore this error
           	}

			// Open the new logfile, truncate the old output
           	traceFile = new SizeOutputStream(new 
           		FileOutputStream(TraceOutput.traceFilename, false), 0);
           	traceWriter = new OutputStreamWriter(traceFile);
		}
		catch (Throwable t) {
			System.err.println("Error rolling trace files: " + t.getMessage());
			throw t;
		}
	}

	private static void cp( File src, File dst ) throws IOException 
	{
		InputStream in = new FileInputStream(src);
		try {
		OutputStream out = new FileOutputStream(dst,false);
		try {

		long fileSizeLong = src.length();
		int read;
		byte[] buffer = 
			new byte[fileSizeLong < MAX_COPY_BUFFER_SIZE ? 
			 			(int) fileSizeLong : MAX_COPY_BUFFER_SIZE];

		// copy to the outputstream
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}

		} finally {
		// close the streams
		out.close();
		}
		} finally {
		in.close();
		}
	}        

	private static int level = 0;

	private static String traceFilename = null;
	private static long maxTraceFileSize = 0;
	private static long maxFileSize = 0;
	private static String[] filenameFmt = null;   
	
	private static SizeOutputStream traceFile = null;
	
	private static Writer traceWriter = null; 
	/**
	 * Guards every file field and formatter.
	 */
	private static Object gate = new Object();
	private static SimpleDateFormat formatter = new SimpleDateFormat("'DirXML': [MM/dd/yy HH:mm:ss.SSS]: ");
	/**
	 * The limit is in characters, not counting the color or "Error: " prefix.
	 */
	private static final int MAX_TRACE_MESSAGE = 1800;
	private static final String ROLL_MSG = "\n----- file end due to trace file size limit ----\n";          
	/**
	 * 0x80 << 12 = 524,288 bytes (512 KiB).
	 */
	private static final int MAX_COPY_BUFFER_SIZE = 0x80 << 12;
	private static final String NO_FORMAT = "";
	private static final int DEFAULT_COLOR = 7;
	
	/**
	 * Counts the bytes written so rolling needs no file stat.
	 */
	private static class SizeOutputStream extends FilterOutputStream
	{
		/**
		 * FilterOutputStream's array writes call down to write(int). depth makes only the
		 * outermost call add to size, so bytes are not counted twice.
		 */
		private int depth = 0;
		private long size;
		
		SizeOutputStream( OutputStream downstream, long inSize )
		{
			super(downstream);
			size = inSize;
		}
		
		long getSize()
		{
			return size;
		}
		
		public void write( int b ) throws IOException
		{
			++depth;
			try {
				super.write(b);
				if ( depth == 1 ) {
					++size;
				}
			}
			finally {
				--depth;
			}
		}
		
		public void write( byte b[] ) throws IOException
		{
			++depth;
			try {
				super.write(b);
				if ( depth == 1 ) {
					size += b.length;
				}
			}
			finally {
				--depth;
			}
		}
		
		public void write( byte b[], int off, int len ) throws IOException
		{
			++depth;
			try {
				super.write(b, off, len);
				if ( depth == 1 ) {
					size += len;
				}
			}
			finally {
				--depth;
			}
		}
	}
}
