package jex.util.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import jex.util.crypto.JexMessageDigest.Algorithm;

public class JexMessageDigestTest {
	@Test
	public void hashesStringsAndFiles() throws Exception {
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", JexMessageDigest.getHashString(Algorithm.SHA_256, "abc"));

		File file = File.createTempFile("h2-digest", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(JexMessageDigest.getHash(Algorithm.SHA_256, "abc".getBytes(StandardCharsets.US_ASCII)), JexMessageDigest.getHash(Algorithm.SHA_256, file));
	}
}
