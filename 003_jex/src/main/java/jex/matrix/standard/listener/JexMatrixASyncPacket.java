/*
 * Packet for an async connection that carries only the shared output stream. Its close does
 * nothing, so the owning robot keeps the connection open.
 */
package jex.matrix.standard.listener;

import java.io.OutputStream;

import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;

public class JexMatrixASyncPacket extends JexStandardPacket
{

	public JexMatrixASyncPacket(JexStandardHeader header, OutputStream out)
	{
		super(header, null, null, out);
	}

	@Override
	public void close()
	{
		/* do nothing */
	}
}
