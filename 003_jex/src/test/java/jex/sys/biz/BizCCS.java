/*
 * CCS business methods of the tests: COK sets its input's message to "ccs" and returns it, and
 * CERR always throws.
 */
package jex.sys.biz;

import jex.data.JexData;
import jex.task.AbstractCCS;

/**
 * The tests' CCS (CCS.<id>.xml).
 */
public class BizCCS extends AbstractCCS {

	/**
	 * COK
	 */
	public JexData ok(JexData input) throws Exception {
		((BizData) input).setMsg("ccs");
		return input;
	}

	/**
	 * CERR
	 */
	public JexData err(JexData input) throws Exception {
		throw new IllegalStateException("ccs failed");
	}
}
