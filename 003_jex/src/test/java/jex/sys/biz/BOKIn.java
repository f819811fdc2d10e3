/*
 * Input of BCS BOK, which calls CCS COK and then CCS CERR.
 */
package jex.sys.biz;

public class BOKIn extends BizData {
	private static final long serialVersionUID = 1L;
}
