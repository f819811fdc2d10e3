/*
 * Sends admin requests, made as POST with a JSON object in the q parameter, to a command class
 * named by the object's id. Each outcome is reported through status 403 or the JEX_STATE header:
 * 501 for a missing or unparsable q, 502 for an unknown command and 500 for any other failure.
 */
package jex.admin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;

/**
 * Admin 용 서블릿
 * 
 *
 */
public class JexAdminServlet extends HttpServlet {
	private final JexLogger LOG = JexLogFactory.getLogger(JexAdminServlet.class);
	
	public static final String KEY_ACTION_ID = "id";
	
	private static final long serialVersionUID = -7773976620604437740L;
	
	protected final void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// only [POST]
			if(!"POST".equals(request.getMethod())){
				if(LOG.isInfo())
					LOG.info("잘못된 접속 요청 [GET] " + request.getRequestURI());
				
				response.setStatus(403);
				return;
			}
			
			JSONObject json = toJSONObject(request);
			if(json == null){
				response.setHeader("JEX_STATE", "501");
				return;
			}
			
			String strActionId = (String) json.get(KEY_ACTION_ID);
			// A non-string id throws ClassCastException here, and the outer catch turns it into
			// state 500.
			IJexAdminCommand command = getCommand(strActionId);
			if(command == null){
				response.setHeader("JEX_STATE", "502");
				return;
			}
			
			command.process(json, request, response);
		} catch(Throwable t){
			response.setHeader("JEX_STATE", "500");
		}
	}
	
	private IJexAdminCommand getCommand(String id){
		try {
			StringBuilder sb = new StringBuilder();
			// The name uses the runtime class's package, so id reload on this class gives
			// jex.admin.cmd.AdminCmd_reload; a null id appends the text null.
			sb.append(this.getClass().getPackage().getName()).append(".cmd.AdminCmd_");
			sb.append(id);
			
			// Builds a new instance per request, which needs an accessible no-argument
			// constructor; any error yields null and state 502.
			return (IJexAdminCommand) JexSystemClassManager.getClass(sb.toString()).newInstance();
		} catch(Throwable t){
			if(LOG.isError())
				LOG.error("command 생성중 오류 [" + id + "]", t);
			return null;
		}
	}
	
	/**
	 * null when q is missing or not a JSON object (fromObject throws on bad JSON).
	 */
	private JSONObject toJSONObject(HttpServletRequest request){
		try {
			// Only IllegalArgumentException maps to null; any other exception reaches service and
			// yields state 500.
			return JSONObject.fromObject(request.getParameter("q"));
		} catch(IllegalArgumentException e){
			return null;
		}
	}
}
