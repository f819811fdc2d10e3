/*
 * Unchecked exception offering the four usual RuntimeException constructors: none, message, cause,
 * and message with cause. It adds nothing else.
 */
package jex.resource.cci.imo;

public class JexIMOPsarserStopException extends RuntimeException {

	private static final long serialVersionUID = 7572164046138082689L;

	
	public JexIMOPsarserStopException() {
		super();
	}
	
	public JexIMOPsarserStopException(String message) {
		super(message);
	}

	public JexIMOPsarserStopException(Throwable cause) {
		super(cause);
	}
	
	public JexIMOPsarserStopException(String message, Throwable cause) {
		super(message, cause);
	}
}
