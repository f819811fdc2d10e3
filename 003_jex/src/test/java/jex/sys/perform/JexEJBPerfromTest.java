package jex.sys.perform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.sys.JexTaskUtil;
import jex.sys.biz.BizData;
import jex.sys.biz.HELLOIn;
import jex.util.JexDomainUtil;
import stub.naming.MemoryInitialContextFactory;

/**
 * The task entry netejb (type ejb, adapter netejb of areas/net.xml) looks up ejb/JexEJB in the
 * stand-in naming service and performs there, on a JexDefaultEJB.
 */
public class JexEJBPerfromTest {

	private static HELLOIn hello(String msg) {
		HELLOIn in = new HELLOIn();
		in.setMsg(msg);
		return in;
	}

	@Test
	public void servicesAndTasksRunOnTheBeanFoundByItsLookupName() {
		MemoryInitialContextFactory.bind("ejb/JexEJB", null);
		assertTrue(JexDomainUtil.isError(JexTaskUtil.performService("netejb", hello("none"))));

		MemoryInitialContextFactory.bind("ejb/JexEJB", new JexDefaultEJB());
		assertEquals("e>pre>hello>post", ((BizData) JexTaskUtil.performService("netejb", hello("e"))).getMsg());
		assertEquals("f>hello", ((BizData) JexTaskUtil.performTask("netejb", hello("f"))).getMsg());
	}
}
