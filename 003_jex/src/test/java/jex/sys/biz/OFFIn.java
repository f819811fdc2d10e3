/*
 * Input of service OFF, which is rejected as a stopped service.
 */
package jex.sys.biz;

public class OFFIn extends BizData {
	private static final long serialVersionUID = 1L;
}
