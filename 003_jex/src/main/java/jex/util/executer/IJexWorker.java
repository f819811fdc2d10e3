package jex.util.executer;

/**
 * Executer 워커 인터페이스
 *
 */
public abstract interface IJexWorker
{
	/**
	 * 워커 스레드가 시작될 때 한번 실행된다.
	 * 
	 */
	public void initiation();
	
	/**
	 * Executer가 실행할 job을 전달 받는다.
	 * 
	 * @param Job
	 */
	public void process(Object Job) throws Throwable;
	
	/**
	 * 큐가 비었을 때 처리할 내용 
	 */
	public void processWhiteObject(boolean bCore);
	
	/**
	 * 워커 스레드가 종료될 때 한번 실행된다.
	 * 
	 */
	public void destroy();
}
