package jex.web.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import jex.enums.JexLANG;
import jex.json.JSONObject;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * An application servlet on JexServlet: runs the service named by parameter "id" with the input
 * NAME and PIN, in the language of parameter "lang" (KR when none); /servlet/json answers performJsonAction's JSON, any other path performAction's UI page.
 */
public class JexTestServlet extends JexServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void jexService(JexWebRequest request, JexWebResponse response) throws IOException, ServletException {
		String strId = request.getParameter("id");
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("NAME", request.getParameter("NAME"));
		input.put("PIN", request.getParameter("PIN"));
		try {
			initContext(strId, request, response, JexLANG.toValue(request.getParameter("lang"), JexLANG.KR));
			if (request.getRequestURI().endsWith("/json")) {
				JSONObject json = performJsonAction(strId, input, request, response);
				response.setContentType("text/json; charset=UTF-8");
				response.getWriter().print(json.toJSONString());
			} else {
				perfomAction(strId, input, request, response);
			}
		} catch (IOException | ServletException e) {
			throw e;
		} catch (Throwable t) {
			throw new ServletException(t);
		}
	}
}
