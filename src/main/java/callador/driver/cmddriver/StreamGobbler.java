/*
 * Runs as its own thread and reads a stream to its end, tracing each line at level 3 and keeping
 * the text for getOutput. The buffer grows while the thread runs, so joining the thread before
 * calling getOutput gives the complete output.
 */
package callador.driver.cmddriver;

import com.novell.nds.dirxml.driver.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread 
{
    InputStream is;
    String type;
    /**
     * StringBuffer is synchronized, so getOutput can read it from another thread while run is
     * still appending.
     */
    StringBuffer sb = new StringBuffer();
    
    Trace trace;
    
    StreamGobbler(InputStream is, String type, Trace trace)
    {
        this.is = is;
        this.type = type;
        this.trace = trace;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            while ( (line = br.readLine()) != null){
            	// Each line is kept with a trailing newline, so "a" then "b" yields "a\nb\n".
            	sb.append(line).append('\n');
                // Each line is traced with the type label in front: type "OUT" and line "done"
                // give "OUT>done".
                trace.trace(type + ">" + line, 3);
            }
            br.close();
            isr.close();
        } catch (IOException ioe)
          {
        	// After a read failure, getOutput still returns the lines gathered before the
        	// exception.
        	trace.trace("could not read from input stream!");
            ioe.printStackTrace();  
          }
    }
    
    public String getOutput(){
    	return sb.toString();
    }
    
}
