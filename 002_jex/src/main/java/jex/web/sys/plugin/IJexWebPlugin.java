package jex.web.sys.plugin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web plugin, declared in META-INF/jex.plugin.xml of an archive under $JEX_HOME/plugins/pt. It
 * serves the URLs whose service id is its plugin id, without input parsing or filters.
 */
public interface IJexWebPlugin {

	/**
	 * @param parameters the map jex/plugin/&lt;id&gt;/parameters of the descriptor (null if absent)
	 */
	public void init(Map<String, String> parameters);

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	public void destroy();
}
