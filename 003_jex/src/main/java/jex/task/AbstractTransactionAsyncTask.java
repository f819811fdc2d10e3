/*
 * Marker subclass of AbstractAsyncTask that has only a no-argument constructor.
 */
package jex.task;

public abstract class AbstractTransactionAsyncTask extends AbstractAsyncTask {

	public AbstractTransactionAsyncTask() {
	}
	
	
}
