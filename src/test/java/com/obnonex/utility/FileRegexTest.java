/*
 * Tests FileRegex.main by writing text to a temporary file, running main with file, pattern and
 * replacement arguments, and reading the file back. The expected text shows that matching runs
 * over the whole content, across line breaks. The failure cases check that the usage text is
 * printed, that errors propagate, and that the file is left unchanged.
 */
package com.obnonex.utility;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.PatternSyntaxException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileRegexTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String text) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void replacesEveryMatchAcrossTheWholeFile() throws Exception
	{
		// Mixed \n and \r\n endings and no final newline; the expected text has every line ending
		// in the platform separator, the last one included.
		File file = file("a=1\nb=2\r\nc=3");
		String n = System.getProperty("line.separator");

		FileRegex.main(new String[] { file.getPath(), "(\\w)=(\\d)", "$2\\$1" });
		assertEquals("1\\a" + n + "2\\b" + n + "3\\c" + n, read(file));

		// "a\s+2" spans the separator between "1\a" and "2\b", so the two lines merge into one.
		FileRegex.main(new String[] { file.getPath(), "a\\s+2", "-" });
		assertEquals("1\\-\\b" + n + "3\\c" + n, read(file));
	}

	@Test
	public void wrongArgumentCountPrintsUsageAndLeavesFile() throws Exception
	{
		File file = file("a=1");
		// Restored in finally so that a throwing main cannot leave later output going into the
		// buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			FileRegex.main(new String[] { file.getPath(), "a" });
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("Usage: FileRegex <filename>"));
		assertEquals("a=1", read(file));
	}

	@Test
	public void badPatternOrMissingFileThrows() throws Exception
	{
		File file = file("a(b");
		try
		{
			// An unbalanced "(" must throw before the file is touched.
			FileRegex.main(new String[] { file.getPath(), "(", "x" });
			fail();
		}
		catch (PatternSyntaxException e)
		{
			assertEquals("a(b", read(file));
		}
		try
		{
			FileRegex.main(new String[] { new File(folder.getRoot(), "none").getPath(), "a", "b" });
			fail();
		}
		catch (FileNotFoundException e)
		{
		}
		// A write that fails part way, here past a 1 KiB file size limit, must not end in success.
		Process run = new ProcessBuilder("bash", "-c", "ulimit -f 1; exec \"$0\" -cp target/classes "
			+ "com.obnonex.utility.FileRegex \"$1\" a \"$2\"", System.getProperty("java.home") + "/bin/java",
			file.getPath(), new String(new char[2000]).replace('\0', 'b')).redirectErrorStream(true)
			.redirectOutput(folder.newFile()).start();
		// The shell receives java as $0, the file as $1 and 2000 b characters as $2, so replacing
		// the single a pushes the file past the limit.
		assertNotEquals(0, run.waitFor());
	}
}
