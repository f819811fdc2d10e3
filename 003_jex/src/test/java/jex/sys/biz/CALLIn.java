/*
 * Input of task CALL, which runs BCS, async BCS and async service calls.
 */
package jex.sys.biz;

public class CALLIn extends BizData {
	private static final long serialVersionUID = 1L;
}
