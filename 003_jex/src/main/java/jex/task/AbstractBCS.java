/*
 * Base for BCS classes that exposes the current context's resource manager, the debug flag, async
 * service calls and CCS calls. executeCCS turns any failure into an error result from the error
 * manager unless bThrow asks for the exception.
 */
package jex.task;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.resource.JexResourceManager;
import jex.sys.JexAsyncTaskUtil;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;

public abstract class AbstractBCS {

	public AbstractBCS() {
		
	}
	
	public String getId() {
		return null;
	}
	
	public boolean isDebugMode() {
		return JexSystem.isDebugMode();
	}
	
	/**
	 * @return JexResourceManager
	 */
	public JexResourceManager getResourceManager() {
		JexResourceManager ret = JexContext.getJexContext().getJexResourceManager();
		if( ret == null )
		{
			// Throws rather than returning null when the context has no resource manager.
			throw new JexRuntimeException("", "ACSResouceManager null");
		}
		return ret;
	}
	
	public void executeASyncService(JexData data) {
		JexAsyncTaskUtil.performASyncService(data);
	}

	public JexData executeCCS(JexData call) throws JexException, JexBIZException {
		return executeCCS(call, false);
	}	
	public JexData executeCCS(JexData call, boolean bThrow) throws JexException, JexBIZException {
		
		JexData rtnData = null;		
		try {
			rtnData = JexTaskUtil.performCCS(call);
			// A null result or one the checker flags is turned into a JexBIZException, and the
			// catch below handles it like any other failure.
			if( rtnData == null || JexSystem.getClassManager().getJexDataChecker().isError(rtnData) ) {
				throw new JexBIZException("JEXS000023",call.get_Id());
			} else {
				return rtnData;
			}
		} catch( Throwable th ) {
			if( bThrow ) {
				if( th instanceof JexBIZException ) throw (JexBIZException) th;
				if( th instanceof JexException ) throw (JexException) th;
				if( th instanceof RuntimeException ) throw (RuntimeException) th;
				// A checked throwable of any other type is never rethrown, so it falls through to
				// an error result even when bThrow is true.
				if( th instanceof Error ) throw (Error) th;
			}
			rtnData = JexSystem.getClassManager().getJexErrorManager().makeCCSErrorResult(call, th);
		}
		return rtnData;
	}
	
}
