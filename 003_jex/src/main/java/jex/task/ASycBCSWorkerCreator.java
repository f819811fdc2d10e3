/*
 * Produces executor workers, giving each new ASyncBCSWorker the same parent context that was
 * passed in at construction.
 */
package jex.task;

import jex.JexContext;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class ASycBCSWorkerCreator implements IJexWorkerCreator {

	/**
	 * Every worker this creator makes shares this reference, which may be null.
	 */
	JexContext _parentContext = null;
	
	public ASycBCSWorkerCreator(JexContext parentContext) {
		_parentContext = parentContext;
	}

	/* (non-Javadoc)
	 * @see jex.util.executer.IJexWorkerCreator#createWorker()
	 */
	@Override
	public IJexWorker createWorker() {
		return new ASyncBCSWorker(_parentContext);
	}

}
