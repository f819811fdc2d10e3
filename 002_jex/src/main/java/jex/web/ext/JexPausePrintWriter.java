/*
 * Extends PrintWriter with constructors that each pass their arguments unchanged to the matching
 * PrintWriter constructor. It adds no behaviour, so writing, flushing and error handling stay
 * PrintWriter's.
 */
package jex.web.ext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class JexPausePrintWriter extends PrintWriter
{

	public JexPausePrintWriter(Writer out)
	{
		super(out);
	}

	public JexPausePrintWriter(OutputStream out)
	{
		super(out);
	}

	/**
	 * Opening by name or File creates the file or truncates it if it exists; FileNotFoundException
	 * comes from that open.
	 */
	public JexPausePrintWriter(String fileName) throws FileNotFoundException
	{
		super(fileName);
	}

	public JexPausePrintWriter(File file) throws FileNotFoundException
	{
		super(file);
	}

	/**
	 * With autoFlush true, println, printf and format flush the underlying stream.
	 */
	public JexPausePrintWriter(Writer out, boolean autoFlush)
	{
		super(out, autoFlush);
	}

	public JexPausePrintWriter(OutputStream out, boolean autoFlush)
	{
		super(out, autoFlush);
	}

	/**
	 * csn names the charset, and an unsupported name raises UnsupportedEncodingException.
	 */
	public JexPausePrintWriter(String fileName, String csn) throws FileNotFoundException, UnsupportedEncodingException
	{
		super(fileName, csn);
	}

	public JexPausePrintWriter(File file, String csn) throws FileNotFoundException, UnsupportedEncodingException
	{
		super(file, csn);
	}

}
