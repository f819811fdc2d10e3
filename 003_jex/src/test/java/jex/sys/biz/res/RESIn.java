package jex.sys.biz.res;

import jex.sys.biz.BizData;

/**
 * Input of task RES.
 */
public class RESIn extends BizData {
	private static final long serialVersionUID = 1L;
}
