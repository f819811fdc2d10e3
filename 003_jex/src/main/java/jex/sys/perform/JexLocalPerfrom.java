/*
 * Runs services and tasks inside this JVM. performService checks that the service is enabled and
 * within its time window, opens a JexContext with a resource manager, copies request attributes
 * and common IMO values into it, and then runs the chain of system prefix, business prefix, main,
 * business suffix and system suffix tasks, each fed the previous result. Each task is run by a
 * reflective call to its service method. Afterwards, context values fill empty result fields and
 * the context is closed. Errors become error results, except in performTask(JexTaskInfo, JexData),
 * which rethrows them.
 */
package jex.sys.perform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.JexServiceInfo;
import jex.sys.info.JexTaskInfo;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexLocalPerfrom implements IJexPerform {

	private static final JexLogger LOG = JexLogFactory.getLogger("system", JexTaskUtil.class);
	
	private String _strId = null;

	/**
	 * Constructor
	 */
	public JexLocalPerfrom() {

	}

	/* (non-Javadoc)
	 * @see jex.sys.perform.IJexPerform#getId()
	 */
	public String getId() {
		return _strId;
	}

	/* (non-Javadoc)
	 * @see jex.sys.perform.IJexPerform#setId(java.lang.String)
	 */
	public void setId(String id) {
		_strId = id;
	}
	
	/**
	 * Local runs use no adapter; the ID passed to setAdapter is ignored and getAdapter returns
	 * null.
	 */
	public String getAdapter(){
		return null;
	}
	
	public void setAdapter(String id){
	}
	
	/**
	 * Called in performService's finally block. If a context is open, it writes the branch number
	 * into the result's _TRSC_BR_NO_ attribute and, for JexDataAbstractImpl results, copies each
	 * context JexData value into the result field with the same key, but only where that field
	 * exists and is still null, so values set by the service stay. Errors here are only logged, so
	 * they do not replace the result.
	 */
	private void unloadContextData(JexData result) {
		JexContext context = JexContext.getJexContext(false);
		if(context != null){
			result.setAttribute("_TRSC_BR_NO_", String.valueOf(JexContext.getJexContext().getTrscBrNo()));
			try{
				if(result instanceof JexDataAbstractImpl) {
					Iterator<String> ite = context.getJexDataKeys();
					if(ite == null)
						return;
					String strKey = null;
					Object objValue = null;
					while(ite.hasNext()){
						strKey = ite.next();
						objValue = context.getJexData(strKey);
						// 해당 값이 있으며 값이 비어있는 경우에만 설정작업을 수행한다.
						if(JexDomainUtil.hasField(result, strKey, true)){
							if(JexDomainUtil.getValue(result, strKey) == null){
								JexDomainUtil.setValue(result, strKey, objValue);
							}
							continue;
						}
					}
				}
			}catch(Throwable e) {
				LOG.error(e);
			}
		}
	}
	
	/**
	 * Copies each non-null request attribute into the context, then the non-null values of IMO
	 * items typed IMO_COMMON as context JexData, which are what unloadContextData later writes
	 * back into empty result fields.
	 */
	private void loadContextData(JexData data) {
		Iterator<String> ite = data.getAttributes();
		JexContext context = JexContext.getJexContext();
		if(ite != null){
			String strKey = null;
			Object objValue = null;
			while(ite.hasNext()){
				strKey = ite.next();
				if(strKey == null)
					continue;
				objValue = data.getAttribute(strKey);
				if(objValue == null)
					continue;
				context.setAttribute(strKey, objValue);
			}
		}
		
		// The user log ID from __LOG_ID__ is set only while debug logging is on.
		if(LOG.isDebug()){
			if(data.getAttribute("__LOG_ID__")!=null) {
				context.setUserLogUUId((String)data.getAttribute("__LOG_ID__"));
			}
		}
		
		if(data instanceof JexIMOData){
			JexIMODataItem items[] = (JexIMODataItem[])data.get_JexDataItems();
			for(JexIMODataItem item:items){
				if(item.getIMODataType() == JexType.IMO_COMMON){
					Object objValue = JexDomainUtil.getValue(data, item);
					if(objValue!=null){
						context.setJexData(item.getId(), objValue);
					}
				}
			}
		}
		
		// Keeps the caller's _UUID_ so one ID follows the request across calls; only a blank one
		// is replaced by a new UUID.
		if(!StringUtil.isBlank(data.getAttribute("_UUID_"))){
			context.setAttribute("_UUID_", data.getAttribute("_UUID_"));
		}else{
			context.setAttribute("_UUID_", JexTaskUtil.makeUUID());
		}
		// The branch number defaults to 1, e.g. an attribute "3" gives 3, and a blank attribute
		// gives 1; it is stored both as an attribute and on the context.
		int nTrscBrNo = 1;
        if(!StringUtil.isBlank(data.getAttribute("_TRSC_BR_NO_"))){
        	nTrscBrNo = JexUtil.toInt(data.getAttribute("_TRSC_BR_NO_"),1);
			context.setAttribute("_TRSC_BR_NO_", nTrscBrNo);
		}else{
			context.setAttribute("_TRSC_BR_NO_", nTrscBrNo);
		}
        JexContext.getJexContext().setTrscBrNo(nTrscBrNo);
	}
	/**
	 * 서비스를 수행한다.
	 */
	public JexData performService(JexData data) {
		JexContext context = null;
		JexServiceInfo info = null;
		JexData result = null;
		try {
			// Both checks run before a context is opened: a disabled service throws JEXS3000006,
			// and one outside its service time throws JEXS3000000, and the catch below turns
			// either into an error result.
			info = JexSystem.getServiceInfo(data.get_Id());
			if(!info.isSvcUseYn()) {
				throw new JexException("JEXS3000006");// 서비스가 사용중지 처리되었습니다.
			}
			if(info.getServiceTimeInfo() != null && !info.getServiceTimeInfo().isValidServiceTime()) {
				throw new JexException("JEXS3000000");// 서비스 수행시간을 위반하였습니다.
			}
			context = JexContext.getJexContext(info);
            context.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(info, data));
			// The context and its resource manager have to exist before loadContextData, which
			// writes into the thread's context.
			loadContextData(data);
			result = performServiceImpl(info, data);
			return result;
		}catch(Throwable t) {
			// The throwable chosen by getBIZThrowable is logged only when it is not a business
			// exception and is then turned into an error result.
			Throwable tt = JexTaskUtil.getBIZThrowable(t);
			if(LOG.isError()) {
				if(!((tt instanceof IJexExceptionInfo)) || !((IJexExceptionInfo)tt).isBIZException()) {//업무예외가 아닐때만 에러를 로깅한다.
					LOG.error(tt);
				}
			}
			result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, tt);
			return result;
		}finally {
			// On failure, result is the error result, so context values are written into it as
			// well before the context is closed.
			unloadContextData(result);
			try {
				// also when the service failed before it had its context: the thread's context (made
				// by the run interceptor) is closed
				JexContext.closeJexContext();
			}catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Each prefix task replaces data, so later prefixes, the main task and the returned type all
	 * see the last prefix's output, while the suffix tasks chain on taskResult. An exception in
	 * the prefix, main or business suffix steps stops the chain and becomes an error result, but
	 * the system suffix tasks in the finally block still run on that result; a failing system
	 * suffix replaces the result with an error and skips the ones after it.
	 */
	private JexData performServiceImpl(JexServiceInfo info, JexData data) {
		JexData result = null;
		JexData taskResult = null;
		long lTime = System.currentTimeMillis();
		// _ASYNC_TASK_ set to "true" only changes the log label from SVC to ASVC.
		boolean bASync = "true".equals(data.getAttribute("_ASYNC_TASK_"));
		Throwable tt = null;
		try {
			if(JexSystemLoggerManager.isEnable()) {
				JexSystemLoggerManager.makeServiceStrLog(bASync ? "ASVC":"SVC", info, data);
			}
			if(info.hasSysPrefixService()) {
				for(int i=0;i<info.getSysPrefixServiceCount();i++){
					data = performTask(info.getSysPrefixService(i).getTaskInfo(), data);
				}
			}
			if(info.hasBizPrefixService()) {
				for(int i=0;i<info.getBizPrefixServiceCount();i++){
					data = performTask(info.getBizPrefixService(i).getTaskInfo(), data);
				}
			}
			taskResult = performTask(info.getTaskInfo(), data);
			if(info.hasBizSuffixService()) {
				for(int i=0;i<info.getBizSuffixServiceCount();i++){
					taskResult = performTask(info.getBizSuffixService(i).getTaskInfo(), taskResult);
				}
			}
		}catch(Throwable e) {
			tt = JexTaskUtil.getBIZThrowable(e);
			if(LOG.isError()) {
				if(!((tt instanceof IJexExceptionInfo)) || !((IJexExceptionInfo)tt).isBIZException()) {//업무예외가 아닐때만 에러를 로깅한다.
					LOG.error(tt);
				}
			}
			
			taskResult = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, tt);
		}finally {
			// 시스템 후 작업 수행
			if(info != null && info.hasSysSuffixService()) {
				for(int i=0;i<info.getSysSuffixServiceCount();i++){
					try {
						taskResult = performTask(info.getSysSuffixService(i).getTaskInfo(), taskResult);
					}catch(Throwable e) {
						LOG.fatal("시스템 후행 작업중 오류 발생!!!", e);
						taskResult = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, JexTaskUtil.getBIZThrowable(e));
						break;
					}
				}
			}
		}
		
		// data may have been replaced by a prefix task, so the reverse class of the last prefix
		// result decides the returned type. A result that is already this service's domain is
		// returned as is. copyDomain copies the items only, so an error result keeps its error here.
		if(taskResult.get_JexDataType() != JexType.TYPE_SERVICE || !taskResult.get_Id().equals(info.getId())){
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			JexDomainUtil.copyDomain(taskResult, result);
			if(JexDomainUtil.isError(taskResult)) {
				JexDomainUtil.setErrorData(result, JexDomainUtil.getErrorCode(taskResult), JexDomainUtil.getErrorMessage(taskResult), JexDomainUtil.getErrorTrace(taskResult));
			}
		}else{
			result = taskResult;
		}
		
		// The end log gets the throwable when the chain failed and the result otherwise, with the
		// elapsed milliseconds since this method began.
		if(JexSystemLoggerManager.isEnable()) {
			if(tt != null) {
				JexSystemLoggerManager.makeServiceEndLog(bASync ? "ASVC":"SVC", info, tt, (System.currentTimeMillis() - lTime));
			}else {
				JexSystemLoggerManager.makeServiceEndLog(bASync ? "ASVC":"SVC", info, result, (System.currentTimeMillis() - lTime));
			}
		}
		return result;
	}
	
	/**
	 * Looks the task info up by the domain's ID and runs it, returning any exception as an error
	 * result instead of rethrowing it.
	 */
	public JexData performTask(JexData data) {
		JexTaskInfo info = JexSystem.getTaskInfo(data.get_Id());
		try {
			return performTask(info, data);
		}catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
			return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, JexTaskUtil.getBIZThrowable(e));
		}
	}
	
	/**
	 * Used for every step of a service chain and for direct task calls. When the thread has no
	 * context, it opens one from the task's dummy service info and owns it: that context is rolled
	 * back on failure and is always closed in finally. The input is copied into a new task input
	 * domain unless it is already this task's domain, so a service domain passed as prefix input
	 * gets copied.
	 */
	public JexData performTask(JexTaskInfo info, JexData data) throws Throwable {
		JexData taskDomain = null;
		JexData result = null;
		long lTime = System.currentTimeMillis();
		JexContext context = null;
		
		try {
			// 여기서 생성된 context는 명시적으로 close시켜주어야 한다.
			if(JexContext.getJexContext(false) == null){
				context = JexContext.getJexContext(info.getDummyServiceInfo());
				context.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(info.getDummyServiceInfo(), data));
			}
			if(data.get_JexDataType() != JexType.TYPE_TASK || !data.get_Id().equals(info.getId())){ 
				taskDomain = JexSystem.createJexData(info.getId(), JexType.TYPE_TASK,JexType.IO_INPUT);
				JexDomainUtil.copyDomain(data, taskDomain);
			}else {
				taskDomain = data;
			}
			
			if(JexSystemLoggerManager.isEnable()) {
				JexSystemLoggerManager.makeTrscStrLog("TASK", taskDomain);
			}
			
			Object subTask = info.createJexService();
			// The task runs on a new object from createJexService; because Method.invoke is used,
			// an exception thrown by the task arrives wrapped in an InvocationTargetException.
			result = (JexData)info.getServiceMethod().invoke(subTask, new Object[]{taskDomain});
			
			if(JexContext.getJexContext(false) != null){
				// Before returning, it waits up to the context's maximum async BCS run time.
				JexContext.getJexContext(false).waitForASyncBCS(JexContext.getJexContext(false).getMaxASyncBCSRunTime());
			}
			
			if(JexSystemLoggerManager.isEnable()) {
				if(result != null) {
					JexSystemLoggerManager.makeTrscEndLog("TASK", taskDomain, result, (System.currentTimeMillis() - lTime));
				}
			}
			
			return result;
		}catch(Throwable e) {
			if(JexSystemLoggerManager.isEnable()) {
				JexSystemLoggerManager.makeTrscEndLog("TASK", taskDomain, e, (System.currentTimeMillis() - lTime));
			}
			// A context of this call commits when it closes below, so its work is rolled back here.
			if(context != null) JexErrorManager.checkRunTransactionRollback(JexTaskUtil.getBIZThrowable(e));
			throw e;
		}finally {
			if(context != null) {
				try {
					context.close();
				}catch(Exception e) {
					
				}
			}
		}
		
	}

	/**
	 * Local 이므로 아무 작업도 처리안함.
	 */
	public void setInitConfig(Map<String, String> config) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> performService(String id, Map<String, Object> map) {
		JexData request = JexSystem.createJexData(id, JexType.TYPE_SERVICE, JexType.IO_INPUT);
		JexDomainUtil.setJSON2JexData(request, map);
		JexData result = performService(request);
		
		// 서비스에서 결과를 맵형태로 전송한다.
		Map<String, Object> resultMap = new ConcurrentHashMap<String, Object>();
		JexDomainUtil.setJexData2JSON(resultMap, result);
		
		Iterator<String> ite = result.getAttributes();
		String strKey = null;
		if(ite != null) {
		    Object objValue = null;
		    Map<String, Object> attribute = new HashMap<String, Object>();
		    while(ite.hasNext()){
		        strKey = ite.next();
		        
		        if("version".equals(strKey)) { //Version 정보는 전송하지 않는다.
		        	continue;
		        }
		        
		        if("_resource_".equals(strKey)) { //리소스 정보는 전송하지 않는다.
		        	continue;
		        }
		        
		        if("_reverse_class_".equals(strKey)) { //클래스 정보는 전송하지 않는다
		        	continue;
		        }
		        
		        objValue = result.getAttribute(strKey);
		        if(objValue == null)
		            continue;
		        attribute.put(strKey, objValue);
		    }
		    
		    if(attribute.size()>0) {
		        resultMap.put("attribute", attribute);
		    }
		    
		    return resultMap;
		}
		
		return resultMap;
	}
}
