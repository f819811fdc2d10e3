package jex.util.executer;

/**
 * Job Manager 인터페이스
 *
 */
public abstract interface IJexExecuteJobManager 
{
	/**
	 * JexExecuter.execute() 호출시 job을 실행하기 이전에 호출된다.
	 * <br>실행을 중단 시키려면 null을 반환하고 계속 진행하려면 처리할 job을 반환한다.
	 * 
	 * @param js
	 * @return
	 */
	public abstract Object eventAddJob(Object js);
}
