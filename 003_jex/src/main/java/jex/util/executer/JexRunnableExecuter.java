package jex.util.executer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import jex.IJexContextListener;
import jex.JexContext;
import jex.enums.JexState;
import jex.sys.excepiton.JexExceptionManager;

public class JexRunnableExecuter
{	
	private BlockingQueue<Runnable> _queue = null;
	private HashSet<JexRunnableThread> _workers;
	private int _nCore;
	private int _nIncrement;
	private int _nMax;
	private int _nTimeout;
	private JexState _state = JexState.NEW;
	private ReentrantLock _lock = new ReentrantLock();
	
	public JexRunnableExecuter(int core, int increment, int max, int timeout)
	{
		this(core, increment, max, timeout, new LinkedBlockingQueue<Runnable>());
	}
		
	public JexRunnableExecuter(int core, int increment, int max, int timeout, BlockingQueue<Runnable> queue)
	{
		_workers = new HashSet<JexRunnableThread>();
		
		_state = JexState.INIT;

		_nCore = Math.max(core, 0);
		_nIncrement = Math.max(increment, 1);
		// Max is at least 3 here, unlike the minimum of 1 in JexExecuter.
		_nMax = Math.max(max, 3);
		_nTimeout = Math.max(timeout, 1000); //최소 1초

		_queue = queue;
		// A caller may pass a bounded queue; add() in execute() then throws IllegalStateException
		// when it is full.
		Objects.requireNonNull(_queue);
		
		initiation();
		
		_state = JexState.RUNNABLE;
	}

	private void initiation()
	{
		createWorkerThread(getCoreSize());
		
		// Destroying the JexContext calls shutdown() on this executer.
		JexContext.addJexContextListener(new IJexContextListener() {
			@Override public void contextInitialized() { }
			@Override public void contextDestroyed() { shutdown(); }
			@Override protected void finalize() { JexContext.removeJexContextListener(this);}
		});
	}
	
	//size 만큼 워커 생성...
	private synchronized void createWorkerThread(int size)
	{
		JexRunnableThread thread = null;
		for (int i=0; i<size; i++)
		{
			// The thread joins _workers before it starts (its run() adds it again), so the max check,
			// the core flag and shutdownNow see it at once.
			if (getMaxSize() <= _workers.size()) return;
			thread = new JexRunnableThread(_workers, getQueue(), (_workers.size() < getCoreSize()), getTimeout());
			synchronized (_workers) { _workers.add(thread); }
			thread.start();
		}
	}
	
	
	//작업 실행...
	public void execute(Runnable obj)
	{
		// Once shutdown() or shutdownNow() has run, new jobs are rejected.
		if (! this.isRunnable()) throw JexExceptionManager.toJexRuntimeException("JEXS3000006");
		
		getQueue().add(obj);
		
		// Same growth rule as JexExecuter: after queuing, up to increment workers are added while
		// below max, once the backlog reaches the increment.
		if ((getMaxSize() > this.getWorkerSize()) && (this.getJobQueueSize() >= this.getIncrementSize()))
		{
			createWorkerThread(getIncrementSize()); //IncrementSize 만큼 워커 생성.
		}
	}
	
	//작업 큐 Size 반환
	public int getJobQueueSize()
	{
		return _queue.size();
	}
	
	//생성된 워커 Size 반환
	public int getWorkerSize()
	{
		return _workers.size();
	}
	
	protected BlockingQueue<Runnable> getQueue()
	{
		return _queue;
	}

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
		ReentrantLock mainLock = this._lock;
		mainLock.lock();
		try
		{
			if (_state == JexState.RUNNABLE) _state = JexState.SHUTDOWN;
			
			if (_workers.size() > 0) 
			{
				try
				{
					// A busy worker is not interrupted; no longer core, it ends at its first empty poll.
					synchronized (_workers) { for (JexRunnableThread w : _workers) { w.setCoreThread(false); w.interruptIfIdle(); } }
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
	
	/**
	 * 워커 Set에 대해 synchronized 처리가 필요한 경우 사용
	 * @return hashSet _workers
	 */
	public Set<JexRunnableThread> getWorks()
	{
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
					// threads leave the set as they end: the set is held while they are interrupted
					synchronized (_workers) { for (JexRunnableThread w : _workers) w.interrupt(); }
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
}
