package jex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.text.DecimalFormat;

import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;

/**
 * Length-framed messages on streams and channels, and the JEX standard packet.
 *
 * <p>Framing, as JexSocket and JexSocketConfig set it up: the length is maskSize ASCII digits,
 * zero-padded. With lenPos below 0 the digits come before the body and count the body; with
 * lenPos 0 or more they stand inside the message at that offset and count the whole message.
 * With lenPlus the number also counts the maskSize digits themselves. A maskSize of 0 or less
 * means no framing: everything up to the end of the input is one message.
 *
 * <p>Standard packet: 8 ASCII digits giving the length of the header JSON, then that JSON.
 */
public class JexTRUtil
{
	/** Reads n bytes (fewer at the end of the input; n 0 or less: up to the end). */
	private interface Source {
		byte[] read(int n) throws IOException;
	}

	/**
	 * Reads one message from a stream.
	 *
	 * @return the body without the digits when lenPos is below 0; the whole message, digits
	 *         included, otherwise
	 */
	public static byte[] loadStreamHeader(int maskSize, int lenPos, boolean lenPlus, final InputStream in) throws IOException {
		return loadHeader(maskSize, lenPos, lenPlus, new Source() {
			public byte[] read(int n) throws IOException {
				return JexUtil.loadStream(in, n);
			}
		});
	}

	/**
	 * Reads one message from a channel, as {@link #loadStreamHeader(int, int, boolean, InputStream)}.
	 */
	public static byte[] loadChannelHeader(int maskSize, int lenPos, boolean lenPlus, ByteChannel channel) throws IOException {
		return loadHeader(maskSize, lenPos, lenPlus, channelSource(channel));
	}

	/**
	 * Reads the digits and the body they count from a channel. Used when the caller has already
	 * read whatever stands before the digits (prefixRead true): the digits are then kept in the
	 * result, so that prefix and result together give the message. Otherwise only the body is
	 * returned.
	 */
	public static byte[] loadChannelHeader(int maskSize, boolean lenPlus, boolean prefixRead, ByteChannel channel) throws IOException {
		Source source = channelSource(channel);
		if (maskSize <= 0) {
			return source.read(0);
		}
		byte[] buffLength = source.read(maskSize);
		byte[] buffBody = readBody(source, toLength(buffLength, maskSize, lenPlus));
		return prefixRead ? ByteUtil.appendByte(buffLength, buffBody) : buffBody;
	}

	/**
	 * Writes buff framed as described for this class, then flushes.
	 */
	public static void sendStreamDataHeader(int maskSize, int lenPos, boolean lenPlus, OutputStream out, byte[] buff) throws IOException {
		out.write(makeData(maskSize, lenPos, lenPlus, buff));
		out.flush();
	}

	/**
	 * Writes buff framed as described for this class.
	 */
	public static void sendChannelDataHeader(int maskSize, int lenPos, boolean lenPlus, ByteChannel channel, byte[] buff) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(makeData(maskSize, lenPos, lenPlus, buff));
		while (buffer.hasRemaining()) {
			channel.write(buffer);
		}
	}

	public static JexStandardPacket makeJexStandardPacket(Socket socket) throws Throwable
	{
		return makeJexStandardPacket(socket, socket.getInputStream(), socket.getOutputStream()) ;
	}

	public static JexStandardPacket makeJexStandardPacket(Socket socket, InputStream in, OutputStream out) throws Throwable
	{
		JexStandardHeader header = null;
		byte[] buff = JexUtil.loadStream(in, 8);
		String strLength = new String( buff );
		int nLength = StringUtil.toInt( strLength );
		buff = JexUtil.loadStream(in, nLength);
		String strHead = new String( buff );
		header = new JexStandardHeader();
		JexDomainUtil.setJSON2JexData( header, strHead );
		return new JexStandardPacket(header, socket, in, out);
	}

	public static void sendJexStandardPacket( JexStandardHeader header, OutputStream out ) throws Throwable
	{
		byte[] sendBuff = JexDomainUtil.toJSONString( header ).getBytes();
		DecimalFormat df = new DecimalFormat( "00000000" );
		out.write( df.format( sendBuff.length ).getBytes() );
		out.write( sendBuff );
		out.flush();
	}

	private static Source channelSource(final ByteChannel channel) {
		return new Source() {
			public byte[] read(int n) throws IOException {
				return JexUtil.loadChannel(channel, n);
			}
		};
	}

	private static byte[] loadHeader(int maskSize, int lenPos, boolean lenPlus, Source source) throws IOException {
		if (maskSize <= 0) {
			return source.read(0);
		}
		if (lenPos < 0) {
			return readBody(source, toLength(source.read(maskSize), maskSize, lenPlus));
		}
		byte[] buffHead = ByteUtil.appendByte(readBody(source, lenPos), source.read(maskSize));
		int nRest = toLength(buffHead, lenPos, maskSize, lenPlus) - lenPos - maskSize;
		return ByteUtil.appendByte(buffHead, readBody(source, nRest));
	}

	/** Reads n bytes; n 0 or less gives nothing (not the rest of the input). */
	private static byte[] readBody(Source source, int n) throws IOException {
		return n > 0 ? source.read(n) : new byte[0];
	}

	private static int toLength(byte[] buffLength, int maskSize, boolean lenPlus) {
		return toLength(buffLength, 0, maskSize, lenPlus);
	}

	private static int toLength(byte[] buff, int offset, int maskSize, boolean lenPlus) {
		if (buff.length < offset + maskSize) {
			return 0;
		}
		int nLength = StringUtil.toInt(new String(buff, offset, maskSize));
		return lenPlus ? nLength - maskSize : nLength;
	}

	private static byte[] makeData(int maskSize, int lenPos, boolean lenPlus, byte[] buff) {
		if (maskSize <= 0) {
			return buff;
		}
		StringBuilder sbMask = new StringBuilder();
		for (int i = 0; i < maskSize; i++) {
			sbMask.append('0');
		}
		byte[] buffLength = new DecimalFormat(sbMask.toString()).format(lenPlus ? buff.length + maskSize : buff.length).getBytes();
		if (lenPos > -1) {
			System.arraycopy(buffLength, 0, buff, lenPos, buffLength.length);
			return buff;
		}
		return ByteUtil.appendByte(buffLength, buff);
	}
}
