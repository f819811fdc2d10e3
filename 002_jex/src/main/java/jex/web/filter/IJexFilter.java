package jex.web.filter;

import java.util.Map;

import javax.servlet.ServletContext;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * A filter of a JEX filter chain (jex.xml pt/filters, pt/filter-chains). JexFilterManager makes one
 * instance per reference in a chain and calls init with the attributes of pt/filters/&lt;id&gt;.
 */
public interface IJexFilter {

	public void init(Map<String, String> config);

	/**
	 * Goes on with chain.doFilter(context, request, response); not calling it ends the request
	 * without running the service.
	 */
	public void doFilter(ServletContext context, JexWebRequest request, JexWebResponse response, JexFilterChain chain) throws Throwable;

	public void destroy();
}
