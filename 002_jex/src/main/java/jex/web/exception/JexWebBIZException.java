package jex.web.exception;

import javax.servlet.ServletException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.IJexExceptionInfo;
import jex.sys.JexErrorManager;

/**
 * <pre>
 * 1. 개요
 *   - BIZ 예외를 처리  
 * </pre>
 */
public class JexWebBIZException extends ServletException implements IJexExceptionInfo
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/** 에러코드 **/
	private String _strCode = null;
	/** 에러 메세지 **/
	private String _strMessage = null;
	private String[] _straUserMsg = null;

	/**
	 * Constructor for the JexBIZException object
	 * 
	 * @param e
	 *            원인 예외
	 */
	public JexWebBIZException(Throwable e)
	{
		// The cause supplies a code and message only when it implements IJexExceptionInfo.
		// Otherwise both stay null, and getLocalizedMessage then returns null.
		super(e);
		if (e instanceof IJexExceptionInfo)
		{
			IJexExceptionInfo be = (IJexExceptionInfo) e;
			setCode(be.getCode());
			// The cause's message is kept as it is. processMessage is not called, so it is not
			// rebuilt from the error code.
			setMessage(be.getMessage());
		}
	}

	/**
	 * Constructor for the JexBIZException object
	 * 
	 * @param code
	 *            에러코드
	 * @param msg
	 *            사용자가 로그에 표시할 메시지를 지정할 수 있다.
	 */
	public JexWebBIZException(String code, String... msg)
	{
		// The raw code goes to the ServletException message, but getMessage is overridden and
		// returns the field built below.
		super(code);
		setCode(code);
		// This must run before processMessage, because processMessage reads the user message.
		setUserMessage(msg);
		processMessage();
		printStackTrace(System.out);
	}

	/**
	 * Constructor for the JexBIZException object
	 * 
	 * @param code
	 *            에러코드
	 * @param t
	 *            원인 예외
	 */
	public JexWebBIZException(String code, Throwable t)
	{
		super(t);
		setCode(code);
		// The user message stays null here, so the message is built from the code alone.
		processMessage();
	}

	public JexWebBIZException(String code, Throwable t, String... msg)
	{
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
		printStackTrace(System.out);
	}

	public JexWebBIZException(JexData data)
	{
		// The attribute keys differ in their underscores. A value of another type fails the cast
		// with ClassCastException.
		this((String) data.getAttribute("_ERROR_CODE_")
				, (Throwable) data.getAttribute("ERROR_THROWABLE_"));
	}

	public JexWebBIZException(JexDataList data)
	{
		this((String) data.getAttribute("_ERROR_CODE_")
				, (Throwable) data.getAttribute("ERROR_THROWABLE_"));
	}

	/**
	 * 에러코드와 사용자 메시지로 에러 메시지를 구성한다.
	 */
	protected void processMessage()
	{
		this.setMessage(JexErrorManager.getErrorMessage(getCode(), null
				, getUserMessage()));
	}

	/**
	 * Sets the message attribute of the JexBIZException object
	 * 
	 * @param msg
	 *            The new message
	 */
	protected void setMessage(String msg)
	{
		_strMessage = msg;
	}

	/**
	 * Sets the code attribute of the JexBIZException object
	 * 
	 * @param code
	 *            The new code
	 */
	protected void setCode(String code)
	{
		// The stored code is the site-mapped form, so getCode may differ from the argument passed
		// in.
		_strCode = JexErrorManager.toSiteErrorCode(code);
	}

	protected void setUserMessage(String... msg)
	{
		_straUserMsg = msg;
	}

	/**
	 * 사용자/프로그래머가 지정한 에러메시지를 리턴한다.
	 * 
	 * @return The userMessage value
	 */
	public String[] getUserMessage()
	{
		return _straUserMsg;
	}

	/**
	 * Gets the code attribute of the JexBIZException object
	 * 
	 * @return The code value
	 */
	public String getCode()
	{
		return _strCode;
	}

	/**
	 * Returns the error message
	 * 
	 * @return The message value
	 */
	public String getMessage()
	{
		return _strMessage;
	}

	/**
	 * 에러코드와 메시지를 함께 리턴한다.
	 * 
	 * @return 에러코드 또는 "에러코드 메시지"
	 */
	public String getLocalizedMessage()
	{
		// For example, code "E1" with message "fail" gives "E1 fail". With a null message only the
		// code is returned.
		if (this.getMessage() == null)
			return this.getCode();
		else
			return this.getCode() + " " + this.getMessage();
	}

	public boolean isBIZException()
	{
		return true;
	}
}
