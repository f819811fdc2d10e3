package jex.exception;

/**
 * <pre>
 * 배치 수행을 중지시키기 위해 사용하는 Error 클래스
 * </pre> 
 */
public class JexBatchStopException extends Error {
	private static final long serialVersionUID = 1L;

	public JexBatchStopException(String code) {
		// Extends Error, so catch (Exception) blocks let it pass through.
		super(code);
	}
	public JexBatchStopException(String code, Throwable t) {
		super(code, t);
	}
}
