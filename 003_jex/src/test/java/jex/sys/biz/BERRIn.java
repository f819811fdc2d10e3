/*
 * Input of BCS BERR, whose business method throws a business error.
 */
package jex.sys.biz;

public class BERRIn extends BizData {
	private static final long serialVersionUID = 1L;
}
