/*
 * Marker subclass of AbstractTask that has only a no-argument constructor.
 */
package jex.task;

public abstract class AbstractTransactionTask extends AbstractTask {
	
	public AbstractTransactionTask() {
	}
}
