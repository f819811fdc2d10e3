package jex.resource.cci;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 원격 접속에 따른 parser 설정 
 * @see IJexParser
 */
public class JexParserConfig{
	private static final JexLogger LOG=JexLogFactory.getLogger(JexParserConfig.class);
	
	/**
	 * byte[] 정렬시 값의 길이에 따른 문자열의  trim 처리 여부-기본값(true)   
	 */
	final static public String KEY_REMOVE_PADDING = "removePadding";
	/**
	 * 서버 문자열 기본 인코딩 타입 
	 */
	final static public String KEY_SERVER_CHAR = "serverCharset";
	/**
	 * 클라이언트 문자열 기본 인코딩 타입   
	 */
	final static public String KEY_CLIENT_CHAR = "clientCharset";
	/**
	 * 스트림 문자열 파싱시 에러 코드 처리 여부  
	 */
	final static public String KEY_CHECK_ERROR_CODE = "checkErrorCode";
	/**
	 * 스트림 문자열 파싱시 최대 문자 길이 여부  
	 */
	final static public String KEY_CHECK_MAX_SIZE = "checkMaxSize";
	
	/**
	 * 미리 생성된 JexParserConfig Map 구조 
	 */
	public static Map<String, JexParserConfig> _pool=new ConcurrentHashMap<String, JexParserConfig>();

	/**
	 * 설정문자열을 key, value 쌍으로 가지고 있는 Map 기반으로  JexParserConfig 생성한다.
	 * @param map - 설정 Map 구조 
	 * @return 설정된 JexParserConfig 인스턴스 
	 */
	public static JexParserConfig parserConfig(Map<?,?> map){
		return new JexParserConfig(map);
	}
	/**
	 * 설정문자열을 key, value 쌍으로 가지고 있는 Map 기반으로 JexParserConfig 생성한다.
	 * @param id - 현재 설정 문자열이 저장되어 있는(pool) JexParserConfig   
	 * @param map - 설정 Map 구조 
	 * @return 설정된 JexParserConfig 인스턴스 
	 */
	public static JexParserConfig parserConfig(String id, Map<?,?> map){
		// A null id always builds a new config. Otherwise the first config built for an id is
		// kept, and later maps for that id are ignored.
		if(id==null) return new JexParserConfig(map);
		else if(_pool.get(id)!=null){
			return _pool.get(id);
		}
		JexParserConfig parser= new JexParserConfig(map);
		_pool.put(id, parser);
		return parser;
	}
	
	/**
	 * byte[] 정렬시 값의 길이에 따른 문자열의  trim 처리 여부-기본값(true)   
	 */
	private boolean _bRemovePadding=true;
	/**
	 * 서버 문자열 기본 인코딩 타입 
	 */
	private String _strServerChar=null;
	/**
	 * 클라이언트 문자열 기본 인코딩 타입   
	 */
	private String _strClientChar=null;
	/**
	 * 스트림 문자열 파싱시 에러 코드 처리 여부  
	 */
	private boolean _bCheckErrorCode=false;
	/**
	 * 스트림 문자열 파싱시 최대 문자 길이 여부  
	 */
	private boolean _bCheckMaxSize=false;
	/**
	 * 설정문자열을 key, value 쌍으로 가지고 있는 Map 구조-(Property, xml 포함)
	 */
	private Map<?, ?> _config=null;
	
	/**
	 * The map is kept by reference and read in init; a null map throws NullPointerException there.
	 */
	private JexParserConfig(Map<?, ?> config){
		this._config=config;
		init();
	}
	/**
	 * 설정 문자열을 가지고 있는 구조를 반환한다.
	 * @return 생정 문자열을 가지고 있는 map 구조
	 */
	public Map<?, ?> getConfig(){
		return _config;
	}
	
	private String getProperty(String key){
		Object value=getConfig().get(key);
		// Non-string values are read through toString.
		return (value!=null)?value.toString():null;
	}
	
	private void init(){
		// Missing or blank keys keep the defaults; toBoolean is given the current default as its
		// fallback.
		if(!StringUtil.isBlank(getProperty(KEY_REMOVE_PADDING))) _bRemovePadding=JexUtil.toBoolean(getProperty(KEY_REMOVE_PADDING).trim(), _bRemovePadding);
		if(!StringUtil.isBlank(getProperty(KEY_SERVER_CHAR))){
			try{
				// Encoding an empty string only checks that the charset name is supported. An
				// unknown name is logged and rethrown, so construction fails.
				_strServerChar=getProperty(KEY_SERVER_CHAR).trim();
				 "".getBytes(_strServerChar);
			}catch(Throwable th){
				if(LOG.isError()) LOG.error("server char check error :: "+getProperty(KEY_SERVER_CHAR),th);
				throw JexExceptionManager.toJexRuntimeException(th);
			}
		}
		if(!StringUtil.isBlank(getProperty(KEY_CLIENT_CHAR))){
			try{
				_strClientChar=getProperty(KEY_CLIENT_CHAR).trim();
				"".getBytes(_strClientChar);
			}catch(Throwable th){
				if(LOG.isError()) LOG.error("client char check error :: "+getProperty(KEY_CLIENT_CHAR),th);
				throw JexExceptionManager.toJexRuntimeException(th);
			}
		}
		if(!StringUtil.isBlank(getProperty(KEY_CHECK_ERROR_CODE))) _bCheckErrorCode=JexUtil.toBoolean(getProperty(KEY_CHECK_ERROR_CODE).trim(), _bCheckErrorCode);
		if(!StringUtil.isBlank(getProperty(KEY_CHECK_MAX_SIZE))) _bCheckMaxSize=JexUtil.toBoolean(getProperty(KEY_CHECK_MAX_SIZE).trim(), _bCheckMaxSize);
	}
	/**
	 * byte[] 정렬시 값의 길이에 따른 문자열의  trim 처리 여부   
	 */
	public boolean isRemovePadding(){
		return this._bRemovePadding;
	}
	
	/**
	 * 서버 문자열 기본 인코딩 타입 
	 */
	public String getServerCharset(){
		// Null when serverCharset was not configured.
		return this._strServerChar;
	}
	/**
	 * 클라이언트 문자열 기본 인코딩 타입   
	 */
	public String getClientCharset(){
		return this._strClientChar;
	}
	/**
	 * 스트림 문자열 파싱시 에러 코드 처리 여부  
	 */
	public boolean isCheckErrorCode(){
		return _bCheckErrorCode;
	}
	/**
	 * 스트림 문자열 파싱시 최대 문자 길이 여부  
	 */
	public boolean isCheckMaxSize(){
		return _bCheckMaxSize;
	}
}
