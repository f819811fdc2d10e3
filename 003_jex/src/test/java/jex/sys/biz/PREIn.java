/*
 * Input data with id PRE, the before service of HELLO.
 */
package jex.sys.biz;

public class PREIn extends BizData {
	private static final long serialVersionUID = 1L;
}
