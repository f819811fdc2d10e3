/*
 * Runs a service as a JSON call. It runs the action in JCT mode, copies the resulting data into a
 * JSON object, and adds a "COMMON_HEAD" header holding the ERROR, CODE and MESSAGE fields.
 * Failures are written as a header-only JSON body instead of an error page. It relies on the
 * root-cause lookup inherited from the web executor.
 */
package jex.web.sys.execute;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.exception.IJexExceptionInfo;
import jex.json.JSONObject;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebServiceInfo;

public class JexWebExecuteForJSON extends JexWebExecuteForWeb {

	public JexWebExecuteForJSON() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public JexWebResponse createJexWebResponse(HttpServletResponse response) {
		JexWebResponse jexResponse = new JexWebResponse(response);
		// JCT mode is set when the response wrapper is created and again in processService, so
		// wrappers made elsewhere still switch mode.
		jexResponse.setJctMode();
		
		return jexResponse;
	}

	@Override
	public void processService(JexWebServiceInfo service, JexWebRequest request,
			JexWebResponse response) throws Throwable {
		response.setJctMode();
		
		JexPTTaskUtil.performJsonAction(service, request, response);
		
		JSONObject json = new JSONObject();
		JexPTCommonUtil common = JexPTCommonUtil.getInstace(request, response);
		JexData dataResult = common.getResultData();
		
		// With no result data, the body carries only the COMMON_HEAD header.
		if(dataResult != null) {
			JexDomainUtil.setJexData2JSON(json, dataResult);
		}
		
		// JSON Header
		json.put("COMMON_HEAD", makeJSONHeader(false, "", "", null));
		
		sendJSONData(response, json);
	}

	@Override
	public void processThrowable(HttpServletRequest request,
			HttpServletResponse response, Throwable t) throws ServletException,
			IOException {
		JSONObject json = new JSONObject();
		Throwable org = getRootThrowable(t);
		String strErrCode = "";
		String strErrorMessage = "";
		
		// Framework exceptions supply their own code and message. Any other root cause uses the
		// generic code "JEXS0000000" with the exception's message, which may be null and is turned
		// into "" by the header builder.
		if(org instanceof IJexExceptionInfo) {
			IJexExceptionInfo info = (IJexExceptionInfo)org;
			strErrCode = info.getCode();
			strErrorMessage = info.getMessage();
		} else {
			strErrCode = "JEXS0000000";
			strErrorMessage = org.getMessage();
		}
		
		// JSON Header
		json.put("COMMON_HEAD", makeJSONHeader(true, strErrCode, strErrorMessage, org));
		
		sendJSONData(response, json);
	}
	
	private void sendJSONData(ServletResponse response, JSONObject json) throws IOException {
		// A framework response writes the JSON itself. A plain servlet response is encoded with
		// its own character encoding, and the content length is set to the byte count, not the
		// character count.
		if(response instanceof JexWebResponse) {
			JexWebResponse jexResponse = (JexWebResponse)response;
			jexResponse.sendJSONResult(json);
		} else {
			byte[] buffResult = json.toJSONString().getBytes(response.getCharacterEncoding());
			
			response.setContentType("text/json; charset=" + response.getCharacterEncoding());
			response.setContentLength(buffResult.length);
			response.getOutputStream().write(buffResult);
		}
	}
	
	/**
	 * JSON Header 정보를 생성합니다.
	 * 
	 * @param error						오류 유무
	 * @param code 						오류 코드
	 * @param message					오류 메세지
	 * @param t 						Throwable
	 * @return 							JSON Object
	 */
	protected JSONObject makeJSONHeader(boolean error, String code, String message, Throwable t) {
		JSONObject json = new JSONObject();
		
		json.put("ERROR", error);
		json.put("CODE", StringUtil.null2void(code));
		json.put("MESSAGE", StringUtil.null2void(message));
		
		// DEBUG is added only in system debug mode and only when a throwable is given. Success
		// headers pass null, so they never carry it.
		if(JexSystem.isDebugMode() && t != null) {
			json.put("DEBUG", StringUtil.toString(t));
		}
		
		return json;
	}
	
}
