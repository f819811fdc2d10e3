/*
 * Passes characters to the wrapped writer starting from the first '{' ever written; after that,
 * every write goes through unchanged, and close and flush go to the wrapped writer.
 */
package jex.web.ext;

import java.io.IOException;
import java.io.Writer;

public class JexJctWriter extends Writer
{
	Writer _writer = null;
	private boolean _bStartJSON = false;
	public JexJctWriter(Writer writer)
	{
		_writer = writer;
	}

	@Override
	public void write(char[] buf, int off, int len) throws IOException
	{
		// 첫 '{' 이전의 출력은 버린다.
		if (!_bStartJSON)
		{
			for (int i = 0; i < len; i++)
			{
				if (buf[off + i] == '{')
				{
					// For example, with buf "ab{c", off 0 and len 4, the loop stops at i = 2 and
					// writes the 2 characters "{c".
					_writer.write(buf, off + i, len - i);
					_bStartJSON = true;
					return;
				}
			}
			return;
		}
		_writer.write(buf, off, len);
	}

	@Override
	public void close() throws IOException
	{
		_writer.close();
	}

	@Override
	public void flush() throws IOException
	{
		_writer.flush();
	}

}
