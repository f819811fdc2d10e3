package jex.sys;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexRunType;
import jex.enums.JexType;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.JexBCSInfo;
import jex.sys.info.JexCCSInfo;
import jex.sys.perform.IJexPerform;
import jex.sys.perform.JexEJBPerfrom;
import jex.sys.perform.JexHTTPPerfrom;
import jex.sys.perform.JexLocalPerfrom;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.seq.JexMemorySeq;
import jex.util.seq.JexSequence;
import jex.util.seq.JexSequenceManager;

/**
 * Service, Task 를 구동하는 static method 를 제공하는 클래스.<br>
 * JexService 및 JexTask를 구동하기 위해 사용되어야 하는 메소드는 기본 적으로 이Util 을 사용하면 된다.<br>
 * 이 메소드를 이용하여 원격의 시스템의 JexService 및 Task를 구동이 가능하다.<br>
 *    ex) JexData resultData = JexTaskUtil.performService(JexData);<br>
 */
public class JexTaskUtil {

	private static final String KEY_JEX_TASK = "task";
	private static final String KEY_JEX_TASK_DEFAULT = "default";
	private static final String KEY_JEX_UUID_SEQ = "UUID";

	private static final JexLogger LOG = JexLogFactory.getLogger("system",JexTaskUtil.class);

	/**
	 * Built during class initialization, so the system configuration and sequence manager must be
	 * ready before any static method here is first called. An exception thrown from initiation
	 * surfaces as ExceptionInInitializerError, and the class stays unusable afterwards.
	 */
	private static JexTaskUtil _instance = new JexTaskUtil();

	private Map<String,IJexPerform> _pool = new HashMap<String,IJexPerform>();
	private IJexPerform _defaultPerform = null;
	private JexSequence _seqUuid = null;
	
	private JexTaskUtil(){
			
		this.initiation();	
	}
	
	/**
	 * With no task keys, a local perform becomes the default, and the empty list skips the loop so
	 * the UUID sequence is still set up. Otherwise the default is only the entry whose id is
	 * "default".
	 */
	private void initiation(){
		List<String> list = JexSystemConfig.keys(KEY_JEX_TASK);
		if(list == null || list.isEmpty()) {
			_defaultPerform = new JexLocalPerfrom();
			_defaultPerform.setId(KEY_JEX_TASK_DEFAULT);
			LOG.info("Default LocalTaskPerform Create!");
			// 설정이 없어도 UUID 시퀀스는 초기화되어야 함
			list = Collections.emptyList();
		}
		Iterator<String> ite = list.iterator();
		List<String> subParam = null;
		String strKey = null;
		String strType = null;
		String strAdapter = null;
		IJexPerform perform = null;
		Map<String,String> config = null;
		
		while(ite.hasNext()){
			strKey = ite.next();
			strType = JexSystemConfig.get("task/"+strKey, "type");
			strAdapter = JexSystemConfig.get("task/"+strKey, "adapter");
			
			// The type is matched case-insensitively. Any other value, including a missing one,
			// throws and aborts class initialization.
			if( "local".equalsIgnoreCase(strType)) perform = new JexLocalPerfrom();
			else if( "ejb".equalsIgnoreCase(strType)) perform = new JexEJBPerfrom();
			else if( "http".equalsIgnoreCase(strType)) perform =new JexHTTPPerfrom();
			else throw JexExceptionManager.toJexRuntimeException("JEXR3000003",strType);
			
			perform.setId(strKey);	
			perform.setAdapter(strAdapter);
			
			subParam = JexSystemConfig.keys("task/"+strKey);			
			config = null;
			// Blank keys and blank values are dropped. If nothing remains, setInitConfig receives
			// null rather than an empty map.
			if(subParam != null && subParam.size() > 0){
				Iterator<String> subIte = subParam.iterator();
				config = new HashMap<String,String>();
				while(subIte.hasNext()){	
					String strKey2 = subIte.next();
					if(StringUtil.isBlank(strKey2)) continue;
					String strValue = JexSystemConfig.get("task/"+strKey, strKey2);
					if(StringUtil.isBlank(strValue)) continue;
					config.put(strKey2,strValue);
				}
			}
			if( config != null && config.size() > 0){
				perform.setInitConfig(config);
			}else perform.setInitConfig(null);

			if(KEY_JEX_TASK_DEFAULT.equals(perform.getId()))
				_defaultPerform = perform;
			
			// Entries are keyed by id, so a repeated id replaces the earlier perform.
			_pool.put(perform.getId(),perform);
			if(LOG.isInfo())
				LOG.info("TaskPerform Crate! id ["+perform.getId()+"] type ["+strType+"] Adapter ["+strAdapter+"]");
		}
		// Any failure while looking up the shared "UUID" sequence is ignored, and a JexMemorySeq
		// is used instead.
		try{
			if(JexSequenceManager.hasSeq(KEY_JEX_UUID_SEQ))
				_seqUuid = JexSequenceManager.getSeq(KEY_JEX_UUID_SEQ);
		}catch(Throwable t){}
		
		if(_seqUuid == null)
			_seqUuid = new JexMemorySeq(KEY_JEX_UUID_SEQ,6,-1);			
	}

	public static JexTaskUtil getInstance(){
		return _instance;
	}

	/**
	 * Default Service 구동
	 * 
	 * @param id -
	 *            서비스ID
	 * @param map -
	 *            입력(Request)데이터 Key &amp; Value Map
	 * @return 출력(Response) Key &amp; Value Map
	 */
	public static Map<String, Object> performService(String id, Map<String, Object> map){
	    // A null target selects the default perform.
	    return performService(null, id, map);
	}
	
	/**
     * 특정 시스템을 지정하여 Service 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param id -
     *            서비스ID
     * @param data -
     *            입력(Request)데이터 Key &amp; Value Map
     * @return 출력(Response) Key &amp; Value Map
     */
	public static Map<String, Object> performService(String target, String id, Map<String, Object> data){
		
		// Only when debug logging is on, the caller's map is changed: the log id is put into its
		// "attribute" map, which is created if absent. An "attribute" value that is not a Map is
		// left untouched.
		if(LOG.isDebug()){
			String strLogId = null;
			if(JexContext.getJexContext(false)!= null){
				strLogId = JexContext.getJexContext().getUserLogUUId();
				if(strLogId != null){
					Object obj = data.get("attribute");
					if(obj == null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("__LOG_ID__",strLogId);
						data.put("attribute",map);
					}else if(obj instanceof Map){
						Map<String, Object> map = (Map<String,Object>)obj;
						map.put("__LOG_ID__",strLogId);
						data.put("attribute",map);
					}
				}
			}
		}
		
		IJexPerform perform = getJexPerform(target);
		Map<String, Object> result = null;
		// end() runs even when run() or the perform throws, and result is then still null.
		try{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().run(JexRunType.SERVICE,data);
			result = perform.performService(id, data);
			return result;
		}finally{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().end(JexRunType.SERVICE,data,result);			
		}
	}
	
	/**
	 * Default Service 구동
	 * 
	 * @param data Service 수행을 위한 요청(Request)데이터
	 * @return 응답(Response) 데이터
	 */
	public static JexData performService(JexData data){
	    return performService(null, data);
	}
	
	/**
     * 특정 시스템을 지정하여 Service 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param data Service 수행을 위한 요청(Request)데이터
     * @return 응답(Response) 데이터
     */
	public static JexData performService(String target, JexData data){
		
		IJexPerform perform = getJexPerform(target);
		if(LOG.isDebug()){
			String strLogId = null;
			if(JexContext.getJexContext(false)!= null){
				strLogId = JexContext.getJexContext().getUserLogUUId();
				if(strLogId != null) data.setAttribute("__LOG_ID__", strLogId);
			}
		}
		JexData result = null;
		try{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().run(JexRunType.SERVICE,data);
			result = perform.performService(data);
			return result;
		}finally{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().end(JexRunType.SERVICE,data,result);			
		}
	}
	
	/**
	 * Default Service 구동
	 * 
	 * @param json Service 수행을 위한 요청(Request) JSON데이터
	 * @return 응답(Response) JSON데이터
	 */
	public static String performServiceJSON(String json){
	    return performServiceJSON(null, json);
	}
	
	/**
     * 특정 시스템을 지정하여 Service 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param json Service 수행을 위한 요청(Request)JSON 데이터
     * @return 응답(Response) JSON 데이터
     */
	public static String performServiceJSON(String target, String json){
		// The service id is read from the JSON itself before the body is copied into the request.
		JexData request = JexSystem.createJexData(JexDomainUtil.getJSON2Id(json), JexType.TYPE_SERVICE, JexType.IO_INPUT);
		JexDomainUtil.setJSON2JexData(request, json);
		JexData result = performService(target, request);
		return JexDomainUtil.toJSONString(result);
	}
	
	/**
     * Default Task 구동
     * 
     * @param data Tsak 수행을 위한 요청(Request) 데이터
     * @return 응답(Response) 데이터
     */
	public static JexData performTask(JexData data){
	    return performTask(null, data);
	}
	
	/**
     * 특정 시스템을 지정하여  Task 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param data Tsak 수행을 위한 요청(Request)데이터
     * @return 응답(Response) 데이터
     */
	public static JexData performTask(String target, JexData data){
		
		if(LOG.isDebug()){
			String strLogId = null;
			if(JexContext.getJexContext(false)!= null){
				strLogId = JexContext.getJexContext().getUserLogUUId();
			}
			if(strLogId != null) data.setAttribute("__LOG_ID__", strLogId);
		}
		IJexPerform perform = getJexPerform(target);
		JexData result = null;
		try{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().run(JexRunType.TASK,data);
			result = perform.performTask(data);
			return result;
		}finally{
			if(JexSystem.getRunInterceptor() != null)
				JexSystem.getRunInterceptor().end(JexRunType.TASK,data,result);			
		}
	}
	
	/**
     * Default Task 구동
     * 
     * @param json Tsak 수행을 위한 요청(Request) JSON 데이터
     * @return 응답(Response) JSON 데이터
     */
	public static String performTaskJSON(String json){
	    return performTaskJSON(null, json);	  
	}
	
	/**
     * 특정 시스템을 지정하여  Task 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param json Tsak 수행을 위한 요청(Request) JSON 데이터
     * @return 응답(Response) JSON 데이터
     */
	public static String performTaskJSON(String target, String json){
		return performTaskJSON(target, JexDomainUtil.getJSON2Id(json), json);
	}
	
	/**
     * 특정 시스템을 지정하여  Task 구동
     * 
     * @param target Task 수행 객체<br>
     * 시스템 설정에 정의되어있는 이름을 사용해야 함
     * @param id Tsak ID
     * @param json Tsak 수행을 위한 요청(Request) JSON 데이터
     * @return 응답(Response) JSON 데이터
     */
	public static String performTaskJSON(String target, String id, String json){
		JexData jexData = JexSystem.createJexData(id, JexType.TYPE_TASK, JexType.IO_INPUT);
	    JexDomainUtil.setJSON2JexData(jexData, json);
	    JexData resultData = performTask(target, jexData);
	    return JexDomainUtil.toJSONString(resultData);
	}
	
	/**
	 * 최상위 Task를 수행한다.
	 * 
	 * @param data - 수행을 위한 요청 데이터
	 * @return - 수행 결과 데이터
	 */
	public static JexData performBCS(final JexData data){
				
		long lTime = System.currentTimeMillis();
		JexData result = null;
		try{
			// Incremented before the service lookup, so a call that fails to find its service
			// still advances it.
			JexContext.getJexContext().plusTrsBrNo();
			if(JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscStrLog("BCS",data);
			JexBCSInfo info = JexSystem.getBCSInfo(data.get_Id());			
			Object subTask = info.createJexService();
			
			Object resultObj = null;
			try{
				if(JexSystem.getRunInterceptor() != null)
					JexSystem.getRunInterceptor().run(JexRunType.BCS,data);
				// Exceptions thrown by the service method arrive wrapped in
				// InvocationTargetException. getBIZThrowable unwraps them before the error result
				// is built.
				resultObj = info.getServiceMethod().invoke(subTask,new Object[]{data});
			}finally{
				// This end() variant gets no result, because the result type check only happens
				// afterwards.
				if(JexSystem.getRunInterceptor() != null)
					JexSystem.getRunInterceptor().end(JexRunType.BCS,data);
			}			
			// A null or non-JexData return also ends up here. The catch below turns it into an
			// error result, so only Errors escape this method, and the end log then records a null
			// result.
			if(!(resultObj instanceof JexData)) throw new JexRuntimeException("JEXU4000002",String.valueOf(resultObj));
			result = (JexData)resultObj;
		}catch(Exception e){
			if(LOG.isError()) LOG.error("BCS 실행중 오류",e);
			result = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(data, getBIZThrowable(e));
		}finally{
			if(JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscEndLog("BCS",data,result,System.currentTimeMillis() - lTime);
		}		
		return result;
	}
	
	/**
	 * 최상위 Task를 수행한다.
	 * 
	 * @param data - 수행을 위한 요청 데이터
	 * @return - 수행 결과 데이터
	 */
	public static JexData performCCS(final JexData data){
		
		long lTime = System.currentTimeMillis();
		JexData result = null;
		try{
			JexContext.getJexContext().plusTrsBrNo();
			if(JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscStrLog("CCS",data);
			JexCCSInfo info = JexSystem.getCCSInfo(data.get_Id());			
			Object subTask = info.createJexService();
			
			Object resultObj = null;
			try{
				if(JexSystem.getRunInterceptor() != null)
					JexSystem.getRunInterceptor().run(JexRunType.BCS,data);
				resultObj = info.getServiceMethod().invoke(subTask,new Object[]{data});
			}finally{
				if(JexSystem.getRunInterceptor() != null)
					JexSystem.getRunInterceptor().end(JexRunType.BCS,data);
			}
			
			if(!(resultObj instanceof JexData)) throw new JexRuntimeException("JEXU4000002",String.valueOf(resultObj));
			result = (JexData)resultObj;
		}catch(Exception e){
			if(LOG.isError()) LOG.error("CCS 실행중 오류",e);			
			result = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(data, getBIZThrowable(e));
		}finally{
			if(JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscEndLog("CCS",data,result,System.currentTimeMillis() - lTime);			
		}
		
		return result;
	}
	
	/**
     * Reflection시 발생한 예외처리를 위함
     */
	public static Throwable getBIZThrowable(Throwable t){
	    // Strips nested InvocationTargetException layers down to the first real cause. A wrapper
	    // with no cause is returned as it is.
	    if (t instanceof InvocationTargetException) {
	        if(t.getCause() == null) return t;
	        return getBIZThrowable(t.getCause());
	    }else return t;
	}
	
	/**
	 * 비동기 BCS Task 를 실행
	 * 
	 * @param data - Task 수행을 위한 요청 데이터 
	 * @throws JexException - Task 수행이 시잔 실패 시
	 */
	public static void performASyncBCS(JexData data) throws JexException{
	  JexContext context = JexContext.getJexContext();
	  context.executeASyncBCS(data);
	}
	
	/**
	 * 사용자 로그UUID 생성
	 * 
	 * @return 사용자 로그ID
	 */
	public static String makeUUID(){	
		// The parts add up to 8+6+2+2+2+6+4 = 30 characters when each property has its documented
		// length. Property values are not length-checked, so a longer value shifts every later
		// field.
		StringBuilder sb = new StringBuilder();
    	sb.append(DateTime.getInstance().getDate("yyyymmdd")); 	//날짜, Length : 8
    	sb.append(DateTime.getInstance().getDate("hh24miss")); 	//시간, Length : 6 
        sb.append(System.getProperty("DPTR_SYS_DV","XX"));					//부서, Length : 2 (처리부서구분 , Length : 2 )
        sb.append(System.getProperty("SYS_SEQ_NO","00"));					//시스템, Length : 2 (시스템일련번호 , Length : 2 )
        sb.append(System.getProperty("WAS_NO","00"));							//WAS번호 , Length : 2
      	//서버 생성 발송번호, Length : 6
      	sb.append(getInstance()._seqUuid.getSeqFormat());
      	sb.append(System.getProperty("TSTCL_DV","DEVL"));					//개발 . 운영 구별 Length : 4
      	return sb.toString();
	}
	
	/**
	 * A null or unknown target falls back to the default perform. The result is null only when no
	 * default was configured.
	 */
	private static IJexPerform getJexPerform(String target){		
		IJexPerform perform = null;
		if(target == null) perform = getInstance()._defaultPerform;
		else perform = getInstance()._pool.get(target);
		if(perform == null) perform = getInstance()._defaultPerform;		
		return perform;
	}
}
