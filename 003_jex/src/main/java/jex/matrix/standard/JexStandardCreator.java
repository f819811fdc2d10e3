/*
 * Builds a work's listeners and workers from one config map. initiation creates each listener
 * named under "listener", giving it this creator's id and the same config, and keeps the class
 * named under "worker" for createWorker. createWorker makes one worker per call and gives it the
 * current config and the shared worker list. changeConfig replaces the config and forwards the
 * same map to every listener and worker, while getLastConfig hands out a copy.
 */
package jex.matrix.standard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jex.matrix.JexMatrixCreator;
import jex.matrix.listener.JexMatrixListener;
import jex.matrix.worker.JexMatrixWorker;
import jex.util.StringUtil;

public class JexStandardCreator extends JexMatrixCreator {
	public static final String		KEY_LISTENER	= "listener";
	public static final String		KEY_WORKER		= "worker";
	
	private 	 Map<String,  String> _config 		= null;
	private 	 String 			  _strId;	
	private 	 Vector<JexMatrixListener> _listeners 	= new Vector<JexMatrixListener>();
	private 	 Vector<JexMatrixWorker>   _works 	    = new Vector<JexMatrixWorker>();
	private 	 Class<?>			  _classWorker 	= null;
	
	@Override
	public void changeConfig(Map<String,  String> config) {
		_config = config;
		
		Iterator<JexMatrixListener> ite = getListeners().iterator();
		if(ite != null) {
			while(ite.hasNext())
				ite.next().changeConfig(config);
		}
		Iterator<JexMatrixWorker> ite2 = getWorks().iterator();
		if(ite2 != null) {
			while(ite2.hasNext())
				ite2.next().changeConfig(config);
		}
	}

	@Override
	public boolean initiation(Map<String,  String> config) {
		// The config is kept even when parsing below fails.
		_config = config;
		
		try {
			String strTmp = config.get(KEY_LISTENER);
			if(!StringUtil.isBlank(strTmp)) {
				JexMatrixListener listener = null;
				// Default StringTokenizer delimiters are whitespace, so "a.L1 b.L2" yields two
				// listeners.
				StringTokenizer st = new StringTokenizer(strTmp);
				while(st.hasMoreTokens()) {
					// Each class needs an accessible no-arg constructor; a failure returns false,
					// and listeners already added stay in _listeners.
					listener = (JexMatrixListener)Class.forName(st.nextToken().trim()).newInstance();
					// Listeners copy the id now, so setId must come before initiation for them to
					// carry it.
					listener.setId(getId());
					listener.initiation(config);
					_listeners.add(listener);
				}
			}
			
			strTmp = config.get(KEY_WORKER);
			if(!StringUtil.isBlank(strTmp)) {
				_classWorker = Class.forName(strTmp.trim());
			}
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public Map<String, String> getLastConfig() {
		// A copy, so editing the returned map changes nothing here until it is passed to
		// changeConfig.
		Map<String, String> result = new HashMap<String, String>();
		if(_config != null)
			result.putAll(_config);
		
		return result;
	}
	
	@Override
	public Vector<JexMatrixListener> getListeners() {
		return _listeners;
	}
	
	public Vector<JexMatrixWorker> getWorks() {
		return _works;
	}
	
	@Override
	public JexMatrixWorker createWorker() {
		JexMatrixWorker worker = null;
		try {			
			// With no "worker" key, or on any instantiation error, the exception is printed and
			// null is returned.
			worker =  (JexMatrixWorker)_classWorker.newInstance();
			worker.setId(getId());
			worker.initiation(_config);
			// Workers share this one list; createWorker itself does not add the new worker to it.
			worker.setWorkList(_works);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return worker;
	}

	@Override
	public void setId(String id) {
		_strId = id;
		
	}

	@Override
	public String getId() {
		return _strId;
	}
}
