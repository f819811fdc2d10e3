/*
 * Runs submitted jobs on a growable pool of worker threads sharing one blocking queue. execute
 * passes each job through the optional job manager, queues it, and adds increment-sized batches of
 * threads once the backlog reaches the increment, up to the maximum. Each thread wraps a worker
 * from the creator, joins the set through eventCreate in its constructor and leaves through
 * eventDestroy when it ends, and both events reach the listeners. shutdown interrupts idle workers
 * only; shutdownNow interrupts all.
 */
package jex.util.executer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;
import jex.sys.excepiton.JexExceptionManager;

/**
 * 워커 스레드를 생성 및 관리하여 처리를 할 수 있는 Executer
 * 
 * <br>IJexWorkerCreator.createWorker() 으로 생성된 객체로 
 * 작업을 실행할 워커 스레드를 생성한다.
 *
 */
public class JexExecuter
{	
	private Vector<IJexExecuterEventListener> _listeners = new Vector<IJexExecuterEventListener>();
	private BlockingQueue<Object> _queue = new LinkedBlockingQueue<Object>();
	private IJexWorkerCreator _creator = null;
	private IJexExecuteJobManager _jobManager = null;
	/**
	 * Filled by eventCreate from each thread's constructor and emptied by eventDestroy as the
	 * thread ends; changes and the shutdown loops lock on the set itself.
	 */
	private HashSet<JexWorkerThread> _workers  = new HashSet<JexWorkerThread>();
	private int _nCore;
	private int _nIncrement;
	private int _nMax;
	private int _nTimeout;
	private int _nCreateQueueSize;
	private JexState _state = JexState.NEW;
	private ReentrantLock _lock = new ReentrantLock();
	
	public JexExecuter(IJexWorkerCreator creator)
	{
		this(creator, 1, 1, 5, 3000, 1);
	}
		
	public JexExecuter(IJexWorkerCreator creator, int core, int increment, int max, int timeout)
	{
		this(creator, core, increment, max, timeout, increment * 2);
	}

	public JexExecuter(IJexWorkerCreator creator, int core, int increment, int max, int timeout, int createQueueSize)
	{
		_state = JexState.INIT;
		// Clamps the sizes: core at least 0, increment and max at least 1, timeout at least 1000
		// ms, so a timeout of 500 becomes 1000.
		_nCore = Math.max(core, 0);
		_nIncrement = Math.max(increment, 1);
		_nMax = Math.max(max, 1);
		_nTimeout = Math.max(timeout, 1000); //최소 1초

		// A non-positive size falls back to twice the clamped increment, e.g. increment 0 becomes
		// 1 and the size 2.
		if (createQueueSize > 0) _nCreateQueueSize = createQueueSize;
		else _nCreateQueueSize = _nIncrement * 2;
		
		_creator = creator;
		Objects.requireNonNull(_creator);
		// State stays INIT while the core threads are made and turns RUNNABLE only afterwards.
		initiation();
		
		_state = JexState.RUNNABLE;
	}

	private void initiation()
	{
		createWorkerThread(getCoreSize());
	}
	
	private synchronized void createWorkerThread(int size)
	{
		JexWorkerThread thread = null;
		for (int i=0; i<size; i++)
		{
			// The count includes threads made earlier in this loop, since each joins _workers in
			// its constructor; with max 5, 4 workers and size 2, one thread is made.
			if (getMaxSize() <= _workers.size()) return;
			// A thread is core only while the pool is below the core size; with core 1 the second
			// thread is not core and ends after an empty poll.
			thread = new JexWorkerThread(this, getQueue(), getJexWorkerCreater().createWorker(), 
					(_workers.size() < getCoreSize()), getTimeout());
			thread.start();
		}
	}
	
	public IJexWorkerCreator getJexWorkerCreater() 
	{
		return _creator;
	}
	
	public void execute(Object obj)
	{
		if (! this.isRunnable()) throw JexExceptionManager.toJexRuntimeException("JEXS3000006");
		
		// Read once so a concurrent setJobManager cannot swap it between the null check and the
		// call.
		IJexExecuteJobManager manager = _jobManager;
		
		Object objJob = obj;
		if (manager != null)
		{
			objJob = manager.eventAddJob(objJob);
			// A null from the manager drops the job without queuing it.
			if (objJob == null) return;
		}
		
		getQueue().add(objJob);
		
		// Example: increment 2, queue size 2 and 1 of 5 workers add 2 threads; createWorkerThread
		// rechecks the max under its lock.
		if ((this.getJobQueueSize() >= this.getIncrementSize()) && (this.getMaxSize() > _workers.size()))
		{
			createWorkerThread(getIncrementSize()); //IncrementSize 만큼 워커 생성.
		}
	}
	
	public int getJobQueueSize()
	{
		return _queue.size();
	}
	
	public int getWorkerSize()
	{
		return _workers.size();
	}
	
	protected BlockingQueue<Object> getQueue()
	{
		return _queue;
	}

	/**
	 * Setters skip the constructor's clamping, and core size and timeout only affect threads
	 * created later.
	 */
	public void setCoreSize(int n)
	{
		_nCore = n;
	}
	
	public int getCoreSize()
	{
		return _nCore;
	}
	
	public void setIncrementSize(int n)
	{
		_nIncrement = n;
	}
	
	public int getIncrementSize()
	{
		return _nIncrement;
	}
	
	public void setMaxSize(int n)
	{
		_nMax = n;
	}
	
	public int getMaxSize()
	{
		return _nMax;
	}
	
	public void setTimeout(int n)
	{
		_nTimeout = n;
	}
	
	public int getTimeout()
	{
		return _nTimeout;
	}
	
	public JexState getState()
	{
		return this._state;
	}
	
	public boolean isRunnable()
	{
		if (_state == JexState.RUNNABLE) return true;
		else return false;
	}
	
	public boolean isShutdown()
	{
		if (_state != JexState.RUNNABLE)return true;
		else return false;
	}
	
	public boolean isTerminated()
	{
		// Shut down and every worker ended
		if (_state != JexState.RUNNABLE && _workers.isEmpty()) return true;
		else return false;
	}	
	
	public void shutdown()
	{
		final ReentrantLock mainLock = this._lock;
		mainLock.lock();
		try
		{
			if (_state == JexState.RUNNABLE) _state = JexState.SHUTDOWN;
			
			if (_workers.size() > 0)
			{
				try
				{
					// Interrupts only workers whose run lock is free, that is, waiting for a job;
					// a worker inside process() is left running and, no longer core, ends at its
					// first empty poll.
					synchronized (_workers) { for (JexWorkerThread w : _workers) { w.setCoreThread(false); w.interruptIfIdle(); } }
				}
				catch (Exception e)
				{
				}
			}
		}
		finally 
		{
			mainLock.unlock();
		}
	}
	
	public Set<JexWorkerThread> getWorks()
	{
		// Returns the live set; iterate it while synchronized on the set.
		return _workers;
	}
	
	public void shutdownNow()
	{
		ReentrantLock mainLock = this._lock;
		mainLock.lock();
		try
		{
			if (_state == JexState.RUNNABLE) _state = JexState.SHUTDOWN;
			
			if (_workers.size() > 0) 
			{
				try
				{
					// workers leave the set as they end: the set is held while they are interrupted
					synchronized (_workers) { for (JexWorkerThread w : _workers) w.interrupt(); }
				}
				catch (Exception e)
				{
				}
			}
		}
		finally
		{
			mainLock.unlock();
		}
	}

	protected void eventCreate(JexWorkerThread workerThread)
	{
		synchronized (_workers) { _workers.add(workerThread); }
		
		// Listeners are copied to an array first and each call's exceptions are swallowed, so one
		// listener cannot stop the others or the thread's creation.
		IJexExecuterEventListener[] listeners = new IJexExecuterEventListener[_listeners.size()];
		_listeners.toArray(listeners);
		
		for (IJexExecuterEventListener listener : listeners)
		{
			if (listener != null) 
			{
				try
				{
					listener.createJexWorker(workerThread.getJexWorker());
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	protected void eventDestroy(JexWorkerThread workerThread)
	{
		// Runs on the ending worker thread, from its finalize.
		synchronized (_workers) { _workers.remove(workerThread); }
		
		IJexExecuterEventListener[] listeners = new IJexExecuterEventListener[_listeners.size()];
		_listeners.toArray(listeners);
		
		for (IJexExecuterEventListener listener : listeners)
		{
			if (listener != null) 
			{
				try
				{
					listener.destroyJexWorker(workerThread.getJexWorker());
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	
	public void setJobManager(IJexExecuteJobManager manager)
	{
		_jobManager = manager;
	}
	
	public IJexExecuteJobManager getJobManager()
	{
		return _jobManager;
	}
	
	public void addListener(IJexExecuterEventListener listener)
	{
		_listeners.add(listener);
		if (_listeners.size() < 1) return;
	}

	public void removeListener(IJexExecuterEventListener listener)
	{
		if (_listeners.size() < 1) return;
		_listeners.remove(listener);
	}
}
