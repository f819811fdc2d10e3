/*
 * Output of task HELLO, and the reverse class of HELLOIn.
 */
package jex.sys.biz;

public class HELLOOut extends BizData {
	private static final long serialVersionUID = 1L;
}
