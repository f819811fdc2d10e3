/*
 * Base for CCS classes that exposes the debug flag and the current context's resource manager.
 * Getting the resource manager throws instead of returning null when none is set.
 */
package jex.task;

import jex.JexContext;
import jex.exception.JexRuntimeException;
import jex.resource.JexResourceManager;
import jex.sys.JexSystem;

public abstract class AbstractCCS {

	public AbstractCCS() {
		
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
			throw new JexRuntimeException("", "ACSResouceManager null");
		}
		return ret;
	}
}
