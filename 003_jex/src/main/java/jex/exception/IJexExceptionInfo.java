package jex.exception;

/**
 * <pre>
 * JEX 예외의 오류코드와 메세지를 제공하는 인터페이스
 * </pre>
 */

public interface IJexExceptionInfo {
	
	public String getCode();
	public String getMessage();
	
	/**
	 * Returns true for JexBIZException and its subclasses, false for JexException and
	 * JexRuntimeException.
	 */
	public boolean isBIZException();
	
}
