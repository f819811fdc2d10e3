/*
 * Input of BCS BASY; its id comes from the class name.
 */
package jex.sys.biz;

public class BASYIn extends BizData {
	private static final long serialVersionUID = 1L;
}
