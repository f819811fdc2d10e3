/*
 * Marker subclass of AbstractTask that adds only a no-argument constructor.
 */
package jex.task;

public abstract class AbstractAsyncTask extends AbstractTask {

	public AbstractAsyncTask() {
	}
}
