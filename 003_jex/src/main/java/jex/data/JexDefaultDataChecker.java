package jex.data;

import jex.sys.JexErrorManager;
import jex.util.StringUtil;

/**
 * Default data checker over the error attributes that JexDomainUtil.setErrorData writes: a result
 * is in error when it is null, has a non-blank _ERROR_CODE_ or holds an ERROR_THROWABLE_. A missing
 * code or message is taken from the held exception.
 */
public class JexDefaultDataChecker implements IJexDataChecker {

	public boolean isError(JexData data) {
		if (data == null) return true;
		return isError(data.getAttribute(JexData.KEY_ERROR_CODE), data.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	public String getErrorCode(JexData data) {
		if (data == null) return null;
		return getErrorCode(data.getAttribute(JexData.KEY_ERROR_CODE), data.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	public String getErrorMessage(JexData data) {
		if (data == null) return null;
		return getErrorMessage(data.getAttribute(JexData.KEY_ERROR_MESSAGE), data.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	public boolean isError(JexDataList dataList) {
		if (dataList == null) return true;
		return isError(dataList.getAttribute(JexData.KEY_ERROR_CODE), dataList.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	public String getErrorCode(JexDataList dataList) {
		if (dataList == null) return null;
		return getErrorCode(dataList.getAttribute(JexData.KEY_ERROR_CODE), dataList.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	public String getErrorMessage(JexDataList dataList) {
		if (dataList == null) return null;
		return getErrorMessage(dataList.getAttribute(JexData.KEY_ERROR_MESSAGE), dataList.getAttribute(JexData.KEY_ERROR_THROWABLE));
	}

	private boolean isError(Object code, Object throwable) {
		return !StringUtil.isBlank(code) || throwable != null;
	}

	/**
	 * The stored code, else the code of the innermost JEX exception held, else null.
	 */
	private String getErrorCode(Object code, Object throwable) {
		if (!StringUtil.isBlank(code)) return code.toString();
		if (throwable instanceof Throwable) return JexErrorManager.getJexErrorCode((Throwable) throwable);
		return null;
	}

	/**
	 * The stored message, else the message of the innermost JEX exception held, else that
	 * exception's own message.
	 */
	private String getErrorMessage(Object message, Object throwable) {
		if (!StringUtil.isBlank(message)) return message.toString();
		if (throwable instanceof Throwable) {
			String result = JexErrorManager.getJexErrorMessage((Throwable) throwable);
			return result != null ? result : ((Throwable) throwable).getMessage();
		}
		return null;
	}
}
