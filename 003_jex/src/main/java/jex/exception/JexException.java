/*
 * Checked JEX exception holding an error code, optional user message arguments and a message that
 * replaces the Throwable detail returned by getMessage. The code is stored exactly as given, and
 * each code-taking constructor resolves the message through JexErrorManager, then prints the stack
 * trace to standard output.
 */
package jex.exception;

import jex.sys.JexErrorManager;

/**
 * <pre>
 * JEX Exception Class
 * 오류관리자를 통해 오류코드에 해당하는 메세지를 설정한다.
 * </pre>
 */
public class JexException extends Exception  implements IJexExceptionInfo{

	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private String _strMessage = null;
	private String[] _straUserMsg = null;
	
	public JexException(Throwable e){
		super(e);
		// A cause that is not a JEX exception leaves both code and message null.
		if(e instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		}
	}
	
	public JexException(String code, String... msg){
		super(code);
		setCode(code);
		setUserMessage(msg);
		// Runs after setCode and setUserMessage because the lookup reads both fields.
		processMessage();
		this.printStackTrace(System.out);
	}
	
	public JexException(String code, Throwable t ){
		super(t);
		setCode(code);
		processMessage();
		this.printStackTrace(System.out);
	}
	
	public JexException(String code, Throwable t, String... msg){
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
		this.printStackTrace(System.out);
	}
	
	protected void processMessage(){
		setMessage(JexErrorManager.getErrorMessage(getCode(), null, getUserMessage()));
	}
	
	
	protected void setMessage(String msg){
		_strMessage = msg;
	}
	
	protected void setCode(String code){
		_strCode = code;
	}
	protected void setUserMessage(String... msg){
		_straUserMsg = msg;
	}
	/**
	 * @return this._straUserMsg
	 */
	public String[] getUserMessage() {
		return _straUserMsg;
	}
	/**
	 * @return this._strCode
	 */
	public String getCode() {
		return _strCode;
	}
	/**
	 * @return this._strMessage
	 */
	@Override
	public String getMessage() {
		return _strMessage;
	}
	@Override
	public String getLocalizedMessage(){
		// With no resolved message only the code is shown; otherwise the code and the message are
		// joined by one space.
		if(getMessage() == null){
			return getCode();
		}
		
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getMessage()).toString();
	}
	public boolean isBIZException() {
		return false;
	}
	
}
