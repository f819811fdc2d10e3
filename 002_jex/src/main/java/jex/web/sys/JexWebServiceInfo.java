/*
 * Holds one web service's settings read from configuration: its action id, action domain, the
 * filter chain found for its path, and two device-keyed viewer tables, one for JSON calls and one
 * for action calls. Each table maps a device name to a map from result type to viewer. A viewer
 * lookup tries the caller's device map first and then the "default" device map. Inside each map it
 * tries the result type first and then the "default" key. The request-based lookup takes the
 * device from a session attribute or, failing that, from a cookie, and copies the cookie value
 * into an existing session.
 */
package jex.web.sys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import jex.exception.JexException;
import jex.sys.info.JexServiceInfo;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;
import jex.web.JexPTCommonUtil;
import jex.web.filter.JexFilterChain;
import jex.web.filter.JexFilterManager;

/**
 * Web 정보를 설정하는 클래스입니다.
 * 
 *
 */
public class JexWebServiceInfo extends JexServiceInfo {
	
	public static final String KEY_DEFAULT_VIEWER = "default";
	
	public static final String KEY_USER_DEVICE = "_USER_DEVICE_";
	
	private String _strActionId = null;
	private String _strActionDomain = null;
	private JexFilterChain _chin = null;
	
	private Map<String, Map<String, String>> _mapActionViewerInfo = null;
	private Map<String, Map<String, String>> _mapJsonViewerInfo = null;
	
	public JexWebServiceInfo(JexConfig config) throws JexException {
		super(config);
		
		String strAction = null;
		String strActionDomain = null;
		String strPath = null;
		
		Map<String, Map<String, String>> mapActionViewer = null;
		Map<String, Map<String, String>> mapJsonViewer = null;
		
		strPath = StringUtil.null2void(config.get("jex", "path")).trim();
		strAction = config.get("jex", "act_id");
		strActionDomain = config.get("jex", "act_domain");
		
		super._strPakageName = config.get("jex", "path");
		
		// JSON viewers come only from "result_type/jct" and are kept in their own map, so action
		// and JSON entries never mix.
		mapJsonViewer = loadResultData(mapJsonViewer, config, "result_type/jct");
		
		mapActionViewer = loadResultData(mapActionViewer, config, "result_type/act");
		
		// The same map is passed again, so entries under "result_type" are merged into those from
		// "result_type/act" and overwrite any equal device/type pair.
		mapActionViewer = loadResultData(mapActionViewer, config, "result_type");
		
		this._chin = JexFilterManager.getFilterChain(strPath);
		this._strActionId = strAction;
		this._strActionDomain = strActionDomain;
		this._mapActionViewerInfo = mapActionViewer;
		this._mapJsonViewerInfo = mapJsonViewer;
	}

	public JexWebServiceInfo(String id, String name) {
		super(id, name);
	}
	
	/**
	 * 설정의 result type 항목을 읽어 Device 별로 map 에 추가합니다.
	 * 키의 앞 3글자를 제외하고, "_" 앞부분을 Device 로 사용합니다.
	 */
	private Map<String, Map<String, String>> loadResultData(Map<String, Map<String, String>> map, JexConfig config,  String path) {
		// When the section has no keys, the incoming map is returned unchanged, and it may still
		// be null.
		List<String> list = config.keys("jex/" + path);
		
		if(list != null && list.size() > 0) {
			Iterator<String> ite = list.iterator();
			String strKey = null;
			String strValue = null;
			String strDevice = null;
			
			if(map == null) {
				map = new HashMap<String, Map<String, String>>();
			}

			Map<String, String> mapDevice = null;
			
			while(ite.hasNext()) {
				strKey = ite.next();
				
				// Blank keys and blank values are skipped, so a declared but empty entry never
				// shadows the default viewer.
				if(StringUtil.isBlank(strKey)) {
					continue;
				}
				
				strValue = config.get("jex/" + path, strKey);
				
				if(StringUtil.isBlank(strValue)) {
					continue;
				}
				
				// Every key must be at least three characters long. The first three are dropped,
				// and the text before the first "_" names the device. For example,
				// "rt_mob_success" becomes "mob_success", which gives device "mob" and type
				// "success". The key "rt_success" gives "success" under the "default" device.
				strKey = strKey.substring(3).trim();
				
				if(strKey.indexOf("_") != -1) {
					strDevice = strKey.substring(0, strKey.indexOf("_"));
					strKey = strKey.substring(strKey.indexOf("_") + 1);
				} else {
					strDevice = KEY_DEFAULT_VIEWER;
				}

				mapDevice = map.get(strDevice);
				
				if(mapDevice == null) {
					mapDevice = new HashMap<String, String>();
					map.put(strDevice, mapDevice);
				}
				
				// Only the value is trimmed here; the key was trimmed before the split.
				mapDevice.put(strKey, strValue.trim());
			}
			
			return map;
		} else {
			return map;
		}
	}
	
	public JexFilterChain getJexFilterChain() {
		return this._chin;
	}
	
	public String getActionId() {
		return this._strActionId;
	}
	
	public String getActionDomain() {
		return this._strActionDomain;
	}
	
	public String getViewerInfo(String deviceType, String resultType, boolean json) {
		if(json) {
			return getViewerInfo(this._mapJsonViewerInfo, deviceType, resultType, json);
		} else {
			return getViewerInfo(this._mapActionViewerInfo, deviceType, resultType, json);
		}
	}
	
	private String getViewerInfo(Map<String, Map<String, String>> map, String deviceType, String resultType, boolean json) {
		if(map == null) {
			return null;
		}
		
		String strResult = null;
		
		// Device 존재 여부 확인
		Map<String, String> mapDeviceInfo = (deviceType != null)? map.get(deviceType) : null;

		// An unknown or null device goes straight to the "default" device map.
		if(mapDeviceInfo == null) {
			// Device 가 존재하지 않음
			// Default Viewer
			mapDeviceInfo = map.get(KEY_DEFAULT_VIEWER);
			strResult = getViewInfo(mapDeviceInfo, resultType);
			
		} else {
			strResult = getViewInfo(mapDeviceInfo, resultType);
			
			// The device map already fell back to its own "default" key, so the lookup order is
			// device[type], device["default"], default[type] and then default["default"].
			if(StringUtil.isNull(strResult)) {
				mapDeviceInfo = map.get(KEY_DEFAULT_VIEWER);
				strResult = getViewInfo(mapDeviceInfo, resultType);
			} 
		}

		return strResult;
	}
	
	private String getViewInfo(Map<String, String> map, String key) {
		if(map == null) {
			return null;
		}
		
		String strResult = map.get(key);
		
		// A blank entry counts as missing and falls back to the map's "default" key, which may
		// itself return null.
		if(StringUtil.isBlank(strResult)) {
			return map.get(KEY_DEFAULT_VIEWER);
		} else {
			return strResult;
		}
	}
	
	public String getViewerInfo(JexPTCommonUtil util, boolean json) {
		// Device detection happens only for non-JSON calls with a non-empty action table and a
		// live servlet request. Every other call resolves with a null device, which means the
		// "default" device.
		if(!json && this._mapActionViewerInfo != null && this._mapActionViewerInfo.size() > 0 && util.getHttpServletRequest() != null) {
			String strUserDevice = null;
			Cookie[] cookies = null;
			// getSession(false) never creates a session, so the cookie value is cached only when a
			// session already exists.
			HttpSession session = util.getHttpServletRequest().getSession(false);
			
			// A String attribute in the session takes priority, and cookies are read only when it
			// is absent.
			if(session != null && session.getAttribute(KEY_USER_DEVICE) instanceof String) {
				strUserDevice = (String)session.getAttribute(KEY_USER_DEVICE);
			} else {
				cookies = util.getHttpServletRequest().getCookies();
				
				if(cookies != null) {
					for(Cookie cookie : cookies) {
						if(cookie == null) {
							continue;
						}
						
						if(KEY_USER_DEVICE.equals(cookie.getName())) {
							strUserDevice = cookie.getValue();
							
							if(session != null) {
								// The cookie value is stored in the session so later requests in
								// that session skip the cookie scan.
								session.setAttribute(KEY_USER_DEVICE, cookie.getValue());
							}
							
							break;
						}
					}
				}
			} 
			
			return getViewerInfo(strUserDevice, util.getResultType(), json);
		} else {
			return getViewerInfo(null, util.getResultType(), json);
		}
	}
	
	

}
