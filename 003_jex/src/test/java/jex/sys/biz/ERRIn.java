/*
 * Input of ERR, whose task opens a transaction and then throws.
 */
package jex.sys.biz;

public class ERRIn extends BizData {
	private static final long serialVersionUID = 1L;
}
