/*
 * Reads a delimited output file in which each line holds an image name and that image's
 * Base64-encoded bytes, then decodes each image and writes it into a configured directory in the
 * configured format, and finally deletes the output file. init must run first, because it sets the
 * tracer and destdir that nextOutputFile dereferences. Processing ends at the first empty line or
 * the first failure, and an entry whose path resolves outside destdir is skipped. The working
 * values for each line (line, name, picB64, imageBytes, image, msg) live in instance fields and
 * are overwritten on every line and every call.
 */
package com.novell.nds.dirxml.driver.delimitedtext.imagefile;

import com.novell.nds.dirxml.driver.delimitedtext.PostProcessor;
import com.novell.nds.dirxml.driver.delimitedtext.StatusException;
import com.novell.nds.dirxml.driver.delimitedtext.Tracer;
import com.novell.xml.util.Base64Codec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.imageio.ImageIO;

public class ImageFilePostProcessor implements PostProcessor {
    // Constants
    public static final String PARAM_DEST_DIR = "destdir";
    public static final String PARAM_DELIMITER = "delim";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_DEBUG = "debug";
    /**
     * Padding source for traceBanner, which takes up to 48 characters from it to center a message.
     */
    public static final String SPACES = "                                                ";

    // Options
    private File destdir = null;
    /**
     * init replaces this only with a single character; StringTokenizer treats it as a separator
     * and drops empty tokens.
     */
    private String delim = "#";
    /**
     * Serves both as the ImageIO format name and as the written file's extension, exactly as the
     * user cased it.
     */
    private String format = "png";
    private boolean debug = false;

    /**
     * Holds the text of the most recent error; each catch overwrites it before tracing.
     */
    private String msg = "";
    private Tracer tracer;
    private FileReader fr;
    private LineNumberReader lnr;
    private String line = null;
    private BufferedImage image = null;
    private byte[] imageBytes = null;
    private String name = "";
    private String picB64 = "";
    /**
     * prefix and suffix are the space padding computed by traceBanner for the current banner.
     */
    private String prefix;
    private String suffix;

    @Override
    public void nextOutputFile(File outputFile) {
        traceBanner("Next output file: " + outputFile.getName());

        try {
            // If the file cannot be opened, control jumps to the outer catch, so nothing is
            // processed and the file is not deleted.
            fr = new FileReader(outputFile);
            lnr = new LineNumberReader(fr);
            try {
            // The loop is left only by break, on a null or empty line or on any failure; continue
            // is used only for an entry outside destdir.
            while (true) {

                // read the next line of the output file.
                try {
                    // getLineNumber counts the lines read so far, so adding one names the line
                    // about to be read.
                    tracer.traceMessage("Reading line " + (lnr.getLineNumber() + 1));
                    line = lnr.readLine();
                    tracer.traceMessage("Read line " + lnr.getLineNumber() + ": " + line);
                } catch (IOException e) {
                    msg = e.getLocalizedMessage();
                    tracer.traceMessage("Exception occured while trying to read line " + lnr.getLineNumber() + " from file "
                            + outputFile.getName() + ": " + msg);
                    break;
                }

                // if we have a line - process it, otherwise there is nothing left to process.
                if ((line != null) && (line.length() > 0)) {
                    try {
                        tracer.traceMessage("Parsing line " + lnr.getLineNumber());
                        // Only the first two tokens are used, and a leading delimiter yields no
                        // empty token: "#jdoe#iVBOR" gives name "jdoe" and picB64 "iVBOR". A line
                        // with a single token fails on elements[1], and the Throwable catch ends
                        // the loop.
                        String[] elements = StaticUtils.getTokens(line, delim);
                        name = elements[0];
                        picB64 = elements[1];
                    } catch (Throwable t) {
                        msg = t.getLocalizedMessage();
                        tracer.traceMessage("Exception occured while trying to parse line " + lnr.getLineNumber() + " from file "
                                + outputFile.getName() + ": " + msg);
                        break;
                    }
                } else {
                    // An empty line ends processing, even if more lines follow it.
                    break;
                }

                try {
                    tracer.traceMessage("Decoding image bytes from line " + lnr.getLineNumber());
                    imageBytes = Base64Codec.decode(picB64);
                } catch (IOException e) {
                    msg = e.getLocalizedMessage();
                    tracer.traceMessage("Exception occured while trying to decode image bytes in line " + lnr.getLineNumber()
                            + " from file " + outputFile.getName() + ": " + msg);
                    break;
                }

                // convert the bytes to an image...
                try {
                    tracer.traceMessage("Decoding image from line " + lnr.getLineNumber());
                    // ImageIO.read returns null rather than throwing when no installed reader
                    // recognizes the bytes, so the null case is checked separately below.
                    image = ImageIO.read(new ByteArrayInputStream(imageBytes));
                } catch (IOException e) {
                    msg = e.getLocalizedMessage();
                    tracer.traceMessage("Exception occured while trying to convert bytes to image in line " + lnr.getLineNumber()
                            + " from file " + outputFile.getName() + ": " + msg);
                    break;
                }
                if (image == null) {
                    tracer.traceMessage("Could not convert bytes to image in line " + lnr.getLineNumber() + " from file "
                            + outputFile.getName() + ": unsupported image format");
                    break;
                }

                // The name goes into the path unchanged: with destdir /img, name jdoe and format
                // png this gives /img/jdoe.png, while a name such as ../x resolves outside destdir
                // and is caught by the check below.
                File imageFile = new File(destdir.getAbsolutePath() + File.separator + name + "." + format);

                try {
                    if (!isInsideDestDir(imageFile)) {
                        tracer.traceMessage("Skipping image from line " + lnr.getLineNumber() + ": file " + imageFile.getPath()
                                + " is not located in " + destdir.getPath());
                        // An out-of-directory entry skips only that line; the loop keeps reading.
                        continue;
                    }
                    tracer.traceMessage("Writing image from line " + lnr.getLineNumber() + " to file " + imageFile.getName());
                    ImageIO.write(image, format, imageFile);
                } catch (IOException e) {
                    msg = e.getLocalizedMessage();
                    tracer.traceMessage("Exception occured while trying to write image to file  " + imageFile.getName() + ": " + msg);
                    break;
                }
            }
            } catch (RuntimeException e) {
                msg = e.toString();
                tracer.traceMessage("Exception occured while processing line " + lnr.getLineNumber() + " from file "
                        + outputFile.getName() + ": " + msg);
            }

            // close the file and delete it.
            try {
                tracer.traceMessage("Closing the output file: " + outputFile.getName());
                // Closing the LineNumberReader also closes the FileReader it wraps.
                lnr.close();
            } catch (IOException e) {
                msg = e.getLocalizedMessage();
                tracer.traceMessage("Exception occured while trying to close file  " + outputFile.getName() + ": " + msg);
            }

            tracer.traceMessage("Deleting the output file: " + outputFile.getName());
            // The file is deleted whether or not every line was written. Deletion is tried twice,
            // and deleteOnExit then leaves it to the JVM's normal termination.
            if (!outputFile.delete()) {
                tracer.traceMessage("Could not delete output file: " + outputFile.getName() + " on first attempt, retrying...");
                if (!outputFile.delete()) {
                    tracer.traceMessage("Could not delete output file: " + outputFile.getName() + " on second attempt, scheduling for later deletion.");
                    outputFile.deleteOnExit();
                }
            }
        } catch (FileNotFoundException e) {
            msg = e.getLocalizedMessage();
            tracer.traceMessage("Exception occured while trying to read from file " + outputFile.getName() + ": " + msg);
        }

        traceBanner("Finished output file: " + outputFile.getName());
    }

    /**
     * Initializes the instance variables of the post processor based on the parameter string.
     * 
     * @param params
     *            the parameters passed to the post processor.
     * @param t
     *            the tracer object that should be used to write trace messages.
     */
    @Override
    public void init(String params, Tracer t) throws StatusException, Exception {
        // The tracer must be assigned before traceBanner, which writes through it.
        tracer = t;

        traceBanner("Initializing...");

        // trace the parameters sent to the post processor...
        tracer.traceMessage("parameter string: " + params);

        // "destdir=/img;format=jpg" parses to {{"destdir","/img"},{"format","jpg"}}.
        String[][] pairs = new String[0][];
        try {
            // parse the parameters out of the parameter string...
            pairs = StaticUtils.getTokens(params, ";", "=");
        } catch (Throwable t2) {
            msg = t2.toString();
            tracer.traceMessage(msg);
            throw new StatusException(2, msg);
        }

        for (int i = 0; i < pairs.length; i++) {

            // evaluate each parameter individually...
            try {
                // Keys are matched without regard to case, unknown keys are ignored, and a
                // repeated key overrides the earlier value. A key with no value fails on
                // pairs[i][1] with an ArrayIndexOutOfBoundsException, which the
                // NumberFormatException catch does not handle, so it propagates out of init.
                if (pairs[i][0].equalsIgnoreCase(PARAM_DEST_DIR)) {
                    destdir = new File(pairs[i][1]);
                    tracer.traceMessage("destdir=" + destdir.toString());
                    if (!destdir.exists()) {
                        msg = "\"" + destdir + "\" does not exist.";
                        tracer.traceMessage(msg);
                        throw new StatusException(2, msg);
                    }
                    if (!destdir.isDirectory()) {
                        msg = "\"" + destdir + "\" is not a directory.";
                        tracer.traceMessage(msg);
                        throw new StatusException(2, msg);
                    }
                } else if (pairs[i][0].equalsIgnoreCase(PARAM_DELIMITER)) {
                    delim = pairs[i][1];
                    tracer.traceMessage("delim=" + delim);
                    // Exactly one character is required, because the tokenizer would otherwise
                    // split on each character separately.
                    if (delim.length() != 1) {
                        msg = "\"" + delim + "\" is not a valid delimiter. use a single character as delimiter.";
                        tracer.traceMessage(msg);
                        throw new StatusException(2, msg);
                    }
                } else if (pairs[i][0].equalsIgnoreCase(PARAM_FORMAT)) {
                    format = pairs[i][1];
                    tracer.traceMessage("format=" + format);
                    // isValidFormat accepts jpg or png in any case, and the value is stored as
                    // given.
                    if (!isValidFormat(format)) {
                        msg = "\"" + format + "\" is not a valid image format. Use \"jpg\" or \"png\".";
                        tracer.traceMessage(msg);
                        throw new StatusException(2, msg);
                    }
                } else if (pairs[i][0].equalsIgnoreCase(PARAM_DEBUG)) {
                    // Boolean.valueOf yields true only for "true" in any case; any other value
                    // gives false.
                    debug = Boolean.valueOf(pairs[i][1]);
                    tracer.traceMessage("debug=" + debug);
                }
            } catch (NumberFormatException nfe) {
                msg = "error parsing param \"" + pairs[i][0] + "\": " + pairs[i][1];
                tracer.traceMessage(msg);
                throw new StatusException(1, msg);
            }

            // once all parameters have been read, verify all required parameters have been found...
            if ((i == pairs.length - 1) && (destdir == null)) {
                msg = "param \"" + ImageFilePostProcessor.PARAM_DEST_DIR + "\" is missing.";
                tracer.traceMessage(msg);
                throw new StatusException(2, msg);
            }
        }

        if (destdir == null) {
            msg = "param \"" + ImageFilePostProcessor.PARAM_DEST_DIR + "\" is missing.";
            tracer.traceMessage(msg);
            throw new StatusException(2, msg);
        }

        traceBanner("Successfully initialized.");
    }

    private void traceBanner(String message) {
        // Longer messages are cut to 48 characters so the padding lengths below are never
        // negative.
        if (message.length() > 48) message = message.substring(0, 48);
        // Any odd leftover goes to the suffix: a 21-character message leaves 27, giving prefix 13
        // and suffix 14, so the text between the bars is always 48 wide.
        prefix = SPACES.substring(0, ((48 - message.length()) / 2));
        suffix = SPACES.substring(0, 48 - message.length() - prefix.length());
        tracer.traceMessage("--------------------------------------------------");
        tracer.traceMessage("|" + prefix + message + suffix + "|");
        tracer.traceMessage("--------------------------------------------------");
    }

    private boolean isInsideDestDir(File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing, so
        // /img/../etc/x.png becomes /etc/x.png and fails the check.
        String base = destdir.getCanonicalPath();
        // The trailing separator stops a sibling such as /img2 from matching the base /img. A root
        // directory's canonical path already ends with the separator, so it is not doubled.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean isValidFormat(String format) {
        // Comparison ignores case, so "Png" and "jpg" both pass.
        return (format.equalsIgnoreCase("JPG") || format.equalsIgnoreCase("PNG"));
    }

}
