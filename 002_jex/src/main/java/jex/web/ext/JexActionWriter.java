/*
 * Keeps text only between startBuffer and endBuffer in an in-memory buffer; writes outside that
 * window are dropped, toString returns what was kept, and close empties it.
 */
package jex.web.ext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class JexActionWriter extends Writer
{
	StringWriter _writer = null;
	private boolean _bStartBuffer = false;

	public JexActionWriter()
	{
		_writer = new StringWriter();
	}

	@Override
	public void flush() throws IOException
	{
		_writer.flush();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		if (_bStartBuffer)
		{
			_writer.write(cbuf, off, len);
		}
	}

	public void startBuffer()
	{
		_bStartBuffer = true;
		// Each new buffering window starts empty, so text kept by an earlier window is discarded.
		_writer.getBuffer().setLength(0);
	}

	public void endBuffer()
	{
		_bStartBuffer = false;
	}

	@Override
	public String toString()
	{
		return _writer.toString();
	}

	@Override
	public void close() throws IOException
	{
		_writer.getBuffer().setLength(0);
	}
}
