/*
 * Runs the IMO connection layer end to end against two peers inside the test JVM, started once for
 * the class: a TCP server thread and an HTTP server, on the loopback ports fixed in the config.
 * Each network test builds a RESMSGIn naming a spec and sends it through send, which runs the IMO
 * call inside task RES. The test then checks what the peer recorded in RECEIVED and either the
 * parsed RESMSGOut or its error code. The static _peer switch picks how the TCP peer answers, so
 * tests that depend on it set it before sending. Two tests skip the network and drive JexIMOParser
 * directly on variable-length and repeated-record layouts.
 */
package jex.resource.cci.imo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import jex.data.JexData;
import jex.data.JexRecordDataList;
import jex.json.JSONObject;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.sys.JexTaskUtil;
import jex.sys.biz.res.ResTask;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * IMO from the tests' task RES over the specs of areas/resource.xml: RES_SOCK (plain TCP to the
 * test's peer on 127.0.0.1:47711, 4-digit length header, 1 s read timeout), RES_NOHOST (a host
 * that does not resolve), RES_HTTP (JSON through JexIMOEchoParser to the test's HTTP peer on
 * 127.0.0.1:47712) and RES_ECHO (echo files, no peer).
 */
public class JexIMOConnectionTest {

	/** What the TCP peer does with a request. */
	enum Peer { REPLY, CLOSE, SILENT, SHORT }

	/**
	 * Written by the test thread and read by the peer thread on each connection; volatile makes a
	 * new mode visible to the next request.
	 */
	static volatile Peer _peer = Peer.REPLY;
	/**
	 * Raw requests as the peers saw them, appended from peer threads and read by the tests, hence
	 * a thread-safe list; tests that assert on it clear it first.
	 */
	static final List<String> RECEIVED = new CopyOnWriteArrayList<String>();
	static ServerSocket _server;
	static HttpServer _http;

	@BeforeAll
	public static void startPeers() throws Exception {
		// the ports are fixed in the config; another run on this machine may hold them a moment
		for (int i = 0; _server == null; i++) {
			try {
				// Both binds sit in one try, so a BindException from either sends the loop round
				// again; after 52 failed rounds (about ten seconds of 200 ms waits) the exception
				// is thrown.
				_server = new ServerSocket(47711, 5, InetAddress.getByName("127.0.0.1"));
				_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 47712), 0);
			} catch (BindException e) {
				// If the TCP bind worked but the HTTP bind failed, the TCP socket is released so
				// the next round can bind both afresh.
				if (_server != null) _server.close();
				_server = null;
				if (i > 50) throw e;
				Thread.sleep(200);
			}
		}
		Thread tcp = new Thread(JexIMOConnectionTest::serveTcp, "res-tcp-peer");
		// Daemon, so a thread blocked in accept never keeps the JVM alive after the tests.
		tcp.setDaemon(true);
		tcp.start();

		// Answers like the TCP peer, in JSON: same TR_CD, RSLT_CD "00", name upper-cased and
		// amount doubled as a string, so {"CUST_NM":"kim","AMT":"77"} gives "KIM" and "154".
		_http.createContext("/imo", exchange -> {
			String body = new String(JexUtil.loadStream(exchange.getRequestBody(), -1), StandardCharsets.UTF_8);
			RECEIVED.add(body);
			JSONObject json = JSONObject.fromObject(body);
			JSONObject reply = new JSONObject();
			reply.put("TR_CD", json.get("TR_CD"));
			reply.put("RSLT_CD", "00");
			reply.put("CUST_NM", String.valueOf(json.get("CUST_NM")).toUpperCase());
			reply.put("AMT", String.valueOf(2 * StringUtil.toInt(String.valueOf(json.get("AMT")))));
			byte[] buff = reply.toString().getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent as the content length before the body is written;
			// closing the exchange ends the response.
			exchange.sendResponseHeaders(200, buff.length);
			exchange.getResponseBody().write(buff);
			exchange.close();
		});
		_http.start();
	}

	@AfterAll
	public static void stopPeers() throws IOException {
		// Closing the server socket makes the blocked accept fail, which ends the peer loop.
		_server.close();
		_http.stop(0);
	}

	/**
	 * The TCP peer: one request per connection, "0024" and 24 bytes; the reply is "0026", the code,
	 * "00", the name in capitals and the amount doubled.
	 */
	static void serveTcp() {
		// Serves one connection at a time until stopPeers closes the server; the IOException from
		// the closed accept is swallowed and the loop condition then stops.
		while (!_server.isClosed()) {
			try (Socket socket = _server.accept()) {
				InputStream in = socket.getInputStream();
				String length = new String(JexUtil.loadStream(in, 4));
				String body = new String(JexUtil.loadStream(in, StringUtil.toInt(length)));
				RECEIVED.add(length + body);
				// For body "TRX001hong      00001200" the code is chars 0-5, the name chars 6-15
				// trimmed, upper-cased and padded back to 10, and 1200 doubled to "00002400",
				// giving "0026TRX00100HONG      00002400".
				String reply = "0026" + body.substring(0, 6) + "00" + StringUtil.setMask(body.substring(6, 16).trim().toUpperCase(), 10, ' ', 'L')
						+ String.format("%08d", 2 * Integer.parseInt(body.substring(16)));
				OutputStream out = socket.getOutputStream();
				// REPLY sends the whole reply; CLOSE matches no branch, so the socket closes with
				// nothing written.
				if (_peer == Peer.REPLY) {
					out.write(reply.getBytes());
				} else if (_peer == Peer.SHORT) {
					// SHORT frames only the first 10 reply bytes, "TRX00100HO", so the parser gets
					// 2 of CUST_NM's 10 bytes and no AMT.
					out.write(("0010" + reply.substring(4, 14)).getBytes());
				} else if (_peer == Peer.SILENT) {
					// SILENT blocks on a read until the client gives up and closes, so the client
					// hits its own read timeout.
					in.read();
				}
				out.flush();
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	/** Sends the request on the spec from inside task RES; answers the IMO result. */
	static JexData send(final RESMSGIn in) {
		// One-element array because the lambda can only capture effectively final locals, yet must
		// hand its result back.
		final JexData[] result = new JexData[1];
		JexData task = JexTaskUtil.performTask(ResTask.input(false, t -> {
			result[0] = JexIMOManager.createIMOConnection().execute(in);
			return null;
		}));
		// Only the task must succeed; an error the IMO call puts into its result is returned for
		// the test to check.
		assertFalse(JexDomainUtil.isError(task), JexDomainUtil.getErrorMessage(task));
		return result[0];
	}

	@Test
	public void socketSendsFixedLengthMessageAndParsesTheReply() {
		_peer = Peer.REPLY;
		RECEIVED.clear();
		RESMSGOut out = (RESMSGOut) send(new RESMSGIn("RES_SOCK", "TRX001", "hong", "1200"));

		// The request frame: length 0024, TR_CD space-padded to 6, CUST_NM to 10, and AMT
		// zero-filled on the left to 8.
		assertEquals("[0024TRX001hong      00001200]", RECEIVED.toString());
		assertFalse(JexDomainUtil.isError(out), JexDomainUtil.getErrorMessage(out));
		assertEquals("TRX001", out.getTrCd());
		assertEquals("00", out.getRsltCd());
		assertEquals("HONG", out.getCustNm());
		// the padding of each field is removed
		assertEquals("2400", out.getAmt());
		// The raw reply body, without its 4-byte length header, is kept on the result under
		// _IMO_RESULT_DATA_.
		assertEquals("TRX00100HONG      00002400", new String((byte[]) out.getAttribute("_IMO_RESULT_DATA_")));
	}

	@Test
	public void timeoutAndUnknownHostGiveNetworkErrorCodes() {
		// The peer never answers, so the 1 s read timeout of RES_SOCK produces the error.
		_peer = Peer.SILENT;
		JexData out = send(new RESMSGIn("RES_SOCK", "TRX001", "late", "1"));
		assertEquals("JEXN3000001", JexDomainUtil.getErrorCode(out));
		assertTrue(JexDomainUtil.getErrorMessage(out).contains("timed out"), JexDomainUtil.getErrorMessage(out));

		out = send(new RESMSGIn("RES_NOHOST", "TRX001", "nobody", "1"));
		assertEquals("JEXN0000001", JexDomainUtil.getErrorCode(out));
	}

	@Test
	public void peerClosingEarlyOrReplyShorterThanTheLayoutGiveAnError() {
		// With CLOSE, the connection ends before any reply byte arrives.
		_peer = Peer.CLOSE;
		JexData out = send(new RESMSGIn("RES_SOCK", "TRX001", "gone", "1"));
		assertTrue(JexDomainUtil.isError(out));
		assertEquals("JEXS0000000", JexDomainUtil.getErrorCode(out));

		_peer = Peer.SHORT;
		out = send(new RESMSGIn("RES_SOCK", "TRX001", "short", "1"));
		assertEquals("JEXS0000000", JexDomainUtil.getErrorCode(out));
		assertTrue(JexDomainUtil.getErrorMessage(out).contains("CUST_NM : 2 of 10 bytes"), JexDomainUtil.getErrorMessage(out));
	}

	@Test
	public void variableFieldsAreSplitAtTheirPrefixLengthAndSuffix() throws IOException {
		RESMSGVar in = new RESMSGVar();
		in.setHead("ab");
		in.setBody("xyz");
		in.setTail("end");
		// An empty config map is enough here: no connection is opened, only makeBytes and
		// makeJexData run.
		JexIMOParser parser = new JexIMOParser(JexParserConfig.parserConfig(new HashMap<String, String>()));
		byte[] buff = parser.makeBytes(in);
		assertEquals("ab|#003xyz;<end", new String(buff));

		RESMSGVar out = new RESMSGVar();
		// Parsing the built bytes must give back each field without its prefix, length or suffix.
		parser.makeJexData(out, buff);
		assertEquals("ab", out.getHead());
		assertEquals("xyz", out.getBody());
		assertEquals("end", out.getTail());
	}

	@Test
	public void delimitedRecordsAreReadAsManyTimesAsTheirCountSays() throws IOException {
		RESMSGRecs in = new RESMSGRecs();
		JexRecordDataList<RESMSGOut> list = new JexRecordDataList<RESMSGOut>();
		for (String name : new String[] { "hong", "kim" }) {
			RESMSGOut rec = new RESMSGOut();
			rec.setTrCd("TRX001");
			rec.setRsltCd("00");
			rec.setCustNm(name);
			rec.setAmt("1200");
			list.add(rec);
		}
		// CNT must agree with the list, because reading takes as many records as its value says.
		in.setCnt("2");
		in.setList(list);
		in.setTail("end");
		JexIMOParser parser = new JexIMOParser(JexParserConfig.parserConfig(new HashMap<String, String>()));
		byte[] buff = parser.makeBytes(in);
		// Two count bytes, two 26-byte records each closed by ";", then the 3-byte TAIL: 59 bytes
		// in all.
		assertEquals("02TRX00100hong      00001200;TRX00100kim       00001200;end", new String(buff));

		RESMSGRecs out = new RESMSGRecs();
		parser.makeJexData(out, buff);
		JexRecordDataList<?> records = (JexRecordDataList<?>) out.getList();
		assertEquals(2, records.size());
		assertEquals("kim", ((RESMSGOut) records.get(1)).getCustNm());
		assertEquals("end", out.getTail());
	}

	@Test
	public void httpSendsJsonThroughTheEchoParser() {
		RECEIVED.clear();
		RESMSGOut out = (RESMSGOut) send(new RESMSGIn("RES_HTTP", "TRX002", "kim", "77"));

		// Exactly one HTTP request reaches the peer, carrying the fields as JSON.
		assertEquals(1, RECEIVED.size());
		JSONObject request = JSONObject.fromObject(RECEIVED.get(0));
		assertEquals("kim", request.get("CUST_NM"));
		assertFalse(JexDomainUtil.isError(out), JexDomainUtil.getErrorMessage(out));
		assertEquals("TRX002", out.getTrCd());
		assertEquals("KIM", out.getCustNm());
		assertEquals("154", out.getAmt());

		// the calls leave no OS socket behind
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long lBefore = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 50; i++) {
			send(new RESMSGIn("RES_HTTP", "TRX002", "kim", "77"));
		}
		// Fifty more calls may raise the open descriptor count by less than 10, so each call must
		// release its connection.
		assertTrue(os.getOpenFileDescriptorCount() - lBefore < 10, lBefore + " -> " + os.getOpenFileDescriptorCount());
	}

	@Test
	public void echoModeAnswersFromTheEchoFileWithoutPeer() {
		// No peer is involved: the reply comes from the echo file, so it does not follow the
		// request, e.g. TR_CD ECHO01 for a TRX003 request.
		RESMSGOut out = (RESMSGOut) send(new RESMSGIn("RES_ECHO", "TRX003", "lee", "5"));

		assertFalse(JexDomainUtil.isError(out), JexDomainUtil.getErrorMessage(out));
		assertEquals("ECHO01", out.getTrCd());
		assertEquals("from file", out.getCustNm());
	}
}
