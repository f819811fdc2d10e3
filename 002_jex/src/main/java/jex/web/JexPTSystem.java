/*
 * Holds, as a singleton, the presentation-layer settings and lookup caches. A static block builds
 * the instance, reads the document root, action and UI prefixes and suffixes, charset, service
 * path and class manager from the "pt" config section, and registers the instance for redeploy
 * events. Action and UI lookups turn an id into a context-relative path whose file exists under
 * the document root and cache only hits. Service-info lookups reduce an id to its file base name,
 * then try the cache, the plugin manager and an SVC.<id>.xml file in that order. redepoly swaps in
 * empty caches so later lookups reload.
 */
package jex.web;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContext;
import jex.enums.JexLANG;
import jex.enums.JexType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.FileUtil;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.web.filter.JexFilterManager;
import jex.web.sys.JexWebServiceInfo;
import jex.web.sys.plugin.JexWebPluginManager;

public class JexPTSystem implements IDepolyListener{
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexPTSystem.class);
	

	public  static final String KEY_PT_ROOT = "pt";
	private static final String KEY_PT_DOCUMENT_ROOT = "root";
	private static final String KEY_PT_ACTION_PREFIX = "action_prefix";
	private static final String KEY_PT_ACTION_SUFFIX = "action_suffix";
	private static final String KEY_PT_UI_PREFIX     = "ui_prefix";
	private static final String KEY_PT_UI_SUFFIX     = "ui_suffix";
	private static final String KEY_PT_CHAR_SET      = "charset";
	private static final String KEY_PT_SERVICE_PATH  = "service/@path";
	
	
	/**
	 * The static block runs right after this initializer, so initiation and listener registration
	 * finish before any static accessor can be used.
	 */
	private static JexPTSystem _instance = new JexPTSystem();
	
	static {
		_instance.initiation();
		JexDeployManager.addDeployListener(_instance);
	}
	
	
	/**
	 * Maps an action id to its resolved path; misses are not cached, so a missing file is checked
	 * again on every call.
	 */
	private Map<String, String> _mapAction = new ConcurrentHashMap<String, String>();
	
	/**
	 * Keyed by the url joined with the language's string form, so each url and language pair is
	 * cached separately.
	 */
	private Map<String, String> _mapUI = new ConcurrentHashMap<String, String>();
	
	private Map<String, JexWebServiceInfo> _mapService = new ConcurrentHashMap<String, JexWebServiceInfo>();
	
	private String _strDocumentRoot = null;
	private String _strActionPrefix = null;
	private String _strActionSuffix = null;
	private String _strUIPrefix = null;
	private String _strUISuffix = null;
	private String _strCharset = null;
	private String _strWebServiceInfoPath = null;
	private JexWebPluginManager _pluginManager = null;
	
	private IJexPTClassManager _classManager = null;
	
	private JexPTSystem(){
		
	}
	
	
	
	
	/**
	 * A non-blank JEX_CONTEXT_HOME system property overrides the configured document root, and the
	 * charset defaults to "euc-kr". A class manager that cannot be created ends the JVM with exit
	 * code -1, while a blank setting leaves it null.
	 */
	private void initiation(){
		
		if(StringUtil.isBlank(System.getProperty("JEX_CONTEXT_HOME")))
			_strDocumentRoot = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_DOCUMENT_ROOT));
		else
			_strDocumentRoot = StringUtil.null2void(System.getProperty("JEX_CONTEXT_HOME"));
		
		_strActionPrefix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_ACTION_PREFIX));
		
		_strActionSuffix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_ACTION_SUFFIX));

		_strUIPrefix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_UI_PREFIX));
		
		_strUISuffix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_UI_SUFFIX));
		
		_strCharset = JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_CHAR_SET,"euc-kr");
		
		_strWebServiceInfoPath = JexSystemConfig.get(KEY_PT_ROOT + "/" + KEY_PT_SERVICE_PATH, null, "");
		
		
		String strClassManager = JexSystemConfig.get("classmanger", "class");
		
		
		LOG.info("KEY_JEX_CLASS_MANAGER :: "+strClassManager);
		
		
		if(!StringUtil.isBlank(strClassManager)){
			try{
				
				this._classManager = (IJexPTClassManager)JexSystemClassManager.getClass(strClassManager).newInstance();
				
			}catch(Exception e){
				
				e.printStackTrace();
				LOG.fatal("시스템 관리 ClassManager 생성중 오류가 발생하였습니다.",e);
				System.exit(-1);
				
			}
			
		}
		
		// Called so the filter manager is initialized here; the returned instance is not kept.
		JexFilterManager.getInstance();
		
		_pluginManager = new JexWebPluginManager(JexSystem.getJexHome());
		
		// Releases the plugin manager when the context is destroyed. After that, getJexPluginInfo
		// returns null until the context is initialized again, which loads the plugins anew.
		JexContext.addJexContextListener(new IJexContextListener(){
			
			public void contextInitialized() {
				if(_pluginManager == null)
					_pluginManager = new JexWebPluginManager(JexSystem.getJexHome());
			}
			
			public void contextDestroyed() {
				_pluginManager.destroy();
				_pluginManager = null;
			}
		});

	}
	
	
	public static String getServiceInfoPath(){
		// Falls back to the system-wide service info path when the pt section gives no path.
		return StringUtil.isBlank(_instance._strWebServiceInfoPath)?JexSystem.getServiceInfoPath():_instance._strWebServiceInfoPath;
	}
	
	
	public static String getCharSet(){
		return _instance._strCharset;
	}
	
	
	public static JexPTSystem getInstance(){
		return _instance;
	}
	
	
	/**
	 * Parses every XML file in the service path into the cache first, then returns a copy of the
	 * keys, which later cache changes do not affect.
	 */
	public static List<String> getJexServiceInfoKeys(){
		_instance.loadAllServiceInfo();
		List<String> result = new ArrayList<String>(_instance._mapService.size());
		Iterator<String> ite = _instance._mapService.keySet().iterator();
		while(ite!=null && ite.hasNext()){
			result.add(ite.next());
		}
		return result;
	}
	
	
	
	public static JexWebServiceInfo getJexServiceInfo(String url){
		return _instance.getJexServiceInfoImpl(url);
	}
	
	
	
	/**
	 * Each file is cached under the id inside its content, while lookups by url cache under the
	 * stripped file name; a parse failure throws and stops the loop.
	 */
	protected void loadAllServiceInfo(){
		File[] files = FileUtil.getFiles(getServiceInfoPath(), false, new String[]{".xml"});
		if(files == null)
			return;
		for (File file : files) {
			JexWebServiceInfo info = getJexServiceInfo(file);
			_mapService.put(info.getId(), info);
		}		
	}
	
	
	
	
	
	/**
	 * Example: "/app/ORD001.jex" becomes "ORD001.jex", then "ORD001", and if it is neither cached
	 * nor a plugin, "SVC.ORD001.xml" is read from the service path. The result is cached under the
	 * stripped id. Only the last dot is cut, so "a.b.c" becomes "a.b".
	 */
	private JexWebServiceInfo getJexServiceInfoImpl(String id){
		JexWebServiceInfo result = null;
		String strId = id;
		if(strId.lastIndexOf('/') != -1){
			strId = strId.substring(strId.lastIndexOf('/')+1);
		}
		if(strId.lastIndexOf('.') != -1){
			strId = strId.substring(0, strId.lastIndexOf('.'));
		}
		result = _instance._mapService.get(strId);
		if(result != null)
			return result;
		
		result = getJexPluginInfo(strId);
		
		if(result == null)
			result = getJexServiceInfo(new File(getServiceInfoPath(),"SVC."+strId+".xml"));
		
		_mapService.put(strId, result);
		
		return result;
	}
	
	
	public JexWebServiceInfo getJexPluginInfo(String id){
		if(_pluginManager == null){
			return null;
		}
		return _pluginManager.getPluginInfo(id);
	}
	
	
	/**
	 * Any Throwable while reading or parsing is logged and rethrown as a runtime exception with
	 * code JEXS3000001.
	 */
	private JexWebServiceInfo getJexServiceInfo(File file){
		JexWebServiceInfo result = null;
		try{
			result = new JexWebServiceInfo(JexConfigManager.getConfig(file, false));
		}catch(Throwable t){
			if(LOG.isError()){
				LOG.error("서비스 정보 생성중 오류 [" + file + "][" + JexType.TYPE_SERVICE + "] ",t);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", t);
		}
		return result;
	}
	
	
	/**
	 * With prefix "ui/", suffix ".jsp", url "main" and a lang whose string form is "en", this
	 * first checks "/ui/main_en.jsp" and then falls back to "/ui/main.jsp". The suffix is never
	 * null after initiation, so the language-specific name is always tried first.
	 */
	public static String getUI(String url, JexLANG lang){
		String strResult = _instance._mapUI.get(url+lang);
		if(strResult != null){
			return strResult;
		}
		strResult = getFile(url, getUIPrefix(), (getUISuffix()!=null?"_"+lang+getUISuffix():getUISuffix()));
		if(strResult == null){
			strResult = getFile(url, getUIPrefix(), getUISuffix());
		}
		if(strResult != null){
			_instance._mapUI.put(url+lang, strResult);
		}
		return strResult;
	}
	
	public static String getAction(String actionId){
		String strResult = _instance._mapAction.get(actionId);
		if(strResult != null){
			return strResult;
		}
		strResult = getFile(actionId, getActionPrefix(), getActionSuffix());
		if(strResult != null){
			_instance._mapAction.put(actionId, strResult);
		}
		return strResult;
	}
	
	
	
	
	
	
	/**
	 * Builds prefix plus url plus suffix and adds a leading '/', so "order/list" with "act/" and
	 * ".jsp" gives "/act/order/list.jsp". The path is returned only if that file exists under the
	 * document root, otherwise null. If all three parts are empty, charAt(0) throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String getFile(String url , String prefix, String suffix){
		String strURL = url;
		if(prefix != null){
			strURL = prefix + strURL;
		}
		if(suffix != null){
			strURL = strURL + suffix;
		}
		if(strURL.charAt(0) != '/')
			strURL = "/" + strURL;
		File file = new File(getContextRoot(), strURL);
		if(file.exists())
			return strURL;
		return null;
	}
	



	public static String getContextRoot(){
		return _instance._strDocumentRoot;
	}
	

	public static String getActionPrefix(){
		return _instance._strActionPrefix;
	}
	
	public static String getActionSuffix(){
		return _instance._strActionSuffix;
	}
	
	public static String getUIPrefix(){
		return _instance._strUIPrefix;
	}
	
	public static String getUISuffix(){
		return _instance._strUISuffix;
	}
	


	/**
	 * Returns null when no class manager is configured, and JexPTCommonUtil.getInstace then fails
	 * when it calls it.
	 */
	public static IJexPTClassManager getClassManager(){
		return _instance._classManager;
	}


	/**
	 * Each cache is replaced by a new empty map before the old one is cleared, and errors from
	 * clearing are ignored. Entries are filled again lazily by later lookups.
	 */
	public void redepoly() {
		Map<?,?> mapTmp = this._mapAction;
		this._mapAction = new ConcurrentHashMap<String, String>();
		try{
			mapTmp.clear();
		}catch(Throwable t){
			//NOP
		}
		
		mapTmp = this._mapUI;
		this._mapUI = new ConcurrentHashMap<String, String>();
		try{
			mapTmp.clear();
		}catch(Throwable t){
			//NOP
		}
		
		mapTmp = this._mapService;
		this._mapService = new ConcurrentHashMap<String, JexWebServiceInfo>();
		try{
			mapTmp.clear();
		}catch(Throwable t){
			//NOP
		}
		
	}

}
