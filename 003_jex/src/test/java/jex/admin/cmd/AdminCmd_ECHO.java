/*
 * Answers an admin action by setting the JEX_STATE header to 200 and writing echo followed by the
 * action's msg value; a failure to get the writer is rethrown as IllegalStateException.
 */
package jex.admin.cmd;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.admin.IJexAdminCommand;
import jex.json.JSONObject;

/**
 * Test admin command ECHO: answers JEX_STATE 200 and the request's "msg".
 */
public class AdminCmd_ECHO implements IJexAdminCommand {

	public void process(JSONObject action, HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("JEX_STATE", "200");
		try {
			response.getWriter().print("echo " + action.get("msg"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
