package jex.sys.net;

import jex.data.JexData;
import jex.enums.JexType;
import jex.sys.JexSystem;
import jex.task.AbstractTask;

/**
 * The network tests' task (TASK.NETECHO.xml): answers the message with "echo " before it.
 */
public class NetTask extends AbstractTask {

	public JexData echo(JexData input) throws Exception {
		NetData in = (NetData) input;
		NetData out = (NetData) JexSystem.createJexData("NETECHO", JexType.TYPE_TASK, JexType.IO_OUTPUT);
		out.setSvcId(in.getSvcId());
		out.setUuid(in.getUuid());
		out.setMsg("echo " + in.getMsg());
		return out;
	}
}
