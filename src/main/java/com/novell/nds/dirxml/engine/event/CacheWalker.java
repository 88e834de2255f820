/*
 * Reads an event cache file from start to end and prints each event record as aligned, labeled
 * lines. main parses the arguments and wraps the file in a RandomAccessInputStream. It then builds
 * an IDResolver from the schema map, installs it both here and in DDSIndirect, and checks the
 * 12-byte header. After that it loops: CacheRecord.construct reads one record, picks a subclass by
 * the type byte, and moves the stream to the next record's boundary. Dumps share displayLabel,
 * displayInt and the lazily built labels cache. JClient is initialized before the loop and cleaned
 * up in finally.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.cache.CorruptCacheException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*<p><code>CacheWalker</code> is a stand-alone Java application which reads 
 * an event cache file in a sequential fashion, and displays the 
 * events present in a human-readable format.</p>
 * 
 *<p>Schema IDs are resolved through a schema map file (dxschema.xml)
 * which contains the ID -> name mapping.  By default it is looked up
 * in the directory of the cache file.</p>
 */
public final class CacheWalker
{
 /**
  * Assigned in main before any record is read; ObjectID calls it without a null check, so records
  * cannot be built before main sets it.
  */
 static IDResolver schemaResolver = null;


// these are the cache format definitions

 static final int COLUMN1_WIDTH = 25;

 /**
  * The version byte is the last byte of SIGNATURE, so a cache written with a different version
  * fails the signature check.
  */
 static final byte CACHE_VERSION       = 3;
 static final byte[] SIGNATURE = {(byte)0xFF, 'D', 'X', CACHE_VERSION};
 /**
  * Header offsets are stored relative to the end of this 12-byte prefix, so main adds 12: a stored
  * start of 100 means absolute offset 112.
  */
 static final int PREFIX_SIZE = 4 /*signature*/ + 4 /*offset to valid data*/ + 4 /*offset to end*/;

 /**
  * Indexed by record type 0..10, one entry per type; only types 1 and 2 (value records) are false,
  * so any other record closes a transaction.
  */
 static final boolean[] END_TRANSACTIONS = {
                            true,  //ignore
                            false,
                            false,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,  //custom
                            true,  //request-resync
                       };
 /**
  * Order must match the LABEL_* indices below, which displayLabel uses to index this array.
  */
 static final String[] LABELS = {
                            "Record Size",
                            "Type",
                            "Version",
                            "Timestamp",
                            "Entry ID",
                            "Class ID",
                            "DN",
                            "Class name",
                            "Association",
                            "Event ID",
                            "Flags",
                            "Old DN",
                            "Attribute",
                            "Value",
                            "Resync start",
                            "Offset",
                       };


 static final int LABEL_RECORD_SIZE =  0;
 static final int LABEL_TYPE        =  1;
 static final int LABEL_VERSION     =  2;
 static final int LABEL_TIMESTAMP   =  3;
 static final int LABEL_ENTRY_ID    =  4;
 static final int LABEL_CLASS_ID    =  5;
 static final int LABEL_DN          =  6;
 static final int LABEL_CLASS_NAME  =  7;
 static final int LABEL_ASSOC       =  8;
 static final int LABEL_EVENT_ID    =  9;
 static final int LABEL_FLAGS       = 10;
 static final int LABEL_OLD_DN      = 11;
 static final int LABEL_ATTRIBUTE   = 12;
 static final int LABEL_VALUE       = 13;
 static final int LABEL_RESYNC_START= 14;
 static final int LABEL_OFFSET      = 15;


 /**
  * Null until the first displayLabel call fills it with padded copies of LABELS.
  */
 static String[] labels = null;

 /**
  * Discards every byte; main points System.out at it while JClient.initialize runs so nothing it
  * prints mixes into the dump.
  */
 private static class NullOutputStream
  extends OutputStream
 {
  public void write(int b)
  {
  }
 }


 public static void main(String[] argv)
 {
  // Declared outside the try blocks so the corrupt-data message can report where the failing
  // record began.
  int offset = -1;
  // Lets finally call JClient.cleanup only after initialize has returned.
  boolean jclientInitialized = false;

  try
  {
   // process the command line args

    String inFileName = null;
    String inSchemaName = null;
    // Default true: records before the start-of-valid-data offset are skipped unless -all is
    // given.
    boolean purgedOnly = true;
    // -1 means no -offset option; any other value bypasses the header checks entirely.
    int startOffset = -1;

    for (int i = 0; i < argv.length; i++)
    {
     if (argv[i].equalsIgnoreCase("-all"))
     {
      purgedOnly = false;
     }
     else if (argv[i].equalsIgnoreCase("-offset"))
     {
      i++;
      try
      {
       // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x20" gives 32; a
       // missing argument throws past argv's end and lands in usage.
       startOffset = Integer.decode(argv[i]).intValue();
      }
      catch (Throwable t)
      {
       usage();
      }
     }
     else if (argv[i].startsWith("-"))
     {
      usage();
     }
     else if (inFileName == null)
     {
      // The first plain argument is the cache file and the second the schema map; a third ends in
      // usage.
      inFileName = argv[i];
     }
     else if (inSchemaName == null)
     {
      inSchemaName = argv[i];
     }
     else
     {
      usage();
     }
    }

    // open the cache file and load the schema map

    RandomAccessFile file = new RandomAccessFile(inFileName, "r");

    RandomAccessInputStream input = new RandomAccessInputStream(file);

    File schemaMapFile = null;
    // With no schema argument, dxschema.xml in the cache file's directory is used if it exists;
    // otherwise the resolver knows only the special IDs and other names print as "(ID not found)".
    if (inSchemaName == null)
    {
     File cacheFile = new File(inFileName);
     String inFilePath = cacheFile.getAbsolutePath();
     int index = inFilePath.lastIndexOf(File.separatorChar);
     if (index != -1)
     {
      inFilePath = inFilePath.substring(0, index + 1) +
                                  "dxschema.xml";
     }
     else
     {
      inFilePath = "dxschema.xml";
     }
     schemaMapFile = new File(inFilePath);
     if (!schemaMapFile.exists())
     {
      schemaMapFile = null;
     }
    }
    else
    {
     schemaMapFile = new File(inSchemaName);
    }
    schemaResolver = new IDResolver(schemaMapFile);
    // Installing the resolver in DDSIndirect makes lookups made through it, such as ValueRecord's,
    // use the map file instead of DDSServ.
    DDSIndirect.setResolver(schemaResolver);

    System.out.println("Cache file:         " +
             (new File(inFileName)).getAbsolutePath());
    System.out.println("Schema ID map file: " +
        (schemaMapFile == null ?
             "none" :
             schemaMapFile.getAbsolutePath()));

    if (startOffset != -1)
    {
     System.out.println("Skipping signature check; " +
                        "starting at offset " + displayInt(startOffset));
     // skip stops at end of file, so an offset past the end leaves nothing to read.
     input.skip(startOffset);
    }
    else
    {
     // check the signature, and get the valid data beginning & end offsets

	    byte[] signature = new byte[4];
	    // A file shorter than 4 bytes returns fewer bytes here, or -1 when empty.
	    if (input.read(signature) != 4)
	    {
        throw new CorruptCacheException("No signature");
	    }
	    if (!Arrays.equals(signature, SIGNATURE))
	    {
        throw new CorruptCacheException("Signature is incorrect");
	    }
	    // Both offsets are big-endian 32-bit values read by read_uint32, made absolute by adding
	    // PREFIX_SIZE.
	    int startOfData    = read_uint32(input) + PREFIX_SIZE;
	    int endOfData      = read_uint32(input) + PREFIX_SIZE;
	    if (startOfData > file.length())
	    {
        throw new CorruptCacheException("Offset to start of valid data is beyond the end-of-file");
	    }
	    if (endOfData < startOfData)
	    {
        throw new CorruptCacheException("Offset to end of valid data is before offset to start of valid data");
	    }
	    if (endOfData > file.length())
	    {
        throw new CorruptCacheException("Offset to end of valid data is beyond the end-of-file");
	    }
	    // Only a warning: records are still read to the end of the file, not to endOfData.
	    if (endOfData < file.length())
	    {
	     System.out.println("Warning: Offset to end of valid data is not at end of file");
	    }

	    // skipping the purged events is easy
	    if (purgedOnly && startOfData > PREFIX_SIZE)
	    {
	     System.out.println("Skipping " + displayInt(startOfData) + 
	                                                   " bytes of purged records");
	     // The 12 prefix bytes are already consumed, so only the rest is skipped: startOfData 112
	     // skips 100 bytes. With -all, reading continues at offset 12, through the purged records.
	     input.skip(startOfData - PREFIX_SIZE);
	    }
    }


    // print out the separator that comes in between the lead-ins and the
    // first event record
    System.out.println("================================================================================\n");

    // Initialize jclient with stdout suppressed during the call.

    PrintStream saveOut = System.out;
    // System.out is restored right after initialize so the record dump is printed normally.
    System.setOut(new PrintStream(new NullOutputStream()));
    JClient.initialize();
    jclientInitialized = true;
    System.setOut(saveOut);

    // dump records until the end of the file is reached

    try
    {
	    CacheRecord record;
	    DxEventInputStream eis;

	    do
	    {
	     // Taken before construct reads anything, so the printed and reported offset is the
	     // record's first byte.
	     offset = (int)input.getOffset();
	     eis = new DxEventInputStream(input);
			 record = CacheRecord.construct(eis);

			 // Printed only after construct succeeds, so a corrupt record prints no partial block.
			 System.out.println(displayLabel(LABEL_OFFSET) + displayInt(offset));
	     record.dump();

      // A transaction-ending type prints the double banner; value records get a single dashed
      // separator.
      if (record.isEndTransaction())
      {
       System.out.println("================================================================================");
       System.out.println("=                            End of Transaction                                =");
       System.out.println("================================================================================\n");
      }
      else
      {
       System.out.println("--------------------------------------------------------------------------------");
      }
	    } while (input.available() > 0);
    }
    catch (CorruptCacheException cce)
    {
     // Corruption stops the dump; records before it have already been printed.
     System.err.println("Data is corrupt for event record starting at offset " +
                        displayInt(offset));
     cce.printStackTrace();
    }
 }
 catch (Throwable t)
 {
  t.printStackTrace();
 }
 finally
 {
  // Errors from cleanup are swallowed so they cannot mask the dump or an earlier stack trace.
  if (jclientInitialized)
  {
   try
   {
    JClient.cleanup();
   }
   catch (Throwable t) {}
  }
 }
 }



 /**
  * Big-endian: bytes 00 00 01 02 give 258, and a first byte of 0x80 or more yields a negative int.
  * A single read returning fewer than 4 bytes is reported as EOFException.
  */
 static int read_uint32(InputStream is)
  throws IOException
 {
  byte[] buf = new byte[4];
  if (is.read(buf) < 4)
  {
   throw new EOFException();
  }
  return ((buf[0] & 0xFF) << 24) |
               ((buf[1] & 0xFF) << 16) |
               ((buf[2] & 0xFF) <<  8) |
                (buf[3] & 0xFF);
 }



 private static void usage()
 {
  System.err.println("Usage: java com.novell.nds.dirxml.engine.event.CacheWalker [-all] [-offset n] <input_file> [schema_map]");
  System.err.println("    -all         show all events (including those already processed)");
  System.err.println("    -offset n    Skip n bytes before beginning to interpret data as cache records");
  System.err.println("    input_file   name of the file containing the input cache file");
  System.err.println("    schema_map   name of the file containing the XML schema map (default=dxschema.xml)");

  // Exits the JVM with status 0, so no argument processing continues after a bad option.
  System.exit(0);
 }



 /**
  * Builds every padded label once: the longest is "Resync start" (12 chars), so each becomes 14
  * wide, e.g. "DN: " gets 10 leading spaces. An index outside 0..15 throws.
  */
 static String displayLabel(int label)
 {
  if (labels == null)
  {
   labels = new String[LABELS.length];

   // get the longest one
   int maxLabelWidth = -1;
   for (int i = 0; i < LABELS.length; i++)
   {
    if (LABELS[i].length() > maxLabelWidth)
    {
     maxLabelWidth = LABELS[i].length();
    }
   }

   // right-align every label with its colon to the longest one
   for (int i = 0; i < LABELS.length; i++)
   {
    labels[i] = rightAlign(LABELS[i] + ": ", maxLabelWidth+2);
   }
  }

  return labels[label];
 }


 /**
  * Pads on the left only; a value already at or beyond width comes back unchanged because padCount
  * is not positive.
  */
 static String rightAlign(String value, int width)
 {
  StringBuffer sb = new StringBuffer(16);

  int padCount = width - value.length();
  for (int i = 0; i < padCount; i++)
  {
   sb.append(' ');
  }
  sb.append(value);

  return sb.toString();
 }


 static String displayInt(int value)
 {
  // Hex part is "  (0x..)" padded to 14, so 255 prints as "       255        (0xff)"; -1 shows as
  // 0xffffffff.
  String hexString = rightAlign("  (0x" + Integer.toHexString(value) + ")", 14);

  return (rightAlign(Integer.toString(value, 10), 10) + hexString);
 }


 /**
  * The upper bits are seconds since the Unix epoch and the low 16 bits a counter, matching how
  * construct packs them: seconds 1000, counter 3 prints "1000#3" and a date. Zero prints "0#0"
  * with no date.
  */
 static String displayTimestamp(long timestamp)
 {
  String result = (Long.toString(timestamp >>> 16)) + '#' +
                  (Integer.toString((int)timestamp & 0xFFFF));
  if (timestamp != 0)
  {
   result += (" " + new Date((timestamp >>> 16) * 1000).toString());
  }

  return result;
 }



 /**
  * Holds the header fields common to every record; construct reads the header into a plain
  * instance and then replaces it with a subclass that reads the type-specific body.
  */
 static class CacheRecord
 {
  int recordSize;
  /**
   * Sized from MAGIC_MARKER so readAll fills exactly the marker's length before the comparison.
   */
  byte[] magicMarker = new byte[DSEEventInfo.MAGIC_MARKER.length];
  int type;
  int version;
  long timestamp;


  private CacheRecord()
  {
  }

  /**
   * Copies every header field; the marker bytes are copied into this record's own array rather
   * than shared.
   */
  protected CacheRecord(CacheRecord commonData)
  {
   recordSize = commonData.recordSize;
   System.arraycopy(commonData.magicMarker, 0, magicMarker, 0, magicMarker.length);
   type       = commonData.type;
   version    = commonData.version;
   timestamp  = commonData.timestamp;
  }

  boolean isEndTransaction()
  {
   // In range because construct rejects types outside 0..10.
   return (END_TRANSACTIONS[type]);
  }

  void dump()
  {
   // Subclasses call this first, so the header lines always precede their own fields.
   System.out.println(displayLabel(LABEL_RECORD_SIZE) + displayInt(recordSize));
   System.out.println(displayLabel(LABEL_TYPE) + displayInt(type) + " " +
                                     DSEEventInfo.TYPE_NAMES[type]);
   System.out.println(displayLabel(LABEL_VERSION) + displayInt(version));
   System.out.println(displayLabel(LABEL_TIMESTAMP) + displayTimestamp(timestamp));
  }


  /**
   * Marks before the size field, so reset returns to the record's start both after a successful
   * parse and before rethrowing an error.
   */
  static CacheRecord construct(DxEventInputStream eis)
   throws IOException
  {
   CacheRecord record = new CacheRecord();

   eis.mark(Integer.MAX_VALUE);
   try
   {
    record.recordSize = eis.read_uint32();

    // remember the size of the event record for skipping to the next one

    int recordSize = record.recordSize;

    try
    {
     eis.readAll(record.magicMarker);
    }
    catch (EOFException eofe)
    {
     throw new CorruptCacheException("Magic marker not present");
    }
    if (!Arrays.equals(record.magicMarker, DSEEventInfo.MAGIC_MARKER))
    {
     throw new CorruptCacheException("Magic marker is incorrect");
    }

    // Any type outside 0..10 is rejected here, before the type is used as an index.
    record.type = eis.read_uint8();
    if (record.type < 0 ||
        record.type > 10)
    {
     throw new CorruptCacheException("Event type is incorrect.");
    }

    // Type 0 skips the size check and reads no version or timestamp, so its dump shows version 0
    // and timestamp "0#0".
    if (record.type == 0)
    {
     record = new IgnoreRecord(record, eis);
    }
    else
    {
     // Non-ignore records must declare between 12 and 131072 bytes.
     if (record.recordSize < 12 ||
         record.recordSize > 131072)
     {
      throw new CorruptCacheException("Event size is incorrect.");
     }

	    record.version    = eis.read_uint8();
	    if (record.version > 1)
	    {
      throw new CorruptCacheException("Unknown event version");
	    }

	    // Packs a 32-bit seconds value above a 16-bit counter, giving a 48-bit value that
	    // displayTimestamp splits again.
	    record.timestamp = (((long)eis.read_uint32() & 0xFFFFFFFFL) << 16) |
	                         ((long)eis.read_uint16() & 0xFFFFL);

	    // Cases 1 through 10 are all covered, so every accepted type is replaced by a subclass.
	    switch (record.type)
	    {
	     case 1 :
	     case 2 :
	      record = new ValueRecord(record, eis);
	      break;

	     case 3 :
	     case 4 :
	     case 5 :
	     case 8 :
	      record = new EntryRecord(record, eis);
	      break;

	     case 6 :
	     case 7 :
	      record = new NewNameRecord(record, eis);
	      break;

	     case 9 :
	      record = new CustomEventRecord(record, eis);
	      break;

	     case 10 :
	      record = new RequestResyncRecord(record, eis);
	      break;

	    }
    }

    eis.reset();
    // The declared size excludes its own 4-byte field: a size of 40 puts the next record 44 bytes
    // after this one's start, however much the subclass read.
    eis.skip(recordSize + 4); // size of the record, plus the record size field itself

    return record;
   }
   catch (CorruptCacheException cce)
   {
    eis.reset();
    throw cce;
   }
   catch (IOException ioe)
   {
    // report I/O errors as a corrupt record, keeping the original cause
    eis.reset();
    // Any other I/O failure, such as hitting end of file mid-record, is rethrown as a corrupt
    // record with the original as its cause.
    CorruptCacheException cce = new CorruptCacheException("");
    cce.initCause(ioe);
    throw cce;
   }
  }
 }



 /**
  * Read form is entry ID, class schema ID, DN, association count, then that many associations. The
  * class name comes from schemaResolver, with the DSErr text stored if the lookup throws.
  */
 static class ObjectID
 {
  long entryID;
  long classID;
  String dn;
  String className;
  AssociationValue[] associations;

  ObjectID(DxEventInputStream eis)
   throws IOException
  {
   entryID = eis.readEntryID();
   classID = eis.readSchemaID();
   dn = eis.readString();
   try
   {
    className = schemaResolver.getLocalSchemaName(classID);
   }
   catch (DSErr dse)
   {
    className = dse.toString();
   }

   int assocCount = eis.readUTF8Length();
   // A count of zero leaves associations null, and dump then prints none.
   if (assocCount > 0)
   {
	   associations = new AssociationValue[assocCount];
	   for (int i = 0; i < assocCount; i++)
	   {
	    associations[i] = new AssociationValue(eis);
	   }
   }
  }


  /**
   * Entry-ID-only form used by type 8 records; classID -1 makes dump show class ID 0xffffffff and
   * DN "not known".
   */
  ObjectID(long entryID)
  {
   this.entryID = entryID;
   classID = -1;
   dn = null;
   className = null;
   associations = null;
  }


  void dump()
  {
   // IDs are cast to int for display, so values beyond int range are truncated.
   System.out.println(displayLabel(LABEL_ENTRY_ID) + displayInt((int)entryID));
   System.out.println(displayLabel(LABEL_CLASS_ID) + displayInt((int)classID));
   if (dn != null && dn.length() > 0)
   {
    System.out.println(displayLabel(LABEL_DN) + dn);
   }
   else
   {
    System.out.println(displayLabel(LABEL_DN) + "not known");
   }
   if (className != null)
   {
    System.out.println(displayLabel(LABEL_CLASS_NAME) + className);
   }

   if (associations != null)
   {
    for (int i = 0; i < associations.length; i++)
    {
     associations[i].dump();
    }
   }
  }
 }



 static class AssociationValue
 {
  String value;
  int state;

  AssociationValue(DxEventInputStream eis)
   throws IOException
  {
   // Each association is a 32-bit state followed by its string value.
   state  = eis.read_uint32();
   value  = eis.readString();
  }

  void dump()
  {
   System.out.println(displayLabel(LABEL_ASSOC) + displayInt(state) + " " + value);
  }
 }



 /**
  * Reads no body; construct skips the whole record by its declared size.
  */
 static class IgnoreRecord extends CacheRecord
 {
  IgnoreRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData);
  }
 }



 /**
  * Type 8 reads the event ID first and then only an entry ID; types 3, 4 and 5 read a full
  * ObjectID and then the event ID.
  */
 static class EntryRecord extends CacheRecord
 {
  ObjectID objectID;
  String eventID;
  /**
   * -1 marks that no flags byte was present.
   */
  int flags = -1;

  EntryRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData);

   if (type == 8)
   {
    eventID = eis.readString();
    objectID = new ObjectID(eis.readEntryID());
   }
   else
   {
	  objectID = new ObjectID(eis);
    eventID = eis.readString();
   }

   // For types 6 and 7 the flags byte follows the old DN, so NewNameRecord reads it after that
   // string.
   if (type != 6 && type != 7)
   {
	   // The flags byte is optional and is read only when the stream reports bytes remaining.
	   if (eis.available() > 0)
	   {
	    flags = (int)eis.read_uint8();
	   }
   }
  }

  void dump()
  {
   super.dump();
   if (eventID != null)
   {
    System.out.println(displayLabel(LABEL_EVENT_ID) + eventID);
   }
   if (objectID != null)
   {
    objectID.dump();
   }
   if (flags != -1)
   {
    System.out.println(displayLabel(LABEL_FLAGS) + displayInt(flags));
   }
  }
 }



 static class NewNameRecord extends EntryRecord
 {
  String oldDN;

  /**
   * The entry part is read through EntryRecord, then the old DN, then the optional flags byte.
   */
  NewNameRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData, eis);

   oldDN = eis.readString();

   if (eis.available() > 0)
   {
    flags = (int)eis.read_uint8();
   }
  }

  void dump()
  {
   super.dump();
   if (oldDN != null)
   {
    System.out.println(displayLabel(LABEL_OLD_DN) + oldDN);
   }
  }
 }



 static class ValueRecord extends CacheRecord
 {
  DSEAttributeValue value = null;
  boolean encrypted = false;
  String attributeName = null;

  ValueRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData);

   // Marks before the syntax byte so it can be read as a peek and then rewound.
   eis.mark(5);
   // Masking keeps the value in 0..255 before the high-bit test.
   int syntax = (int)eis.read_uint8() & 0xFF;
   // the high bit of the syntax byte marks an encrypted value
   if ((syntax & 0x80) != 0)
   {
    encrypted = true;
    // An encrypted value is not decoded; only its attribute ID is read, to name it.
    long attrID = eis.readSchemaID();
    try
    {
     // Goes through DDSIndirect, which main pointed at schemaResolver.
     attributeName = DDSIndirect.getLocalSchemaName(attrID);
    }
    catch (DSErr dse)
    {
     attributeName = "Unknown";
    }
   }
   // Rewinds so the factory reads the value starting from the syntax byte.
   eis.reset();

   if ((syntax & 0x80) == 0)
   {
    value = DSEAttributeValueFactory.createValue(eis);
   }
  }

  void dump()
  {
   super.dump();

   if (value != null)
   {
    System.out.println(displayLabel(LABEL_ATTRIBUTE) + value.getAttrName());
    System.out.println(displayLabel(LABEL_VALUE) + value.toString());
   }
   else if (encrypted)
   {
    System.out.println(displayLabel(LABEL_ATTRIBUTE) + attributeName);
    System.out.println(displayLabel(LABEL_VALUE) + "encrypted value");
   }
  }
 }



 static class CustomEventRecord extends CacheRecord
 {
  /**
   * The bytes are kept, but dump prints only the common header.
   */
  byte[] blob;

  CustomEventRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData);

   blob = eis.readOctets();
  }

  void dump()
  {
   super.dump();
  }
 }



 static class RequestResyncRecord extends CacheRecord
 {
  int seconds;

  RequestResyncRecord(CacheRecord commonData, DxEventInputStream eis)
   throws IOException
  {
   super(commonData);

   seconds = eis.read_uint32();
  }

  void dump()
  {
   super.dump();
   // The cast to long before multiplying avoids int overflow: 2,000,000 seconds times 1000 exceeds
   // int range.
   System.out.println(displayLabel(LABEL_RESYNC_START) +
          new Date((long)seconds * 1000).toString());
  }
 }



 //
 // class RandomAccessInputStream
 //

 static class RandomAccessInputStream extends InputStream
 {
  RandomAccessFile file;
  /**
   * -1 means no mark is set.
   */
  long markPos = -1;

  RandomAccessInputStream(RandomAccessFile file)
  {
   this.file = file;
  }

  public int available()
   throws IOException
  {
   // Bytes left to end of file, cast to int; main's loop stops when this reaches 0.
   return (int)(file.length() - file.getFilePointer());
  }

  public void close()
   throws IOException
  {
   file.close();
  }

  /**
   * readLimit is ignored because a seek can return any distance; if the position cannot be read,
   * the previous mark is kept.
   */
  public void mark(int readLimit)
  {
   try
   {
    markPos = file.getFilePointer();
   }
   catch (Throwable t) {}
  }

  /**
   * Consumes the mark: a second reset without a new mark throws IOException.
   */
  public void reset()
   throws IOException
  {
   if (markPos != -1)
   {
    file.seek(markPos);
    markPos = -1;
   }
   else
   {
    throw new IOException("mark not set");
   }
  }

  public boolean markSupported()
  {
   return true;
  }

  public int read()
   throws IOException
  {
   return file.read();
  }

  public int read(byte[] b)
   throws IOException
  {
   return file.read(b);
  }

  public int read(byte[] b, int ofs, int len)
   throws IOException
  {
   return file.read(b, ofs, len);
  }

  /**
   * Clamped at end of file: with 10 bytes left, skip(50) moves 10 and returns 10.
   */
  public long skip(long n)
   throws IOException
  {
   long pos = file.getFilePointer();
   long length = file.length();
   long toSkip = (length - pos);
   toSkip = toSkip > n ? n : toSkip;
   file.seek(pos + toSkip);
   return toSkip;
  }

  public long getOffset()
   throws IOException
  {
   return file.getFilePointer();
  }
 }



 /**
  * Offline resolver built from the XML schema map. class-def and attr-def elements supply
  * schema-id and name pairs, and four special IDs get bracketed names. With no map file only the
  * specials exist. Unparsable XML or a non-numeric schema-id becomes an IOException that ends main
  * through its outer catch.
  */
 static class IDResolver
  implements com.novell.nds.dirxml.engine.event.IDResolver
 {
  Map specialMap = new HashMap();
  Map idMap = new HashMap();

  IDResolver(File mapFile)
   throws IOException
  {
   // Returned only when a caller passes checkSpecials true.
   specialMap.put(new Long(-16777211L),
                  "[Entry Rights]");
   specialMap.put(new Long(-16777209L),
                  "[All Attributes Rights]");
   specialMap.put(new Long(-16777196L),
                  "[Anything]");
   specialMap.put(new Long(-16777195L),
                  "[Nothing]");

   if (mapFile == null)
   {
    return;
   }

   XMLParser parser = XMLParserFactory.newParser();
   Document doc = parser.parse(mapFile);
   if (parser.anyErrors())
   {
    throw new IOException("Unable to parse " + mapFile.getCanonicalPath() + ":\n" +
                          parser.getErrorMsgString());
   }

   try
   {
    NodeList list = doc.getElementsByTagName("class-def");
    Element def;
    // NodeList.item returns null past the end, which ends the loop.
    for (int i = 0; ((def = (Element)list.item(i)) != null); i++)
    {
     idMap.put(new Long(Long.parseLong(def.getAttribute("schema-id"))),
               def.getAttribute("name"));
    }
    list = doc.getElementsByTagName("attr-def");
    for (int i = 0; ((def = (Element)list.item(i)) != null); i++)
    {
     // Class and attribute IDs share one map, so a later entry with the same ID replaces the
     // earlier name.
     idMap.put(new Long(Long.parseLong(def.getAttribute("schema-id"))),
               def.getAttribute("name"));
    }
   }
   catch (NumberFormatException nfe)
   {
    throw new IOException("NumberFormatException: Unable to parse attribute value in " +
                          mapFile.getCanonicalPath());
   }
  }

  public String getLocalSchemaName(long schemaID)
   throws DSErr
  {
   return (getLocalSchemaName(schemaID, false));
  }

  public String getLocalSchemaName(long schemaID, boolean checkSpecials)
   throws DSErr
  {
   // -1, the class ID of an entry-ID-only ObjectID, reports "Unknown" without a lookup.
   if (schemaID == -1L)
   {
    return ("Unknown");
   }

   Long id = new Long(schemaID);

   if (checkSpecials)
   {
    String name = (String)specialMap.get(id);
    if (name != null)
    {
     return name;
    }
   }

   String name = (String)idMap.get(id);
   if (name == null)
   {
	  // A missing ID yields a formatted number instead of an exception.
	  return displayInt((int)schemaID) + " (ID not found)";
   }
   
   return name;
  }

  public String getLocalEntryName(long entryID, int flags)
   throws DSErr
  {
	 // Entry names cannot be resolved from the map file, so this throws on every call.
	 throw new DSErr(DSErr.ERR_NOT_IMPLEMENTED);
  }


 }
}
