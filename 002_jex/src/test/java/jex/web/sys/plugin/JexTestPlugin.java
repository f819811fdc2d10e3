package jex.web.sys.plugin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test plugin WPLUG (packed into a zip by JexTestWebServer): answers its greeting parameter, the
 * requested URI and the class loader that loaded it.
 */
public class JexTestPlugin implements IJexWebPlugin {

	private String _strGreeting = null;

	public void init(Map<String, String> parameters) {
		_strGreeting = parameters.get("greeting");
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/plain");
		response.getWriter().print(_strGreeting + " " + request.getRequestURI() + " " + getClass().getClassLoader().getClass().getSimpleName());
	}

	public void destroy() {
	}
}
