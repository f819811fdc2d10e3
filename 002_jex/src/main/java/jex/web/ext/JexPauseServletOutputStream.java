package jex.web.ext;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Byte output of an action JSP: JexWebResponse hands it out in action mode, and whatever is written
 * is dropped, as the action's text output is unless it is buffered.
 */
public class JexPauseServletOutputStream extends ServletOutputStream
{

	public JexPauseServletOutputStream()
	{
	}

	@Override
	public void write(int b)
	{
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void setWriteListener(WriteListener listener)
	{
	}
}
