/*
 * Unchecked not-found exception whose four constructors forward unchanged to JexRuntimeException,
 * so the code is kept as given and the message is looked up and printed there.
 */
package jex.exception;

/**
 * <pre>
 * 리소스를 찾지 못했을 때 발생하는 Runtime Exception
 * </pre>
 */
public class JexResourceNotFoundException extends JexRuntimeException {

	private static final long serialVersionUID = 1L;

	public JexResourceNotFoundException(Throwable e) {
		super(e);
	}

	public JexResourceNotFoundException(String code, String... msg) {
		super(code, msg);
	}

	public JexResourceNotFoundException(String code, Throwable t) {
		super(code, t);
	}

	public JexResourceNotFoundException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}
	
}
