/*
 * Input data with id POST, the after service of HELLO.
 */
package jex.sys.biz;

public class POSTIn extends BizData {
	private static final long serialVersionUID = 1L;
}
