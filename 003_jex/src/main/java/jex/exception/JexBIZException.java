/*
 * Checked business exception carrying an error code, optional user message arguments and a
 * resolved message, and overriding getMessage to return that message instead of the Throwable
 * detail. setCode passes every code through JexErrorManager.toSiteErrorCode, and the string-code
 * constructors then ask the error manager for the message using that code and the user arguments.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.sys.JexErrorManager;
import jex.util.StringUtil;

/**
 * <pre>
 * JEX 업무 예외 클래스
 * 오류코드는 사이트 오류코드로 변환되며, 오류관리자를 통해 코드에 해당하는 메세지를 설정한다.
 * </pre>
 */
public class JexBIZException extends Exception implements IJexExceptionInfo {
	private static final long serialVersionUID = 1L;
	
	private String _strCode = null;
	private String _strMessage = null;
	private String[] _straUserMsg = null;
	
	public JexBIZException(Throwable e){
		super(e);
		// Only a JEX exception supplies a code and message; any other cause leaves both null, so
		// getMessage and getLocalizedMessage return null.
		if(e instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		}
	}
	
	public JexBIZException(String code, String... msg){
		super(code);
		setCode(code);
		setUserMessage(msg);
		// Runs last because the message lookup reads the code and user arguments through their
		// getters.
		processMessage();
		this.printStackTrace(System.out);
	}
	
	public JexBIZException(String code, Throwable t ){
		super(t);
		setCode(code);
		processMessage();
	}
	
	public JexBIZException(String code, Throwable t, String... msg){
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
		this.printStackTrace(System.out);
	}
	public JexBIZException(JexData data){
		// Takes the code from the _ERROR_CODE_ attribute, which must be a String or the cast
		// fails, and uses ERROR_THROWABLE_ as the cause only when it holds a Throwable.
		this((String) data.getAttribute("_ERROR_CODE_") , (data.getAttribute("ERROR_THROWABLE_") instanceof Throwable ? (Throwable) data.getAttribute("ERROR_THROWABLE_") : null ));
		// The _ERROR_MESSAGE_ attribute is a fallback, used only when the error manager produced a
		// blank message.
		if(StringUtil.isBlank(getMessage()) && !StringUtil.isBlank((String) data.getAttribute("_ERROR_MESSAGE_")) ){
			this.setMessage((String) data.getAttribute("_ERROR_MESSAGE_"));
		} 
	}
	
	public JexBIZException(JexDataList data){
		this((String) data.getAttribute("_ERROR_CODE_") , (data.getAttribute("ERROR_THROWABLE_") instanceof Throwable ? (Throwable) data.getAttribute("ERROR_THROWABLE_") : null ));
		if(StringUtil.isBlank(getMessage()) && !StringUtil.isBlank((String) data.getAttribute("_ERROR_MESSAGE_")) ){
			this.setMessage((String) data.getAttribute("_ERROR_MESSAGE_"));
		} 
	}
	
	protected void processMessage(){
		setMessage(JexErrorManager.getErrorMessage(getCode(), null, getUserMessage()));
	}
	
	
	protected void setMessage(String msg){
		_strMessage = msg;
	}
	
	protected void setCode(String code){
		_strCode = JexErrorManager.toSiteErrorCode(code);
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
		
		// For code E001 and message fail this yields "E001 fail"; a null code prints as null.
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getMessage()).toString();
	}
	
	@Override
	public boolean isBIZException() {
		return true;
	}
}
