/*
 * Input of BRET, whose task returns BCS BERR's error result.
 */
package jex.sys.biz;

public class BRETIn extends BizData {
	private static final long serialVersionUID = 1L;
}
