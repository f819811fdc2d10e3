package biz.hello;

import jex.data.JexData;
import jex.enums.JexType;
import jex.sys.JexSystem;
import jex.task.AbstractTask;

/**
 * Task of the HELLO service (TASK.HELLO.xml: class HelloTask, package hello, method process): the
 * class is class/task/@package.prefix ("biz.") + package + "." + class. It keeps no state, so one
 * instance serves every call.
 */
public class HelloTask extends AbstractTask {

	public JexData process(JexData input) throws Exception {
		HELLOIn in = (HELLOIn) input;
		HELLOOut out = (HELLOOut) JexSystem.createJexData("HELLO", JexType.TYPE_TASK, JexType.IO_OUTPUT);
		out.setMsg("Hello, " + in.getName() + "!");
		return out;
	}
}
