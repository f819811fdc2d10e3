/*
 * Replies to each standard packet by setting a success code and a message built from the greeting
 * read at initiation and the request's BIZ_CD, then sending the same header and packet back.
 */
package jex.matrix;

import java.util.Map;

import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.matrix.standard.woker.JexStandardSubWork;

/**
 * The tests' sub-work: answers RSPS_CD 0000 and RSPS_MSG "&lt;greeting&gt; &lt;BIZ_CD&gt;".
 */
public class EchoSubWork extends JexStandardSubWork {
	private String _strGreeting = null;

	@Override
	public void initiation(Map<String, String> config) {
		_strGreeting = config.get("greeting");
	}

	@Override
	public void processWork(JexStandardHeader header, JexStandardPacket packet) throws Throwable {
		header.setRspsCd("0000");
		header.setRspsMsg(_strGreeting + " " + header.getBizCd());
		send(header, packet);
	}
}
