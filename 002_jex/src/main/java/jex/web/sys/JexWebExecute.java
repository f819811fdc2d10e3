/*
 * Runs one web request end to end. It sets the platform charset on both sides, wraps the raw
 * request and response through the subclass factories, looks up the service for the request URI
 * and builds a per-request context. Plugin services hand the request straight to their plugin.
 * Other services get an input data object, a SERVICE run when an interceptor is configured, and
 * then the filter chain or _processService. Input comes either from a _JSON_ parameter or from
 * plain parameters, where "rec__field" names become lists of maps. Failures go to
 * processThrowable, and the finally block ends the run and closes an auto-close context.
 */
package jex.web.sys;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jex.data.JexData;
import jex.data.JexRecordDataList;
import jex.enums.JexRunType;
import jex.enums.JexTransactionManager;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTDefaultResouceManager;
import jex.web.JexPTSystem;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * 요청 URI에 해당하는 jex 서비스를 실행합니다.<br>
 * request/response 생성과 예외 처리는 상속 클래스에서 구현해야 합니다.<br>
 */
public abstract class JexWebExecute {
	
	public static final String KEY_JEX_PLUGIN_PATH = "WEB-INF/jex/plugins";
	
	public static final String KEY_JEX_EXECUTER = "__JexWebExecute__";
	
	public static final String KEY_INIT_PAGE = "__INIT_PAGE__";
	
	public static final String KEY_REQUEST = "__ORG_REQUEST__";
	
	public static final String KEY_RESPONSE = "__ORG_RESPONSE__";
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexWebExecute.class);
	
	private Map<String, String> _config = null;
	
	private String _strContextRoot = null;
	
	public JexWebExecute() {
	}

	public void setConfig(Map<String, String> config) {
		_config = config;
	}

	public Map<String, String> getConfig() {
		return _config;
	}
	
	/**
	 * Any Throwable from lookup, context setup, plugin or service processing is caught and handed
	 * to processThrowable rather than rethrown. IOException and ServletException reach the caller
	 * only if processThrowable throws them.
	 */
	public void execute(ServletContext servletContext, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		JexPTContext context = null;
		JexWebRequest request = null;
		JexWebResponse response = null;
		JexWebServiceInfo service = null;
		JexData input = null;
		// Set only once the interceptor's SERVICE run has started, so the finally block ends
		// exactly the runs that began.
		boolean bRun = false;
		
		try {
			// Any failure while setting the encoding is swallowed, so the request still proceeds
			// with the encoding it already had.
			try {
				res.setCharacterEncoding(JexPTSystem.getCharSet());
			} catch(Throwable t) {
			}
			
			try {
				// Set before createJexWebRequest, because the servlet API applies a request
				// encoding only if it is set before parameters are read.
				req.setCharacterEncoding(JexPTSystem.getCharSet());
			} catch(Throwable t) {
			}
			
			request = this.createJexWebRequest(servletContext, req);
			response = this.createJexWebResponse(res);
			String url = request.getRequestURI();
			
			// The request URI itself is the service key. If the lookup yields null, the calls that
			// follow throw, and processing continues in the catch block.
			service = JexPTSystem.getJexServiceInfo(url);
			context = this.initJexContext(request, service);
			
			// Plugin services skip input data, the interceptor and the filter chain entirely, and
			// bRun stays false, so no SERVICE end is issued for them.
			if(service instanceof JexWebPluginInfo) {
				((JexWebPluginInfo)service).getJexWebPlugin().service(request, response);
			} else {
				// When the service has an action domain, it names the JexData type created as
				// input. The input is attached to the request so _processService can fill it from
				// parameters.
				if(service.getActionDomain() != null) {
					input = JexSystem.createJexData(service.getActionDomain());
					request.setJexData(input);
				}
				
				if(JexSystem.getRunInterceptor() != null) {
					JexSystem.getRunInterceptor().run(JexRunType.SERVICE, service, new Object[]{input});
					bRun = true;
				}
				
				this.processFilterChain(request, response, service);
			}
		} catch(Throwable t) {  
			// Only with info logging enabled, the cause chain is walked: each level's stack trace
			// is printed to System.out followed by a separator. At the end, one error log carries
			// the whole throwable, with the service id and name when known. For example, an
			// exception with one cause prints two traces and then logs once.
			if(LOG.isInfo()) {
				Throwable ttest = t;
				while(true) {
					if(ttest == null) {
						if(service != null) {
							LOG.error("call service :: " + service.getId() + "::" + service.getName(), t);
						} else {
							LOG.error(t);
						}
						break;
					}
					            
					ttest.printStackTrace(System.out);
					
					System.out.println("=============");
					            
					ttest = ttest.getCause();
				}
			}
			
			// The response is null when the failure came before or during createJexWebResponse.
			// Otherwise it is switched to UI mode before processThrowable is called.
			if(response != null) {
				response.setUIMode();
			}
			
			this.processThrowable(req, res, t);
			
		} finally {
			if(bRun) {
				// Only after the SERVICE run above: plugin services and requests that failed before
				// it have no run to end.
				JexSystem.getRunInterceptor().end(JexRunType.SERVICE, service);
			}
			
			// The context is closed only when it reports auto-close. Close errors are swallowed so
			// they cannot replace the outcome already produced.
			if(context != null && context.isAutoClose()) {
				try {
					context.close();
				} catch(Throwable t) {
				}
			}
		}
	}
	
	/**
	 * 메시지 처리를 구현합니다
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param t Throwable
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract void processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException, IOException;
	
	public abstract JexWebRequest createJexWebRequest(ServletContext servletContext, HttpServletRequest request);
	
	public abstract JexWebResponse createJexWebResponse(HttpServletResponse response);
	
	/**
	 * When the request carries input data, it is filled from the request and registered with
	 * JexPTCommonUtil before processService runs. Otherwise only processService runs.
	 * processFilterChain calls this directly when the service has no filter chain.
	 */
	public final void _processService(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable {
		if(request.getJexData() != null) {
			this.setJexData(request.getJexData(), request, response);
			JexPTCommonUtil.getInstace(request, response, request.getJexData());
		}
		
		this.processService(service, request, response);
	}
	
	/**
	 * input data를 설정합니다.
	 *   
	 * @param data JexData
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 */
	protected void setJexData(JexData data, JexWebRequest request, JexWebResponse response) throws UnsupportedEncodingException {
		// With null data, the request parameters are never read.
		if(data == null) return;
		
		if(LOG.isDebug()) {
			Enumeration<?> enu = request.getHeaderNames();
			if(enu != null) {
				while(enu.hasMoreElements()) {
					Object obj = enu.nextElement();
					if(obj == null) {
						continue;
					}
					LOG.debug("Request Header : "  + obj + "=" + request.getHeader(obj.toString()));
				}
				
			}
		}
		
		//using JSON transfer.
		String strJSON = request.getParameter("_JSON_");
		// A non-blank _JSON_ parameter is the only input source: the early return below means
		// plain parameters are then ignored.
		if(!StringUtil.isBlank(strJSON)) {
			strJSON = strJSON.trim();
			if(LOG.isDebug()) {
				LOG.debug("INPUT _JSON_ ::" + strJSON);
			}
			// '{'로 시작하지 않으면 URL 인코딩된 값으로 보고 디코딩
			if(strJSON.charAt(0) != '{') {
				// A charset request header, when present, overrides the request's own encoding for
				// URL decoding.
				if(StringUtil.isBlank(request.getHeader("charset"))) {
					strJSON = URLDecoder.decode(strJSON, request.getCharacterEncoding());
				} else {
					strJSON = URLDecoder.decode(strJSON, request.getHeader("charset"));
				}
				
				if(LOG.isDebug()) {
					LOG.debug("INPUT DEC _JSON_ ::" + strJSON);
				}
			}
			
			JSONObject json = JSONObject.fromObject(strJSON);
			JexDomainUtil.setJSON2JexData(data, json);
			return;
		} 
		
		if(LOG.isDebug()) {
			Enumeration<String> enu = request.getParameterNames();
			String strKey = null;
			while(enu != null && enu.hasMoreElements()) {
				strKey = enu.nextElement();
				LOG.debug(strKey + " :: " + request.getParameter(strKey));
			}
		}
		
		// Without _JSON_, parameters are grouped by parserRequest and loaded through the same
		// map-to-JexData routine.
		JexDomainUtil.setJSON2JexData(data, this.parserRequest(request));
	}
	
	/**
	 * HttpServletRequest 에서 parameter data를 추출하여, Map object로 변환하여 return
	 * 
	 * param name='test__name' value='test1'
	 * param name='test__name' value='test2'
	 * 
	 * => map.put("test", List.add({name:test1}, {name:test2})
	 * 
	 * @param request JexWebRequest
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> parserRequest(JexWebRequest request) {
		// Keys are split at the first "__". For example, acct__no with values [1,2] and acct__nm
		// with [a,b] give acct -> [{no:1,nm:a},{no:2,nm:b}]. The i-th value always goes to the
		// i-th map, which is created on demand.
		Map result = new HashMap();
		Map paramMap = null;
		Enumeration enu = request.getParameterNames();
		
		List records = null;
		String strKey = null;
		String strRecName = null;
		String[] strValues = null;
		int nIndex = 0;
		
		while(enu != null && enu.hasMoreElements()) {
			strKey = (String)enu.nextElement();
			strValues = request.getParameterValues(strKey);
			
			// Parameters that have no values are dropped.
			if(strValues == null || strValues.length < 1) continue;
			
			//2-) 리스트 형태
			nIndex = strKey.indexOf("__");
			// Keys without "__" keep only their first value.
			if(nIndex != -1) {
				strRecName = strKey.substring(0, nIndex);
				strKey = strKey.substring(nIndex + 2);
				
				// If a plain key with the record's name was stored earlier, its value is replaced
				// by the new list.
				if(result.get(strRecName) instanceof List) {
					records = (List)result.get(strRecName);
				} else {
					records = new LinkedList();
					result.put(strRecName, records);
				}
				
				for(int i=0;i<strValues.length;i++) {
					if(i < records.size()) {
						paramMap = (Map)records.get(i);
					} else {
						paramMap = new HashMap();
						records.add(paramMap);
					}
					paramMap.put(strKey, strValues[i]);
				}
				
				continue;
			}
			
			//1-)
			result.put(strKey, strValues[0]);
		}
		return result;
	}
	
	/**
	 * json input data 처리
	 * 배열 값인 경우 0번째 index value만 사용됨.
	 * List 값은 RecordDataList로 변환됨.
	 * 
	 * @param json Map
	 * @param data JexData
	 */
	@SuppressWarnings("unchecked")
	protected void parserJSON(Map<?, ?> json, JexData data) {
		// Only keys that match a field of data are set; the others are skipped silently. List
		// values recurse into record lists, and array values use only element 0.
		if(json == null) return;
		Iterator<?> ite = json.keySet().iterator();//key
		
		String strKey = null;
		Object objValue = null;
		while(ite.hasNext()) {
			strKey  = (String)ite.next();
			if(strKey == null) continue;
			objValue = json.get(strKey);
			if(objValue == null) continue;
			
			//1-)
			if(objValue instanceof List) {
				this.parserJSON((List)objValue, strKey, data);
				continue;
			}
			
			//2-)
			if(JexUtil.isArray(objValue)) {
				// Only the first array element is used, so ["x","y"] sets "x".
				objValue = ((Object[])objValue)[0];
			}
			
			//3-)
			if(LOG.isDebug()) {
				LOG.debug("parserJSON :: " + strKey + "::" + objValue);
			}
			if(JexDomainUtil.hasField(data, strKey, true)) {
				JexDomainUtil.setValue(data, strKey, objValue);
			}
		}
	}
	
	/**
	 * array 형식으로 넘어온 json 을 처리하기 위한 메서드
	 * recordDataList 인경우 id를 이용하여 처리할 수 있도록.
	 * MAP_ID=[{DATA : 1, DATA1: 2.} , {DATA : 3, DATA1: 4.}] 넘어온 경우, parent에 설정
	 * 
	 * @param list List
	 * @param id String
	 * @param parent JexData
	 */
	protected void parserJSON(List<?> list, String id, JexData parent) {
		// An empty list, an id without method info, or method info that names no resource leaves
		// parent unchanged.
		if(list == null || list.size() < 1) return;
		
		JexMethodInfo info = parent.get_MethodInfo(id);
		if(info == null) return;
		
		if(StringUtil.isBlank(info.getResourceName())) return;
		
		JexRecordDataList subList = new JexRecordDataList();
		
		// Each Map element becomes a new JexData of the resource type, filled recursively. Non-map
		// elements are skipped, so three maps and one string yield three records.
		for(int i=0;i<list.size();i++) {
			Object obj = list.get(i);
			if(obj instanceof Map) {
				JexData data = JexSystem.createJexData(info.getResourceName());
				
				this.parserJSON((Map)obj, data);
				
				subList.add(data);
			}
		}
		
		// The whole record list replaces the parent's value under id.
		JexDomainUtil.setValue(parent, id, subList);
	}
	
	/**
	 * filter chain을 실행합니다.
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @param service JexWebServiceInfo
	 * @throws Throwable
	 */
	protected void processFilterChain(JexWebRequest request, JexWebResponse response, JexWebServiceInfo service) throws Throwable {
		// The executer and the service are stored on the request, so they travel with it through
		// the filters.
		request.setJexWebExecute(this);
		request.setJexPTServiceInfo(service);
		
		// With no filter chain, the service runs directly through _processService.
		if(service.getJexFilterChain() != null) {
			service.getJexFilterChain().doFilter(request.getServletContext(), request, response);
		} else {
			this._processService(service, request, response);
		}
	}
	
	/**
	 * service 정보로 부터 context 초기화 
	 * @param request JexWebRequest
	 * @param service JexWebServiceInfo
	 * @return JexPTContext
	 */
	protected JexPTContext initJexContext(JexWebRequest request, JexWebServiceInfo service) {
		// The same id is stored as both _BIZ_UUID_ and _UUID_ and is given to the resource
		// manager, together with the default language and the user-managed transaction setting.
		String uuid = JexTaskUtil.makeUUID();
		
		JexPTContext context = JexPTContext.getJexContext(service, request);
		
		context.setAttribute("_BIZ_UUID_", uuid);
		context.setAttribute("_UUID_", uuid);
		
		context.setJexResourceManager(new JexPTDefaultResouceManager(uuid, service.getId(), JexSystem.getDefaultLang(), service, JexTransactionManager.USER_MANAGER));
		
		// The login id, user id and client IP are copied only when a session already exists.
		// getSession(false) never creates one, so the IP is also skipped when there is no session.
		if(request instanceof HttpServletRequest) {
			HttpServletRequest srequest = (HttpServletRequest)request;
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
		
		// Request attributes are copied last, so an attribute with the same name overwrites the
		// UUID or session values set above. Null keys and null values are skipped.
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
	 * jex action 을 수행합니다.<BR>
	 * 
	 * @param service JexWebServiceInfo
	 * @param request JexWebRequest
	 * @param response JexWebResponse
	 * @throws Throwable
	 */
	public void processService(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable {
		// The default action runs the service through JexPTTaskUtil. Subclasses may override this
		// to change how the service is run.
		JexPTTaskUtil.perfomAction(service, request, response);
	}
	
	public abstract void init();
	
	public abstract void destroy();

	public String getWebContextRoot() {
		return _strContextRoot;
	}

	public void setWebContextRoot(String root) {
		_strContextRoot = root;
	}
}
