/*
 * Callback pair that JexContext invokes on each registered listener, swallowing exceptions.
 */
package jex;

public interface IJexContextListener {
	
	public void contextDestroyed();

	public void contextInitialized();
}
