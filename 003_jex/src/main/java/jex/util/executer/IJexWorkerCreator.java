package jex.util.executer;

/**
 * IJexWorker 인터페이스를 구현한 객체를 생성하는 팩토리 인터페이스
 *
 */
public abstract interface IJexWorkerCreator 
{
	/**
	 * IJexWorker 인터페이스를 구현한 객체를 생성해서 반환한다.
	 * 
	 * @return
	 */
	public abstract IJexWorker createWorker();
}
