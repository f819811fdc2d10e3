package jex.resource.cci.imo;

import jex.exception.JexRuntimeException;

/**
 * 레코드 종료 신호 발생 시 사용되는 예외
 */
public class JexRecordEndInterruptedException extends JexRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked through JexRuntimeException. Only a code, plus optional message parts or a cause,
	 * is passed to the parent.
	 */
	public JexRecordEndInterruptedException(String code){
		super(code);
	}

	/**
	 * Create the JexRecordEndInterruptedException
	 * 
	 * @param code
	 * @param msg
	 */
	public JexRecordEndInterruptedException(String code, String... msg){
		super(code, msg);
	}
	public JexRecordEndInterruptedException(String code, Throwable t){
		super(code, t);
	}

}
