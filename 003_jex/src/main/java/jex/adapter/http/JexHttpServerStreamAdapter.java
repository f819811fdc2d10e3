/*
 * Servlet that feeds each POST through the same framed request pipeline used for sockets. At init
 * it turns all servlet init parameters into a socket config named "S_" plus the servlet name. Each
 * POST wraps the request and response in a socket reader and hands it, with that shared config, to
 * JexAdapterPerform.
 */
package jex.adapter.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

public class JexHttpServerStreamAdapter extends HttpServlet {
	private static final long serialVersionUID = -2424054438772722355L;
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServerStreamAdapter.class);
	private JexSocketConfig _socketConfig = null;

	public JexHttpServerStreamAdapter() {
	}

	/**
	 * Null parameter values are skipped, so the map holds only parameters that have a value.
	 */
	private Map<?, ?> toMap(ServletConfig config) {
		Map<String, String> result = new HashMap<String, String>();

		Enumeration enu = config.getInitParameterNames();
		while (enu.hasMoreElements()) {
			String strKey = (String) enu.nextElement();
			String strValue = config.getInitParameter(strKey);
			if (strValue != null)
				result.put(strKey, strValue);
		}
		return result;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Built once at init and shared by all requests, so per-request changes to it would affect
		// every caller.
		_socketConfig = JexSocketConfig.parserConfig(new StringBuilder("S_").append(getServletName()).toString(),
				toMap(config));
		LOG.info(new StringBuilder("JexSocketConfig :: ").append(_socketConfig).toString());
		System.out.println(JexHttpServerStreamAdapter.class.getName() + " init!!");
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (LOG.isDebug())
			LOG.debug("START SERVICE");
		super.service(request, response);
		if (LOG.isDebug())
			LOG.debug("END SERVICE");
	}

	private JexSocketConfig getJexSocketConfig() {
		return this._socketConfig;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		JexSocketReader reader = null;
		try {
			// The reader reads the request body and writes the reply to the response, so no
			// separate response handling is needed here.
			reader = new JexSocketReader(request, response);
			JexAdapterPerform.performAdapter(reader, getJexSocketConfig());
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error("요청 처리중 오류", t);
			// Only failures escaping performAdapter, such as reader or parser setup, reach here; a
			// 500 is sent if nothing was written yet.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
