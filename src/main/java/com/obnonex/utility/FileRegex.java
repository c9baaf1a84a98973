package com.obnonex.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Sample util class used to manipulate files using regular expressions.
 */
public class FileRegex
{
	final static Logger logger = Logger.getLogger("Utility App");
	
	public static void main(String args[])
		throws Exception
	{
		if (args.length != 3)
		{			
			System.out.println("Usage: FileRegex <filename> \"<match>\" \"<replace>\"");
		}
		else
		{
			String filename = args[0];
			replaceAll(filename, args[1], args[2]);			
		}
	}
	
	public static void replaceAll(String filename, String match, String replace)
		throws IOException
	{		
		File file = new File(filename);
		replaceAll(file, match, replace);
	}
	
	public static void replaceAll(File file, String match, String replace)
		throws IOException
	{
		String outString;
		
		// Replace backslash with double backlash because java uses backslash as escape character in regex
		replace = replace.replace("\\", "\\\\");
		
		logger.log(Level.INFO, "Replace " + match + " by " + replace);

		// An invalid pattern throws here, before the file is opened.
		Pattern p = Pattern.compile(match);
		
		FileReader freader = new FileReader(file);		
		BufferedReader breader = new BufferedReader(freader);
		
		String line;
        StringBuilder buffer = new StringBuilder();
        String lineBreak = System.getProperty("line.separator");

        // readLine drops each original line ending, so every line, the last included, is written
        // back ending in the platform separator, and the pattern sees that separator.
        try
        {
	        while ((line = breader.readLine()) != null)
	        {
		        buffer.append(line);
		        buffer.append(lineBreak);
	        }
        }
        finally
        {
	        freader.close();
			breader.close();
        }
        
        // The whole file is matched as one text, so a pattern may span lines.
        Matcher m = p.matcher(buffer);
        // Only backslashes were doubled, so "$1" in replace still inserts the first captured
        // group.
        outString = m.replaceAll(replace);
		
		// Write the new output into the original file overriting it
		FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());	
		PrintStream ps = new PrintStream(fos);
        ps.print(outString);      
        
        ps.close();
        fos.close();		
        // PrintStream keeps write errors to itself; report them, as the file is now incomplete.
        if (ps.checkError())
        {
	        throw new IOException("Could not write " + file);
        }
	}
}
