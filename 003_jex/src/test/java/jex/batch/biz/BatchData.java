package jex.batch.biz;

import jex.enums.JexType;
import jex.sys.biz.BizData;

/**
 * JexData of the tests' batch tasks (areas/logbatch.xml names the domain classes
 * jex.batch.biz.&lt;task id&gt;In and Out): the tests' business data, of the batch type.
 */
public abstract class BatchData extends BizData {

	private static final long serialVersionUID = 1L;

	@Override
	public JexType get_JexDataType() {
		return JexType.TYPE_BATCH;
	}
}
