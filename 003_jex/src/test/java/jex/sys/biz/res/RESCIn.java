package jex.sys.biz.res;

import jex.sys.biz.BizData;

/**
 * Input of task RESC.
 */
public class RESCIn extends BizData {
	private static final long serialVersionUID = 1L;
}
