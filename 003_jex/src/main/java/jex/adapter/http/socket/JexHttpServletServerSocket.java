/*
 * Starts a server socket when the container initializes this servlet and stops it on destroy. init
 * finds a socket by the socket_id init parameter and merges that socket's attributes with the
 * servlet's non-blank init parameters. It then passes the socket and the merged map to an accepter
 * thread, which it starts at once; destroy closes that accepter.
 */
package jex.adapter.http.socket;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.JexServerSocketManager;
import jex.util.StringUtil;

public class JexHttpServletServerSocket extends HttpServlet {
	private static final long serialVersionUID = -2424054438772722355L;
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);
	
	public static final String SOCKET_ID = "socket_id";
	
	private JexHttpServletServerSocketAccepter _accepter = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		String strSocketId = config.getInitParameter(SOCKET_ID);
		if(LOG.isInfo()){
			LOG.info("ServerSocket Create id :: " + strSocketId);
		}
		
		JexServerSocket ssokcet = JexServerSocketManager.createJexServerSocket(strSocketId);
		Enumeration enu = config.getInitParameterNames();
		Map<String, Object> map = new HashMap();
		// Socket attributes go in first, so an init parameter with the same key overrides them.
		map.putAll(ssokcet.getAttribute());
		
		while(enu != null && enu.hasMoreElements()){
			String strKey = (String) enu.nextElement();
			if(StringUtil.isBlank(strKey))
				continue;
			
			String strValue = config.getInitParameter(strKey);
			if(StringUtil.isBlank(strValue))
				continue;
			
			map.put(strKey, strValue);
		}
		
		try {
			_accepter = new JexHttpServletServerSocketAccepter(ssokcet, map);
			// A failure to build the accepter, including a bad worker_create_class, is rethrown as
			// ServletException so the servlet fails to initialize.
			_accepter.start();
		} catch(IOException e){
			if(LOG.isError())
				LOG.error("ServerSocket 초기화 오류", e);
			throw new ServletException(e);
		}
		
		LOG.info("ServerSocket start!");
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
	
	public void destroy() {
		// If init failed before the accepter was set, the null reference throws here and the empty
		// catch absorbs it.
		try { _accepter.close(); } catch(Exception e){}
		
		_accepter = null;
	}
}
