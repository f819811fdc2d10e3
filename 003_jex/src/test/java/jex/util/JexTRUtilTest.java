package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

public class JexTRUtilTest {

	private static byte[] send(int maskSize, int lenPos, boolean lenPlus, String body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JexTRUtil.sendStreamDataHeader(maskSize, lenPos, lenPlus, out, body.getBytes());
		return out.toByteArray();
	}

	@Test
	public void framesStreamsAndChannels() throws IOException {
		// digits before the body count the body (lenPlus: and themselves); the body comes back alone
		assertEquals("0005hello", new String(send(4, -1, false, "hello")));
		assertEquals("0009hello", new String(send(4, -1, true, "hello")));
		// digits inside the message count the whole message, which comes back whole
		assertEquals("AB0010body", new String(send(4, 2, false, "AB....body")));
		assertEquals("AB0014body", new String(send(4, 2, true, "AB....body")));
		// no mask: no framing, the rest of the input is one message
		assertEquals("raw", new String(send(0, -1, false, "raw")));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(send(4, -1, true, "hello"));
		out.write(send(4, 2, true, "AB....body"));
		out.write(send(4, -1, false, ""));
		out.write("tail".getBytes());
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals("hello", new String(JexTRUtil.loadStreamHeader(4, -1, true, in)));
		assertEquals("AB0014body", new String(JexTRUtil.loadStreamHeader(4, 2, true, in)));
		assertEquals("", new String(JexTRUtil.loadStreamHeader(4, -1, false, in)));
		assertEquals("tail", new String(JexTRUtil.loadStreamHeader(0, -1, false, in)));

		File file = File.createTempFile("h7-tr", ".bin");
		file.deleteOnExit();
		try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
			JexTRUtil.sendChannelDataHeader(4, -1, false, channel, "first".getBytes());
			JexTRUtil.sendChannelDataHeader(4, 2, false, channel, "AB....body".getBytes());
			JexTRUtil.sendChannelDataHeader(4, -1, true, channel, "third".getBytes());
			channel.position(0);
			assertEquals("first", new String(JexTRUtil.loadChannelHeader(4, -1, false, channel)));
			assertEquals("AB0010body", new String(JexTRUtil.loadChannelHeader(4, 2, false, channel)));
			// the digits kept when the caller has read the prefix itself
			assertEquals("0009third", new String(JexTRUtil.loadChannelHeader(4, true, true, channel)));
		}
	}
}
