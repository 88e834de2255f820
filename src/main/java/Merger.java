/*
 * Merges several landscape files into one and overwrites the first named file with the result. The
 * first file is copied up to its closing base tag, and each later file adds only the lines from
 * its first area element onward. Duplicate area names of five known kinds get a counter suffix.
 * All state is static and shared, so main must read every file in argument order before writing.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

// The class itself accepts filenames as arguments.
public class Merger {

    /**
     * Stays true until the first file's closing base line is read, and main also clears it after
     * each file in case that line is absent.
     */
    static boolean firstFile = true;
    /**
     * Set by a line starting with "<area" and cleared by a "</base" line; it persists across
     * files.
     */
    static boolean Area = false;
    static StringBuffer contents = new StringBuffer();
    /**
     * Running counts of area lines per known name across all input files, used both for suffixes
     * and for the final warning.
     */
    static int areaS = 0;
    static int areaI = 0;
    static int areaL = 0;
    static int areaA = 0;
    static int areaU = 0;

    // main method
    public static void main(String[] argSTring) throws Exception {
        System.out.println("\n\n**********************************************************************");
        System.out.println("LandscapeGenerator - Merger v1.0, by Jane Roe, Acme Services");
        System.out.println("");

        // read ALL files
        if (argSTring.length == 0) {
            System.out.println("Usage: Merger <file1> [<file2> ...]");
            return;
        }

        for (int i = 0; i < argSTring.length; i++) {
            readFileContent(argSTring[i]);
            // Without this, a first file lacking a closing base line would leave every later file
            // copied in full.
            firstFile = false;
        }
        // Every input "</base" line is dropped, so one closing tag is added here.
        contents.append("</base>");
        contents.append(System.getProperty("line.separator"));

        // The first input is overwritten only now, after all reading is done.
        writeFileContent(argSTring[0], contents);  // writes first file with containing all data

        // check if 'area' appears multiple times in OUT file ?
        if ((areaS > 1) || (areaI > 1) || (areaL > 1) || (areaA > 1) || (areaU > 1)) {
            System.out.println("\nWARNING: ");
            System.out.print("Multiple sections of area = ");
            if (areaS > 1) System.out.print("\"Servers\" (" + areaS + ") ");
            if (areaI > 1) System.out.print("\"iManager\" (" + areaI + ") ");
            if (areaL > 1) System.out.print("\"Lotus Domino ...\" (" + areaL + ") ");
            if (areaA > 1) System.out.print("\"Active Directory ...\" (" + areaA + ") ");
            if (areaU > 1) System.out.print("\"UserApplication\" (" + areaU + ") ");
            System.out.println("exists in " + argSTring[0] + " !");
            System.out.println("Change this before you run the 'Landscape - Reporter' module!\n");
        }
    }


    // method to write contents into target file
    public static void writeFileContent(String aFileName, StringBuffer aContents) throws Exception {

        System.out.println("OUT file: " + aFileName);  // print out filename

        Writer writer = null;
        try {
            // FileWriter truncates the existing file before the buffer is written.
            writer = new BufferedWriter(new FileWriter(aFileName));
            writer.write(aContents.toString());
        } finally {
            if (writer != null) writer.close();
        }
    }


    // method to read content 
    public static void readFileContent(String aFileName) throws Exception {

        System.out.println(" IN file: " + aFileName);  // print out filename

        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(aFileName));
            String line = null;
            while (( line = input.readLine()) != null){

                // indexOf(...) == 0 only matches text at the very start of a line, so indented
                // tags are ignored. Clearing firstFile here, before the append checks below, keeps
                // the closing base line itself out of the output.
                if (line.indexOf("</base") == 0) {
                    Area = false;
                    firstFile = false;
                }
                if (line.indexOf("<area name=\"Servers") == 0) {
                    areaS = areaS + 1;
                    // The first occurrence keeps its name; later ones get the current count
                    // appended right after the opening quote.
                    if (areaS > 1) {
                        line=line.replaceFirst("\"Servers","\"Servers"+areaS);
                    }
                }
                if (line.indexOf("<area name=\"iManager") == 0) {
                    areaI = areaI + 1;
                    if (areaI > 1) {
                        line=line.replaceFirst("\"iManager","\"iManager"+areaI);
                    }
                }
                if (line.indexOf("<area name=\"Lotus Domino Server") == 0) {
                    areaL = areaL + 1;
                    if (areaL > 1) {
                        line=line.replaceFirst("\"Lotus Domino Server","\"Lotus Domino Server"+areaL);
                    }
                }
                if (line.indexOf("<area name=\"Active Directory Domain Controller") == 0) {
                    areaA = areaA + 1;
                    if (areaA > 1) {
                        line=line.replaceFirst("\"Active Directory Domain Controller","\"Active Directory Domain Controller"+areaA);
                    }
                }
                if (line.indexOf("<area name=\"UserApplication") == 0) {
                    areaU = areaU + 1;
                    if (areaU > 1) {
                        line=line.replaceFirst("\"UserApplication","\"UserApplication"+areaU);
                    }
                }

                if (firstFile == true) {
                    contents.append(line);  // first file, copy all lines
                    contents.append(System.getProperty("line.separator"));
                }
                // Area is set after the first-file append but before the later-file append, so the
                // opening area line of a later file is included.
                if (line.indexOf("<area") == 0) {
                    Area = true;
                }
                if ((firstFile == false) && (Area == true)) {
                    contents.append(line);  // following files, copy <area> lines only
                    contents.append(System.getProperty("line.separator"));
                }
            }  // end while
        }
        catch (FileNotFoundException ex){
            // A missing file adds nothing; a warning names it and the merge continues with the next file.
            System.out.println("WARNING: skipped " + ex.getMessage());
        }
        catch (IOException ex){
            ex.printStackTrace();
            // Any read error other than a missing file aborts the merge before anything is
            // written.
            throw ex;
        }
        finally {
            try { if (input!= null) input.close(); }
            catch (IOException ex){
                // A failure on close is only printed, so it never hides an exception already
                // thrown above.
                ex.printStackTrace();
            }
        }
    }
}
