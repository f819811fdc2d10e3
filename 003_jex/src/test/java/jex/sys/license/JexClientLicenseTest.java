/*
 * Runs the licence client's main with System.out captured and checks its output when no licence
 * file is present. Without arguments it prints the host's name, its core count and its first local
 * IP. With "c" it reports the missing licence file and the path it looked at, says the system runs
 * without a licence, and prints a closing line.
 */
package jex.sys.license;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import jex.sys.JexSystemInfo;
import jex.sys.info.IJexSystemInfo;

/**
 * There is no licence file here: the check reports that and the system runs on.
 */
public class JexClientLicenseTest {

	@Test
	public void printsTheHostAndReportsTheMissingLicence() throws Exception {
		IJexSystemInfo info = JexSystemInfo.getJexSystemInfo();
		String strInfo = run();
		assertTrue(strInfo.contains("name=" + info.getSystemName() + "\n"), strInfo);
		assertTrue(strInfo.contains("core=" + Runtime.getRuntime().availableProcessors() + "\n"), strInfo);
		// The IP line is checked only when a local address is known.
		if (info.getLocalIP() != null) {
			assertTrue(strInfo.contains("ip=" + info.getLocalIP()[0]), strInfo);
		}

		String strCheck = run("c");
		// LicenseMsg.xml, fileReadError and max_user in EN (jex.xml lang)
		assertTrue(strCheck.contains("# The JEX licence file was not found or could not be read. Looked at:"), strCheck);
		assertTrue(strCheck.contains("/license/license_" + info.getSystemName()), strCheck);
		assertTrue(strCheck.contains("# The system runs without a valid licence."), strCheck);
		assertTrue(strCheck.contains("검사 완료"), strCheck);
	}

	/**
	 * Swaps System.out for a UTF-8 buffer while main runs and restores it in finally, even if main
	 * throws.
	 */
	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			JexClientLicense.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
