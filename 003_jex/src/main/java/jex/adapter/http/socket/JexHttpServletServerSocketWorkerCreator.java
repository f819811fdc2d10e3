/*
 * Supplies the executer with workers: each createWorker call builds a new
 * JexHttpServletServerSocketWorker from the same attribute map, held by reference.
 */
package jex.adapter.http.socket;

import java.util.Map;

import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class JexHttpServletServerSocketWorkerCreator implements IJexWorkerCreator {
	private Map<String, Object> _attribute = null;
	
	public JexHttpServletServerSocketWorkerCreator(Map<String, Object> att){
		_attribute = att;
	}
	
	public IJexWorker createWorker() {
		return new JexHttpServletServerSocketWorker(_attribute);
	}
}
