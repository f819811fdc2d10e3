/*
 * Contract for admin commands that JexAdminServlet instantiates by name and runs with the parsed
 * JSON, request and response.
 */
package jex.admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.json.JSONObject;

/**
 * Admin command interface
 * 
 *
 */
public interface IJexAdminCommand {
	public void process(JSONObject action, HttpServletRequest request, HttpServletResponse response) ;
}
