package jex.task;

import java.util.Iterator;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.resource.JexResourceManager;
import jex.sys.JexAsyncTaskUtil;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;

/**
 * Task 서비스 유틸리티
 */
public abstract class AbstractTask {

	/**
	 * 리소스 매니져를 리턴한다.
	 * 리소스 매니져 가 없을 시 예외를 발생한다.
	 * 
	 * @return JexResourceManager
	 */
	public JexResourceManager getResourceManager() {
		JexResourceManager ret = JexContext.getJexContext().getJexResourceManager();
		if( ret == null ) {
			throw new JexResourceNotFoundException("", "JEXResourceManager null");
		}	
		return ret;
	}

	/**
	 * 리소스 매니져를 리턴한다.
	 * 리소스 매니져 가 없을 시 예외를 발생하거나 혹은 null 를 리턴한다.
	 * 
	 * @param bThrowsException
	 * @return JexResourceManager
	 */
	public JexResourceManager getResourceManager(boolean bThrowsException) {
		JexResourceManager ret = JexContext.getJexContext().getJexResourceManager();
		if( ret == null && bThrowsException ) {
			throw new JexResourceNotFoundException("JEXR0000000", "JEXResourceManager null");
		}
		return ret;
	}
	/**
	 * JexSystem 에서 Dubug 모드 설정여부를 리턴한다.
	 * 
	 * @return boolean
	 */
	public boolean isDebugMode() {
		return JexSystem.isDebugMode();
	}
	
	/**
	 * AsyncTask 서비스를 실행한다.
	 * 
	 * @param data
	 */
	public void executeASyncService(JexData data) {
		JexAsyncTaskUtil.performASyncService(data);
	}

	/**
	 * BCS 서비스를 실행한다.
	 * 
	 * @param call
	 * @return JexData
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeBCS(JexData call) throws JexException, JexBIZException {
		return executeBCS(call, false);
	}	
	
	/**
	 * BCS 서비스를 실행한다.
	 * 
	 * @param call
	 * @return JexData
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeBCS(JexData call, boolean bThrow)	throws JexException, JexBIZException {
		
		JexData rtnData = null;		
		try {
			JexContext.getJexContext().pushCallStackData(call);
			rtnData = JexTaskUtil.performBCS(call);
			
			if( rtnData == null ) {
				throw new JexBIZException("SEBK00023",call.get_Id());
			}
			if( bThrow && JexDomainUtil.isError(rtnData) ) {
				throw new JexBIZException(rtnData);
			}
		} catch( Throwable th ) {
			if( bThrow ) {
				if( th instanceof JexException ) throw (JexException) th;
				if( th instanceof JexBIZException ) throw (JexBIZException) th;
				if( th instanceof RuntimeException ) throw (RuntimeException) th;
				if( th instanceof Error ) throw (Error) th;
			}
			rtnData = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(call, th);
		} finally {
			JexContext.getJexContext().popCallStackData();
			getResourceManager().freeSubResource();
		}
		return rtnData;
	}
	
	/**
	 * JexASyncBCS 서비스를 실행한다.
	 * 
	 * @param call
	 * @throws JexException
	 */
	public void executeASyncBCS(JexData call) throws JexException {
		JexTaskUtil.performASyncBCS(call);
	}
	
	/**
	 * Resource Manager 에서 Application Property 값을 가져 온다.
	 * 
	 * @param key
	 * @return String
	 */
	public String getProperty(String key) {
		return getProperty(key, null);
	}
	
	/**
	 * Resource Manager 에서 Application Property 값을 가져 온다.
	 * 
	 * @param key
	 * @param defValue
	 * @return String
	 */
	public String getProperty(String key, String defValue) {
		return getResourceManager().getProperty(key, defValue);
	}
	
	/**
	 * Resource Manager 에서 Application Property Key 정보를 가져 온다.
	 * 
	 * @return Iterator<String>
	 */
	public Iterator<String> getPropertyKey() {
		return getResourceManager().getPropertyKey();
	}
}
