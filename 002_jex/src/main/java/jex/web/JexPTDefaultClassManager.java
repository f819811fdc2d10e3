package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.impl.JexDefaultBIZClassManager;

/**
 * Default class manager of a web application (jex.xml classmanger/class): the core defaults of
 * JexDefaultBIZClassManager, and a JexPTDefaultCommonUtil per request.
 */
public class JexPTDefaultClassManager extends JexDefaultBIZClassManager implements IJexPTClassManager {

	public JexPTCommonUtil createPTCommUtil(HttpServletRequest request, HttpServletResponse response) {
		return new JexPTDefaultCommonUtil(request, response);
	}
}
