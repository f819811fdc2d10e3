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

		// set up again, a perform drops its bean; after a failed call the next one looks it up anew
		JexEJBPerfrom perform = new JexEJBPerfrom();
		perform.setAdapter("netejb");
		MemoryInitialContextFactory.bind("ejb/JexEJB", new IJexEJB() {
			public String performService(String input) {
				throw new IllegalStateException("broken");
			}

			public String performTask(String input) {
				throw new IllegalStateException("broken");
			}
		});
		perform.setInitConfig(null);
		perform.setInitConfig(null);

		MemoryInitialContextFactory.bind("ejb/JexEJB", new JexDefaultEJB());
		assertTrue(JexDomainUtil.isError(perform.performTask(hello("g"))));
		assertEquals("h>hello", ((BizData) perform.performTask(hello("h"))).getMsg());
	}
}
