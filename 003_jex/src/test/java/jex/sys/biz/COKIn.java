/*
 * Input of CCS COK, whose method sets the message to "ccs".
 */
package jex.sys.biz;

public class COKIn extends BizData {
	private static final long serialVersionUID = 1L;
}
