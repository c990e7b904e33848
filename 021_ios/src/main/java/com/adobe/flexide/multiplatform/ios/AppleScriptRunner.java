package com.adobe.flexide.multiplatform.ios;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs an AppleScript through /usr/bin/osascript, so it works only on Mac OS X. The script goes in
 * on standard input and its standard output is returned.
 */
public class AppleScriptRunner {
	//Private human readable file name
	private String fAppleScriptName;
	
	//Private input parameters to AppleScript
	private ArrayList<String> fParameters; 
	
	//Private data member for thread
	private Thread fThread;
	private Process fProcess;
	
	private String returnValue;
	
	/**
	 * Create the class and initialize data members.
	 * 
	 * @param fileName - File Name of the Applescript resource to run
	 * @param parameters - Arraylist of parameters to pass into the script 
	 */
	public AppleScriptRunner(String fileName, ArrayList<String> parameters){
		fAppleScriptName = fileName;
		fParameters = parameters;
	}
	
	/**
	 * execute the apple script as an array passed in. This is useful for inbuild applescript 
	 * @param AppleScript is passed as a String Array, each line being a element of the array
	 * @return std output from the execution of AppleScript
	 */
	private String executeAppleScript(String[] appleScript) {
        StringBuilder retVal = new StringBuilder();
        try {
            /* Create Process Command Array */
            List<String> commands = new LinkedList<String>();
            commands.add("/usr/bin/osascript");
            // "-" makes osascript read the script from standard input; the arguments after it
            // reach the script's run handler as argv.
            commands.add("-"); //We are working on std in input stream

            //add all command-line arguments
            if(fParameters != null) {
            	for (int i = 0; i < fParameters.size(); i++) {
                	commands.add(fParameters.get(i));
                }
            }

            // fProcess always holds the most recently started process, which is the one stop()
            // destroys.
            fProcess = Runtime.getRuntime().exec (commands.toArray(new String[commands.size()]));

            /* Setup input stream to process */ 
            OutputStream outputStream = fProcess.getOutputStream();
            PrintWriter writer = new PrintWriter(outputStream, true); //with autoflush on println and printf
            
            // Wrapping the lines in a run handler is what lets the script read the command-line
            // parameters through argv.
            writer.println("on run argv");
            for (int i=0; i < appleScript.length; i++) {
                writer.println(appleScript[i]);
            }
            writer.println("end run");
            
            // Closing standard input marks the end of the script, and osascript waits for it
            // before running. Reading the output before this would block forever.
            writer.close();

            /*Return the std out*/
            InputStreamReader reader = new InputStreamReader(fProcess.getInputStream());
            int ch;
            // Reads until osascript closes its output, that is, until the script has finished.
            // Standard error is never read.
            while ((ch = reader.read()) != -1) {
                retVal.append((char)ch);
            }
            reader.close();
            fProcess.getErrorStream().close();
            fProcess.waitFor();
        } catch (IOException ex) {
            return null;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return retVal.toString().replaceAll("\n$", ""); // Strip out any trailing newlines chars
    }
    
	/**
	 * execute the apple script file passed in. This is useful for user created applescript
	 * @param fileName - The name of file to be executed, the resource name relative to this class.
	 * @return std output from the execution of AppleScript
	 */
	private String executeAppleScript(String fileName) throws IOException{
        InputStream inputStream = null;
        try {
        	inputStream = AppleScriptRunner.class.getResourceAsStream(fAppleScriptName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            List<String> appleScriptLines = new ArrayList<String>();

            String line;
            while ((line = reader.readLine()) != null) {
                appleScriptLines.add(line);
            }

            String[] lines = appleScriptLines.toArray(new String[appleScriptLines.size()]);
            return executeAppleScript(lines);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
	
    /** 
     * run the AppleScript, if synchronous then run in same thread as caller else spwan a new thread to run
     */
    public String run(boolean isSynchronous) {
    	if (isSynchronous) {
    		try {
				returnValue = executeAppleScript(fAppleScriptName);
			} catch (IOException e) {
				//Do Nothing
			}
    		//Just to be sure, set to null thread
    		fThread = null;
    	} else {
    		fThread = new Thread(new Runnable() {
    			//Run does not have arguments passed in
    			@Override
    			public void run() {
        			try {
    					returnValue = executeAppleScript(fAppleScriptName);
    				} catch (IOException e) {
    					//Do Nothing
    				}
    			}
    		}, fAppleScriptName);
    		fThread.start();
    	} 
    	return returnValue;
    }
    
    /**
	 * Stop the Apple Script if it is still running in its own thread
	 */
	public void stop() {
		// Only an asynchronous run leaves fThread set, so this does nothing after a synchronous
		// run or once the thread has ended.
		if (fThread != null && fThread.isAlive() && fProcess != null) {
			fProcess.destroy();
		}
	}
}
