package jex.sys.impl;

import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;

/**
 * Default error manager. The error result is a new domain of the request's reverse class (the
 * request itself when it has none or the domain cannot be made), carrying the error code, message
 * and exception as the attributes JexDomainUtil.setErrorData writes.
 * <br>The code is that of the innermost JEX exception in the chain, else JEXS0000000; the message
 * is that exception's message, else the RSPS_CD message of JEXS0000000 with the exception text.
 */
public class JexDefaultErrorManager extends JexErrorManager {

	/**
	 * Code given to errors that carry no JEX code.
	 */
	public static final String DEFAULT_ERROR_CODE = "JEXS0000000";

	@Override
	public JexData makeErrorResultImpl(JexData request, Throwable e) {
		return makeResult(request, e);
	}

	@Override
	public JexData makeBCSErrorResultImpl(JexData request, Throwable e) {
		return makeResult(request, e);
	}

	@Override
	public JexData makeCCSErrorResultImpl(JexData request, Throwable e) {
		return makeResult(request, e);
	}

	/**
	 * The error map holds only the error entries; the request map is left as it is.
	 */
	@Override
	public Map<String, Object> makeErrorResultImpl(Map<String, Object> request, Throwable e) {
		Map<String, Object> result = new HashMap<String, Object>();
		JexDomainUtil.setErrorData(result, getCode(e), getMessage(e), e);
		return result;
	}

	private JexData makeResult(JexData request, Throwable e) {
		JexData result = request;
		if (request != null && request.get_ReverseClass() != null) {
			try {
				result = JexSystem.createJexData(request.get_ReverseClass().getName());
			} catch (Throwable t) {
				result = request;
			}
		}
		JexDomainUtil.setErrorData(result, getCode(e), getMessage(e), e);
		return result;
	}

	private String getCode(Throwable e) {
		String code = JexErrorManager.getJexErrorCode(e);
		return code != null ? code : DEFAULT_ERROR_CODE;
	}

	private String getMessage(Throwable e) {
		if (e == null) return JexErrorManager.getErrorMessage(DEFAULT_ERROR_CODE);
		String msg = JexErrorManager.getJexErrorMessage(e);
		if (msg != null) return msg;
		return JexErrorManager.getErrorMessage(DEFAULT_ERROR_CODE, null, e.toString());
	}
}
