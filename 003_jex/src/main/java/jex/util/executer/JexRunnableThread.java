package jex.util.executer;

import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;

/**
 * Executer용 워크 스레드 클래스
 *
 */ 
public class JexRunnableThread extends Thread
{
	private volatile boolean _bCore;
	private BlockingQueue<Runnable> _queue;
	private long _lTimeout = 0L;
	private HashSet<JexRunnableThread> _workers = null;
	private JexState _state = JexState.NEW;
	private ReentrantLock _lock = new ReentrantLock();

	protected JexRunnableThread(HashSet<JexRunnableThread> threadList, BlockingQueue<Runnable> queue, boolean core, long timeout)
	{
		super("JEXRunnableThread");
	
		_bCore = core;
		_queue = queue;
		// At least 1 ms, so poll() below waits rather than returning at once.
		_lTimeout = Math.max(timeout, 1); //최소 1ms
		_workers = threadList;
		
		Objects.requireNonNull(_queue);
	}
	
	/**
	 * 생성된 쓰레드가 코어인지 임계 상태인지 여부
	 * 
	 * @return
	 */
	public boolean isCoreThread() 
	{
		return _bCore;
	}
	
	/**
	 * 현재 스레드의 상태 변경
	 * 
	 * @param b
	 */
	public void setCoreThread(boolean b)
	{
		_bCore = b;
	}
	
	protected BlockingQueue<Runnable> getQueue()
	{
		return _queue;
	}
	
	/**
	 * 현재 스레드가 대기하는 시간
	 * 
	 * @return
	 */
	public long getTimeout()
	{
		return _lTimeout;
	}
	
	public void setTimeout(long l)
	{
		_lTimeout = l;
	}

	public JexState getJexState()
	{
		return _state;
	}
	
	/**
	 * 스레드 처리 영역
	 */
	public void run()
	{
		ReentrantLock runLock = this._lock;

		_state = JexState.INIT;
		
		try
		{
			// The shared set holds this thread only while run() is active; the outer finally
			// removes it.
			if (_workers != null) synchronized (_workers) { _workers.add(this); } //쓰레드 생성 전달
			
			while (true)
			{
				//JexWorker에서 Stop 이나 Interrupt가 발생했을 경우
				if (this.isInterrupted()) return;
				
				//getQueue().poll(timeout)으로 실행
				//timeout동안 처리할 객체가 없으면 null 반환.
				try
				{
					_state = JexState.WAITING;
					
					Runnable obj = getQueue().poll(getTimeout(), TimeUnit.MILLISECONDS);
					// The lock is taken after poll() returns and held through obj.run(), so
					// interruptIfIdle() succeeds only while the thread waits for a job.
					runLock.lock();
					
					_state = JexState.RUNNABLE;
					
					if (obj != null) 
					{
						// Exceptions from a job are printed and the loop goes on; an Error is not
						// caught and ends the thread.
						obj.run();
					}
					else 
					{
						if (isCoreThread())continue;
						else return; //임계 쓰레드인 경우 타임아웃 되면 자신을 종료.
					}
				}
				catch (InterruptedException e)
				{
					//poll 대기 중 인터럽트된 경우(shutdown) 스레드를 종료한다.
					return;
				}
				catch (Exception e)
				{
					//예외 출력...
					e.printStackTrace();
				}
				finally
				{
					if (runLock.isHeldByCurrentThread()) runLock.unlock();
				}
			}
		}
		finally
		{
			if (_workers != null) synchronized (_workers) { _workers.remove(this); } //쓰레드 삭제
			//END처리
			_state = JexState.TERMINATED;
		}
	}
	
	//쓰레드 인터럽트 ...
	void interruptIfIdle()
	{
		 ReentrantLock runLock = this._lock;

		 if (runLock.tryLock())//실패시 쓰레드가 작업을 수행하는 중....
		 {
			 try
			 {
				 interrupt();
			 }
			 finally
			 {
				 runLock.unlock();
			 }
		 }
	}
}
