/*
 * Runs a polling loop on its own thread. The loop calls executeListen, hands any non-null result
 * to the executer and waits getSleepTime milliseconds, repeating until the state becomes SHUTDOWN.
 * While paused it re-checks the state about once a second. The state is volatile so control calls
 * from other threads reach the loop. On exit it always marks itself TERMINATED and calls destory.
 */
package jex.matrix.listener;

import java.util.Map;

import jex.enums.JexState;
import jex.util.executer.JexExecuter;

public abstract class JexMatrixListener implements Runnable {
	private JexExecuter _executer	= null;
	private volatile JexState 	_state 		= JexState.NEW;
	private Thread 		_thread 	= null;
	private String		_strId		= null;
	
	public  JexMatrixListener() {
		_state 	= JexState.INIT;
		// The thread is named while the id is still null, giving "JexMatrixListener[null]" until
		// setId renames it.
		_thread = new Thread(this);
		_thread.setName(new StringBuilder("JexMatrixListener[").append(getId()).append("]").toString());
	}
	
	public void 	setId(String id) 	{ _strId = id; _thread.setName(new StringBuilder("JexMatrixListener[").append(getId()).append("]").toString());}
	public String 	getId() 			{ return _strId; }
	
	public final void 	setJexExecuter(JexExecuter exe) 	{ _executer = exe; }
	/**
	 * setJexExecuter must be called before executeListen first returns a non-null value.
	 */
	protected final void 		callWorker(Object obj) 			{
		_executer.execute(obj);
	}
	/**
	 * Thread.start works only once; a second call throws IllegalThreadStateException.
	 */
	public  void 	startListener() 	{ _thread.start(); }
	/**
	 * Only sets the flag; the loop ends after its current executeListen and wait.
	 */
	public  void 	stopListener() 		{ _state =  JexState.SHUTDOWN; }
	public  void 	pauseListener()		{ _state =  JexState.PAUSE; }
	public  void 	resumeListener() 	{ _state =  JexState.RUNNABLE; }
	
	public  JexState getState()			{ return _state ; }
	
	@Override
	public final synchronized void run() {
		Object obj = null;
		try {

			while(_state != JexState.SHUTDOWN && _state != JexState.TERMINATED) {
				
				if(_state == JexState.PAUSE) {
					try {
						wait(1000);
					} catch(Exception e) {}
					
					continue;
				}
				
				obj = executeListen();
				
				if(obj != null)
					callWorker(obj);
				
				if(getSleepTime() > 0) {
					try {
						 wait(getSleepTime());
					} catch (Exception e) {}
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			_state = JexState.TERMINATED;
			destory();
		}
	}

	public abstract 	Object			executeListen()								 throws Throwable;
	/**
	 * Milliseconds; zero or less polls again at once.
	 */
	public abstract 	long			getSleepTime();
	public abstract 	void 			destory();
	public abstract		boolean			initiation(Map<String,  String> config);
	public abstract		void			changeConfig(Map<String,  String> config);
}
