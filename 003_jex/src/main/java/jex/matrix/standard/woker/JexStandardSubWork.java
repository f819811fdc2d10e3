/*
 * Base for transaction handlers run by the standard worker. The worker calls initiation once with
 * the handler's config, then processWork for each request whose transaction id matches.
 */
package jex.matrix.standard.woker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.util.DateTime;

public abstract class JexStandardSubWork
{
	
	public abstract void processWork(JexStandardHeader header, JexStandardPacket packet) throws Throwable ;
	
	public abstract void initiation(Map<String, String> config);
	
	/**
	 * Stamps the request time on the header, then writes an 8-digit byte count and the JSON.
	 * sendData locks the same stream, so its nested lock simply re-enters.
	 */
	public void send(JexStandardHeader header, JexStandardPacket packet) throws IOException
	{
		header.setRqstDtm( DateTime.getInstance().getDate("YYYYMMDDHH24MISS") );
		String strHeaderValue = header.toJSONJexString();

		DecimalFormat format = new DecimalFormat("00000000");

		byte[] buffHeader = strHeaderValue.getBytes();
		byte[] buffLength = format.format(buffHeader.length).getBytes();

		// an async connection's replies share one stream: one reply's writes go out together
		synchronized (packet.getOutputStream()) {
			packet.sendData(buffLength);
			packet.sendData(buffHeader);
		}
	}
	
}
