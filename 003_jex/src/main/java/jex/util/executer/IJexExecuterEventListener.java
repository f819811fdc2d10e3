/*
 * Notified with each worker when an executer's thread is created and ends.
 */
package jex.util.executer;

/**
 * JexExecuter 이벤트 리스너
 *
 */
public abstract interface IJexExecuterEventListener 
{
	public abstract void createJexWorker(IJexWorker w);
	public abstract void destroyJexWorker(IJexWorker w);
}
