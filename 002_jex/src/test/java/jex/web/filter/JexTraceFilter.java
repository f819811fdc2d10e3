package jex.web.filter;

import java.util.Map;

import javax.servlet.ServletContext;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * Test filter: appends its configured name (pt/filters/&lt;id&gt;/@name) to the request attribute
 * FILTERS, so a test sees which filters of a chain ran and in which order.
 */
public class JexTraceFilter implements IJexFilter {

	private String _strName = null;

	public void init(Map<String, String> config) {
		_strName = config.get("name");
	}

	public void doFilter(ServletContext context, JexWebRequest request, JexWebResponse response, JexFilterChain chain) throws Throwable {
		Object objTrace = request.getAttribute("FILTERS");
		request.setAttribute("FILTERS", objTrace == null ? _strName : objTrace + "," + _strName);
		chain.doFilter(context, request, response);
	}

	public void destroy() {
	}
}
