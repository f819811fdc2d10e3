package jex.web.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexRunType;
import jex.enums.JexTransactionManager;
import jex.json.JSONObject;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTDefaultResouceManager;
import jex.web.JexPTSystem;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebServiceInfo;

/**
 * Base servlet that applies configured request and response charsets, wraps each call in
 * JexWebRequest/JexWebResponse and hands it to jexService, always releasing the context
 * afterwards.
 */
public abstract class JexServlet extends HttpServlet {
	
	public static final String KEY_REQUEST_CHARSET = "request_charset";
	public static final String KEY_RESPONSE_CHARSET = "response_charset";
	
	/**
	 * Context attribute: the service whose SERVICE run initContext started; freeContext ends it.
	 */
	private static final String KEY_SERVICE_RUN = "__JexServlet_SERVICE_RUN__";
	
	private String _strRequestCharset = null;
	private String _strResponseCharset = null;
	
	private static final long serialVersionUID = -8842304499262297501L;
	
	public JexServlet() {
		
	}

	/*
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		try {
			if(!StringUtil.isBlank(config.getInitParameter(KEY_REQUEST_CHARSET))) {
				// The next line encodes nothing but names the charset, so an unknown name throws
				// UnsupportedEncodingException here at init rather than on the first request.
				_strRequestCharset = config.getInitParameter(KEY_REQUEST_CHARSET);
				"".getBytes(_strRequestCharset);
			} else {
				_strRequestCharset = JexPTSystem.getCharSet();
			}
		} catch(Exception e) {
			// The field falls back to the system charset before the failure is rethrown, so it
			// never stays null after a failed init.
			_strRequestCharset = JexPTSystem.getCharSet();
			throw new ServletException(e);
		}
		
		try {
			if(!StringUtil.isBlank(config.getInitParameter(KEY_RESPONSE_CHARSET))) {
				_strResponseCharset = config.getInitParameter(KEY_RESPONSE_CHARSET);
				"".getBytes(_strResponseCharset);
			} else {
				_strResponseCharset = JexPTSystem.getCharSet();
			}
		} catch(Exception e) {
			// Same rule as the request charset: fall back first, then rethrow so the servlet fails
			// to start.
			_strResponseCharset = JexPTSystem.getCharSet();
			throw new ServletException(e);
		}
	}

	/**
	 * service id를 통해 설정된 context를 초기화합니다.
	 * 이 메서드를 통하지 않고 context 정보를 설정할 경우 반드시 context 설정과 해지를 해주어야 합니다.
	 * 이전 context는 해지된 후 새로 설정됩니다.
	 * 
	 * @param serviceId service id
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @param lang
	 * @return JexPTContext
	 */
	protected final JexPTContext initContext(String serviceId, JexWebRequest request, JexWebResponse response, JexLANG lang) {
		// Any context still open is closed before a new one is built, so only one context is set
		// up at a time.
		freeContext();
		
		JexWebServiceInfo service = JexPTSystem.getJexServiceInfo(serviceId);
		JexPTContext context = this.initJexContext(request, service, lang);
		
		JexData input = null;
		
		if(service.getActionDomain() != null) {
			input = JexSystem.createJexData(service.getActionDomain());
			request.setJexData(input);
		} 
		
		if(JexSystem.getRunInterceptor() != null) {
			JexSystem.getRunInterceptor().run(JexRunType.SERVICE, service, new Object[]{input});
			context.setAttribute(KEY_SERVICE_RUN, service);
		}
		
		// The common util is registered with the new input data (null when the service has no
		// action domain) before the context is returned.
		JexPTCommonUtil.getInstace(request, response, input);
		
		return context;
	}
	
	/**
	 * service 정보로 부터 context 초기화
	 * @param request JexWebRequest
	 * @param service JexWebServiceInfo
	 * @param lang JexLANG
	 * @return JexPTContext
	 */
	private JexPTContext initJexContext(JexWebRequest request, JexWebServiceInfo service, JexLANG lang) {
		String uuid = JexTaskUtil.makeUUID();
		
		JexPTContext context = JexPTContext.getJexContext(service, request);
	
		context.setAttribute("_BIZ_UUID_", uuid);
		context.setAttribute("_UUID_", uuid);
	
		context.setJexResourceManager(new JexPTDefaultResouceManager(uuid, service.getId(), lang, service, JexTransactionManager.USER_MANAGER));
		
		if(request instanceof HttpServletRequest) {
			HttpServletRequest srequest = (HttpServletRequest)request;
			// getSession(false) never creates a session; without one, no login id, user id or
			// client IP is recorded.
			HttpSession session = srequest.getSession(false);
			if(session != null) {
				if(session.getAttribute("_LGIN_UUID_") != null) {
					context.setAttribute("_LGIN_UUID_", session.getAttribute("_LGIN_UUID_"));
				}
				if(session.getAttribute("_BIZ_USR_ID_") != null) {
					context.setAttribute("_BIZ_USR_ID_", session.getAttribute("_BIZ_USR_ID_"));
				}
				if(srequest.getRemoteAddr() != null) {
					context.setAttribute("_BIZ_USR_IP_", srequest.getRemoteAddr());
				}
			}
		}
		
		// Request attributes are copied after the session values, so an attribute with the same
		// key is set last; null keys and null values are skipped.
		Enumeration enu = request.getAttributeNames();
		if(enu == null || !enu.hasMoreElements()) return context;
		
		Object objKey = null;
		Object objValue = null;
		
		while(enu.hasMoreElements()) {
			objKey = enu.nextElement();
			if(objKey == null) continue;
			objValue = request.getAttribute(objKey.toString());
			if(objValue == null) continue;
			context.setAttribute(objKey, objValue);
		}
		
		return context;
	}
	
	/**
	 * context 정보를 해지합니다.
	 * The SERVICE run started by initContext ends first, when the request ends or the next
	 * initContext replaces the context.
	 */
	protected final void freeContext() {
		if(!JexPTContext.hasJexContext()) return;
		JexPTContext context = JexPTContext.getJexContext();
		Object objService = context.removeAttribute(KEY_SERVICE_RUN);
		if(objService != null) {
			JexSystem.getRunInterceptor().end(JexRunType.SERVICE, objService);
		}
		context.close();
	}
	
	public String getRequestCharset() {
		return _strRequestCharset;
	}

	public String getResponseCharset() {
		return _strResponseCharset;
	}

	/*
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public final void service(ServletRequest req, ServletResponse res) throws IOException, ServletException {
		// Every call is routed to jexService; the context is freed in finally even when jexService
		// throws.
		JexWebRequest request = null;
		JexWebResponse response = null;
		
		try {
			try {
				// Charset errors are ignored so an unsupported or late encoding change cannot fail
				// the request; it must run before any parameter is read to take effect.
				req.setCharacterEncoding(this.getRequestCharset());
			} catch(Throwable t) {
			}
			
			try {
				res.setCharacterEncoding(this.getResponseCharset());
			} catch(Throwable t) {
			}
			
			// The casts mean a non-HTTP request fails here, and that failure is rethrown as a
			// ServletException like any other.
			request = this.createJexWebRequest((HttpServletRequest)req, (HttpServletResponse)res);
			response = this.createJexWebResponse((HttpServletRequest)req, (HttpServletResponse)res);
			
			this.jexService(request, response);
		} catch(Throwable t) {  
			// Checked and unchecked failures alike reach the container as ServletException, with
			// the original as cause.
			throw new ServletException(t);
		} finally {
			// Runs even after a failure so no context opened for this request stays open.
			this.freeContext();
		}
	}
	
	/**
	 * servlet container로 부터 전달받은 request 정보를 기반으로 jex servlet 용<BR>
	 * JexWebRequest 객체를 생성하여 반환합니다.<BR>
	 * basic 은 단순 JexWebRequest를 return 합니다.<BR>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return JexWebRequest
	 * @throws IOException
	 */
	public JexWebRequest createJexWebRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return new JexWebRequest(request, this.getServletContext());
	}
	
	/**
	 * servlet container로 부터 전달받은 request, response 정보를 기반으로 jex servlet 용<BR>
	 * JexWebResponse 객체를 생성하여 반환합니다.<BR>
	 * basic 은 단순 <code>JexWebResponse</code>를 return 합니다.<BR>
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return JexWebResponse
	 * @throws IOException
	 */
	public JexWebResponse createJexWebResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return new JexWebResponse(response);
	}
	
	/**
	 * @deprecated performAction을 사용해야 합니다.
	 * @param data JexData
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JexData
	 * @throws Throwable
	 */
	@Deprecated
	public JexData perfomAction(JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performAction(data, request, response);
	}
	
	/**
	 * jex action 을 수행합니다.<BR>
	 * <BR>
	 * 전달 받은 jex data와 request를 기반으로 action을 수행 후 result data를 반환합니다.<BR>
	 * 
	 * @param data JexData
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JexData
	 * @throws Throwable 
	 */
	public JexData performAction(JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		// The result is read from the common util after the action runs, so it reflects what the
		// action stored there.
		JexPTTaskUtil.perfomAction(data, request, response);

		return JexPTCommonUtil.getInstace(request, response).getResultData();
	}
	
	/**
	 * @deprecated performJsonAction을 사용해야 합니다.
	 * @param data JexData
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JexData
	 * @throws Throwable
	 */
	@Deprecated
	public JexData perfomJsonAction(JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performJsonAction(data, request, response);
	}
	
	/**
	 * 
	 * jex action 을 수행합니다.<BR>
	 * <BR>
	 * 전달 받은 jex data와 request를 기반으로 json action을 수행 후 result data를 반환합니다.<BR>
	 * 
	 * @param data JexData
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JexData
	 * @throws Throwable 
	 */
	public JexData performJsonAction(JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		JexPTTaskUtil.performJsonAction(data, request, response);
		
		return JexPTCommonUtil.getInstace(request, response).getResultData(); 
	}
	
	/**
	 * @deprecated perfomAction(String, Map, JexWebRequest, JexWebResponse)을 사용해야 합니다.
	 * @param id String
	 * @param reqData Map
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @throws Throwable
	 */
	@Deprecated
	public void performAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		// Delegates to perfomAction, which is the non-deprecated name for this overload.
		perfomAction(id, reqData, request, response);
	}
	
	/**
	 * jex action 을 실행합니다.<BR>
	 * <BR>
	 * 전달 받은 service id와 요청 데이터로 jex action을 수행합니다.<BR>
	 * 
	 * @param id String
	 * @param reqData Map
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @throws Throwable
	 */
	public void perfomAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {		
		JexPTTaskUtil.perfomAction(id, reqData, request, response);
	}	

	/**
	 * @deprecated performJsonAction(String, Map, JexWebRequest, JexWebResponse)을 사용해야 합니다.
	 * @param id String
	 * @param reqData Map
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JSONObject
	 * @throws Throwable
	 */
	@Deprecated
	public JSONObject perfomJsonAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performJsonAction(id, reqData, request, response);
	}
	
	/**
	 * jex action 을 실행합니다.<BR>
	 * <BR>
	 * 전달 받은 service id와 요청 데이터로 jex action을 수행하고<BR> 
	 * result data를 JSONObject로 변환하여 반환합니다.<BR>
	 * 
	 * @param id String
	 * @param reqData Map
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @return JSONObject
	 * @throws Throwable
	 */
	public JSONObject performJsonAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		JSONObject result = new JSONObject();
		
		// The util is fetched before the action runs; the result data is read from it afterwards.
		JexPTCommonUtil common = JexPTCommonUtil.getInstace(request, response);
		
		JexPTTaskUtil.performJsonAction(id, reqData, request, response);
		
		JexData dataResult = common.getResultData();
		
		if(dataResult != null) {
			JexDomainUtil.setJexData2JSON(result, dataResult);
		}
		
		// An empty JSONObject is returned when the action leaves no result data.
		return result;
	}	
	
	/**
	 * jex 작업을 수행합니다.
	 * interation 의 로직을 구성합니다.
	 * 
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @throws IOException
	 * @throws ServletException
	 */
	public abstract void jexService(JexWebRequest request, JexWebResponse response) throws IOException, ServletException;
	
}
