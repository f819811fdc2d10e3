/*
 * Holds one received standard-protocol header together with the connection it arrived on, so a
 * handler can read the request and write length-prefixed replies on the same stream. Each writer
 * locks the output stream object itself, which lets other code holding that stream, such as a
 * sub-work's send, join the same lock. close releases input, output and socket in that order.
 */
package jex.matrix.standard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * 표준 통신 규격의 패킷클래스
 * 
 */
public class JexStandardPacket
{

	private static final JexLogger LOG = JexLogFactory.getLogger(JexStandardPacket.class);

	private Socket       _socket;
	private InputStream  _in;
	private OutputStream _out;
	private JexStandardHeader _header = null;

	public JexStandardPacket(JexStandardHeader header, Socket socket, InputStream input, OutputStream out)
	{
		_header = header;
		_socket = socket;
		_in = input;
		_out = out;
	}

	public JexStandardHeader getJexStandardHeader()
	{
		return _header;
	}

	/**
	 * The frame is a decimal byte count formatted with the header's own length pattern, followed
	 * by the JSON bytes. Both writes and the flush sit in one lock, so replies from several
	 * threads on a shared stream do not interleave.
	 */
	public void sendData(JexStandardHeader header) throws IOException
	{
		DecimalFormat format = new DecimalFormat(header.getLengthHeader());
		String strHeaderValue = header.toJSONString();

		if (LOG.isDebug()) { LOG.debug( "Packet Result :: " + strHeaderValue ); }

		byte[] buffHeader = strHeaderValue.getBytes();
		byte[] buffLength = format.format(buffHeader.length).getBytes();
		synchronized (_out) {
			_out.write(buffLength);
			_out.write(buffHeader);
			_out.flush();
		}
	}

	public void sendData(byte[] bytes) throws IOException
	{
		synchronized (_out) {
			_out.write(bytes);
			_out.flush();
		}
	}

	public Socket getSocket()
	{
		return _socket;
	}

	public InputStream getInputStream()
	{
		return _in;
	}

	public OutputStream getOutputStream()
	{
		return _out;
	}

	/**
	 * Each close has its own empty catch, so a failure on one resource still lets the later ones
	 * close.
	 */
	public void close()
	{
		if (_in != null)
		{
			try
			{
				_in.close();
			}
			catch (Exception e){}
		}
		if (_out != null)
		{
			try
			{
				_out.close();
			}
			catch (Exception e){}
		}
		if (_socket != null)
		{
			try
			{
				_socket.close();
			}
			catch (Exception e){}
		}
	}
}
