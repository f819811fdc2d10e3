/*
 * Input of CCS CERR, whose method throws an IllegalStateException.
 */
package jex.sys.biz;

public class CERRIn extends BizData {
	private static final long serialVersionUID = 1L;
}
