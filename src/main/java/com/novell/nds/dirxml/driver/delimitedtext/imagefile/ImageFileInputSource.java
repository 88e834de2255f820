/*
 * Scans a configured directory for image files on each poll, drops those outside optional
 * byte-size and pixel-size limits, and turns the rest into delimited text records for the driver.
 * init splits the parameter string with StaticUtils.getTokens on ";" and "=" into the limit,
 * delimiter and file-handling fields, and must succeed before getInputFiles is called, because
 * getInputFiles reads srcdir directly. getInputFiles lists the directory, collects the indices of
 * rejected files in the shared blacklist vector, copies the accepted files into filteredFiles,
 * deletes or renames the rejected ones, and passes the accepted files to createInputFiles. That
 * method writes one line per image, into a single temporary file or one per image, and then
 * deletes or renames each source image.
 */
package com.novell.nds.dirxml.driver.delimitedtext.imagefile;

import com.novell.nds.dirxml.driver.delimitedtext.InputSource;
import com.novell.nds.dirxml.driver.delimitedtext.StatusException;
import com.novell.nds.dirxml.driver.delimitedtext.Tracer;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * A simple Delimiter Separated Text input source sample, scanning for image files
 * in a configured directory.
 * 
 */
public class ImageFileInputSource implements InputSource, ImageObserver {

  /**
   * Parameter keys recognised by init. Matching ignores case, and keys not listed here are skipped
   * without any message.
   */
  public static final String PARAM_SRC_DIR = "srcdir";
  public static final String PARAM_MIN_FILE_SIZE = "minsize";
  public static final String PARAM_MAX_FILE_SIZE = "maxsize";
  public static final String PARAM_MIN_IMG_WIDTH = "minwidth";
  public static final String PARAM_MAX_IMG_WIDTH = "maxwidth";
  public static final String PARAM_MIN_IMG_HEIGHT = "minheight";
  public static final String PARAM_MAX_IMG_HEIGHT = "maxheight";
  public static final String PARAM_DELIMITER = "delim";
  public static final String PARAM_CONSOLIDATE = "cons";
  public static final String PARAM_RENAME_TO = "renameto";
  public static final String PARAM_DEBUG = "debug";
  public static final String PARAM_DELETE_BLACKLIST = "delblacklist";
  public static final String PARAM_RENAME_BLACKLIST_TO = "renblacklistto";

  private File srcdir = null;
  /**
   * A value of -1 disables a limit, and any other value, including 0, activates it. getInputFiles
   * skips all filtering only when all six limits are -1.
   */
  private long minsize = -1;
  private long maxsize = -1;
  private int minwidth = -1;
  private int maxwidth = -1;
  private int minheight = -1;
  private int maxheight = -1;
  /**
   * Separator written between record values. init rejects any value that is not exactly one
   * character.
   */
  private String delim = "#";
  /**
   * When true, createInputFiles writes all records of a poll into one file; when false, it writes
   * one file per image.
   */
  private boolean consolidate = true;
  /**
   * When null, each source image is deleted after its record is written; otherwise it is renamed
   * by appending "." and this value.
   */
  private String renameto = null;
  private boolean debug = false;
  /**
   * When true, rejected images are deleted. When false, they are renamed with renblacklistto if
   * that is set, and are otherwise left in place.
   */
  private boolean delblacklist = true;
  private String renblacklistto = null;
  /**
   * Holds the text of the most recent error, which is both traced and carried by the thrown
   * StatusException.
   */
  private String msg = "";
  /**
   * files is the latest directory listing, and filteredFiles is its accepted subset in the
   * original order.
   */
  private File[] files, filteredFiles;
  private ImageFileFilter filter = new ImageFileFilter();
  /**
   * Working values for the file currently being processed, shared by getInputFiles and
   * createInputFiles and overwritten for every file, so they carry no meaning between calls.
   */
  private long size = -1;
  /**
   * Holds Integer indices into files for rejected entries, in ascending order and each at most
   * once. It is cleared at the end of every filtering pass so that indices from one listing never
   * apply to the next.
   */
  private Vector blacklist = new Vector();
  private Image image = null;
  private int width = -1;
  private int height = -1;
  private String name = "";
  private String prefix = "";
  private String suffix = "";
  private long modified = -1;
  private String picB64 = "";
  /**
   * Set by the first filter that rejects the current file, so the later checks for that file are
   * skipped.
   */
  private boolean block = false;

  private Tracer tracer;

  /**
   * This method is responsible for initialization of the adapter and
   * for returning the adapters initialization state.
   */
  public void init(String param, Tracer tracer)
    throws StatusException, Exception {

    this.tracer = tracer;
    tracer.traceMessage("initializing...");

    tracer.traceMessage("parameter string: " + param);
    String[][] tokens = new String[0][];

    // Any Throwable from the tokenizer, not only an Exception, becomes STATUS_FATAL, so the driver
    // does not start.
    try {
      tokens = StaticUtils.getTokens(param, ";", "=");
    }
    catch (Throwable e) {
      msg = e.toString();
      tracer.traceMessage(msg);
      throw new StatusException (StatusException.STATUS_FATAL, msg);
    }

    // Each token is read as key [0] and value [1]. A repeated key overwrites the earlier value,
    // and the StatusExceptions thrown inside pass straight through, because only
    // NumberFormatException is caught.
    for (int i=0; i<tokens.length; i++) {
      try {
        if (tokens[i][0].equalsIgnoreCase(PARAM_MAX_FILE_SIZE)) {
          maxsize = Long.parseLong(tokens[i][1]);
          tracer.traceMessage(PARAM_MAX_FILE_SIZE + "=" + maxsize);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_MIN_FILE_SIZE)) {
          minsize = Long.parseLong(tokens[i][1]);
          tracer.traceMessage(PARAM_MIN_FILE_SIZE + "=" + minsize);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_MAX_IMG_WIDTH)) {
          maxwidth = Integer.parseInt(tokens[i][1]);
          tracer.traceMessage(PARAM_MAX_IMG_WIDTH + "=" + maxwidth);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_MIN_IMG_WIDTH)) {
          minwidth = Integer.parseInt(tokens[i][1]);
          tracer.traceMessage(PARAM_MIN_IMG_WIDTH + "=" + minwidth);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_MAX_IMG_HEIGHT)) {
          maxheight = Integer.parseInt(tokens[i][1]);
          tracer.traceMessage(PARAM_MAX_IMG_HEIGHT + "=" + maxheight);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_MIN_IMG_HEIGHT)) {
          minheight = Integer.parseInt(tokens[i][1]);
          tracer.traceMessage(PARAM_MIN_IMG_HEIGHT + "=" + minheight);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_SRC_DIR)) {
          srcdir = new File(tokens[i][1]);
          tracer.traceMessage(PARAM_SRC_DIR + "=" + srcdir.toString());

          // The directory is checked once here at start-up, and both failures are FATAL.
          if (!srcdir.exists()) {
            msg = "\"" + srcdir + "\" does not exist.";
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_FATAL, msg);
          }

          if (!srcdir.isDirectory()) {
            msg = "\"" + srcdir + "\" is not a directory.";
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_FATAL, msg);
          }
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_DELIMITER)) {
          delim = tokens[i][1];
          tracer.traceMessage(PARAM_DELIMITER + "=" + delim);

          // A value such as "||" fails here, because records are split on a single character.
          if (delim.length() != 1){
            msg = "\"" + delim + "\" is not a valid delimiter. use a single character as delimiter.";
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_FATAL, msg);
          }
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_CONSOLIDATE)) {
          // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" turns
          // consolidation off.
          consolidate = Boolean.valueOf(tokens[i][1]).booleanValue();
          tracer.traceMessage(PARAM_CONSOLIDATE + "=" + consolidate);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_RENAME_TO)) {
          renameto = tokens[i][1];
          tracer.traceMessage(PARAM_RENAME_TO + "=" + renameto);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_DEBUG)) {
          debug = Boolean.valueOf(tokens[i][1]).booleanValue();
          tracer.traceMessage(PARAM_DEBUG + "=" + debug);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_DELETE_BLACKLIST)) {
          delblacklist = Boolean.valueOf(tokens[i][1]).booleanValue();
          tracer.traceMessage(PARAM_DELETE_BLACKLIST + "=" + delblacklist);
        }
        else if (tokens[i][0].equalsIgnoreCase(PARAM_RENAME_BLACKLIST_TO)) {
          renblacklistto = tokens[i][1];
          tracer.traceMessage(PARAM_RENAME_BLACKLIST_TO + "=" + renblacklistto);
        }
      }
      catch (NumberFormatException e) {
        // Unparsable numbers are reported as ERROR, not FATAL; for example, "minsize=10k" produces
        // a message naming minsize with the value 10k.
        msg = "error parsing param \"" + tokens[i][0] + "\": " + tokens[i][1];
        tracer.traceMessage(msg);
        throw new StatusException (StatusException.STATUS_ERROR, msg);
      }
    }

    // The parameter string must name srcdir.
    if (srcdir == null) {
      // The check runs after the loop because the key may appear anywhere in the string.
      msg = "param \"" + ImageFileInputSource.PARAM_SRC_DIR + "\" is missing.";
      tracer.traceMessage(msg);
      throw new StatusException (StatusException.STATUS_FATAL, msg);
    }

    tracer.traceMessage("successfully initialized.");
  }

  /**
   * This method must be implemented by any adapter implementing this
   * interface. It must scan the input file directory or database for files,
   * filters them according to the implementation and returns the list of files to
   * process.<br>
   * Note: Each call of the <code>getInputFiles</code> function resultes in an
   * additional polling interval!
   */
  public File[] getInputFiles() throws StatusException, Exception {

    // File.listFiles returns null if srcdir can no longer be listed, for example after it was
    // removed or on an I/O error.
    files = srcdir.listFiles(filter);

    if (files != null){

      if (debug)
        tracer.traceMessage("found " + files.length + " files.");

      // With no limits configured, every listed file is accepted without building a blacklist.
      if (minsize == -1 && maxsize == -1 &&
          minwidth == -1 && maxwidth == -1 &&
          minheight == -1 && maxheight == -1) {
        return createInputFiles(files, consolidate);
      }

      // ensureCapacity only reserves space; the vector is already empty from the previous pass.
      blacklist.ensureCapacity(files.length);

      for (int i=0; i<files.length; i++) {

        if (debug)
          tracer.traceMessage("applying filters to \"" + files[i].getName() + "\" (" + i + ").");

        // The flag is reset per file, so each file can enter the blacklist at most once, under the
        // first filter that fails.
        block = false;

        if ((minsize != -1 || maxsize != -1) && block == false){
          // For example, with minsize=1024, a file of 800 bytes is blocked, and the pixel checks
          // below are skipped for it.
          size = files[i].length();

          if (minsize != -1 && minsize > size && block == false) {
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MIN_FILE_SIZE +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }

          if (maxsize != -1 && maxsize < size && block == false){
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MAX_FILE_SIZE +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }
        }

        if ((minwidth != -1 || maxwidth != -1 || minheight != -1 || maxheight != -1) && block == false) {
          //Load image into a BufferedImage instance
          try {
            // The image is decoded only when a pixel limit is set and the file passed the size
            // checks, so rejected files are never read.
            image = ImageIO.read(files[i]);
          } catch (IOException e) {
            image = null;
            if (debug)
              tracer.traceMessage("Unable to load image: \"" +
                files[i].getName() + "\".");
          }

          // Width and height stay -1 when the file cannot be read or ImageIO.read returns null
          // because no reader fits. Then any min limit of 0 or more blocks the file (for example,
          // 0 > -1), while max limits of 0 or more let it through.
          width = height = -1;
          if (image != null) {
            width = image.getWidth(null);
            height = image.getHeight(null);
          }

          if (minwidth != -1 && minwidth > width && block == false) {
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MIN_IMG_WIDTH +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }

          if (maxwidth != -1 && maxwidth < width && block == false) {
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MAX_IMG_WIDTH +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }

          if (minheight != -1 && minheight > height && block == false) {
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MIN_IMG_HEIGHT +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }

          if (maxheight != -1 && maxheight < height && block == false) {
            blacklist.addElement(new Integer(i));
            if (debug)
              tracer.traceMessage("\"" + ImageFileInputSource.PARAM_MAX_IMG_HEIGHT +
                "\" filter blocked \"" + files[i].getName() + "\".");
            block = true;
          }
        }
      }

      int numFiles = files.length - blacklist.size();

      if (debug && numFiles > 0)
        tracer.traceMessage(numFiles + " files to process (total: " +
          files.length + ", blacklist: " + blacklist.size() + ")");

      // A negative count is clamped to zero because it sizes the array.
      numFiles = numFiles < 0 ? 0 : numFiles;
      filteredFiles = new File[numFiles];

      // The accepted files are copied as runs between blacklisted indices. For five files with
      // blacklist [1,3], the runs are files[0] to slot 0, files[2] to slot 1, and the tail
      // files[4] to slot 2.
      int prevblockend = 0;
      int newblockstart = 0;
      int newblocklen = 0;
      int blockstart = 0;

      // The loop runs once per blacklisted index for the run before it, plus once for the tail,
      // and it stops at once when no file survives.
      for (int i=0; i<=blacklist.size() && numFiles > 0; i++) {

        // prevblockend is the write position in filteredFiles, advanced by the length of the run
        // just copied.
        prevblockend = prevblockend + newblocklen;

        if (i < blacklist.size()) {
          newblockstart = ((Integer)blacklist.elementAt(i)).intValue();
          // Consecutive blacklisted indices, such as [1,2], give a zero-length run for the second
          // index.
          newblocklen = newblockstart < blockstart ? 0 : newblockstart - blockstart;
        }
        else {
          // Final iteration: copies everything after the last blacklisted index, or all files if
          // the blacklist is empty.
          newblocklen = files.length - blockstart;
        }

        if (debug) {
          tracer.traceMessage("copying " + blockstart + "-" + (blockstart + newblocklen) +
            ", ignoring " + newblockstart + "...");
          for (int j=blockstart; j<blockstart + newblocklen; j++ ) {
            tracer.traceMessage(files[j].getName() + " (" + j + ")");
          }
        }

        System.arraycopy(files, blockstart, filteredFiles, prevblockend, newblocklen);
        // The next run begins just past the blacklisted index. After the tail iteration, this
        // value is not read again.
        blockstart = newblockstart + 1;
      }

      // Rejected files are deleted or renamed while the blacklist still holds their indices into
      // files, and only then is it cleared.
      if (!delblacklist) {
        if (renblacklistto != null) {
          renameBlacklistTo(files, blacklist, renblacklistto);
        }
        blacklist.clear();
      }
      else {
        deleteBlacklist(files, blacklist);
        blacklist.clear();
      }

      return createInputFiles(filteredFiles, consolidate);
    }
    else {
      return createInputFiles(files, consolidate);
    }
  }

  /**
   * Writes one record per image and returns either the single consolidated file, one file per
   * image in input order, or an empty array when files is empty.
   */
  private File[] createInputFiles(File[] files, boolean consolidate) throws StatusException {

    File[] inputFiles = new File[0];

    // An empty input creates no file at all.
    if (files.length > 0) {

      if (debug)
        tracer.traceMessage("creating input files.");

      String inputFileName = null;
      BufferedWriter inputFile = null;

      if (consolidate) {
        // The consolidated name is the current time in milliseconds, a dash and the record count,
        // for example "<millis>-3.tmp" for three images, placed in srcdir.
        inputFileName = srcdir + System.getProperty("file.separator") + new Date().getTime() + "-" + files.length + ".tmp";

        if (debug)
          tracer.traceMessage("inputFileName=" + inputFileName);

        try {
          // The stream is opened in append mode, so an existing file of the same name is extended
          // rather than replaced.
          inputFile = new BufferedWriter( new OutputStreamWriter( new FileOutputStream (inputFileName, true)));
        } catch (FileNotFoundException e) {
          msg = "error creating input file \""+inputFileName+"\": " + e.toString();
          tracer.traceMessage(msg);
          throw new StatusException (StatusException.STATUS_ERROR, msg);
        } finally {
          if (inputFile != null) {
            try {
              inputFile.flush();
            } catch (IOException e1) {
              e1.printStackTrace();
            }
          }
        }
      }
      else {
        inputFiles = new File[files.length];
      }

      for (int i = 0; i < files.length; i++) {
        name = files[i].getName();
        // The split is at the last dot; for example, "photo.v2.jpg" gives prefix "photo.v2" and
        // suffix "jpg".
        prefix = name.substring(0, name.lastIndexOf("."));
        suffix = name.substring(name.lastIndexOf(".") + 1);
        size = files[i].length();
        modified = files[i].lastModified();
        // The last record field is the string that StaticUtils.readImage returns for the absolute
        // path.
        picB64 = StaticUtils.readImage(files[i].getAbsolutePath());

        if (!consolidate) {
          // Per-image input files take the image name plus ".tmp", for example "photo.jpg.tmp" in
          // srcdir.
          inputFileName = srcdir + System.getProperty("file.separator") + name + ".tmp";

          if (debug)
            tracer.traceMessage("inputFileName=" + inputFileName);

          try {
            inputFile = new BufferedWriter( new OutputStreamWriter( new FileOutputStream (inputFileName, true)));
          } catch (FileNotFoundException e) {
            msg = "error creating input file \""+inputFileName+"\": " + e.toString();
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_ERROR, msg);
          } finally {
            if (inputFile != null) {
              try {
                inputFile.flush();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
            }
          }
        }

        try {
          // Record layout: index, name, prefix, suffix, byte size, last-modified milliseconds and
          // image text, ended by CRLF. The index is the position in the array passed in, so after
          // filtering it counts accepted files, not directory positions. Each record is flushed so
          // it is written before the source image is removed below.
          inputFile.write(i + delim + name + delim + prefix + delim + suffix + delim + size + delim + modified + delim + picB64 + "\r\n");
          inputFile.flush();
        } catch (IOException e) {
          try {
            inputFile.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
          msg = "error writing to input file \""+inputFileName+"\": " + e.toString();
          tracer.traceMessage(msg);
          throw new StatusException (StatusException.STATUS_ERROR, msg);
        }

        if (!consolidate) {
          inputFiles[i] = new File(inputFileName);
        }

        // If the source cannot be deleted or renamed, the writer is closed and ERROR is thrown;
        // records already written stay in the file.
        if (renameto == null) {
          if (!files[i].delete()) {
            try {
              inputFile.close();
            } catch (IOException e) {
              msg = "error closing input file \""+inputFileName+"\": " + e.toString();
              tracer.traceMessage(msg);
              throw new StatusException (StatusException.STATUS_ERROR, msg);
            }
            msg = "error deleting image file \"" + files[i].getName() + "\".";
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_ERROR, msg);
          }
        }
        else {
          // With renameto "done", "photo.jpg" becomes "photo.jpg.done", replacing any existing
          // file of that name.
          File renamedFile = new File(files[i].getAbsolutePath() + "." + renameto);
          if (!renameFileTo(files[i], renamedFile, true)) {
            try {
              inputFile.close();
            } catch (IOException e) {
              msg = "error closing input file \""+inputFileName+"\": " + e.toString();
              tracer.traceMessage(msg);
              throw new StatusException (StatusException.STATUS_ERROR, msg);
            }
            msg = "error renaming image file \"" + files[i].getName() + "\" to \"" + renamedFile + "\".";
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_ERROR, msg);
          }
        }
        // In per-image mode, each writer is closed after its single record.
        if (!consolidate) {
          try {
            inputFile.close();
          } catch (IOException e) {
            msg = "error closing input file \""+inputFileName+"\": " + e.toString();
            tracer.traceMessage(msg);
            throw new StatusException (StatusException.STATUS_ERROR, msg);
          }
        }
      }

      // In consolidated mode, the one shared writer is closed only after all records are written.
      if (consolidate) {
        try {
          inputFile.close();
        } catch (IOException e) {
          msg = "error closing input file \""+inputFileName+"\": " + e.toString();
          tracer.traceMessage(msg);
          throw new StatusException (StatusException.STATUS_ERROR, msg);
        }
      }

      if (consolidate) {
        if (debug)
          tracer.traceMessage("returning consolidated input file.");

        inputFiles = new File[1];
        inputFiles[0] = new File(inputFileName);
      }
    }
    return inputFiles;
  }

  /**
   * Renames each rejected file by appending "." and renameto. Failures are traced but not thrown,
   * so one failure does not stop the remaining renames.
   */
  private void renameBlacklistTo(File[] files, Vector blacklist, String renameto) {

    File renamedFile = null;
    File blacklistFile = null;

    for (int i=0; i<blacklist.size(); i++) {
      blacklistFile = files[((Integer)blacklist.elementAt(i)).intValue()];
      renamedFile = new File(blacklistFile.getAbsolutePath() + "." + renameto);
      if (!renameFileTo(blacklistFile, renamedFile, true)) {
        msg = "error renaming blacklist image file \"" + blacklistFile.getName() + "\" to \"" + renamedFile + "\".";
        tracer.traceMessage(msg);
      }
      else {
        if (debug)
          tracer.traceMessage("renaming \"" + blacklistFile.getName() + "\" to \"" + renamedFile + "\".");
      }
    }
  }

  /*
   * renames a File. It returns true if and only if renaming succeeded; false otherwise
   */
  private boolean renameFileTo(File origFile, File newFile, boolean overwrite) {
    // An existing target is deleted first, because File.renameTo's handling of an existing target
    // depends on the platform. If that delete fails, false is returned without trying the rename.
    if (overwrite) {
      if (newFile.exists()) {
        if (!newFile.delete()) {
          return false;
        }
      }
    }
    return origFile.renameTo(newFile);
  }

  /**
   * Deletes each rejected file by its index into files. Failures are traced and the loop
   * continues.
   */
  private void deleteBlacklist(File[] files, Vector blacklist) {

    if (debug)
      tracer.traceMessage("deleting blacklist.");

    File blacklistFile=null;

    for (int i=0; i<blacklist.size(); i++) {
      blacklistFile = files[((Integer)blacklist.elementAt(i)).intValue()];
      if (!blacklistFile.delete()) {
        msg = "error deleting blacklist image file \"" + blacklistFile.getName() + "\".";
        tracer.traceMessage(msg);
      }
    }
  }

  /*
   * Every time bits from the image become available, this method will be called.
   * It must return true as long as additional notification is required.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h){
    // Always returns true, which under the ImageObserver contract asks for further updates.
    return true;
  }
}
