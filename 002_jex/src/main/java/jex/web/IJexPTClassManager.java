package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.IJexBIZClassManager;

/**
 * Class manager of the presentation tier. jex.xml classmanger/class is read by JexSystem as an
 * IJexBIZClassManager and by JexPTSystem as this type, so one class serves both;
 * jex.web.JexPTDefaultClassManager is the default.
 */
public interface IJexPTClassManager extends IJexBIZClassManager {

	/**
	 * The per-request helper; JexPTCommonUtil.getInstace caches it as a request attribute.
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return JexPTCommonUtil
	 */
	public JexPTCommonUtil createPTCommUtil(HttpServletRequest request, HttpServletResponse response);
}
