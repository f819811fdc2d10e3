/*
 * Deprecated servlet that runs a task or service from a JSON POST body and returns the JSON
 * result. The target id and kind come from the JEX_ID and JEX_TYPE headers.
 */
package jex.adapter.http;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexTaskUtil;
import jex.util.JexUtil;

@Deprecated
public class JexHttpServerAdapter extends HttpServlet {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServerAdapter.class);
	private static final long serialVersionUID = -2424054438772722355L;
	
	public JexHttpServerAdapter() {}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		System.out.println(JexHttpServerAdapter.class.getName()+"init!!");
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// HttpServlet dispatches by method, so only POST is handled here; other methods get the
		// default handlers.
		super.service(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strId = request.getHeader("JEX_ID");
		String strType = request.getHeader("JEX_TYPE");
		String strJSONData = null;
		String result = null;

		int nLength = request.getContentLength();
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder("id :: ").append(strId)
				.append(" type :: ").append(strType)
				.append("  Lenfth :: ").append(nLength).toString());
		}
		
		// The declared content length, which can be -1 when unknown, is passed on as the read
		// size.
		byte[] buff = JexUtil.loadStream(request.getInputStream(), nLength);
		
		// Decoded with the platform default charset, as is the reply encoding below.
		strJSONData = new String(buff);
		if(LOG.isDebug()){
		LOG.debug(new StringBuilder("JSON INPUT :: ").append(strJSONData).toString());
		}
		
		// A JEX_TYPE of "task" in any case runs a task; any other value, including none, runs a
		// service.
		if("task".equalsIgnoreCase(strType)) {
			result = JexTaskUtil.performTaskJSON(strId, strJSONData);
		}else {
			result = JexTaskUtil.performServiceJSON(strId, strJSONData);
		}
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder("JSON RESULT :: ").append(result).toString());
		}
		buff = result.getBytes();
		// The length is set from the encoded bytes, not the character count.
		response.setContentLength(buff.length);
		response.getOutputStream().write(buff);
	}
}
