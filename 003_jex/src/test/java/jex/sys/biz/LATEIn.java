/*
 * Input of service LATE, which is rejected as not available at this time.
 */
package jex.sys.biz;

public class LATEIn extends BizData {
	private static final long serialVersionUID = 1L;
}
