/*
 * Unchecked counterpart of JexException: it stores the code as given, resolves the message from
 * JexErrorManager using the code and user arguments, and overrides getMessage to return that text.
 * Each code-taking constructor prints its stack trace to standard output.
 */
package jex.exception;

import jex.sys.JexErrorManager;

public class JexRuntimeException extends RuntimeException implements IJexExceptionInfo{
	
	private static final long serialVersionUID = 1L;
	
	private String _strCode = null;
	private String[] _straUserMsg = null;
	private String _strMessage = null;
	
	public JexRuntimeException(Throwable e){
		super(e);
		// Copies the code and message only from a JEX exception; any other cause leaves both null.
		if(e instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		}
	}
	
	public JexRuntimeException(String code, String... msg){
		super(code);
		setCode(code);
		setUserMessage(msg);
		// Must follow setCode and setUserMessage, because the message lookup reads the values they
		// set.
		processMessage();
		this.printStackTrace(System.out);
	}
	
	public JexRuntimeException(String code, Throwable t ){
		super(t);
		setCode(code);
		processMessage();
		this.printStackTrace(System.out);
	}
	
	public JexRuntimeException(String code, Throwable t, String... msg){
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
		if(getMessage() == null){
			return getCode();
		}
		
		// String.valueOf keeps a null code from failing and prints it as null before the message.
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getMessage()).toString();
	}
	public boolean isBIZException() {
		return false;
	}
}
