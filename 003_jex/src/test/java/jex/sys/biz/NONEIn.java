/*
 * Input of service NONE, whose service information cannot be loaded.
 */
package jex.sys.biz;

public class NONEIn extends BizData {
	private static final long serialVersionUID = 1L;
}
