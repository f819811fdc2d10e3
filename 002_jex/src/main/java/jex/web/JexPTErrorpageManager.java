package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.exception.IJexExceptionInfo;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * Error pages of the web executor, from jex.xml pt/errorpage: each key is an error code or an
 * exception class name, its value the page path in the web application, and "default" the page
 * for all other errors. Keys with dots are written as &lt;item key="..."&gt;.
 * <pre>
 * &lt;pt&gt;&lt;errorpage&gt;
 *     &lt;item key="JEXS3000006"&gt;/error/closed.jsp&lt;/item&gt;
 *     &lt;item key="java.lang.IllegalStateException"&gt;/error/state.jsp&lt;/item&gt;
 *     &lt;default&gt;/error/error.jsp&lt;/default&gt;
 * &lt;/errorpage&gt;&lt;/pt&gt;
 * </pre>
 * The error page reads the request attributes _ERROR_CODE_, _ERROR_MESSAGE_ and ERROR_THROWABLE_.
 */
public class JexPTErrorpageManager {

	public static final String KEY_ERROR_PAGE = "pt/errorpage";
	public static final String KEY_DEFAULT = "default";

	public static final String KEY_ERROR_CODE = "_ERROR_CODE_";
	public static final String KEY_ERROR_MESSAGE = "_ERROR_MESSAGE_";
	public static final String KEY_ERROR_THROWABLE = "ERROR_THROWABLE_";

	/**
	 * Code without a JEX code, as the JSON executor answers it.
	 */
	public static final String DEFAULT_ERROR_CODE = "JEXS0000000";

	/**
	 * The page of the error's code, else of its class or the nearest superclass, else the default
	 * page; null when none is configured.
	 */
	public static String getErrorPage(Throwable t) {
		String strPage = null;
		if (t instanceof IJexExceptionInfo && !StringUtil.isBlank(((IJexExceptionInfo) t).getCode())) {
			strPage = JexSystemConfig.get(KEY_ERROR_PAGE, ((IJexExceptionInfo) t).getCode());
		}
		for (Class<?> cls = t != null ? t.getClass() : null; strPage == null && cls != null; cls = cls.getSuperclass()) {
			strPage = JexSystemConfig.get(KEY_ERROR_PAGE, cls.getName());
		}
		if (strPage == null) {
			strPage = JexSystemConfig.get(KEY_ERROR_PAGE, KEY_DEFAULT);
		}
		return StringUtil.isBlank(strPage) ? null : strPage.trim();
	}

	public static void setErrorInfo(HttpServletRequest request, HttpServletResponse response, Throwable t) {
		String strCode = DEFAULT_ERROR_CODE;
		if (t instanceof IJexExceptionInfo && !StringUtil.isBlank(((IJexExceptionInfo) t).getCode())) {
			strCode = ((IJexExceptionInfo) t).getCode();
		}
		request.setAttribute(KEY_ERROR_CODE, strCode);
		request.setAttribute(KEY_ERROR_MESSAGE, StringUtil.null2void(t.getMessage()));
		request.setAttribute(KEY_ERROR_THROWABLE, t);
	}

	public static void removeErrorInfo(HttpServletRequest request, HttpServletResponse response) {
		request.removeAttribute(KEY_ERROR_CODE);
		request.removeAttribute(KEY_ERROR_MESSAGE);
		request.removeAttribute(KEY_ERROR_THROWABLE);
	}
}
