/*
 * Input of HELLO, whose message each step of the service extends.
 */
package jex.sys.biz;

public class HELLOIn extends BizData {
	private static final long serialVersionUID = 1L;
}
